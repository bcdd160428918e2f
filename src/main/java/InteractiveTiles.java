import game.world.Board;
import game.world.Cell;
import game.logic.rules.Rulebook;

public class InteractiveTiles extends Cell {

      private GameController owner;

          public InteractiveTiles(boolean destructable, GameController owner) {
              super(destructable);
              this.owner = owner;
          }

          // ========== CALLBACKS (empty stubs) ==========

          public void onStart() {}

          public void onStop() {}

          public void onUpdate() {}

          public void attempt(int idx) {
              evaluateTile(0, idx);
              refresh(idx);
          }

          public void handleTile(int idx) {
              actOnTile(0, idx);
          }

          // Gives up to two chances of 30% to spawn event 17 at the cell; stops after the first hit
          void placeMarker(int value, int slotIdx) {
              int x = getX(slotIdx);
              int y = getY(slotIdx);
              for (int i = 0; i < 2; i++) {
                  if (RandomUtil.between(0, 100) < 30) {
                      int mode = 3;
                      if (i == 0)
                          mode = 0;
                      owner.game.queueEvent(x, y, (short) 17, (byte) 0, (byte) 0, false, "null", (byte) 0, (byte) 0, (byte)mode, (short)0);
                      if (Board.getCellType(x, y) == 1)
                          markDone(mode, true);
                      break;
                  }
              }
          }

