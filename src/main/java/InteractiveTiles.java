/*
 * Drives interactive board slots. evaluateTile reacts to the hero touching a slot, and actOnTile
 * advances that slot's state machine; both choose their branch from the slot's kind. takeTurn runs
 * evaluateTile and then animate for a slot, while startTurn runs only actOnTile. Slot data is read
 * through inherited accessors such as kindOf, stateOf, levelOf and countOf, and is written through
 * changeState, markDone, setCategory and setCount. Effects are spawned through the owning Game,
 * and GameView holds the shared selection, energy and busy values that several branches read and
 * write.
 */
import engine.world.Board;
import engine.world.Cell;
import game.logic.rules.Rulebook;

public class InteractiveTiles extends Cell {

      /**
       * Game that supplies the hero, the effects spawner and the overlay. It is set once in the
       * constructor and read by the handlers below.
       */
      private Game owner;

          /**
           * Passes the destructable flag to Cell. owner must be non-null before any turn method
           * runs, because the handlers dereference it to reach the hero, effects and overlay.
           */
          public InteractiveTiles(boolean destructable, Game owner) {
              super(destructable);
              this.owner = owner;
          }

          // ========== CALLBACKS (empty stubs) ==========

          public void onPause() {}

          public void onResume() {}

          public void onReset() {}

          /**
           * The interaction check runs before animate, so any state change evaluateTile makes in
           * this call is already applied when animate runs.
           */
          public void takeTurn(int idx) {
              evaluateTile(0, idx);
              animate(idx);
          }

          /**
           * Passes zero as the value. actOnTile forwards it only to placeMarker.
           */
          public void startTurn(int idx) {
              actOnTile(0, idx);
          }

          // Gives up to two chances of 30% to spawn event 17 at the cell; stops after the first hit
          void placeMarker(int value, int slotIdx) {
              int x = getX(slotIdx);
              int y = getY(slotIdx);
              for (int i = 0; i < 2; i++) {
                  if (GameUtil.approach(0, 100) < 30) {
                      // A hit on the first attempt spawns with mode 0, and a hit on the second
                      // uses mode 3; for example, a miss followed by a hit gives mode 3.
                      int mode = 3;
                      if (i == 0)
                          mode = 0;
                      int drop = owner.effects.spawn(x, y, (short) 17, (byte) 0, (byte) 0, false, "null", (byte) 0, (byte) 0, (byte)mode, (short)0);
                      // If the board tile under the spawn point equals 1, the new effect is
                      // flagged removed straight away, using the handle that spawn returned.
                      if (Board.getTile(x, y) == 1)
                          owner.effects.setRemoved(drop, true);
                      break;
                  }
              }
          }

