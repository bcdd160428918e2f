/*
 * Runs per-turn rules for the objects of one Cell, each addressed by its index and handled by its
 * numeric type and state. takeTurn applies the main rules and then animates, and startTurn applies
 * the late rules. Type 202 objects are sent from the main pass to applyFinalRules. The rules read
 * and change the shared Game's actors, overlay and effects, GameView's flash and fade flags, and
 * the Board's view and tiles, and they end an object by flagging it removed.
 */
import game.logic.rules.Rulebook;
import engine.world.Board;
import engine.world.Cell;

public class ActionRules
    extends Cell {
    
	private Game game;

	public ActionRules(boolean loop, Game game) {
		super(loop);
		this.game = game;
	}


	// the base class's callbacks
	public void onPause() {		
	}
	public void onResume() {		
	}
	public void onReset() {		
	}
	/**
	 * Rules run before animate so that states, speeds and removals set this turn are already in
	 * place when the object is animated; the 4 reaches enemies.counterAttack as e.
	 */
	public void takeTurn(int entity) {
	
		applyRules(4, entity);
		animate(entity);
	}
	public void startTurn(int entity) { 
		applyLateRules(4, entity);
	}

	/**
	 * For type 11, state 12 becomes 13 on one call and the object is removed on the next; types
	 * 201, 203, 204 and 206 are removed in any state.
	 */
	void applyLateRules(int e, int i) {
		short n_state = getType(i);
		if(n_state == 200) {
			if(getState(i) == 19) {
				GameView.setFlash(false);
				setRemoved(i, true);
			} else if(getState(i) == 22) {
				GameView.setFade(false);
				setRemoved(i, true);
			}
		} else if(n_state == 11) {
			if(getState(i) == 10)	{
				setRemoved(i, true);
			} else if(getState(i) == 12) {
				setState(i, 13, 0);	
			} else if(getState(i) == 13) {				
				setRemoved(i, true);
			}
		} else if(n_state == 12) {
			if(getState(i) == 9) {
				setState(i, 10, 0);
			}
		} else if(n_state == 13) {
			if(getState(i) == 7) {
				setRemoved(i, true);	
			}
		} else if(n_state == 201) {
				setRemoved(i, true);
		} else if(n_state == 203) {
				setRemoved(i, true);
		} else if(n_state == 204) {
				setRemoved(i, true);
		} else if(n_state == 206) {
				setRemoved(i, true);
		}
	}
	
	/**
	 * An object in state 2 with category 100 is pinned to the view origin plus an offset, so it
	 * moves with the view. Other objects ride above an actor's head: 101 tracks hero 0, while
	 * categories 3, 1 and 0 use the target value directly as an index into hero, enemies and npcs.
	 */
	void applyFinalRules(int e, int i) {
		byte item, id;
		if(getState(i) == 2 && getCategory(i) == 100) {
			if(!GameView.isDialogShowing()) {
				setRemoved(i, true);
			}
			if(GameView.isBottomDialog()) {
				setPosition(i, Board.getViewX() + GameView.homeX, Board.getViewY() + Game.homeY);
			} else if(GameView.getState() == 70) {
				setPosition(i, Board.getViewX() + GameView.homeX, Board.getViewY() + Game.homeY);
			} else {							
				setPosition(i, Board.getViewX() + Game.screenWidth - 20, Board.getViewY() + GameView.targetY);
			}					
		} else {
			item = getCategory(i);
			id = getTarget(i);
			if(item == 101) {
				setPosition(i, game.hero.getX(0), game.hero.getY(0) - game.hero.getHitHeight(0));
				if(!GameView.isDialogShowing()) {
					setRemoved(i, true);
				}						
			} else {
				if(item == 3) {
					setPosition(i, game.hero.getX(id), game.hero.getY(id) - game.hero.getHitHeight(id));
				}
				if(item == 1) {
					setPosition(i, game.enemies.getX(id), game.enemies.getY(id) - game.enemies.getHitHeight(id));
				}
				if(item == 0) {
					setPosition(i, game.npcs.getX(id), game.npcs.getY(id) - game.npcs.getHitHeight(id));
				}
				// A category other than 0, 1 or 3 is not moved, but it is still removed once the
				// selection is -1.
				if(GameView.getSelection() == -1) {
					setRemoved(i, true);		
				}
			}
		}
	}
	
	void applyRules(int e, int i) {
		short n_type = getType(i);
		// In state 21, reaching the board bottom turns the fade off again in the same call that
		// just set it, and removes the object.
		if(n_type == 200) {
			if(!isRemoved(i)) {
				if(getState(i) == 19) {
					GameView.setFlash(true);
				} else {
					GameView.setFade(true);
				}						
			}
			if(getState(i) == 21 && getY(i) >= Board.getBottom()) {
				GameView.setFade(false);
				setRemoved(i, true);		
			}						
		} else if(n_type == 10) {
			// Leftward objects go once they are left of the view, and rightward or stopped ones
			// once they are past its right edge; counterAttack still runs after removal.
			if(getSpeedX(i) < 0) {
				if(getX(i) < Board.getViewX()) {
					setRemoved(i, true);
				}
			} else {
				if(getX(i) > Board.getViewX() + Game.screenWidth) {
					setRemoved(i, true);		
				}
			}
			game.enemies.counterAttack(this, e, i);
		} else if(n_type == 11) {
			if(getState(i) == 7 || getState(i) == 8 || getState(i) == 9) {
				// on reaching a tile 1 it lines up with the tile row
				if(getSpeedY(i) < 16) {
					if(Board.getTile(getX(i) + getSpeedX(i), getY(i) + getSpeedY(i)) == 1) {
						// Landing sets state 10, which applyLateRules then removes.
						setY(i, Board.tileRowOf((long) (getY(i) + getSpeedY(i))) * 16);									
						setSpeed(i, (byte) getSpeedX(i), (byte) 0);
			 			setState(i, 10, 0);
					}
				} else if(getSpeedY(i) < 32) {
					if(Board.getTile(getX(i) + getSpeedX(i), getY(i) + 16) == 1) {
						setY(i, Board.tileRowOf((long) (getY(i) + 16)) * 16);									
						setSpeed(i, (byte) getSpeedX(i), (byte) 0);
			 			setState(i, 10, 0);
					} else if(Board.getTile(getX(i) + getSpeedX(i), getY(i) + getSpeedY(i)) == 1) {
						setY(i, Board.tileRowOf((long) (getY(i) + getSpeedY(i))) * 16);									
						setSpeed(i, (byte) getSpeedX(i), (byte) 0);
			 			setState(i, 10, 0);
					}								
				}
				if(getY(i) >= Board.getBottom()) {
					setRemoved(i, true);
				}								
			}
			game.enemies.counterAttack(this, e, i);
		} else if(n_type == 12) {
			if(getState(i) == 7 || getState(i) == 10 || getState(i) == 12) {
				if(getSpeedX(i) < 0) {
					if(getX(i) < Board.getViewX()) {
						setRemoved(i, true);
					}
				} else {
					if(getX(i) > Board.getViewX() + Game.screenWidth) {
						setRemoved(i, true);
					}
				}
			}
			game.enemies.counterAttack(this, e, i);
		} else if(n_type == 13) {
			game.enemies.counterAttack(this, e, i);
		} else if(n_type == 202) {
			applyFinalRules(e, i);
		} else if(n_type == 203) {
			// Here the target is an id resolved with indexOf, unlike applyFinalRules; with any
			// other category nothing is positioned.
			int item = 0;
			byte transportCategory = getCategory(i);
			if(transportCategory == RouteTable.KIND_THREE) {
				item = game.hero.indexOf((short) getTarget(i));
			} else if(transportCategory == RouteTable.KIND_ONE) {
				item = game.enemies.indexOf((short) getTarget(i));
			} else if(transportCategory == RouteTable.KIND_NONE) {
				item = game.npcs.indexOf((short) getTarget(i));
			}
			// The object is placed once, 20 pixels above the target's head, while it still sits at
			// 0,0, and then left there; in other states it follows the target every turn.
			if(getState(i) == RouteTable.SLOT_2) {
				if(getX(i) == 0 && getY(i) == 0) {
					if(transportCategory == RouteTable.KIND_THREE) {										 
						setPosition(i, game.hero.getX(item), game.hero.getY(item) - game.hero.getHitHeight(item) - 20);
					} else if(transportCategory == RouteTable.KIND_ONE) {										 
						setPosition(i, game.enemies.getX(item), game.enemies.getY(item) - game.enemies.getHitHeight(item) - 20);
					} else if(transportCategory == RouteTable.KIND_NONE) {										 
						setPosition(i, game.npcs.getX(item), game.npcs.getY(item) - game.npcs.getHitHeight(item) - 20);
					}
				}
			} else if(transportCategory == RouteTable.KIND_THREE) {
				setPosition(i, game.hero.getX(item), game.hero.getY(item) - game.hero.getHitHeight(item) - 20);
			} else if(transportCategory == RouteTable.KIND_ONE) {
				setPosition(i, game.enemies.getX(item), game.enemies.getY(item) - game.enemies.getHitHeight(item) - 20);
			} else if(transportCategory == RouteTable.KIND_NONE) {
				setPosition(i, game.npcs.getX(item), game.npcs.getY(item) - game.npcs.getHitHeight(item) - 20);
			}
		} else if(n_type == 17) {
			// The category counts ticks: five ticks rising at 5 pixels, then moving right at 5
			// until x reaches the enemy with id 100.
			if(GameView.getState() == 0) {
				if(getCategory(i) < 5) {
					setSpeed(i, (byte) 0, (byte) -5);
					setCategory(i, (byte) (getCategory(i) + 1));
				} else {									
					setSpeed(i, (byte) 5, (byte) 0);
					if(getX(i) >= game.enemies.getX(game.enemies.indexOf((short) 100))) { 
						game.overlay.startTransition(true, 120);
						setRemoved(i, true);
					}
				}
			} else {
				if(RouteTable.boxesOverlap(game.hero, 0, true, this, i, true)) {
					if(getState(i) <= 15) {
						setRemoved(i, true);																											
						game.overlay.inventory.addItem(getState(i), 1);								 			
						game.overlay.showPopup(1, game.hero.getX(0) - Board.getViewX() - game.hero.getHitWidth(0)/2, game.hero.getY(0) - Board.getViewY() - game.hero.getHitHeight(0), getState(i));																
						if(Rulebook.count() > 0) {
							if(Rulebook.statusOf(0) == 1) {
								// Progress is read before and after collect to see whether this
								// item counted; reaching 3 starts sequence 6 unless the game is
								// finished.
								byte lastContainerType = Rulebook.progressOf(Rulebook.questId(0));
								Rulebook.collect(getState(i));
								if(lastContainerType != Rulebook.progressOf(Rulebook.questId(0))) {										 
									if(Rulebook.progressOf(Rulebook.questId(0)) == 3) {
										if(!GameView.isFinished()) {
											GameView.startSequence(6);
										}
									}
								} else {
									if(Rulebook.progressOf(Rulebook.questId(0)) != 3) {
										// One effect is spawned for each matching entry of quest
										// 0's item list, so an item listed twice spawns two.
										for(int k = 0; k < Rulebook.getItemCount(0); k++) {
											if(Rulebook.getItem(0, k) == getState(i)) {
												if(!GameView.isFinished()) {
													game.effects.spawn(getX(i), getY(i), (short) 17, (byte) 0, (byte) 0, false, "null", (byte) 0, (byte) 0, (byte) 21, (short) 0);
												}
											}
										}
									}
								}
							
							}
						}							
					} else if(getState(i) == 20) {
						// The total is capped at 999999: with 999990 held, a value of 50 gives
						// 999999.
						int health = game.overlay.inventory.getMoney() + getValue(i);
						if(health > 999999) { 
							health = 999999;
						}
						game.overlay.inventory.setMoney(health);									
						setRemoved(i, true);
						game.overlay.showPopup(2, game.hero.getX(0) - Board.getViewX() - game.hero.getHitWidth(0)/2, game.hero.getY(0) - Board.getViewY() - game.hero.getHitHeight(0), getValue(i));														
					}
				}
				// The object heads 5 pixels a turn on each axis toward the point 30 in from the
				// view's right edge and 30 below its top. It clamps each axis once reached and is
				// removed when both are; a reached axis gets zero speed.
				if(getState(i) == 21) {					
					int dx = 0;
					int dy = 0;
					if(getX(i) < Game.screenWidth - 30 + Board.getViewX()) {
						dx = 5;
					} else {
						setPosition(i, Game.screenWidth - 30 + Board.getViewX(), getY(i));
					}						
					if(getY(i) > Board.getViewY() + 30) {
						dy = -5;
					} else {
						setPosition(i, getX(i), Board.getViewY() + 30);
					}						
					if(getX(i) >= Game.screenWidth - 30 + Board.getViewX() && getY(i) <= Board.getViewY() + 30) {
						setRemoved(i, true);
					}									
					setSpeed(i, (byte) dx, (byte) dy);									
				}
			}
		}
	}

}
