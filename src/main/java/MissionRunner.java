/*
 * Runs mission scripts one opcode at a time on behalf of a Game, turning each opcode and its
 * arguments into changes to actors, camera, dialog, inventory and view state. A ScriptPlayer is
 * created with this object as its listener; it loads and shows script text and supplies each
 * opcode's arguments, which are read in order through a cursor that restarts at zero on every
 * executeOp call. executeOp returns true once an opcode has finished. Multi-tick opcodes (dialog,
 * camera glides, overlay events, counted waits, screen shake) keep progress in busy, pauseTicks,
 * loopCount and stepCount between calls, and report completion only on the call that ends them.
 * Actors are addressed by a kind code: 3 for game.hero, 1 for game.enemies, 0 for game.npcs and 4
 * for game.effects.
 */
import game.logic.rules.Rulebook;
import engine.script.play.MissionListener;
import engine.script.play.ScriptPlayer;
import engine.world.Board;
import engine.world.Cell;
import javax.microedition.lcdui.Graphics;

/**
 * Plays mission script files and plot scenes.
 */
public class MissionRunner implements MissionListener {

    public ScriptPlayer player;

    /**
     * Game that owns the hero, enemies, npcs, effects, dialog and overlay; set to null by dispose,
     * so no opcode may run after that.
     */
    int tick = 0;
    boolean waiting = false;
    Game game;
    /**
     * Static, so it is shared by every instance: true while a multi-tick opcode (dialog, camera
     * glide or overlay event) has done its one-time setup and is waiting to end.
     */
    static boolean busy;
    /**
     * Static counter shared by opcode 4 and shop action 19, so only one of them can be counting at
     * a time.
     */
    static int loopCount;
    /**
     * Focus kind and index in effect before a camera glide starts, used as the start point for the
     * glide length.
     */
    int savedKind;
    int savedIndex;
    /**
     * Number of ticks a camera glide lasts, fixed when the glide starts.
     */
    int stepCount;
    int readPos = 0;
    /**
     * Argument position for the current opcode; reset to zero at the start of each executeOp call.
     */
    int cursor = 0;
    static boolean active = false;
    /**
     * Ticks counted so far by advanceWait; set back to zero each time a wait ends.
     */
    int pauseTicks = 0;
    int lastOp = 0;

    /**
     * Resets the static flags and counter here because they outlive any earlier instance. The
     * player starts hidden.
     */
    public MissionRunner(Game g) {
        this.player = new ScriptPlayer(this, false, 3, 5, 5);
        this.game = g;
        player.setVisible(false);
        active = false;
        loopCount = 0;
        busy = false;
    }

    /**
     * Releases the player and drops the game reference; the instance must not execute opcodes
     * afterwards.
     */
    public void dispose() {
        player.release();
        active = false;
        this.game = null;
    }

    /**
     * Loads the script, then appends the text. A failed load is only logged, so the text is still
     * appended.
     */
    public void showLines(String scriptPath, String text) {
        loadScript(scriptPath);
        addText(text);
    }

