/*
 * Runs the turn of enemy cells of kinds 10 to 13: it picks each enemy's next route slot, spawns
 * per-kind effects, and settles hits in both directions between the enemy and the hero. startTurn
 * sends an index through dispatchByKind to one of the plan methods. These write slots through
 * RouteTable.applySlot or applySlotPair, and use performAction as their shared fallback. takeTurn
 * runs applyEffects, which calls tryAbilities (hero, wave, flash and fade hits on the enemy, each
 * settled by executeAttack) and counterAttack (enemy hits on the hero), then calls animate.
 * executeAttack owns the death path: experience, loot, counters, quest and stage progress, and
 * removal. State is shared through RouteTable step values, GameView statics and the parent Game
 * held in world.
 */
import game.logic.rules.Rulebook;
import engine.world.Board;
import engine.world.Cell;

public class EnemyAi extends Cell {

	/**
	 * Parent game, set once by the constructor; every access to the hero, overlay, effects and
	 * wave goes through it.
	 */
	private Game world;
	
	private final int leftMinOffset = -10;
	private final int leftFarOffset = -51;
	private final int rightNearOffset = 20;
	private final int rightFarOffset = 51;
	private final int baseHeight = 60;
	private final int midWidth = 50;
	private final int wideSpan = 120;
	private final int rangeWide = 80;
	private final int narrowSpan = 70;
	private final int spanMax = 120;
	private final int spanMid = 70;
	private final int spanLong = 120;
	private final int spanShort = 70;
	private final int spanFar = 120;

	// the flash and fade skills strike while these tick counters are 0 (every fourth tick)
	static int flashStrikeTick;
	/**
	 * Both counters are static, so every EnemyAi instance sees the same values; this class only
	 * reads them, in tryAbilities.
	 */
	static int fadeStrikeTick;