          // Advances the state of the cell at the given index according to its kind
          void actOnTile(int value, int slotIdx) {
              // Each kind has its own small state machine. A state that no branch lists for its
              // kind leaves the slot untouched.
              short kind = kindOf(slotIdx);
              if (kind == 16) {
                  if (stateOf(slotIdx) == 1)
                      changeState(slotIdx, 2, 0);
                  else if (stateOf(slotIdx) == 5) {
                      // From state 5, a level of zero moves to state 6, which clears the area on
                      // the next call; any other level goes back to state 4.
                      if (levelOf(slotIdx) == 0)
                          changeState(slotIdx, 6, 0);
                      else
                          changeState(slotIdx, 4, 0);
                  }
                  else if (stateOf(slotIdx) == 6) {
                      // Walks the slot's box in steps of 16 from (x + offsetX, y + offsetY) up to
                      // and including the far edge. For example, width 32 gives x offsets 0, 16
                      // and 32, which is three columns.
                      for (int wx = getX(slotIdx) + offsetX(slotIdx); wx <= getX(slotIdx) + offsetX(slotIdx) + widthOf(slotIdx); wx += 16) {
                          for (int wy = getY(slotIdx) + offsetY(slotIdx); wy <= getY(slotIdx) + offsetY(slotIdx) + heightOf(slotIdx); wy += 16) {
                              int j = Board.tileRowOf((long)wy);
                              int i = Board.columnOf(wx);
                              // Zeroes each board cell under the box. Only after that is the slot
                              // marked done and a marker possibly dropped.
                              Board.setCell(j, i, (byte)0);
                          }
                      }
                      markDone(slotIdx, true);
                      placeMarker(value, slotIdx);
                  }
              }
              else if (kind == 17) {
                  // State 17 always spawns effect 206 plus one effect 17, while state 19 spawns
                  // only 206.
                  if (stateOf(slotIdx) == 17) {
                      markDone(slotIdx, true);
                      owner.effects.spawn(getX(slotIdx), getY(slotIdx), (short) 206, (byte) 0, (byte) 0, false, "null", (byte) 0, (byte) 0, (byte) 0, (short) 0);
                      // A nonzero result spawns effect 17 with mode approach(0, 6). A zero result
                      // spawns it with mode 20 and a short argument of approach(50, 200).
                      if (GameUtil.approach(0, 3) != 0)
                          owner.effects.spawn(getX(slotIdx), getY(slotIdx), (short) 17, (byte) 0, (byte) 0, false, "null", (byte) 0, (byte) 0, (byte)GameUtil.approach(0, 6), (short)0);
                      else
                          owner.effects.spawn(getX(slotIdx), getY(slotIdx), (short) 17, (byte) 0, (byte) 0, false, "null", (byte) 0, (byte) 0, (byte) 20, (short)GameUtil.approach(50, 200));
                  }
                  else if (stateOf(slotIdx) == 19) {
                      markDone(slotIdx, true);
                      owner.effects.spawn(getX(slotIdx), getY(slotIdx), (short) 206, (byte) 0, (byte) 0, false, "null", (byte) 0, (byte) 0, (byte) 0, (short) 0);
                  }
              }
              else if (kind == 20) {
                  if (stateOf(slotIdx) == 1)
                      changeState(slotIdx, 0, 1);
              }
              else if (kind == 19) {
                  if (stateOf(slotIdx) == 1) {
                      // A count of zero sends state 1 to 2 and state 4 to 5, and both of those
                      // clear the area below. Otherwise state 1 falls back to 0 and state 4 falls
                      // back to 3.
                      if (countOf(slotIdx) == 0)
                          changeState(slotIdx, 2, 0);
                      else
                          changeState(slotIdx, 0, 0);
                  }
                  else if (stateOf(slotIdx) == 4) {
                      if (countOf(slotIdx) == 0)
                          changeState(slotIdx, 5, 0);
                      else
                          changeState(slotIdx, 3, 0);
                  }
                  else if (stateOf(slotIdx) == 2 || stateOf(slotIdx) == 5) {
                      // This is the same area clear as kind 16 in state 6, reached here from
                      // either state 2 or state 5.
                      for (int wx = getX(slotIdx) + offsetX(slotIdx); wx <= getX(slotIdx) + offsetX(slotIdx) + widthOf(slotIdx); wx += 16) {
                          for (int wy = getY(slotIdx) + offsetY(slotIdx); wy <= getY(slotIdx) + offsetY(slotIdx) + heightOf(slotIdx); wy += 16) {
                              int j = Board.tileRowOf((long)wy);
                              int i = Board.columnOf(wx);
                              Board.setCell(j, i, (byte)0);
                          }
                      }
                      markDone(slotIdx, true);
                      placeMarker(value, slotIdx);
                  }
              }
              else if (kind == 21) {
                  if (stateOf(slotIdx) == 1)
                      markDone(slotIdx, true);
              }
          }

          // Queues event 202 for the cell when no command is pending and the first route entity overlaps it
          void queueCommand(int value, int idx, int cmd) {
              // Setting the selection to idx before spawning stops any slot from queueing again
              // until the selection returns to -1.
              if (GameView.getSelection() != idx && GameView.getSelection() == -1 && RouteTable.boxesOverlap(owner.hero, 0, true, this, idx, true)) {
                  GameView.setSelection(idx);
                  // Event 202 carries value, idx and cmd as byte arguments, so an idx above 127
                  // wraps to a negative number.
                  owner.effects.spawn(0, 0, (short) 202, (byte) 0, (byte) 0, false, "null", (byte) value, (byte) idx, (byte) cmd, (short) 0);
              }
          }