    /**
     * Any exception from the load is printed and swallowed, so callers get no sign that loading
     * failed.
     */
    public void loadScript(String path) {
        try {
            player.load(path);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void openFile(String path) {
        player.open(path);
    }

    public void showText(String text) {
        player.show(text);
    }

    /**
     * Always returns true whatever the player does with the text.
     */
    public boolean addText(String text) {
        player.append(text);
        return true;
    }

    /**
     * Returns the integer at readPos and then moves readPos on by one.
     */
    private int readInt() {
        return player.intAt(readPos++);
    }

    private String readString() {
        return player.stringAt(readPos++);
    }

    /**
     * Ignores its argument: readPos always becomes zero and zero is returned.
     */
    public int resetReadPos(int v) {
        int pos = 0;
        readPos = pos;
        return pos;
    }

    /**
     * Each call consumes the next opcode argument, so the order of these calls must match the
     * argument order in the script.
     */
    private int readCursorInt() {
        return player.argInt(cursor++);
    }

    private String readCursorString() {
        return player.argString(cursor++);
    }

    /**
     * Counts one tick per call and reports true once the count passes the limit, then starts over.
     * With ticks = 12 it returns false twelve times and true on the thirteenth call. With ticks =
     * 0 the first call returns true.
     */
    private boolean advanceWait(int ticks) {
        pauseTicks++;
        if (pauseTicks > ticks) {
            pauseTicks = 0;
            return true;
        }
        return false;
    }

    /**
     * Camera opcode. Its first three arguments are a mode, an actor kind and an actor id. Mode 0
     * centres the board on the actor at once. Mode 1 moves the focus over several ticks. Mode 2
     * centres on a pixel position given by the second and third arguments. Any other mode consumes
     * two more arguments and completes.
     */
    private boolean runAnimateStep() {
        int kind = readCursorInt();
        int actorType = readCursorInt();
        int actorIdx = readCursorInt();
        if (kind == 0) {
            // Jump the camera straight to the actor
            GameView.focusKind = actorType;
            if (actorType == 3) {
                // Pixel positions are divided by the tile size, so centerOn receives tile
                // coordinates.
                Board.centerOn(game.hero.getX(game.hero.indexOf((short) actorIdx)) / Game.tileSize,
                        game.hero.getY(game.hero.indexOf((short) actorIdx)) / Game.tileSize, Game.tileSize);
                GameView.focusIndex = game.hero.indexOf((short) actorIdx);
            } else if (actorType == 1) {
                Board.centerOn(game.enemies.getX(game.enemies.indexOf((short) actorIdx)) / Game.tileSize,
                        game.enemies.getY(game.enemies.indexOf((short) actorIdx)) / Game.tileSize, Game.tileSize);
                GameView.focusIndex = game.enemies.indexOf((short) actorIdx);
            } else if (actorType == 0) {
                Board.centerOn(game.npcs.getX(game.npcs.indexOf((short) actorIdx)) / Game.tileSize,
                        game.npcs.getY(game.npcs.indexOf((short) actorIdx)) / Game.tileSize, Game.tileSize);
                GameView.focusIndex = game.npcs.indexOf((short) actorIdx);
            }
            return true;
        }
        if (kind == 1) {
            // Move the focus over several ticks, based on the distance to travel
            readCursorInt();
            readCursorInt();
            // Setup runs only on the first call of a glide. Later calls skip it because busy is
            // still set and only count ticks.
            if (!busy) {
                savedKind = GameView.focusKind;
                savedIndex = GameView.focusIndex;
                Cell target = null;
                GameView.focusKind = actorType;
                if (actorType == 3) {
                    GameView.focusIndex = game.hero.indexOf((short) actorIdx);
                    target = game.hero;
                } else if (actorType == 1) {
                    GameView.focusIndex = game.enemies.indexOf((short) actorIdx);
                    target = game.enemies;
                } else if (actorType == 0) {
                    GameView.focusIndex = game.npcs.indexOf((short) actorIdx);
                    target = game.npcs;
                } else if (actorType == 4) {
                    GameView.focusIndex = game.effects.indexOf((short) actorIdx);
                    target = game.effects;
                }
                Cell previous = null;
                if (savedKind == 3) {
                    previous = game.hero;
                } else if (savedKind == 1) {
                    previous = game.enemies;
                } else if (savedKind == 0) {
                    previous = game.npcs;
                } else if (savedKind == 4) {
                    previous = game.effects;
                }
                // The glide length is the larger of the x and y distances between the old and new
                // focus, divided by 8. For example, dx = 40 and dy = 100 give stepCount = 100 / 8
                // = 12, so with advanceWait the glide ends on its thirteenth call.
                int dx = Math.abs(target.getX(GameView.focusIndex) - previous.getX(savedIndex));
                int dy = Math.abs(target.getY(GameView.focusIndex) - previous.getY(savedIndex));
                stepCount = (dx >= dy ? dx : dy) / 8;
                busy = true;
            }
            // When the wait ends, busy is cleared so that the next glide runs its setup again.
            if (advanceWait(stepCount)) {
                busy = false;
                return true;
            }
            return false;
        }
        if (kind == 2) {
            // In this mode actorType and actorIdx carry pixel coordinates rather than an actor
            // reference.
            Board.centerOn(actorType / Game.tileSize, actorIdx / Game.tileSize, Game.tileSize);
            return true;
        }
        readCursorInt();
        readCursorInt();
        return true;
    }

    /**
     * Reads a kind and an actor id, and returns true when that actor reports isFinished. A kind
     * outside 3, 1, 0 and 4 always gives false.
     */
    private boolean checkOpCondition() {
        int kind = readCursorInt();
        int actorIdx = readCursorInt();
        if (kind == 3) {
            if (game.hero.isFinished(game.hero.indexOf((short) actorIdx))) return true;
        } else if (kind == 1) {
            if (game.enemies.isFinished(game.enemies.indexOf((short) actorIdx))) return true;
        } else if (kind == 0) {
            if (game.npcs.isFinished(game.npcs.indexOf((short) actorIdx))) return true;
        } else if (kind == 4) {
            if (game.effects.isFinished(game.effects.indexOf((short) actorIdx))) return true;
        }
        return false;
    }

    /**
     * Execute one script opcode. Returns true when finished.
     */
    public boolean executeOp(int op) {
        // Records the opcode as a byte. An opcode that does not complete resets this to -1 at the
        // end of the method.
        if (lastOp != op) {
            lastOp = (byte) op;
        }
        boolean waiting = true;
        // Arguments are read from the start on every call. An opcode that runs over several ticks
        // therefore rereads its arguments, unless it reads them only during setup.
        cursor = 0;

        if (op == 0) {
            player.clear();
            GameView.setScriptMode(false);
            return true;
        } else if (op == 1) {
            int slot = readCursorInt();
            Rulebook.open(slot, (byte) 1);
            Rulebook.load("/mission.dat", slot);
            Rulebook.prepare(slot);
            if (Rulebook.count() > 0 && Rulebook.statusOf(0) == 1) {
                Rulebook.apply(game.overlay.inventory);
            }
            return true;
        } else if (op == 2) {
            // Dialog opcode. The first call reads the speaker and the text, blocks input and lays
            // the text out. Every call, including the first, then waits until the dialog is no
            // longer showing.
            if (!busy) {
                int speaker = readCursorInt();
                String text = readCursorString();
                busy = true;
                GameView.setTalking(true);
                GameView.setInputEnabled(false);
                game.dialog.clear();
                // There are three layouts: bottom dialog, view state 70 (which also adds the text
                // to the overlay log), and a default placed at y 44. Only the last two set a
                // speaker portrait, and only for speakers 1 to 3.
                if (GameView.isBottomDialog()) {
                    game.dialog.setText(text, Game.screenWidth - 40,
                            Game.screenHeight - 30 - Game.font.getHeight()
                                    - 10, false,
                            0, 16777215);
                } else {
                    GameView.speaker = speaker;
                    if (speaker == 1) {
                        GameView.speakerImage = GameUtil.loadImage("img/head0");
                    } else if (speaker == 2) {
                        GameView.speakerImage = GameUtil.loadImage("img/head1");
                    } else if (speaker == 3) {
                        GameView.speakerImage = GameUtil.loadImage("img/head2");
                    }
                    if (GameView.getState() == 70) {
                        game.dialog.setText(
                                text,
                                Game.screenWidth,
                                game.dialog.getLineY(),
                                false,
                                0, 16777215);
                        game.overlay.addLog(text);
                    } else {
                        game.dialog.setText(text,
                                Game.screenWidth - 30, 44,
                                false, 0, 16777215);
                    }
                }
                // Each new line of dialog also spawns an effect of type 202 at the origin.
                game.effects.spawn(0, 0,
                        (short) 202, (byte) 0,
                        (byte) 0, false, "null",
                        (byte) 100,
                        (byte) 0, (byte) 2, (short) 0);
            }
            // Once the dialog is dismissed, the speaker and portrait are cleared and busy is
            // released so that the next dialog runs its setup.
            if (!GameView.isDialogShowing()) {
                GameView.speaker = -1;
                GameView.speakerImage = null;
                busy = false;
                return true;
            }
        } else if (op == 3) {
            // Sets actor state. When the fifth argument is 0, the hero or an enemy gets a
            // RouteTable slot pair made from x and y. Otherwise an npc or effect gets state x, and
            // is flipped when y is nonzero.
            int kind = readCursorInt();
            int actorIdx = readCursorInt();
            int x = readCursorInt();
            int y = readCursorInt();
            int isSource = readCursorInt();
            if (isSource == 0) {
                if (kind == 3) {
                    RouteTable.applySlotPair(game.hero, kind,
                            game.hero.indexOf((short) actorIdx),
                            (byte) x, (byte) y);
                } else if (kind == 1) {
                    RouteTable.applySlotPair(game.enemies, kind,
                            game.enemies.indexOf((short) actorIdx),
                            (byte) x, (byte) y);
                }
            } else {
                if (kind == 0) {
                    game.npcs.setState(game.npcs.indexOf((short) actorIdx),
                            x, 0);
                    game.npcs.setFlipped(
                            game.npcs.indexOf((short) actorIdx),
                            y != 0);
                } else if (kind == 4) {
                    game.effects.setState(game.effects.indexOf((short) actorIdx), x, 0);
                    game.effects.setFlipped(
                            game.effects.indexOf((short) actorIdx),
                            y != 0);
                }
            }
            return true;
        } else if (op == 4) {
            // Counted wait: loopCount rises once per call and the opcode completes when it passes
            // the count argument. With count = 3 it completes on the fourth call and resets
            // loopCount to 0.
            loopCount++;
            int count = readCursorInt();
            if (loopCount > count) {
                loopCount = 0;
                return true;
            }
        } else if (op == 5) {
            // Spawn opcode with eleven integers and one string. The string is skipped and its
            // place is filled by an empty name.
            int kind = readCursorInt();
            int x = readCursorInt();
            int y = readCursorInt();
            int type = readCursorInt();
            int speed = readCursorInt();
            int hitboxSize = readCursorInt();
            int bulletKind = readCursorInt();
            readCursorString();
            int frame = readCursorInt();
            int frameMax = readCursorInt();
            int moveDirection = readCursorInt();
            int survivalTime = readCursorInt();
            // Type 205 is spawned as type 17. Every other type is used unchanged.
            int tt = type == 205 ? 17 : type;
            // Enemies spawn in any view state, and their spawn flag is bulletKind != 3. Npcs and
            // effects spawn only in view state 0, with the flag bulletKind != 0.
            if (kind == 1) {
                int tmpId = game.enemies.spawn(x, y, (short) tt,
                        (byte) speed, (byte) hitboxSize,
                        bulletKind != 3, "", (byte) frame,
                        (byte) frameMax,
                        (byte) moveDirection,
                        (short) survivalTime);
                // The new enemy's route is refreshed and then given the slot pair (moveDirection,
                // bulletKind).
                RouteTable.refreshOne(game.enemies,
                        kind, tmpId);
                RouteTable.applySlotPair(game.enemies,
                        kind, tmpId,
                        (byte) moveDirection,
                        (byte) bulletKind);
            } else {
                if (GameView.getState() == 0) {
                    if (kind == 0) {
                        game.npcs.spawn(x, y, (short) tt,
                                (byte) speed, (byte) hitboxSize,
                                bulletKind != 0, "", (byte) frame,
                                (byte) frameMax,
                                (byte) moveDirection,
                                (short) survivalTime);
                    } else if (kind == 4) {
                        int tmpId = game.effects.spawn(x, y, (short) tt,
                                (byte) speed, (byte) hitboxSize,
                                bulletKind != 0, "", (byte) frame,
                                (byte) frameMax,
                                (byte) moveDirection,
                                (short) survivalTime);
                        // A type-17 effect is placed at the hero's position, raised by the hero's
                        // hit height, and surrounded by ten type-201 effects offset by
                        // GameUtil.approach(-10, 10) on each axis.
                        if (tt == 17) {
                            game.effects.moveTo(tmpId,
                                    game.hero.getX(0),
                                    game.hero.getY(0) - game.hero.getHitHeight(0));
                            for (int i = 0; i < 10; i++) {
                                game.effects.spawn(
                                        game.hero.getX(0)
                                                + GameUtil.approach(
                                                        -10, 10),
                                        game.hero.getY(0)
                                                + GameUtil.approach(
                                                        -10, 10),
                                        (short) 201, (byte) 0,
                                        (byte) 0, false, "null",
                                        (byte) 0,
                                        (byte) 0, (byte) 2,
                                        (short) 0);
                            }
                        }
                    }
                }
            }
            return true;
        } else if (op == 6) {
            // Removes the actor given by kind and id. The hero, kind 3, has no branch here and
            // cannot be removed by this opcode.
            int kind = readCursorInt();
            int actorType = readCursorInt();
            if (kind == 1) {
                game.enemies.setRemoved(game.enemies.indexOf((short) actorType),
                        true);
            } else if (kind == 0) {
                game.npcs.setRemoved(game.npcs.indexOf((short) actorType),
                        true);
            } else if (kind == 4) {
                game.effects.setRemoved(game.effects.indexOf((short) actorType),
                        true);
            }
            return true;
        } else if (op == 7) {
            // Moves the actor to the position in the last two arguments.
            int kind = readCursorInt();
            int actorType = readCursorInt();
            int dx = readCursorInt();
            int dy = readCursorInt();
            if (kind == 3) {
                game.hero.moveTo(game.hero.indexOf((short) actorType), dx,
                        dy);
            } else if (kind == 1) {
                game.enemies.moveTo(game.enemies.indexOf((short) actorType), dx,
                        dy);
            } else if (kind == 0) {
                game.npcs.moveTo(game.npcs.indexOf((short) actorType), dx,
                        dy);
            } else if (kind == 4) {
                game.effects.moveTo(game.effects.indexOf((short) actorType), dx,
                        dy);
            }
            return true;
        } else if (op == 8) {
            return runAnimateStep();
        } else if (op == 9) {
            // Starts the overlay event on the first call and locks the overlay. The opcode then
            // waits until the event stops running.
            if (!busy) {
                busy = true;
                game.overlay.setLocked(true);
                game.overlay.startEvent(readCursorInt());
            }
            if (!game.overlay.isEventRunning()) {
                busy = false;
                return true;
            }
        } else if (op == 10) {
            int state = readCursorInt();
            GameView.setHudVisible(state != 0);
            return true;
        } else if (op == 11) {
            int state = readCursorInt();
            GameView.setCameraLocked(state != 0);
            return true;
        } else if (op == 13) {
            return true;
        } else if (op == 14) {
            // Clears the player before jumping to the target given in the argument.
            player.clear();
            GameView.jumpTo(readCursorInt());
            return true;
        } else if (op == 22) {
            // Waits until the actor named in the arguments reports that it has finished.
            if (checkOpCondition()) {
                return true;
            }
        } else if (op == 26) {
            // Each shop action completes in one call except 19, which runs over several ticks.
            int shopId = readCursorInt();
            if (shopId == 0) {
                game.overlay.inventory.addItem(9, 1);
                game.dialog.clear();
                GameView.mode = 4;
            } else if (shopId == 1) {
                GameView.storyState = 2;
            } else if (shopId == 2) {
                GameView.chapter = 9;
                game.overlay.inventory.removeItem(9, 1);
                if (game.overlay.inventory.countItems() > 0) {
                    game.dialog.clear();
                }
                game.overlay.setPage(GameView.getPage());
                game.overlay.showMessage(true, 22);
                GameView.storyState = 0;
            } else if (shopId == 3) {
                GameView.mode = 0;
                game.overlay.showMessage(false, 0);
            } else if (shopId == 4) {
                game.overlay.inventory.addItem(0, 5);
                game.overlay.showMessage(true, 37);
            } else if (shopId == 5) {
                game.overlay.inventory.addItem(GameView.chapter, 1);
                GameView.chapter = 10;
                game.overlay.setPage(GameView.getPage());
                game.overlay.showMessage(true, 41);
                GameView.setLevel(1);
                GameView.setHudVisible(true);
            } else if (shopId == 6) {
                // Money is capped at 999999. For example, 999900 + 200 = 1000100, which exceeds
                // the cap, so 999999 is stored. The same cap is applied for actions 8, 13, 18, 22,
                // 25 and 27.
                int v = game.overlay.inventory.getMoney() + 200;
                if (v > 999999) {
                    v = 999999;
                }
                game.overlay.inventory.setMoney(v);
                game.overlay.showMessage(true, 42);
            } else if (shopId == 7) {
                game.overlay.inventory.addItem(11, 1);
                game.overlay.showMessage(true, 56);
            } else if (shopId == 8) {
                int v = game.overlay.inventory.getMoney() + 400;
                if (v > 999999) {
                    v = 999999;
                }
                game.overlay.inventory.setMoney(v);
                game.overlay.showMessage(true, 57);
            } else if (shopId == 9) {
                game.overlay.showMessage(true, 58);
            } else if (shopId == 10) {
                game.overlay.showMessage(true, 59);
            } else if (shopId == 11) {
                game.overlay.inventory.addItem(0, 20);
                game.overlay.showMessage(true, 60);
            } else if (shopId == 12) {
                game.overlay.inventory.addItem(3, 20);
                game.overlay.showMessage(true, 61);
            } else if (shopId == 13) {
                int v = game.overlay.inventory.getMoney() + 100;
                if (v > 999999) {
                    v = 999999;
                }
                game.overlay.inventory.setMoney(v);
                game.overlay.showMessage(true, 62);
            } else if (shopId == 14) {
                game.overlay.inventory.addItem(1, 10);
                game.overlay.showMessage(true, 63);
            } else if (shopId == 15) {
                game.overlay.inventory.addItem(4, 10);
                game.overlay.showMessage(true, 64);
            } else if (shopId == 16) {
                game.overlay.inventory.addItem(4, 20);
                game.overlay.showMessage(true, 65);
            } else if (shopId == 17) {
                game.overlay.inventory.addItem(3, 10);
                game.overlay.showMessage(true, 69);
            } else if (shopId == 18) {
                int v = game.overlay.inventory.getMoney() + 700;
                if (v > 999999) {
                    v = 999999;
                }
                game.overlay.inventory.setMoney(v);
                game.overlay.showMessage(true, 70);
            } else if (shopId == 19) {
                // Screen shake: each call shakes the view, spawns a type-201 effect at a point
                // from GameUtil.approach over the visible area, and turns the flash on when
                // approach(0, 100) is below 80. It completes on the 33rd call, when loopCount
                // passes 32, and then resets the counter and turns the flash off.
                game.shake(2);
                game.effects.spawn(
                        GameUtil.approach(
                                Board.getViewX(),
                                Board.getViewX()
                                        + Game.screenWidth),
                        GameUtil.approach(
                                Board.getViewY(),
                                Board.getViewY()
                                        + Game.screenHeight),
                        (short) 201, (byte) 0,
                        (byte) 0, false, "null",
                        (byte) 0,
                        (byte) 0, (byte) 2,
                        (short) 0);
                if (GameUtil.approach(0, 100) < 80) {
                    GameView.setFlash(true);
                } else {
                    GameView.setFlash(false);
                }
                loopCount++;
                if (loopCount > 32) {
                    loopCount = 0;
                    GameView.setFlash(false);
                    return true;
                }
                return false;
            } else if (shopId == 20) {
                game.overlay.inventory.addItem(6, 5);
                game.overlay.showMessage(true, 71);
            } else if (shopId == 21) {
                game.overlay.inventory.addItem(7, 5);
                game.overlay.showMessage(true, 72);
            } else if (shopId == 22) {
                int v = game.overlay.inventory.getMoney() + 900;
                if (v > 999999) {
                    v = 999999;
                }
                game.overlay.inventory.setMoney(v);
                game.overlay.showMessage(true, 73);
            } else if (shopId == 23) {
                game.overlay.inventory.addItem(8, 3);
                game.overlay.showMessage(true, 74);
            } else if (shopId == 24) {
                game.overlay.inventory.addItem(2, 10);
                game.overlay.showMessage(true, 77);
            } else if (shopId == 25) {
                int v = game.overlay.inventory.getMoney() + 1000;
                if (v > 999999) {
                    v = 999999;
                }
                game.overlay.inventory.setMoney(v);
                game.overlay.showMessage(true, 78);
            } else if (shopId == 26) {
                game.overlay.inventory.addItem(8, 10);
                game.overlay.showMessage(true, 79);
            } else if (shopId == 27) {
                int v = game.overlay.inventory.getMoney() + 1400;
                if (v > 999999) {
                    v = 999999;
                }
                game.overlay.inventory.setMoney(v);
                game.overlay.showMessage(true, 80);
            } else if (shopId == 28) {
                // Leaves script mode and clears the player before changing the view mode.
                GameView.setScriptMode(false);
                player.clear();
                GameView.mode = 29;
            } else if (shopId == 29) {
                GameView.setScriptMode(false);
                player.clear();
                game.overlay.subMenu.open(11);
                game.dialog.clear();
                GameView.mode = 5;
            } else if (shopId == 30) {
                game.dialog.clear();
                GameView.mode = 4;
                game.overlay.showMessage(false, 0);
            } else if (shopId == 31) {
                GameView.storyState = 1;
                GameView.storyStep = 0;
            } else if (shopId == 32) {
                GameView.storyState = 0;
                game.overlay.inventory.setItem(0, 0);
            }
            return true;
        } else if (op == 15) {
            return true;
        } else if (op == 18) {
            // Waits until RouteTable slot (3, 0, 0) equals the argument. The argument is reread on
            // each call because the cursor restarts at zero.
            if (RouteTable.getSlot(3, 0, 0) == readCursorInt()) {
                return true;
            }
        } else if (op == 25) {
            // Opcodes 13, 15, 17, 24, 25, 27 and 29 complete at once and do nothing.
            return true;
        } else if (op == 17) {
            return true;
        } else if (op == 24) {
            return true;
        } else if (op == 27) {
            return true;
        } else if (op == 29) {
            return true;
        } else if (op == 23) {
            // Ends the overlay event and turns script mode back on, the reverse of what opcode 0
            // does.
            game.overlay.endEvent();
            GameView.setScriptMode(true);
            return true;
        }
        // The local waiting is always true, so any call that reaches this point sets lastOp to -1.
        // That includes opcodes with no branch, which always return false.
        if (waiting) {
            lastOp = -1;
        }
        return false;
    }

    /**
     * The Graphics argument is not used; drawing is left to the player.
     */
    public void paint(Graphics g) {
        player.draw();
    }

    public void onTick(int frame) {
    }

    /**
     * Clears read position, cursor, last opcode, the active flag and the tick counter. Busy and
     * loopCount are left as they are.
     */
    public void resetState() {
        readPos = 0;
        lastOp = 0;
        cursor = 0;
        active = false;
        pauseTicks = 0;
    }
}