          // Advances the state of the cell at the given index according to its kind
          void actOnTile(int value, int slotIdx) {
              short kind = kindOf(slotIdx);
              if (kind == 16) {
                  if (stateOf(slotIdx) == 1)
                      changeState(slotIdx, 2, 0);
                  else if (stateOf(slotIdx) == 5) {
                      if (levelOf(slotIdx) == 0)
                          changeState(slotIdx, 6, 0);
                      else
                          changeState(slotIdx, 4, 0);
                  }
                  else if (stateOf(slotIdx) == 6) {
                      int t3 = slotIdx;
                      for (int wx = getX(t3) + offsetX(t3); wx <= getX(t3) + offsetX(t3) + widthOf(t3); wx += 16) {
                          for (int wy = getY(t3) + offsetY(t3); wy <= getY(t3) + offsetY(t3) + heightOf(t3); wy += 16) {
                              int j = Board.indexAt((long)wy);
                              int i = Board.rowAt(wx);
                              Board.setCell(j, i, (byte)0);
                          }
                      }
                      markDone(slotIdx, true);
                      placeMarker(value, slotIdx);
                  }
              }
              else if (kind == 17) {
                  if (stateOf(slotIdx) == 17) {
                      markDone(slotIdx, true);
                      owner.game.queueEvent(getX(slotIdx), getY(slotIdx), (short) 206, (byte) 0, (byte) 0, false, "null", (byte) 0, (byte) 0, (byte) 0, (short) 0);
                      if (RandomUtil.between(0, 3) != 0)
                          owner.game.queueEvent(getX(slotIdx), getY(slotIdx), (short) 17, (byte) 0, (byte) 0, false, "null", (byte) 0, (byte) 0, (byte)RandomUtil.between(0, 6), (short)0);
                      else
                          owner.game.queueEvent(getX(slotIdx), getY(slotIdx), (short) 17, (byte) 0, (byte) 0, false, "null", (byte) 0, (byte) 0, (byte) 20, (short)RandomUtil.between(50, 200));
                  }
                  else if (stateOf(slotIdx) == 19) {
                      markDone(slotIdx, true);
                      owner.game.queueEvent(getX(slotIdx), getY(slotIdx), (short) 206, (byte) 0, (byte) 0, false, "null", (byte) 0, (byte) 0, (byte) 0, (short) 0);
                  }
              }
              else if (kind == 20) {
                  if (stateOf(slotIdx) == 1)
                      changeState(slotIdx, 0, 1);
              }
              else if (kind == 19) {
                  if (stateOf(slotIdx) == 1) {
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
                      int t3 = slotIdx;
                      for (int wx = getX(t3) + offsetX(t3); wx <= getX(t3) + offsetX(t3) + widthOf(t3); wx += 16) {
                          for (int wy = getY(t3) + offsetY(t3); wy <= getY(t3) + offsetY(t3) + heightOf(t3); wy += 16) {
                              int j = Board.indexAt((long)wy);
                              int i = Board.rowAt(wx);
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
              if (GameState.getCommand() != idx && GameState.getCommand() == -1 && RouteTable.boxesOverlap(owner.routes, 0, true, this, idx, true)) {
                  GameState.setCommand(idx);
                  owner.game.queueEvent(0, 0, (short) 202, (byte) 0, (byte) 0, false, "null", (byte) value, (byte) idx, (byte) cmd, (short) 0);
              }
          }

          // Handles the interaction with the cell at the given index, depending on its kind and state
          void evaluateTile(int value, int idx) {
              short typ = kindOf(idx);
              if (typ == 30) {
                  if (RouteTable.boxesOverlap(owner.routes, 0, true, this, idx, true)) {
                      int found = cellIndexOf((short)levelOf(idx));
                      int wait = GameState.getWaveCounter();
                      owner.routes.setPosition(0, getX(found), getY(found) - 1);
                      RouteTable.applySlot(owner.routes, 3, 0, (byte) 4);
                      GameState.setPaused(false);
                      wait -= GameState.getCost() / 5;
                      if (wait < 0)
                          wait = 0;
                      GameState.setPlayerExp(wait);
                  }
              }
              else if (typ == 18)
                  queueCommand(value, idx, 2);
              else if (typ == 15) {
                  if (!GameState.isBusy())
                      queueCommand(value, idx, 2);
              }
              else if (typ == 16) {
                  if (stateOf(idx) <= 3) {
                      short[] res3 = Board.getCounts(owner.routes.getNodeX(0), owner.routes.getNodeY(0));
                      if (res3[0] >= 0 && res3[1] >= 5)
                          queueCommand(value, idx, 12);
                  }
                  else if (stateOf(idx) == 4 || stateOf(idx) == 5) {
                      if (levelOf(idx) != 0) {
                          if (owner.routes.getFlag(0) != 0 && owner.routes.getCount(0) != 0 && widthOf(idx) != 0 && heightOf(idx) != 0) {
                              if (RouteTable.boxesOverlap(owner.routes, 0, false, this, idx, true)) {
                                  int rx = RandomUtil.between(getX(idx) + offsetX(idx), getX(idx) + offsetX(idx) + widthOf(idx));
                                  int ry = RandomUtil.between(getY(idx) + offsetY(idx), getY(idx) + offsetY(idx) + heightOf(idx));
                                  owner.game.queueEvent(rx, ry, (short)201, (byte)0, (byte)0, false, "null", (byte)0, (byte)0, (byte)0, (short)0);
                                  getSlot(idx, (byte)(levelOf(idx) - 1));
                                  changeState(idx, 5, 0);
                                  if (GameState.getPendingCount() > 0) {
                                      if (GameState.levelIndex != 14)
                                          GameState.enqueue(GameState.getPendingCount() - 1);
                                  }
                                  else {
                                      owner.screen.resetProgress();
                                      if (GameState.getDifficulty() == 1)
                                          owner.screen.showMessage(true, 38);
                                      else
                                          owner.screen.showMessage(true, 38);
                                  }
                              }
                          }
                      }
                  }
                  else if (stateOf(idx) == 7) {
                      if (levelOf(idx) == 0 && GameState.getTryCount() == 0 && Rulebook.getRule(Rulebook.indexOf(0)) != 3)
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
                  if (countOf(idx) != 0) {
                      if (stateOf(idx) == 0 || stateOf(idx) == 1 || stateOf(idx) == 3 || stateOf(idx) == 4) {
                          if (owner.routes.getFlag(0) != 0 && owner.routes.getCount(0) != 0 && widthOf(idx) != 0 && heightOf(idx) != 0) {
                              if (RouteTable.boxesOverlap(owner.routes, 0, false, this, idx, true)) {
                                  int rx = RandomUtil.between(getX(idx) + offsetX(idx), getX(idx) + offsetX(idx) + widthOf(idx));
                                  int ry = RandomUtil.between(getY(idx) + offsetY(idx), getY(idx) + offsetY(idx) + heightOf(idx));
                                  owner.game.queueEvent(rx, ry, (short)201, (byte)0, (byte)0, false, "null", (byte)0, (byte)0, (byte)0, (short)0);
                                  setCount(idx, (byte)(countOf(idx) - 1));
                                  if (countOf(idx) == 0) {
                                      owner.screen.unlockLevel(levelOf(idx));
                                      if (Rulebook.getPageCount() > 0 && Rulebook.isLocked(0) == 0) {
                                          byte was = Rulebook.getRule(Rulebook.indexOf(0));
                                          Rulebook.advance(typ);
                                          if (was != Rulebook.getRule(Rulebook.indexOf(0))) {
                                              if (Rulebook.getRule(Rulebook.indexOf(0)) == 3)
                                                  GameState.setStage(6);
                                          }
                                          else if (Rulebook.getRule(Rulebook.indexOf(0)) != 3) {
                                              for (int p = 0; p < Rulebook.sizeOf(0); p++)
                                                  if (Rulebook.getEntry(0, p) == typ)
                                                      owner.game.queueEvent(getX(idx), getY(idx), (short)17, (byte)0, (byte)0, false, "null", (byte)0, (byte)0, (byte)21, (short)0);
                                          }
                                      }
                                  }
                                  if (stateOf(idx) == 0 || stateOf(idx) == 1)
                                      changeState(idx, 1, 0);
                                  else
                                      changeState(idx, 4, 0);
                                  if (GameState.getPendingCount() > 0) {
                                      if (GameState.levelIndex != 14)
                                          GameState.enqueue(GameState.getPendingCount() - 1);
                                  }
                                  else {
                                      owner.screen.resetProgress();
                                      if (GameState.getDifficulty() == 1)
                                          owner.screen.showMessage(true, 38);
                                      else
                                          owner.screen.showMessage(true, 38);
                                  }
                              }
                          }
                      }
                  }
              }
              else if (typ == 20) {
                  if (stateOf(idx) == 0) {
                      if ((RouteTable.getSlot(3, 0, 0) == 11 || RouteTable.getSlot(3, 0, 0) == 8 || RouteTable.getSlot(3, 0, 0) == 22) && RouteTable.boxesOverlap(owner.routes, 0, true, this, idx, true)) {
                          RouteTable.applySlot(owner.routes, 3, 0, (byte) 10);
                          changeState(idx, 1, 0);
                      }
                  }
              }
              else if (typ == 21) {
                  if (stateOf(idx) == 0 && GameState.getTryCount() == 0 && Rulebook.getRule(Rulebook.indexOf(0)) != 3)
                      changeState(idx, 1, 0);
              }
          }
}