          // Handles the interaction with the cell at the given index, depending on its kind and state
          void evaluateTile(int value, int idx) {
              // A kind with no branch below does nothing.
              short typ = kindOf(idx);
              if (typ == 30) {
                  if (RouteTable.boxesOverlap(owner.hero, 0, true, this, idx, true)) {
                      // Moves the hero to the slot that indexOf finds for this slot's level value,
                      // placing it one unit above that slot's y.
                      int found = indexOf((short)levelOf(idx));
                      int energy = GameView.getEnergy();
                      owner.hero.setPosition(0, getX(found), getY(found) - 1);
                      RouteTable.applySlot(owner.hero, 3, 0, (byte) 4);
                      GameView.setBusy(false);
                      // Costs a fifth of maximum energy, with a floor of zero. For example, a
                      // maximum of 100 and energy of 15 gives 15 - 20 = -5, which is stored as 0.
                      energy -= GameView.getMaxEnergy() / 5;
                      if (energy < 0)
                          energy = 0;
                      GameView.setEnergy(energy);
                  }
              }
              else if (typ == 18)
                  queueCommand(value, idx, 2);
              else if (typ == 15) {
                  if (!GameView.isBusy())
                      queueCommand(value, idx, 2);
              }
              else if (typ == 16) {
                  // States up to 3 queue command 12 only when the board cell under the hero has a
                  // non-negative first entry and a second entry of at least 5.
                  if (stateOf(idx) <= 3) {
                      short[] cell = Board.cellAt(owner.hero.getX(0), owner.hero.getY(0));
                      if (cell[0] >= 0 && cell[1] >= 5)
                          queueCommand(value, idx, 12);
                  }
                  else if (stateOf(idx) == 4 || stateOf(idx) == 5) {
                      if (levelOf(idx) != 0) {
                          // A hit needs a nonzero isNewFrame and frameIndex from the hero and a
                          // box with nonzero width and height, so a zero-sized slot can never be
                          // hit.
                          if (owner.hero.isNewFrame(0) != 0 && owner.hero.frameIndex(0) != 0 && widthOf(idx) != 0 && heightOf(idx) != 0) {
                              if (RouteTable.boxesOverlap(owner.hero, 0, false, this, idx, true)) {
                                  // Effect 201 is placed at the point that approach gives over the
                                  // box's x range and y range.
                                  int rx = GameUtil.approach(getX(idx) + offsetX(idx), getX(idx) + offsetX(idx) + widthOf(idx));
                                  int ry = GameUtil.approach(getY(idx) + offsetY(idx), getY(idx) + offsetY(idx) + heightOf(idx));
                                  owner.effects.spawn(rx, ry, (short)201, (byte)0, (byte)0, false, "null", (byte)0, (byte)0, (byte)0, (short)0);
                                  // Each hit lowers the level by one and sets state 5. Once the
                                  // level reaches zero, actOnTile moves state 5 to 6 and clears
                                  // the area.
                                  setCategory(idx, (byte)(levelOf(idx) - 1));
                                  changeState(idx, 5, 0);
                                  // Energy drops by one per hit, except on level index 14. With no
                                  // energy left the hit still lands, and message 38 is shown
                                  // instead.
                                  if (GameView.getEnergy() > 0) {
                                      if (GameView.levelIndex != 14)
                                          GameView.setEnergy(GameView.getEnergy() - 1);
                                  }
                                  else {
                                      owner.overlay.clearMessage();
                                      if (GameView.getDifficulty() == 1)
                                          owner.overlay.showMessage(true, 38);
                                      else
                                          owner.overlay.showMessage(true, 38);
                                  }
                              }
                          }
                      }
                  }
                  else if (stateOf(idx) == 7) {
                      // State 7 moves to 8 only when the level is zero, no enemies are left and
                      // the first quest's progress is not 3.
                      if (levelOf(idx) == 0 && GameView.getEnemiesLeft() == 0 && Rulebook.progressOf(Rulebook.questId(0)) != 3)
                          changeState(idx, 8, 0);
                  }
              }
              else if (typ == 17) {
                  if (stateOf(idx) == 16 || stateOf(idx) == 18)
                      queueCommand(value, idx, 2);
              }
              else if (typ == 14)
                  queueCommand(value, idx, 2);
              else if (typ == 19) {
                  // Kind 19 takes hits only while its count is nonzero and its state is 0, 1, 3 or
                  // 4. It uses the same frame and box checks as kind 16.
                  if (countOf(idx) != 0) {
                      if (stateOf(idx) == 0 || stateOf(idx) == 1 || stateOf(idx) == 3 || stateOf(idx) == 4) {
                          if (owner.hero.isNewFrame(0) != 0 && owner.hero.frameIndex(0) != 0 && widthOf(idx) != 0 && heightOf(idx) != 0) {
                              if (RouteTable.boxesOverlap(owner.hero, 0, false, this, idx, true)) {
                                  int rx = GameUtil.approach(getX(idx) + offsetX(idx), getX(idx) + offsetX(idx) + widthOf(idx));
                                  int ry = GameUtil.approach(getY(idx) + offsetY(idx), getY(idx) + offsetY(idx) + heightOf(idx));
                                  owner.effects.spawn(rx, ry, (short)201, (byte)0, (byte)0, false, "null", (byte)0, (byte)0, (byte)0, (short)0);
                                  setCount(idx, (byte)(countOf(idx) - 1));
                                  // The hit that brings the count to zero unlocks the overlay
                                  // level given by levelOf, and it may report this kind to the
                                  // first quest.
                                  if (countOf(idx) == 0) {
                                      owner.overlay.unlockLevel(levelOf(idx));
                                      if (Rulebook.count() > 0 && Rulebook.statusOf(0) == 0) {
                                          // Progress is read before and after recordKill. A change
                                          // to 3 starts sequence 6. If progress is unchanged and
                                          // not 3, effect 17 with mode 21 is spawned once for each
                                          // quest item equal to this kind.
                                          byte was = Rulebook.progressOf(Rulebook.questId(0));
                                          Rulebook.recordKill(typ);
                                          if (was != Rulebook.progressOf(Rulebook.questId(0))) {
                                              if (Rulebook.progressOf(Rulebook.questId(0)) == 3)
                                                  GameView.startSequence(6);
                                          }
                                          else if (Rulebook.progressOf(Rulebook.questId(0)) != 3) {
                                              for (int p = 0; p < Rulebook.getItemCount(0); p++)
                                                  if (Rulebook.getItem(0, p) == typ)
                                                      owner.effects.spawn(getX(idx), getY(idx), (short)17, (byte)0, (byte)0, false, "null", (byte)0, (byte)0, (byte)21, (short)0);
                                          }
                                      }
                                  }
                                  // States 0 and 1 go to 1, and states 3 and 4 go to 4. actOnTile
                                  // then picks the next state from the count.
                                  if (stateOf(idx) == 0 || stateOf(idx) == 1)
                                      changeState(idx, 1, 0);
                                  else
                                      changeState(idx, 4, 0);
                                  if (GameView.getEnergy() > 0) {
                                      if (GameView.levelIndex != 14)
                                          GameView.setEnergy(GameView.getEnergy() - 1);
                                  }
                                  else {
                                      owner.overlay.clearMessage();
                                      if (GameView.getDifficulty() == 1)
                                          owner.overlay.showMessage(true, 38);
                                      else
                                          owner.overlay.showMessage(true, 38);
                                  }
                              }
                          }
                      }
                  }
              }
              else if (typ == 20) {
                  if (stateOf(idx) == 0) {
                      // The hero's slot 3 must hold 11, 8 or 22. That slot is then set to 10 and
                      // the cell moves to state 1, which actOnTile turns back into 0.
                      if ((RouteTable.getSlot(3, 0, 0) == 11 || RouteTable.getSlot(3, 0, 0) == 8 || RouteTable.getSlot(3, 0, 0) == 22) && RouteTable.boxesOverlap(owner.hero, 0, true, this, idx, true)) {
                          RouteTable.applySlot(owner.hero, 3, 0, (byte) 10);
                          changeState(idx, 1, 0);
                      }
                  }
              }
              else if (typ == 21) {
                  // Uses the same end condition as kind 16 in state 7, and actOnTile then marks
                  // state 1 done.
                  if (stateOf(idx) == 0 && GameView.getEnemiesLeft() == 0 && Rulebook.progressOf(Rulebook.questId(0)) != 3)
                      changeState(idx, 1, 0);
              }
          }
}