	/**
	 * useMesh is passed straight to Cell; parent must be non-null, because planning and hit checks
	 * dereference world.hero and world.overlay.
	 */
	public EnemyAi(boolean useMesh, Game parent) {
		super(useMesh);
		this.world = parent;
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onReset() {
	}

	/**
	 * Hit checks and effect spawns run against the current frame state before animate is called;
	 * group 1 is fixed here, so index refers to an enemy entry in RouteTable group 1.
	 */
	public void takeTurn(int index) {
		applyEffects(1, index);
		animate(index);
	}

	@Override
	public void startTurn(int index) {
		// Planning also uses group 1, so startTurn and takeTurn address the same RouteTable
		// entries for a given index.
		dispatchByKind(1, index);
	}

	void dispatchByKind(int group, int index) {
		short kind = kindOf(index);
		// An enemy whose x lies past Board.limitX() gets no new slot this turn and keeps whatever
		// slot it already had.
		if(cellX(index) > Board.limitX()) {
			return;
		}
		// Any kind outside 10 to 13 falls through every branch and is not planned at all.
		if(kind == 10) {
			this.planStandardMove(group, index);
		} else if(kind == 11) {
			this.planHeavyAttack(group, index);
		} else if(kind == 12) {
			this.planFastAttack(group, index);
		} else if(kind == 13) {
			this.planRangedAttack(group, index);
		}

	}

	/**
	 * Picks the next slot for kind 13 from the hero's position relative to two boxes around the
	 * enemy, the enemy's step values and values from GameUtil.approach. In the middle and far
	 * cases it only chooses between slots 13 and 15.
	 */
	void planRangedAttack(int group, int index) {
		int roll;
		// During a transition the enemy is put on slot 0, and no other planning happens this turn.
		if(GameView.transitionActive) {
			RouteTable.applySlot(this, group, index, (byte)0);
		} else if(RouteTable.getSlot(group, index, 0) != 12 && RouteTable.getSlot(group, index, 0) != 13 && RouteTable.getSlot(group, index, 0) != 14 && RouteTable.getSlot(group, index, 0) != 15) {
			// Unlike the heavy and fast planners, this one writes slot 0 before returning while
			// the view is locked.
			if(GameView.isLocked()) {
				RouteTable.applySlot(this, group, index, (byte)0);
				return;
			}

			// Close box arguments: an enemy at (300, 200) passes (230, 160, 140, 60), which spans
			// 70 to each side and runs from 40 above the enemy's y to 20 below it.
			if(RouteTable.inBox(this.world.hero.cellX(0), this.world.hero.cellY(0), this.cellX(index) - 70, this.cellY(index) - 60 + 20, 140, 60)) {
				// Only when GameUtil.approach(0, 3) returns 0 does the enemy pick one of slots 12
				// to 15; any other result hands the choice to performAction.
				if(GameUtil.approach(0, 3) == 0) {
					// The second byte is 2 when the hero is left of the enemy and 3 otherwise; the
					// same pairing is used by performAction and executeAttack.
					if(this.world.hero.cellX(0) < this.cellX(index)) {
						// The roll bound widens from 3 to 4 when step value 0 is below half of
						// step value 1, with integer division: for 40 against 100, 40 < 50 widens
						// it, and for 50 against 101, 50 < 50 fails.
						if(RouteTable.getStepValue(group, index, 0) < RouteTable.getStepValue(group, index, 1) / 2) {
							roll = GameUtil.approach(0, 4);
						} else {
							roll = GameUtil.approach(0, 3);
						}

						// A roll outside 0 to 3 matches no branch and leaves the slot as it was.
						if(roll == 0) {
							RouteTable.applySlotPair(this, group, index, (byte)12, (byte)2);
						} else if(roll == 1) {
							RouteTable.applySlotPair(this, group, index, (byte)13, (byte)2);
						} else if(roll == 2) {
							RouteTable.applySlotPair(this, group, index, (byte)14, (byte)2);
						} else if(roll == 3) {
							RouteTable.applySlotPair(this, group, index, (byte)15, (byte)2);
						}
					} else {
						if(RouteTable.getStepValue(group, index, 0) < RouteTable.getStepValue(group, index, 1) / 2) {
							roll = GameUtil.approach(0, 4);
						} else {
							roll = GameUtil.approach(0, 3);
						}

						if(roll == 0) {
							RouteTable.applySlotPair(this, group, index, (byte)12, (byte)3);
						} else if(roll == 1) {
							RouteTable.applySlotPair(this, group, index, (byte)13, (byte)3);
						} else if(roll == 2) {
							RouteTable.applySlotPair(this, group, index, (byte)14, (byte)3);
						} else if(roll == 3) {
							RouteTable.applySlotPair(this, group, index, (byte)15, (byte)3);
						}
					}
				} else {
					// Bound 5 is used while the hero is within either box; bound 4 is used when
					// the hero is far and the enemy is out of view.
					this.performAction(group, index, GameUtil.approach(0, 5));
				}
			} else if(RouteTable.inBox(this.world.hero.cellX(0), this.world.hero.cellY(0), this.cellX(index) - 120, this.cellY(index) - 60 + 20, 240, 60)) {
				// In the middle band the special slots are only considered while overlay.isInView
				// reports the enemy as visible; otherwise performAction decides.
				if(this.world.overlay.isInView(group, index, this)) {
					// Special slots are rarer here than at close range: they need approach(0, 10)
					// to return 0, not approach(0, 3).
					if(GameUtil.approach(0, 10) == 0) {
						if(this.world.hero.cellX(0) < this.cellX(index)) {
							if(RouteTable.getStepValue(group, index, 0) < RouteTable.getStepValue(group, index, 1) / 2) {
								// Roll 0 picks slot 13 and any other roll picks 15, so with bound
								// 1 versus 2 the widened bound shifts how often 13 can come up.
								roll = GameUtil.approach(0, 2);
							} else {
								roll = GameUtil.approach(0, 1);
							}

							if(roll == 0) {
								RouteTable.applySlotPair(this, group, index, (byte)13, (byte)2);
							} else {
								RouteTable.applySlotPair(this, group, index, (byte)15, (byte)2);
							}
						} else {
							if(RouteTable.getStepValue(group, index, 0) < RouteTable.getStepValue(group, index, 1) / 2) {
								roll = GameUtil.approach(0, 2);
							} else {
								roll = GameUtil.approach(0, 1);
							}

							if(roll == 0) {
								RouteTable.applySlotPair(this, group, index, (byte)13, (byte)3);
							} else {
								RouteTable.applySlotPair(this, group, index, (byte)15, (byte)3);
							}
						}
					} else {
						this.performAction(group, index, GameUtil.approach(0, 5));
					}
				} else {
					this.performAction(group, index, GameUtil.approach(0, 5));
				}
			} else if(this.world.overlay.isInView(group, index, this)) {
				if(GameUtil.approach(0, 10) == 0) {
					if(this.world.hero.cellX(0) < this.cellX(index)) {
						if(RouteTable.getStepValue(group, index, 0) < RouteTable.getStepValue(group, index, 1) / 2) {
							roll = GameUtil.approach(0, 2);
						} else {
							roll = GameUtil.approach(0, 1);
						}

						if(roll == 0) {
							RouteTable.applySlotPair(this, group, index, (byte)13, (byte)2);
						} else {
							RouteTable.applySlotPair(this, group, index, (byte)15, (byte)2);
						}
					} else {
						if(RouteTable.getStepValue(group, index, 0) < RouteTable.getStepValue(group, index, 1) / 2) {
							roll = GameUtil.approach(0, 2);
						} else {
							roll = GameUtil.approach(0, 1);
						}

						if(roll == 0) {
							RouteTable.applySlotPair(this, group, index, (byte)13, (byte)3);
						} else {
							RouteTable.applySlotPair(this, group, index, (byte)15, (byte)3);
						}
					}
				} else {
					this.performAction(group, index, GameUtil.approach(0, 5));
				}
			} else {
				// A far enemy that is not in view falls back with bound 4 instead of 5.
				this.performAction(group, index, GameUtil.approach(0, 4));
			}

		} else {
			// The final else: an enemy that was already on slot 12 to 15 is moved to slot 4.
			RouteTable.applySlot(this, group, index, (byte)4);
		}
	}

	/**
	 * Same decision tree as planRangedAttack, for kind 11. The middle and far cases choose slot 14
	 * or 15 instead of 13 or 15.
	 */
	void planHeavyAttack(int group, int index) {
		int roll;
		if(GameView.transitionActive) {
			RouteTable.applySlot(this, group, index, (byte)0);
		} else if(RouteTable.getSlot(group, index, 0) != 12 && RouteTable.getSlot(group, index, 0) != 13 && RouteTable.getSlot(group, index, 0) != 14 && RouteTable.getSlot(group, index, 0) != 15) {
			if(GameView.isLocked()) {
				// While locked, this returns without writing any slot, so the enemy keeps its
				// current one.
				return;
			}

			if(RouteTable.inBox(this.world.hero.cellX(0), this.world.hero.cellY(0), this.cellX(index) - 70, this.cellY(index) - 60 + 20, 140, 60)) {
				if(GameUtil.approach(0, 3) == 0) {
					if(this.world.hero.cellX(0) < this.cellX(index)) {
						if(RouteTable.getStepValue(group, index, 0) < RouteTable.getStepValue(group, index, 1) / 2) {
							roll = GameUtil.approach(0, 4);
						} else {
							roll = GameUtil.approach(0, 3);
						}

						if(roll == 0) {
							RouteTable.applySlotPair(this, group, index, (byte)12, (byte)2);
						} else if(roll == 1) {
							RouteTable.applySlotPair(this, group, index, (byte)13, (byte)2);
						} else if(roll == 2) {
							RouteTable.applySlotPair(this, group, index, (byte)14, (byte)2);
						} else if(roll == 3) {
							RouteTable.applySlotPair(this, group, index, (byte)15, (byte)2);
						}
					} else {
						if(RouteTable.getStepValue(group, index, 0) < RouteTable.getStepValue(group, index, 1) / 2) {
							roll = GameUtil.approach(0, 4);
						} else {
							roll = GameUtil.approach(0, 3);
						}

						if(roll == 0) {
							RouteTable.applySlotPair(this, group, index, (byte)12, (byte)3);
						} else if(roll == 1) {
							RouteTable.applySlotPair(this, group, index, (byte)13, (byte)3);
						} else if(roll == 2) {
							RouteTable.applySlotPair(this, group, index, (byte)14, (byte)3);
						} else if(roll == 3) {
							RouteTable.applySlotPair(this, group, index, (byte)15, (byte)3);
						}
					}
				} else {
					this.performAction(group, index, GameUtil.approach(0, 5));
				}
			} else if(RouteTable.inBox(this.world.hero.cellX(0), this.world.hero.cellY(0), this.cellX(index) - 120, this.cellY(index) - 60 + 20, 240, 60)) {
				if(this.world.overlay.isInView(group, index, this)) {
					if(GameUtil.approach(0, 10) == 0) {
						if(this.world.hero.cellX(0) < this.cellX(index)) {
							if(RouteTable.getStepValue(group, index, 0) < RouteTable.getStepValue(group, index, 1) / 2) {
								roll = GameUtil.approach(0, 2);
							} else {
								roll = GameUtil.approach(0, 1);
							}

							if(roll == 0) {
								// Roll 0 picks slot 14 and any other roll picks 15.
								RouteTable.applySlotPair(this, group, index, (byte)14, (byte)2);
							} else {
								RouteTable.applySlotPair(this, group, index, (byte)15, (byte)2);
							}
						} else {
							if(RouteTable.getStepValue(group, index, 0) < RouteTable.getStepValue(group, index, 1) / 2) {
								roll = GameUtil.approach(0, 2);
							} else {
								roll = GameUtil.approach(0, 1);
							}

							if(roll == 0) {
								RouteTable.applySlotPair(this, group, index, (byte)14, (byte)3);
							} else {
								RouteTable.applySlotPair(this, group, index, (byte)15, (byte)3);
							}
						}
					} else {
						this.performAction(group, index, GameUtil.approach(0, 5));
					}
				} else {
					this.performAction(group, index, GameUtil.approach(0, 5));
				}
			} else if(this.world.overlay.isInView(group, index, this)) {
				if(GameUtil.approach(0, 10) == 0) {
					if(this.world.hero.cellX(0) < this.cellX(index)) {
						if(RouteTable.getStepValue(group, index, 0) < RouteTable.getStepValue(group, index, 1) / 2) {
							roll = GameUtil.approach(0, 2);
						} else {
							roll = GameUtil.approach(0, 1);
						}

						if(roll == 0) {
							RouteTable.applySlotPair(this, group, index, (byte)14, (byte)2);
						} else {
							RouteTable.applySlotPair(this, group, index, (byte)15, (byte)2);
						}
					} else {
						if(RouteTable.getStepValue(group, index, 0) < RouteTable.getStepValue(group, index, 1) / 2) {
							roll = GameUtil.approach(0, 2);
						} else {
							roll = GameUtil.approach(0, 1);
						}

						if(roll == 0) {
							RouteTable.applySlotPair(this, group, index, (byte)14, (byte)3);
						} else {
							RouteTable.applySlotPair(this, group, index, (byte)15, (byte)3);
						}
					}
				} else {
					this.performAction(group, index, GameUtil.approach(0, 5));
				}
			} else {
				this.performAction(group, index, GameUtil.approach(0, 4));
			}

		} else {
			RouteTable.applySlot(this, group, index, (byte)4);
		}
	}

	/**
	 * Same decision tree for kind 12. The middle and far cases choose among three slots, 14, 13
	 * and 15, with roll bound 3 when step value 0 is below half of step value 1 and 2 otherwise.
	 */
	void planFastAttack(int group, int index) {
		int roll;
		if(GameView.transitionActive) {
			RouteTable.applySlot(this, group, index, (byte)0);
		} else if(RouteTable.getSlot(group, index, 0) != 12 && RouteTable.getSlot(group, index, 0) != 13 && RouteTable.getSlot(group, index, 0) != 14 && RouteTable.getSlot(group, index, 0) != 15) {
			if(GameView.isLocked()) {
				return;
			}

			if(RouteTable.inBox(this.world.hero.cellX(0), this.world.hero.cellY(0), this.cellX(index) - 70, this.cellY(index) - 60 + 20, 140, 60)) {
				if(GameUtil.approach(0, 3) == 0) {
					if(this.world.hero.cellX(0) < this.cellX(index)) {
						if(RouteTable.getStepValue(group, index, 0) < RouteTable.getStepValue(group, index, 1) / 2) {
							roll = GameUtil.approach(0, 4);
						} else {
							roll = GameUtil.approach(0, 3);
						}

						if(roll == 0) {
							RouteTable.applySlotPair(this, group, index, (byte)12, (byte)2);
						} else if(roll == 1) {
							RouteTable.applySlotPair(this, group, index, (byte)13, (byte)2);
						} else if(roll == 2) {
							RouteTable.applySlotPair(this, group, index, (byte)14, (byte)2);
						} else if(roll == 3) {
							RouteTable.applySlotPair(this, group, index, (byte)15, (byte)2);
						}
					} else {
						if(RouteTable.getStepValue(group, index, 0) < RouteTable.getStepValue(group, index, 1) / 2) {
							roll = GameUtil.approach(0, 4);
						} else {
							roll = GameUtil.approach(0, 3);
						}

						if(roll == 0) {
							RouteTable.applySlotPair(this, group, index, (byte)12, (byte)3);
						} else if(roll == 1) {
							RouteTable.applySlotPair(this, group, index, (byte)13, (byte)3);
						} else if(roll == 2) {
							RouteTable.applySlotPair(this, group, index, (byte)14, (byte)3);
						} else if(roll == 3) {
							RouteTable.applySlotPair(this, group, index, (byte)15, (byte)3);
						}
					}
				} else {
					this.performAction(group, index, GameUtil.approach(0, 5));
				}
			} else if(RouteTable.inBox(this.world.hero.cellX(0), this.world.hero.cellY(0), this.cellX(index) - 120, this.cellY(index) - 60 + 20, 240, 60)) {
				if(this.world.overlay.isInView(group, index, this)) {
					if(GameUtil.approach(0, 10) == 0) {
						if(this.world.hero.cellX(0) < this.cellX(index)) {
							if(RouteTable.getStepValue(group, index, 0) < RouteTable.getStepValue(group, index, 1) / 2) {
								// Roll 0 picks 14, roll 1 picks 13, and anything else picks 15;
								// with bound 2 the split covers the same three outcomes.
								roll = GameUtil.approach(0, 3);
							} else {
								roll = GameUtil.approach(0, 2);
							}

							if(roll == 0) {
								RouteTable.applySlotPair(this, group, index, (byte)14, (byte)2);
							} else if(roll == 1) {
								RouteTable.applySlotPair(this, group, index, (byte)13, (byte)2);
							} else {
								RouteTable.applySlotPair(this, group, index, (byte)15, (byte)2);
							}
						} else {
							if(RouteTable.getStepValue(group, index, 0) < RouteTable.getStepValue(group, index, 1) / 2) {
								roll = GameUtil.approach(0, 3);
							} else {
								roll = GameUtil.approach(0, 2);
							}

							if(roll == 0) {
								RouteTable.applySlotPair(this, group, index, (byte)14, (byte)3);
							} else if(roll == 1) {
								RouteTable.applySlotPair(this, group, index, (byte)13, (byte)3);
							} else {
								RouteTable.applySlotPair(this, group, index, (byte)15, (byte)3);
							}
						}
					} else {
						this.performAction(group, index, GameUtil.approach(0, 5));
					}
				} else {
					this.performAction(group, index, GameUtil.approach(0, 5));
				}
			} else if(this.world.overlay.isInView(group, index, this)) {
				if(GameUtil.approach(0, 10) == 0) {
					if(this.world.hero.cellX(0) < this.cellX(index)) {
						if(RouteTable.getStepValue(group, index, 0) < RouteTable.getStepValue(group, index, 1) / 2) {
							roll = GameUtil.approach(0, 3);
						} else {
							roll = GameUtil.approach(0, 2);
						}

						if(roll == 0) {
							RouteTable.applySlotPair(this, group, index, (byte)14, (byte)2);
						} else if(roll == 1) {
							RouteTable.applySlotPair(this, group, index, (byte)13, (byte)2);
						} else {
							RouteTable.applySlotPair(this, group, index, (byte)15, (byte)2);
						}
					} else {
						if(RouteTable.getStepValue(group, index, 0) < RouteTable.getStepValue(group, index, 1) / 2) {
							roll = GameUtil.approach(0, 3);
						} else {
							roll = GameUtil.approach(0, 2);
						}

						if(roll == 0) {
							RouteTable.applySlotPair(this, group, index, (byte)14, (byte)3);
						} else if(roll == 1) {
							RouteTable.applySlotPair(this, group, index, (byte)13, (byte)3);
						} else {
							RouteTable.applySlotPair(this, group, index, (byte)15, (byte)3);
						}
					}
				} else {
					this.performAction(group, index, GameUtil.approach(0, 5));
				}
			} else {
				this.performAction(group, index, GameUtil.approach(0, 4));
			}

		} else {
			RouteTable.applySlot(this, group, index, (byte)4);
		}
	}

	/**
	 * Kind 10 planner. It has a single special slot, 12, chosen only at close range, and it uses
	 * slot 4 instead of slot 0 during a transition.
	 */
	void planStandardMove(int group, int index) {
		if(GameView.transitionActive) {
			RouteTable.applySlot(this, group, index, (byte)4);
		} else if(RouteTable.getSlot(group, index, 0) == 12) {
			RouteTable.applySlot(this, group, index, (byte)4);
		} else if(RouteTable.getSlot(group, index, 0) == 6) {
			RouteTable.applySlot(this, group, index, (byte)4);
		} else {
			// half-width of the close-range box, wider for variant 2
			int span;
			if(this.getVariant(index) == 2) {
				span = 80;
			} else {
				span = 50;
			}

			// This returns without a slot write while locked; span is computed before the check
			// but not used on that path.
			if(GameView.isLocked()) {
				return;
			}

			// The box width is span << 1: with span 80 an enemy at (300, 200) passes (220, 160,
			// 160, 60), and with span 50 it passes (250, 160, 100, 60).
			if(RouteTable.inBox(this.world.hero.cellX(0), this.world.hero.cellY(0), this.cellX(index) - span, this.cellY(index) - 60 + 20, span << 1, 60)) {
				if(GameUtil.approach(0, 3) == 0) {
					if(this.world.hero.cellX(0) < this.cellX(index)) {
						RouteTable.applySlotPair(this, group, index, (byte)12, (byte)2);
					} else {
						RouteTable.applySlotPair(this, group, index, (byte)12, (byte)3);
					}
				} else {
					this.performAction(group, index, GameUtil.approach(0, 5));
				}
			} else if(RouteTable.inBox(this.world.hero.cellX(0), this.world.hero.cellY(0), this.cellX(index) - 120, this.cellY(index) - 60 + 20, 240, 60)) {
				this.performAction(group, index, GameUtil.approach(0, 5));
			} else {
				this.performAction(group, index, GameUtil.approach(0, 4));
			}

		}
	}

	/**
	 * Maps an action number to a slot pair: 0 and 1 give slot 4 with byte 2 or 3, 2 and 3 give
	 * slot 5 with byte 2 or 3, and 4 gives slot 5 with the byte chosen by which side the hero is
	 * on. Any other value writes nothing.
	 */
	void performAction(int group, int index, int action) {
	if(action == 0) {
		RouteTable.applySlotPair(this, group, index, (byte)4, (byte)2);
	} else if(action == 1) {
		RouteTable.applySlotPair(this, group, index, (byte)4, (byte)3);
	} else if(action == 2) {
		RouteTable.applySlotPair(this, group, index, (byte)5, (byte)2);
	} else if(action == 3) {
		RouteTable.applySlotPair(this, group, index, (byte)5, (byte)3);
	} else if(action == 4) {
		if(this.world.hero.cellX(0) < this.cellX(index)) {
			RouteTable.applySlotPair(this, group, index, (byte)5, (byte)2);
		} else {
			RouteTable.applySlotPair(this, group, index, (byte)5, (byte)3);
		}
	}

	}

	/**
	 * Walks the entries of the enemy's loot group in order and spawns at most one item, from the
	 * first entry whose chance check passes.
	 */
	void dropLoot(int group, int index) {
		int entryCount = RouteTable.getGroupSize(group, index);
		int x = this.cellX(index);
		int y = this.cellY(index);

		for(int entry = 0; entry < entryCount; ++entry) {
			// Column 1 of an entry is compared against approach(0, 100): with a value of 25, any
			// result from 0 to 24 drops the item in column 0.
			if(GameUtil.approach(0, 100) < RouteTable.getGroupValue(group, index, entry, 1)) {
				int itemId = RouteTable.getGroupValue(group, index, entry, 0);
				// The item id goes in the tenth argument of a type 17 spawn; the spawn's return
				// value is kept so the drop can be removed again.
				int drop = this.world.effects.spawn(x, y, (short)17, (byte)0, (byte)0, false, "null", (byte)0, (byte)0, (byte)itemId, (short)0);
				// When the tile under the enemy is 1, the dropped item is flagged removed at once.
				if(Board.getTile(x, y) == 1) {
					this.world.effects.setRemoved(drop, true);
				}
				// The break stops the walk, so later entries are not rolled once one item has
				// dropped.
				break;
			}
		}

	}

	// drops every item of the enemy's loot group at a place of the map
	void dropItems(int index, int x, int y) {
		// Group 1 is fixed here whatever group the caller uses, and no chance check applies: every
		// entry spawns at the given point.
		for(int entry = 0; entry < RouteTable.getGroupSize(1, index); ++entry) {
			this.world.effects.spawn(x, y, (short)17, (byte)0, (byte)0, false, "null", (byte)0, (byte)0, (byte)RouteTable.getGroupValue(1, index, entry, 0), (short)0);
		}
	}

	/**
	 * Applies one hit on the enemy with a multiplier chosen by mode, then runs the death path when
	 * step value 0 reaches zero. Health is read from RouteTable at the start and written back at
	 * the end, so several calls in one turn build on each other's results.
	 */
	void executeAttack(int group, int index, int mode) {
		int baseDamage = 0;
		int critChance = 0;
		int health = RouteTable.getStepValue(group, index, 0);
		// The hit effect is placed at a point produced by GameUtil.approach between the edges of
		// the enemy's box.
		int hitX = GameUtil.approach(this.cellX(index) + this.offsetX(index), this.cellX(index) + this.offsetX(index) + this.widthOf(index));
		int hitY = GameUtil.approach(this.cellY(index) + this.offsetY(index), this.cellY(index) + this.offsetY(index) + this.heightOf(index));
		int critical = 0;
		short kind = this.kindOf(index);
		this.world.effects.spawn(hitX, hitY, (short)201, (byte)0, (byte)0, false, "null", (byte)0, (byte)0, (byte)0, (short)0);
		// Kinds 11 to 13 keep their slot while it is 12 to 15; every other case is moved to slot
		// 6, facing the hero.
		if(kind != 11 && kind != 12 && kind != 13) {
			if(this.world.hero.cellX(0) < this.cellX(index)) {
				RouteTable.applySlotPair(this, group, index, (byte)6, (byte)2);
			} else {
				RouteTable.applySlotPair(this, group, index, (byte)6, (byte)3);
			}
		} else {
			int slot = RouteTable.getSlot(group, index, 0);
			if(slot != 12 && slot != 13 && slot != 14 && slot != 15) {
				if(this.world.hero.cellX(0) < this.cellX(index)) {
					RouteTable.applySlotPair(this, group, index, (byte)6, (byte)2);
				} else {
					RouteTable.applySlotPair(this, group, index, (byte)6, (byte)3);
				}
			}
		}

		// Mode scales the damage and crit bonuses with integer math: with bonuses 30 and 10, mode
		// 2 gives 45 and 15, mode 3 gives 27 and 17, and mode 4 gives 30 and 20. An unknown mode
		// leaves both at 0.
		if(mode == 0) {
			baseDamage = GameView.getDamageBonus();
			critChance = GameView.getDefenseBonus();
		} else if(mode == 1) {
			baseDamage = GameView.getDamageBonus() * 120 / 100;
			critChance = GameView.getDefenseBonus() * 120 / 100;
		} else if(mode == 2) {
			baseDamage = GameView.getDamageBonus() * 150 / 100;
			critChance = GameView.getDefenseBonus() * 150 / 100;
		} else if(mode == 3) {
			baseDamage = GameView.getDamageBonus() * 90 / 100;
			critChance = GameView.getDefenseBonus() * 170 / 100;
		} else if(mode == 4) {
			baseDamage = GameView.getDamageBonus();
			critChance = GameView.getDefenseBonus() * 2;
		}

		// A spread from approach(0, 20) is added; if the sum is still 0 or less it is raised to 1,
		// so a counted hit never does zero or negative damage.
		int damage = baseDamage + GameUtil.approach(0, 20);
		if(damage <= 0) {
			damage = 1;
		}

		// critical hit doubles the damage
		if(GameUtil.approach(0, 100) < critChance) {
			// For example, 55 becomes 110 plus a second spread, and the screen flash starts.
			damage = (damage << 1) + GameUtil.approach(0, 20);
			this.world.startFlash(2);
			critical = 1;
		}

		// Earlier hit records are cleared before this hit is recorded and the enemy is set as the
		// overlay target.
		this.world.overlay.clearHits();
		this.world.overlay.applyHit(damage, critical, index, group, this);
		this.world.overlay.setTarget(true, index);
		// Stages 0 and 23 leave health unchanged, so an enemy there can only die if it already had
		// 0 or less.
		if(GameView.currentStage() == 0 || GameView.currentStage() == 23) {
			health += 0;
		} else {
			health -= damage;
		}

		// Death path; health is clamped to 0 before it is stored.
		if(health <= 0) {
			health = 0;
			// Experience comes from step value 3 of the enemy's entry.
			this.world.overlay.addExperience(RouteTable.getStepValue(group, index, 3));
			this.dropLoot(group, index);
			// When the enemy count reaches exactly 0, the busy flag is cleared and message 106 is
			// shown.
			GameView.setEnemiesLeft(GameView.getEnemiesLeft() - 1);
			if(GameView.getEnemiesLeft() == 0) {
				GameView.setBusy(false);
				this.world.overlay.showMessage(true, 106);
			}

			// The kill count stops at 1000; phase 1 is set on the hundredth kill and phase 3 on
			// the thousandth, each only once.
			if(GameView.getKills() < 1000) {
				GameView.setKills(GameView.getKills() + 1);
				if(GameView.getKills() == 100) {
					this.world.overlay.setPhase(1);
				} else if(GameView.getKills() == 1000) {
					this.world.overlay.setPhase(3);
				}
			}

			// A second type 201 effect is spawned at the enemy's own position, with 1 in the tenth
			// argument.
			world.effects.spawn(this.cellX(index), this.cellY(index), (short)201, (byte)0, (byte)0, false, "null", (byte)0, (byte)0, (byte)1, (short)0);
			if(!GameView.isEnhanced()) {
				// Outside these seven stages a dead enemy is simply removed; inside them, removal
				// depends on the quest branch below.
				if(GameView.currentStage() != 20 && GameView.currentStage() != 32 && GameView.currentStage() != 45 && GameView.currentStage() != 40 && GameView.currentStage() != 67 && GameView.currentStage() != 68 && GameView.currentStage() != 69) {
					this.setRemoved(index, true);
				} else if(Rulebook.count() > 0 && Rulebook.statusOf(0) == 0) {
					Rulebook.recordKill(this.kindOf(index));
					// When progress of quest 0 reaches 3, a phase is chosen by quest id, the
					// reward is added to the inventory, and the entry is consumed.
					if(Rulebook.progressOf(Rulebook.questId(0)) == 3) {
						if(Rulebook.questId(0) == 8) {
							this.world.overlay.setPhase(2);
						} else if(Rulebook.questId(0) == 3) {
							this.world.overlay.setPhase(4);
						} else if(Rulebook.questId(0) == 7) {
							this.world.overlay.setPhase(5);
						} else if(Rulebook.questId(0) == 10) {
							this.world.overlay.setPhase(6);
						}

						this.world.overlay.inventory.addItem(Rulebook.rewardItem(0), Rulebook.rewardCount(0));
						Rulebook.consume(0);
						// The stage decides the follow-up: 20 and 67, 32 and 68, and 40 drop the
						// group 1 items at fixed points, while 45 and 69 remove the enemy instead.
						if(GameView.currentStage() != 20 && GameView.currentStage() != 67) {
							if(GameView.currentStage() != 32 && GameView.currentStage() != 68) {
								if(GameView.currentStage() != 45 && GameView.currentStage() != 69) {
									if(GameView.currentStage() == 40) {
										this.dropItems(index, 1032, 534);
									}
								} else {
									this.setRemoved(index, true);
								}
							} else {
								this.dropItems(index, 751, 685);
							}
						} else {
							this.dropItems(index, 746, 511);
						}

						GameView.setBusy(true);
					}
				}
			} else {
				// Enhanced branch: stages 45, 55 and 65 always record the result, while 50 and 60
				// only do so once no enemies are left. Each writes overlay slot 0 to 4, spawns
				// item 21 at the hero and shows message 109 plus the slot index.
				if(GameView.currentStage() == 45) {
					this.world.overlay.setSlot(0, this.world.overlay.getSlotIndex());
					this.world.effects.spawn(this.world.hero.cellX(0), this.world.hero.cellY(0), (short)17, (byte)0, (byte)0, false, "null", (byte)0, (byte)0, (byte)21, (short)0);
					this.world.overlay.setDone(true);
					GameView.setBusy(true);
					this.world.overlay.showMessage(true, this.world.overlay.getSlotIndex() + 109);
					this.world.overlay.advance();
					// After advance, the overlay is locked when it is not empty and the slot index
					// is nonzero.
					if(!this.world.overlay.isEmpty() && this.world.overlay.getSlotIndex() != 0) {
						this.world.overlay.setLocked(true);
					}
				} else if(GameView.currentStage() == 50) {
					if(GameView.getEnemiesLeft() == 0) {
						this.world.overlay.setSlot(1, this.world.overlay.getSlotIndex());
						this.world.effects.spawn(this.world.hero.cellX(0), this.world.hero.cellY(0), (short)17, (byte)0, (byte)0, false, "null", (byte)0, (byte)0, (byte)21, (short)0);
						this.world.overlay.setDone(true);
						GameView.setBusy(true);
						this.world.overlay.showMessage(true, this.world.overlay.getSlotIndex() + 109);
						this.world.overlay.advance();
						if(!this.world.overlay.isEmpty() && this.world.overlay.getSlotIndex() != 0) {
							this.world.overlay.setLocked(true);
						}
					}
				} else if(GameView.currentStage() == 55) {
					this.world.overlay.setSlot(2, this.world.overlay.getSlotIndex());
					this.world.effects.spawn(this.world.hero.cellX(0), this.world.hero.cellY(0), (short)17, (byte)0, (byte)0, false, "null", (byte)0, (byte)0, (byte)21, (short)0);
					this.world.overlay.setDone(true);
					GameView.setBusy(true);
					this.world.overlay.showMessage(true, this.world.overlay.getSlotIndex() + 109);
					this.world.overlay.advance();
					if(!this.world.overlay.isEmpty() && this.world.overlay.getSlotIndex() != 0) {
						this.world.overlay.setLocked(true);
					}
				} else if(GameView.currentStage() == 60) {
					if(GameView.getEnemiesLeft() == 0) {
						this.world.overlay.setSlot(3, this.world.overlay.getSlotIndex());
						this.world.effects.spawn(this.world.hero.cellX(0), this.world.hero.cellY(0), (short)17, (byte)0, (byte)0, false, "null", (byte)0, (byte)0, (byte)21, (short)0);
						this.world.overlay.setDone(true);
						GameView.setBusy(true);
						this.world.overlay.showMessage(true, this.world.overlay.getSlotIndex() + 109);
						this.world.overlay.advance();
						if(!this.world.overlay.isEmpty() && this.world.overlay.getSlotIndex() != 0) {
							this.world.overlay.setLocked(true);
						}
					}
				} else if(GameView.currentStage() == 65) {
					this.world.overlay.setSlot(4, this.world.overlay.getSlotIndex());
					this.world.effects.spawn(this.world.hero.cellX(0), this.world.hero.cellY(0), (short)17, (byte)0, (byte)0, false, "null", (byte)0, (byte)0, (byte)21, (short)0);
					this.world.overlay.setDone(true);
					GameView.setBusy(true);
					this.world.overlay.showMessage(true, this.world.overlay.getSlotIndex() + 109);
					this.world.overlay.advance();
					// Stage 65 differs: after advance it sets phase 7 when the slot index is 0,
					// instead of locking.
					if(!this.world.overlay.isEmpty() && this.world.overlay.getSlotIndex() == 0) {
						this.world.overlay.setPhase(7);
					}
				}

				// In the enhanced branch a dead enemy is removed on every stage, including stages
				// not listed above.
				this.setRemoved(index, true);
			}
		}

		// Health is written back on every call, hit or kill, after all the death handling.
		RouteTable.setStepValue(group, index, 0, health);
	}

	/**
	 * Checks four hit sources against the enemy in a fixed order: hero, wave, flash and fade. Each
	 * one that matches calls executeAttack, so one call can apply up to four hits.
	 */
	void tryAbilities(int group, int index) {
		// The hero only hits on a new frame with a nonzero frame index, when both boxes have size
		// and overlap.
		if(this.world.hero.isNewFrame(0) != 0 && this.world.hero.frameIndex(0) != 0 && this.widthOf(index) != 0 && this.heightOf(index) != 0 && RouteTable.boxesOverlap(this.world.hero, 0, false, this, index, true)) {
			// While the hero's route slot (group 3, index 0) is 13, the hit uses mode 2 and costs
			// no energy.
			if(RouteTable.getSlot(3, 0, 0) == 13) {
				this.executeAttack(group, index, 2);
			} else {
				this.executeAttack(group, index, 0);
				// Energy drops by one per ordinary hit except on level 14; at 0 energy the hit
				// still lands, and message 38 is shown on either difficulty.
				if(GameView.getEnergy() > 0) {
					if(GameView.levelIndex != 14) {
						GameView.setEnergy(GameView.getEnergy() - 1);
					}
				} else {
					this.world.overlay.clearMessage();
					if(GameView.getDifficulty() == 1) {
						this.world.overlay.showMessage(true, 38);
					} else {
						this.world.overlay.showMessage(true, 38);
					}
				}
			}

		}

		// A wave hit needs the wave not removed, on a new nonzero frame and overlapping the enemy;
		// it uses mode 1.
		if(!this.world.wave.isRemoved(0) && this.world.wave.isNewFrame(0) != 0 && this.world.wave.frameIndex(0) != 0 && this.widthOf(index) != 0 && this.heightOf(index) != 0 && RouteTable.boxesOverlap(this.world.wave, 0, false, this, index, true)) {
			this.executeAttack(group, index, 1);
		}

		// Flash and fade hits need no overlap, only the enemy in view and the matching tick
		// counter at 0; each one also starts a flash.
		if(GameView.isFlashing() && this.world.overlay.isInView(group, index, this) && EnemyAi.flashStrikeTick == 0) {
			this.executeAttack(group, index, 3);
			this.world.startFlash(2);
		}

		if(GameView.isFading() && this.world.overlay.isInView(group, index, this) && EnemyAi.fadeStrikeTick == 0) {
			this.executeAttack(group, index, 4);
			this.world.startFlash(2);
		}

	}

	/**
	 * Spawns per-kind effects on the first frame of a new frame of certain slots, then settles
	 * hits both ways and lets the hero resolve its move against this enemy.
	 */
	void applyEffects(int group, int index) {
		short kind = this.kindOf(index);
		if(kind == 10) {
			// For kind 10, only variant 2 on slot 12 spawns an effect, 30 above the enemy.
			if(this.getVariant(index) == 2 && RouteTable.getSlot(group, index, 0) == 12 && this.isNewFrame(index) != 0 && this.frameIndex(index) == 0) {
				world.effects.spawn(this.cellX(index), this.cellY(index) - 30, (short)10, (byte)0, (byte)0, this.isFlipped(index), "null", (byte)group, (byte)index, (byte)13, (short)0);
			}
		} else if(kind == 11) {
			// Kind 11 on slot 14 spawns three type 11 effects at the same point, which differ only
			// in their last byte (7, 8 and 9).
			if(RouteTable.getSlot(group, index, 0) == 14) {
				if(this.isNewFrame(index) != 0 && this.frameIndex(index) == 0) {
					world.effects.spawn(this.cellX(index), this.cellY(index), (short)11, (byte)0, (byte)0, this.isFlipped(index), "null", (byte)group, (byte)index, (byte)7, (short)0);
					world.effects.spawn(this.cellX(index), this.cellY(index), (short)11, (byte)0, (byte)0, this.isFlipped(index), "null", (byte)group, (byte)index, (byte)8, (short)0);
					world.effects.spawn(this.cellX(index), this.cellY(index), (short)11, (byte)0, (byte)0, this.isFlipped(index), "null", (byte)group, (byte)index, (byte)9, (short)0);
				}
			} else if(RouteTable.getSlot(group, index, 0) == 15 && this.isNewFrame(index) != 0 && this.frameIndex(index) == 0) {
				world.effects.spawn(this.cellX(index), this.cellY(index) - 28, (short)11, (byte)0, (byte)0, this.isFlipped(index), "null", (byte)group, (byte)index, (byte)12, (short)0);
			}
		} else if(kind == 12) {
			if(RouteTable.getSlot(group, index, 0) == 13) {
				if(this.isNewFrame(index) != 0 && this.frameIndex(index) == 0) {
					world.effects.spawn(this.cellX(index), this.cellY(index) - 46, (short)12, (byte)0, (byte)0, this.isFlipped(index), "null", (byte)group, (byte)index, (byte)7, (short)0);
				}
			} else if(RouteTable.getSlot(group, index, 0) == 14) {
				if(this.isNewFrame(index) != 0 && this.frameIndex(index) == 0) {
					world.effects.spawn(this.cellX(index), this.cellY(index) - 46, (short)12, (byte)0, (byte)0, this.isFlipped(index), "null", (byte)group, (byte)index, (byte)9, (short)0);
				}
			} else if(RouteTable.getSlot(group, index, 0) == 15 && this.isNewFrame(index) != 0 && this.frameIndex(index) == 0) {
				world.effects.spawn(this.cellX(index), this.cellY(index) - 72, (short)12, (byte)0, (byte)0, this.isFlipped(index), "null", (byte)group, (byte)index, (byte)12, (short)0);
			}
		} else if(kind == 13) {
			if(RouteTable.getSlot(group, index, 0) == 14 && this.isNewFrame(index) != 0 && this.frameIndex(index) == 0) {
				world.effects.spawn(this.cellX(index), this.cellY(index) - 46, (short)13, (byte)0, (byte)0, this.isFlipped(index), "null", (byte)group, (byte)index, (byte)7, (short)0);
			}
		}

		// Order matters: the enemy takes hits first, then strikes the hero, then the hero resolves
		// its move, so a hit in tryAbilities updates health and slot before counterAttack runs.
		this.tryAbilities(group, index);
		this.counterAttack(this, group, index);
		this.world.hero.resolveMove(this, group, index, true);
		// On stage 0, kind 13 on slot 15 shakes the view and spawns an effect at a point inside
		// the visible screen; on any other slot a running shake is stopped.
		if(kind == 13 && GameView.currentStage() == 0) {
			if(RouteTable.getSlot(group, index, 0) == 15) {
				GameView.setShaking(true);
				this.world.startFlash(2);
				world.effects.spawn(GameUtil.approach(Board.getViewX(), Board.getViewX() + Game.screenWidth), GameUtil.approach(Board.getViewY(), Board.getViewY() + Game.screenHeight), (short)201, (byte)0, (byte)0, false, "null", (byte)0, (byte)0, (byte)2, (short)0);
			} else if(GameView.isShaking()) {
				GameView.setShaking(false);
			}

			// The state is written back unchanged, with 0 in the third argument.
			this.setState(index, this.getState(index), 0);
		}

	}

	/**
	 * Deals the attacker's hit to the hero when the attacker is on a new nonzero frame, the hero's
	 * invincible time is 0 and their boxes overlap.
	 */
	void counterAttack(Cell attacker, int group, int index) {
		if(attacker.isNewFrame(index) != 0 && attacker.frameIndex(index) != 0) {
			if(this.world.hero.invincibleTime(0) == 0 && this.world.hero.widthOf(0) != 0 && this.world.hero.heightOf(0) != 0 && RouteTable.boxesOverlap(attacker, index, false, this.world.hero, 0, true)) {
				int health = GameView.getHealth();
				int hitX = GameUtil.approach(this.world.hero.cellX(0) + this.world.hero.offsetX(0), this.world.hero.cellX(0) + this.world.hero.offsetX(0) + this.world.hero.widthOf(0));
				int hitY = GameUtil.approach(this.world.hero.cellY(0) + this.world.hero.offsetY(0), this.world.hero.cellY(0) + this.world.hero.offsetY(0) + this.world.hero.heightOf(0));
				int damage;
				// Group 1 attackers use their own step value 2; any other group reads step value 2
				// of the group 1 entry given by attacker.getTarget(index). A spread from
				// approach(0, 20) is added and the total is floored at 1.
				if(group == 1) {
					damage = RouteTable.getStepValue(group, index, 2) + GameUtil.approach(0, 20);
				} else {
					damage = RouteTable.getStepValue(1, attacker.getTarget(index), 2) + GameUtil.approach(0, 20);
				}

				if(damage <= 0) {
					damage = 1;
				}

				// On stage 0 or while locked, the hero loses no health, but the slot change and
				// hit display below still happen.
				if(GameView.currentStage() == 0 || GameView.isLocked()) {
					health += 0;
				} else {
					health -= damage;
				}

				if(health < 0) {
					health = 0;
				}

				// In enhanced mode the score rises by one for each hit the hero takes.
				if(GameView.isEnhanced()) {
					GameView.setScore(GameView.getScore() + 1);
				}

				// On stage 0 the hero always goes to slot 20; the second byte is 3 when the hero
				// is left of the attacker, the reverse of the enemy's own rule.
				if(GameView.currentStage() == 0) {
					if(this.world.hero.cellX(0) < attacker.cellX(index)) {
						RouteTable.applySlotPair(this.world.hero, 3, 0, (byte)20, (byte)3);
					} else {
						RouteTable.applySlotPair(this.world.hero, 3, 0, (byte)20, (byte)2);
					}
				} else {
					int heroSlot = RouteTable.getSlot(3, 0, 0);
					// Elsewhere the hero is moved to slot 6 only if its current slot is none of
					// 10, 7, 21, 11, 8 or 22, so those slots are not interrupted by a hit.
					if(heroSlot != 10 && heroSlot != 7 && heroSlot != 21) {
						heroSlot = RouteTable.getSlot(3, 0, 0);
						if(heroSlot != 11 && heroSlot != 8 && heroSlot != 22) {
							if(this.world.hero.cellX(0) < attacker.cellX(index)) {
								RouteTable.applySlotPair(this.world.hero, 3, 0, (byte)6, (byte)3);
							} else {
								RouteTable.applySlotPair(this.world.hero, 3, 0, (byte)6, (byte)2);
							}
						}
					}
				}

				// Health is stored, the hero's charge is set to 20, and the hit is shown on the
				// hero as group 3, index 0 with no critical flag.
				GameView.setHealth(health);
				this.world.hero.setCharge(0, (byte)20);
				this.world.overlay.applyHit(damage, 0, 0, 3, this.world.hero);
				world.effects.spawn(hitX, hitY, (short)201, (byte)0, (byte)0, false, "null", (byte)0, (byte)0, (byte)0, (short)0);
			}

		}
	}
}
