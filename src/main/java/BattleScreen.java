/*
 * Runs the battle controls for one on-screen object, reading and writing its state code in
 * RouteTable table 3 at index 0. keyPressed and keyReleased turn key codes into signed input
 * codes, and handleInput uses those codes to change the state code. The change depends on the
 * current code, energy, cooldown and level, and some inputs spend energy or inventory items.
 * takeTurn runs each tick: it spawns effects on the first frame of some states, moves the object
 * against the board tiles through resolveMove, then calls animate. startTurn picks the next state
 * code from the current one. The static fields pendingAttack, attackQueued and comboIndex carry a
 * three-step attack combo between handleInput and startTurn, and onReset clears them.
 */
import engine.logic.items.data.Item;
import game.logic.rules.Rulebook;
import engine.world.Board;
import engine.world.Cell;

public class BattleScreen extends Cell
{
 //----------------------------------------------------------------

 private Game    game;
 private final byte minLimit = (byte)3;
 private final byte warnLimit = (byte)20;
 private final byte maxLimit = (byte)50;
 private final byte cap = (byte)100;
 /**
  * Evaluates to 24 and is passed to GameView.startRest by each of inputs 9 to 12.
  */
 final static byte restTicks = (byte)(3*8);

 public BattleScreen(Game game)
 {
  super(true);

  this.game = game;

  setup(1,(byte)3);
 }

 public void onPause()
 {
 }

 public void onResume()
 {
 }

 public void onReset()
 {
  // Clears the combo state. The fields are static, so without this a combo left over from earlier
  // play would carry into the next one.
  pendingAttack = false;
  comboIndex = 0;
  attackQueued = false;
 }

 /**
  * Set when an attack starts or is queued, and cleared only when input -5 (key release) arrives
  * during states 12 to 14. While it is set, startTurn keeps advancing the combo.
  */
 static boolean pendingAttack;
 /**
  * Position in comboSequence, kept in the range 0 to 2 by the wrap in startTurn.
  */
 static byte comboIndex;
 /**
  * State codes the combo steps through in order. startTurn indexes it with comboIndex, so it needs
  * at least three entries.
  */
 static byte[] comboSequence = {12,13,14};
 /**
  * Set by a press of input 5 during a combo. Each combo advance in startTurn clears it, so one
  * press queues one extra step.
  */
 static boolean attackQueued;
 static byte comboPhase;

 /**
  * The argument i is used only for getType and animate. Every other read and write here targets
  * object index 0.
  */
 public void takeTurn(int i)
 {
  // Each counter cycles through 0, 1, 2, 3 while its GameView condition holds. For example, 3
  // becomes (3+1)%4 = 0.
  if(GameView.isFlashing()) EnemyAi.flashStrikeTick = (EnemyAi.flashStrikeTick+1)%4;
  if(GameView.isFading()) EnemyAi.fadeStrikeTick = (EnemyAi.fadeStrikeTick+1)%4;

  // Decrease current cooldown time.

  if(invincibleTime(0) != 0) setCharge(0,(byte)(invincibleTime(0)-1));

  // Only objects of type 200 get state handling and movement. Every type still reaches animate at
  // the end.
  if(getType(i) == 200)
  {
   int slot = RouteTable.getSlot(3,0,0);

   // Holding the side key in state 4 moves the object into state 5 and clears the busy flag in the
   // same tick.
   if(GameView.isSideKeyHeld() && (slot == 4))
   {
    RouteTable.applySlot(this,3,i,(byte)5);

    // Set action as finished.

    GameView.setBusy(false);
   }

   // States 15, 17 and 18 each spawn their effect only when a new frame starts and that frame is
   // 0. This makes one spawn per pass through the animation rather than one per tick.
   if(slot == 15)
   {
    if(isNewFrame(0) != 0)
    {
     if(frameIndex(0) == 0)
     {
      game.wave.spawn(getX(0),getY(0),(short)(200),(byte)(0),(byte)(0),isFlipped(0),"null",(byte)(0),(byte)(0),(byte)16,(short)0);
     }
    }
   }
   else
   if(slot == 17)
   {
    if(isNewFrame(0) != 0)
    {
     if(frameIndex(0) == 0)
     {
      // Focus is locked before the effect spawns. The effect is placed at the view origin plus the
      // GameView offset, not at the object.
      GameView.setFocusLocked(true);

      game.effects.spawn(Board.getViewX()+GameView.offsetX,Board.getViewY()+GameView.offsetY,(short)(200),(byte)(0),(byte)(0),isFlipped(0),"null",(byte)(0),(byte)(0),(byte)19,(short)0);
     }
    }
   }
   else
   if(slot == 18)
   {
    if(isNewFrame(0) != 0)
    {
     if(frameIndex(0) == 0)
     {
      // This effect takes its x from the view and its y from the object, and it always spawns
      // unflipped.
      game.effects.spawn(Board.getViewX()+GameView.offsetX,getY(0),(short)(200),(byte)(0),(byte)(0),false,"null",(byte)(0),(byte)(0),(byte)22,(short)0);
     }
    }
   }
   else
   if(slot == 10)
   {
    if(GameView.isUpKeyHeld())
    {
     // While up is held in state 10, the horizontal offset is zeroed and dy is kept, so the move
     // below is vertical only.
     setOffset(0,(byte)0,(byte)getDy(0));
    }
   }

   // Movement runs after the state-specific work above, so any offset changes made there affect
   // this tick's move. Passing convert as false enables the edge check that can put states 4 to 6
   // into state 8.
   resolveMove(this,3,0,false);

   // Clear the selection when it no longer overlaps the cursor.

   if((GameView.getSelection() != -1) && !RouteTable.boxesOverlap(this,0,true,game.npcs,GameView.getSelection(),true))
   {
    GameView.setSelection(-1);
   }
  }

  // Animation runs last and for every type, after the state and position for this tick are
  // settled.
  animate(i);
 }

 /**
  * Maps the current state code to its follow-on code. Codes not listed, and code 9 when off the
  * ground, are left unchanged. States 12 to 14 are handled separately as the attack combo.
  */
 public void startTurn(int i)
 {
  int slot = RouteTable.getSlot(3,0,0);

  if((slot != 12) && (slot != 13) && (slot != 14))
  {
   if(slot == 10)
   {
    if(GameView.isUpKeyHeld())
    {
     RouteTable.applySlot(this,3,0,(byte)11);
    }
    else
    {
     RouteTable.applySlot(this,3,0,(byte)8);
    }
   }
   else
   if(slot == 9)
   {
    // State 9 moves to 4 only when GameView reports ground contact. Otherwise the call does
    // nothing and the state stays 9.
    if(GameView.onGround() != 0)
    {
     RouteTable.applySlot(this,3,0,(byte)4);
    }
   }
   else
   if(slot == 7)
   {
    RouteTable.applySlot(this,3,0,(byte)8);
   }
   else
   if(slot == 15)
   {
    RouteTable.applySlot(this,3,0,(byte)4);
   }
   else
   if(slot == 16)
   {
    RouteTable.applySlot(this,3,0,(byte)4);
   }
   else
   if(slot == 17)
   {
    RouteTable.applySlot(this,3,0,(byte)4);
   }
   else
   if(slot == 18)
   {
    RouteTable.applySlot(this,3,0,(byte)4);
   }
   else
   if(slot == 19)
   {
    RouteTable.applySlot(this,3,0,(byte)4);
   }
   else
   if(slot == 6)
   {
    // State 6 goes to 9 when not on the ground and to 4 when on it.
    if(GameView.onGround() == 0)
    {
     RouteTable.applySlot(this,3,0,(byte)9);
    }
    else
    {
     RouteTable.applySlot(this,3,0,(byte)4);
    }
   }
   else
   if(slot == 2)
   {
    RouteTable.applySlot(this,3,0,(byte)4);
   }
   else
   if(slot == 4)
   {
    // When on the ground with up held, the state moves to 3. On difficulty 1 the energy refill
    // below still runs, even after that state change.
    if(GameView.onGround() != 0 && GameView.isUpKeyHeld())
    {
     RouteTable.applySlot(this,3,0,(byte)3);
    }

    if(GameView.getDifficulty() == 1)
    {
     // Restore a tenth of the maximum energy, capped at the maximum.

     int newEnergy = GameView.getEnergy()+GameView.getMaxEnergy()/10;
     if(newEnergy > GameView.getMaxEnergy()) newEnergy = GameView.getMaxEnergy();
     GameView.setEnergy(newEnergy);
    }
   }
   else
   if(slot == 3)
   {
    RouteTable.applySlot(this,3,0,(byte)0);
   }
   else
   if(slot == 0)
   {
    if(!GameView.isUpKeyHeld())
    {
     RouteTable.applySlot(this,3,0,(byte)2);
    }
   }
   else
   if(slot == 21)
   {
    RouteTable.applySlot(this,3,0,(byte)22);
   }
  }
  else
  if(!pendingAttack && !attackQueued)
  {
   RouteTable.applySlot(this,3,0,(byte)4);
  }
  else
  {
   // Example: comboIndex 2 increments to 3, wraps to 0, and comboSequence[0] (state 12) is
   // applied. With neither flag set, the branch above ends the combo in state 4 instead.
   attackQueued = false;
   comboIndex = (byte)(comboIndex+1);
   if(comboIndex >= 3)
   {
    comboIndex = 0;
   }
   // Advance to the next slot of the combo sequence.

   RouteTable.applySlot(this,3,0,comboSequence[comboIndex]);
  }
 }

 /**
  * Positive codes come from presses and negative codes from releases. The state is read once at
  * the top, so branches act on the state as it was before this call, even if input 1 changes it
  * first.
  */
 public void handleInput(int input)
 {
  int slot = RouteTable.getSlot(3,0,0);
  // Input 1 changes the state only from codes 4 or 0. It is checked on its own, apart from the
  // chain of else-ifs that follows.
  if((input == 1)
  && ((slot == 4) || (slot == 0)))
  {
   RouteTable.applySlot(this,3,0,(byte)7);
  }
  // Inputs 3 and 4 use the same logic with direction values 2 and 3. From codes 4 and 0 they set a
  // pair of values (5 and the direction). From codes 10, 7, 11, 8 and 22 they set only the
  // direction.
  if(input == 3)
  {
   if((slot != 4) && (slot != 0))
   {
    if((slot == 10) || (slot == 7) || (slot == 11) || (slot == 8) || (slot == 22))
    {
     RouteTable.applySlotAt(this,(byte)3,0,(byte)2);
    }
   }
   else
   {
    RouteTable.applySlotPair(this,3,0,(byte)5,(byte)2);
   }
  }
  else
  if(input == 4)
  {
   if((slot != 4) && (slot != 0))
   {
    if((slot == 10) || (slot == 7) || (slot == 11) || (slot == 8) || (slot == 22))
    {
     RouteTable.applySlotAt(this,(byte)3,0,(byte)3);
    }
   }
   else
   {
    RouteTable.applySlotPair(this,3,0,(byte)5,(byte)3);
   }
  }
  else
  if(input == 5)
  {
   // From codes 4, 5, 0 and 1 with energy above zero, input 5 starts a combo at step 0. During a
   // combo it queues the next step. From codes 10, 7, 11 and 8 it switches to state 21. With
   // energy at zero or below it shows message 38 instead.
   if((slot != 4) && (slot != 5) && (slot != 0) && (slot != 1))
   {
    if((slot != 12) && (slot != 13) && (slot != 14))
    {
     if((slot == 10) || (slot == 7) || (slot == 11) || (slot == 8))
     {
      RouteTable.applySlot(this,3,0,(byte)21);
     }
    }
    else
    if(GameView.getEnergy() > 0)
    {
     // Both flags are set so that startTurn advances the combo even after pendingAttack is cleared
     // by a later key release.
     attackQueued = true;
     pendingAttack = true;
    }
    else
    {
     game.overlay.clearMessage();
     if(GameView.getDifficulty() == 1)
     {
      game.overlay.showMessage(true,38);
     }
     else
     {
      game.overlay.showMessage(true,38);
     }
    }
   }
   else
   if(GameView.getEnergy() > 0)
   {
    RouteTable.applySlot(this,3,0,(byte)12);
    pendingAttack = true;
    comboIndex = 0;
   }
   else
   {
    game.overlay.clearMessage();
    if(GameView.getDifficulty() == 1)
    {
     game.overlay.showMessage(true,38);
    }
    else
    {
     game.overlay.showMessage(true,38);
    }
   }
  }
  else
  if(input == 7)
  {
   // Input 7 uses inventory slot 0 and needs a valid id and a count of at least 1. Input 8 repeats
   // the same flow for energy using slot 1.
   if((game.overlay.inventory.getUnitId(0) != -1) && (game.overlay.inventory.getUnitCount(0)>0))
   {
    if(GameView.isFull())
    {
     game.overlay.showMessage(true,108);
    }
    else
    if(GameView.getHealth() < GameView.getMaxHealth())
    {
     // The restore amount comes from the item's id and the input code, capped at the maximum.
     // Example: health 90, max 100, item gives 25, so 115 is capped to 100.
     int newHealth = GameView.getHealth()+Item.getRestoreAmount(game.overlay.inventory.getUnitId(0),7);
     if(newHealth > GameView.getMaxHealth()) newHealth = GameView.getMaxHealth();
     GameView.setHealth(newHealth);

     game.overlay.showMessage(true,19);

     // Exactly one unit is removed, and only after health has actually been raised. A full or
     // already-maxed case shows a message and keeps the item.
     game.overlay.inventory.removeItem(game.overlay.inventory.getUnitId(0),1);

     // Rulebook.apply runs on the inventory only when at least one rule exists and rule 0 has
     // status 1.
     if(Rulebook.count() > 0
     && Rulebook.statusOf(0) == 1)
     {
      Rulebook.apply(game.overlay.inventory);
     }
    }
    else
    {
     game.overlay.showMessage(true,20);
    }
   }
  }
  else
  if(input == 8)
  {
   if((game.overlay.inventory.getUnitId(1) != -1) && (game.overlay.inventory.getUnitCount(1)>0))
   {
    if(GameView.isFull())
    {
     game.overlay.showMessage(false,108);
    }
    else
    if(GameView.getEnergy() < GameView.getMaxEnergy())
    {
     int newEnergy = GameView.getEnergy()+Item.getRestoreAmount(game.overlay.inventory.getUnitId(1),8);
     if(newEnergy > GameView.getMaxEnergy()) newEnergy = GameView.getMaxEnergy();
     GameView.setEnergy(newEnergy);

     game.overlay.showMessage(true,19);

     game.overlay.inventory.removeItem(game.overlay.inventory.getUnitId(1),1);

     if(Rulebook.count() > 0
     && Rulebook.statusOf(0) == 1)
     {
      Rulebook.apply(game.overlay.inventory);
     }
    }
    else
    {
     game.overlay.showMessage(true,21);
    }
   }
  }
  else
  if(input == 9)
  {
   // Inputs 9 to 12 share one pattern. They need state 4, 5, 0 or 1 and a zero cooldown. Then they
   // check a level floor (none, 5, 8, 10) and an energy cost (20, 50, 100, half of max). On
   // success they switch to state 15, 16, 17 or 18 and start a rest of restTicks.
   if((slot == 4) || (slot == 5) || (slot == 0) || (slot == 1))
   {
    if(GameView.getCooldown() == 0)
    {
     if(GameView.getEnergy() >= 20)
     {
      RouteTable.applySlot(this,3,0,(byte)15);
      GameView.startRest(restTicks);
      // On levelIndex 14 the action goes through without spending energy. Only the energy check
      // still applies there.
      if(GameView.levelIndex != 14)
      {
       GameView.setEnergy(GameView.getEnergy()-20);
      }
     }
     else
     if(GameView.getDifficulty() == 0)
     {
      game.overlay.showMessage(true,38);
     }
     else
     {
      game.overlay.showMessage(false,38);
     }
    }
    else
    {
     game.overlay.showMessage(true,115);
    }
   }
  }
  else
  if(input == 10)
  {
   if((slot == 4) || (slot == 5) || (slot == 0) || (slot == 1))
   {
    if(GameView.getCooldown() == 0)
    {
     if(GameView.getLevel() >= 5)
     {
      if(GameView.getEnergy() >= 50)
      {
       RouteTable.applySlot(this,3,0,(byte)16);
       GameView.startRest(restTicks);
       if(GameView.levelIndex != 14)
       {
        GameView.setEnergy(GameView.getEnergy()-50);
       }
      }
      else
      if(GameView.getDifficulty() == 0)
      {
       game.overlay.showMessage(true,38);
      }
      else
      {
       game.overlay.showMessage(true,38);
      }
     }
     else
     {
      game.overlay.showMessage(true,130);
     }
    }
    else
    {
     game.overlay.showMessage(true,115);
    }
   }
  }
  else
  if(input == 11)
  {
   if((slot == 4) || (slot == 5) || (slot == 0) || (slot == 1))
   {
    if(GameView.getCooldown() == 0)
    {
     if(GameView.getLevel() >= 8)
     {
      if(GameView.getEnergy() >= 100)
      {
       RouteTable.applySlot(this,3,0,(byte)17);
       GameView.startRest(restTicks);
       if(GameView.levelIndex != 14)
       {
        GameView.setEnergy(GameView.getEnergy()-100);
       }
      }
      else
      if(GameView.getDifficulty() == 0)
      {
       game.overlay.showMessage(true,38);
      }
      else
      {
       game.overlay.showMessage(true,38);
      }
     }
     else
     {
      game.overlay.showMessage(true,131);
     }
    }
    else
    {
     game.overlay.showMessage(true,115);
    }
   }
  }
  else
  if(input == 12)
  {
   if((slot == 4) || (slot == 5) || (slot == 0) || (slot == 1))
   {
    if(GameView.getCooldown() == 0)
    {
     if(GameView.getLevel() >= 10)
     {
      if(GameView.currentStage() != 1)
      {}
      // The cost uses integer division of the maximum energy. Example: a maximum of 151 needs 75
      // energy and removes 75.
      if(GameView.getEnergy() >= GameView.getMaxEnergy()/2)
      {
       RouteTable.applySlot(this,3,0,(byte)18);
       GameView.startRest(restTicks);
       // This effect spawns right away at the view origin. State 18's own effect in takeTurn comes
       // later, on its first frame.
       game.effects.spawn(Board.getViewX()+GameView.offsetX,Board.getViewY(),(short)(200),(byte)(0),(byte)(0),false,"null",(byte)(0),(byte)(0),(byte)21,(short)0);
       if(GameView.levelIndex != 14)
       {
        GameView.setEnergy(GameView.getEnergy()-GameView.getMaxEnergy()/2);
       }
      }
      else
      if(GameView.getDifficulty() == 0)
      {
       game.overlay.showMessage(true,38);
      }
      else
      {
       game.overlay.showMessage(true,38);
      }
     }
     else
     {
      game.overlay.showMessage(true,132);
     }
    }
    else
    {
     game.overlay.showMessage(true,115);
    }
   }
  }
  else
  if(input == 2)
  {
   // From codes 4 or 0, input 2 enters state 19. From state 19 it moves to state 11.
   if((slot != 4) && (slot != 0))
   {
    if(slot == 19)
    {
     // The object drops 16 pixels only when neither bottom corner of its hit box has tile value 1
     // one pixel below its y.
     int edge = getX(0)+getHitOffsetX(0);
     if((Board.getTile(edge,getY(0)+1) != 1) && (Board.getTile(edge+getHitWidth(0),getY(0)+1) != 1))
     {
      setY(0,getY(0)+16);
     }
     RouteTable.applySlot(this,3,0,(byte)11);
    }
   }
   else
   {
    RouteTable.applySlot(this,3,0,(byte)19);
   }
  }
  else
  if(input == -3)
  {
   // Releasing the key for input 3 or 4 returns state 5 to 4. In codes 10, 7, 11, 8 and 22 the
   // release only clears the busy flag and leaves the state as it is.
   if(slot == 5)
   {
    RouteTable.applySlot(this,3,0,(byte)4);
   }
   else
   if(slot == 10 || slot == 7 || slot == 11 || slot == 8 || slot == 22)
   {
    // Set action as finished.

    GameView.setBusy(false);
   }
  }
  else
  if(input == -4)
  {
   if(slot == 5)
   {
    RouteTable.applySlot(this,3,0,(byte)4);
   }
   else
   if(slot == 10 || slot == 7 || slot == 11 || slot == 8 || slot == 22)
   {
    // Set action as finished.

    GameView.setBusy(false);
   }
  }
  else
  if(input == -5)
  {
   // Releasing the key for input 5 during a combo clears only pendingAttack. A press that is
   // already queued still gives one more step.
   if((slot == 12) || (slot == 13) || (slot == 14))
   {
    pendingAttack = false;
   }
  }
 }

 // Key codes 48-57 are the digits 0-9, 42 is '*' and 35 is '#'.

 public void keyPressed(int keyAction)
 {
  // Each accepted key maps to input codes 1 to 12. Codes 1 to 5 also accept a second, smaller key
  // value. Unlisted keys are ignored.
  if((keyAction == 50) || (keyAction == 1))
  handleInput(1);else
  if((keyAction == 56) || (keyAction == 6))
  handleInput(2);else
  if((keyAction == 52) || (keyAction == 2))
  handleInput(3);else
  if((keyAction == 54) || (keyAction == 5))
  handleInput(4);else
  if((keyAction == 53) || (keyAction == 8))
  handleInput(5);else
  if(keyAction == 48)
  handleInput(6);else
  if(keyAction == 49)
  handleInput(7);else
  if(keyAction == 51)
  handleInput(8);else
  if(keyAction == 55)
  handleInput(9);else
  if(keyAction == 57)
  handleInput(10);else
  if(keyAction == 42)
  handleInput(11);else
  if(keyAction == 35)
  handleInput(12);
 }

 /**
  * Uses the same key table as keyPressed but passes the negated code, so handleInput can tell
  * releases from presses.
  */
 public void keyReleased(int keyAction)
 {
  if((keyAction == 50) || (keyAction == 1))
  handleInput(-1);else
  if((keyAction == 56) || (keyAction == 6))
  handleInput(-2);else
  if((keyAction == 52) || (keyAction == 2))
  handleInput(-3);else
  if((keyAction == 54) || (keyAction == 5))
  handleInput(-4);else
  if((keyAction == 53) || (keyAction == 8))
  handleInput(-5);else
  if(keyAction == 48)
  handleInput(-6);else
  if(keyAction == 49)
  handleInput(-7);else
  if(keyAction == 51)
  handleInput(-8);else
  if(keyAction == 55)
  handleInput(-9);else
  if(keyAction == 57)
  handleInput(-10);else
  if(keyAction == 42)
  handleInput(-11);else
  if(keyAction == 35)
  handleInput(-12);
 }

 //----------------------------------------------------------------

 public static int rowOf(final int index) {return index/50;}
 /**
  * Both use integer arithmetic. rowOf(120) is 2. cellIndex(2,3) is 2+(3-1)*5 = 12, and row 1 gives
  * indices starting at col.
  */
 public static int cellIndex(final int col,final int row) {return (col+((row)-1)*5);}

 // Moves an object by its offsets, resolving collisions against the board tiles.

 public void resolveMove(final Cell object,
                         final int slot,final int index,boolean convert)
 {
  // Works on the object's offsets in place. Each setOffset call narrows the values to byte, so
  // offsets outside -128 to 127 would wrap. When convert is true, the edge stop in states 4 to 6
  // is skipped, and for small horizontal moves an empty floor or tile 55 ahead stops the object.
  int dx = object.getDx(index),dy = object.getDy(index);
  int x = object.getX(index);
  int y = object.getY(index);

  // Horizontal edges of the hit box at the current position, used by the pre-checks before the
  // main collision pass.
  int left = object.getX(index)+object.getHitOffsetX(index);
  int right = object.getX(index)+object.getHitOffsetX(index)+object.getHitWidth(index);

  // This first stage handles only codes 11, 8 and 22 (any other code outside 4, 5 and 6 skips it),
  // or codes 4 to 6. The full collision pass below runs afterwards in every case.
  if((RouteTable.getSlot(slot,index,0) != 4)
  && (RouteTable.getSlot(slot,index,0) != 5)
  && (RouteTable.getSlot(slot,index,0) != 6))
  {
   if((RouteTable.getSlot(slot,index,0) == 11)
   || (RouteTable.getSlot(slot,index,0) == 8)
   || (RouteTable.getSlot(slot,index,0) == 22))
   {
    if(dx >= 0)
    {
     if((Board.getTile(left+dx,y+dy) != 1) && (Board.getTile(left+dx,y+dy) != 3))
     {
      if((Board.getTile(right+dx,y+dy) == 1) || (Board.getTile(right+dx,y+dy) == 3))
      {
       // The leading corner is on tile 1 or 3 and the tile 16 pixels above it is between 1 and 6,
       // so horizontal motion stops. Otherwise the object enters state 9 and dy is set to land it
       // on that row.
       if((Board.getTile(right+dx,y+dy-16) != 0)
       && (Board.getTile(right+dx,y+dy-16) <= 6))
       {
        dx = 0;
        object.setOffset(index,(byte)dx,(byte)dy);
       }
       else
       {
        RouteTable.applySlot(object,slot,index,(byte)9);
        // The new y becomes tileRowOf(y+dy)*16-1. For example, y 100 and dy 10 with tileRowOf
        // returning 6 give a target of 95, so dy becomes -5.
        dy = Board.tileRowOf((long)(y+dy))*16-1 - y;
        object.setOffset(index,(byte)dx,(byte)dy);
       }
      }
     }
     else
     {
      RouteTable.applySlot(object,slot,index,(byte)9);
      dy = Board.tileRowOf((long)(y+dy))*16-1 - y;
      object.setOffset(index,(byte)dx,(byte)dy);
     }
    }
    else
    if(dx < 0)
    {
     // Mirrors the dx >= 0 case: the right edge is tested first and the left edge is the leading
     // one.
     if((Board.getTile(right+dx,y+dy) != 1) && (Board.getTile(right+dx,y+dy) != 3))
     {
      if((Board.getTile(left+dx,y+dy) == 1) || (Board.getTile(left+dx,y+dy) == 3))
      {
       if((Board.getTile(left+dx,y+dy-16) != 0)
       && (Board.getTile(left+dx,y+dy-16) <= 6))
       {
        dx = 0;
        object.setOffset(index,(byte)dx,(byte)dy);
       }
       else
       {
        RouteTable.applySlot(object,slot,index,(byte)9);
        dy = Board.tileRowOf((long)(y+dy))*16-1 - y;
        object.setOffset(index,(byte)dx,(byte)dy);
       }
      }
     }
     else
     {
      RouteTable.applySlot(object,slot,index,(byte)9);
      dy = Board.tileRowOf((long)(y+dy))*16-1 - y;
      object.setOffset(index,(byte)dx,(byte)dy);
     }
    }
   }
  }
  else
  if(!convert
  && (((Board.getTile(left,y+1) == 0) && (Board.getTile(right,y+1) == 0))
  || ((Board.getTile(left,y+1) == 55) && (Board.getTile(right,y+1) == 55))))
  {
   // Both feet are over tile value 0, or both over 55. The object switches to state 8 and its
   // motion stops, so the collision pass below is skipped for this call.
   RouteTable.applySlot(object,slot,index,(byte)8);

   // Halt movement.

   dx = 0;
   dy = 0;

   object.setOffset(index,(byte)dx,(byte)dy);
  }

  // An OR of the two offsets is nonzero exactly when at least one of them is nonzero.
  if((dx | dy) != 0)
  {
   int originX = object.getX(index);
   int originY = object.getY(index);
   int cornerX = object.getX(index);
   int cornerY = object.getY(index);
   // Hit-box edges after the proposed move. They are used by every check below, and subtracting dx
   // or dy recovers the edge before the move.
   int nextLeft = originX+(object.getHitOffsetX(index)+dx);
   int nextRight = cornerX+(object.getHitOffsetX(index)+object.getHitWidth(index)+dx);
   int nextTop = originY+(object.getHitOffsetY(index)+dy);
   int nextBottom = cornerY+(object.getHitOffsetY(index)+object.getHitHeight(index)+dy);

   if(dy < 0)
   {
    // The top edge, checked without horizontal motion, meets tile 1. The object stops, and states
    // 10 or 7 switch to 11.
    if((Board.getTile(nextLeft-dx,nextTop) == 1) || (Board.getTile(nextRight-dx,nextTop) == 1))
    {
     if((RouteTable.getSlot(slot,index,0) == 10) || (RouteTable.getSlot(slot,index,0) == 7))
     {
      RouteTable.applySlot(object,slot,index,(byte)11);
     }

     object.setOffset(index,(byte)0,(byte)0);
    }
    // This reads getDy again, so if the check above already zeroed the offsets, the result stays
    // at zero.
    if((Board.getTile(nextLeft,nextBottom) == 1) || (Board.getTile(nextRight,nextBottom) == 1)
    || (Board.getTile(nextLeft,nextTop) == 1) || (Board.getTile(nextRight,nextTop) == 1))
    {
     object.setOffset(index,(byte)0,(byte)object.getDy(index));
    }
   }
   else
   if(dy > 0)
   {
    // The fall checks tile 2 at the right corner and then tile 4 at the left corner, where either
    // tile may sit directly under tile 1. Only when neither applies does plain landing on tile 1
    // get tested.
    if((Board.getTile(nextRight,nextBottom) != 2)
    && ((Board.getTile(nextRight,nextBottom) != 1) || (Board.getTile(nextRight,nextBottom-16) != 2)))
    {
     if((Board.getTile(nextLeft,nextBottom) != 4)
     && ((Board.getTile(nextLeft,nextBottom) != 1) || (Board.getTile(nextLeft,nextBottom-16) != 4)))
     {
      // Landing needs tile 1 under a corner with tile 0 above it. The y is snapped to the row and
      // motion stops. Tile 1 with a nonzero tile above only stops horizontal motion.
      if(((Board.getTile(nextLeft,nextBottom) == 1) && (Board.getTile(nextLeft,nextBottom-16) == 0))
      || ((Board.getTile(nextRight,nextBottom) == 1) && (Board.getTile(nextRight,nextBottom-16) == 0)))
      {
       RouteTable.applySlot(object,slot,index,(byte)9);
       object.setY(index,Board.tileRowOf((long)nextBottom)*16-1);
       object.setOffset(index,(byte)0,(byte)0);
      }
      else
      if((Board.getTile(nextLeft,nextBottom) == 1) || (Board.getTile(nextRight,nextBottom) == 1))
      {
       object.setOffset(index,(byte)0,(byte)object.getDy(index));
      }
     }
     else
     {
      RouteTable.applySlot(object,slot,index,(byte)9);
      object.setOffset(index,(byte)0,(byte)0);
      if(Board.getTile(nextLeft,nextBottom) == 4)
      {
       object.setX(index,nextLeft-object.getHitOffsetX(index));
       // The y sits at the row bottom plus the left edge's pixel offset within its 16-pixel
       // column. Example: nextLeft 37 adds 37-32 = 5.
       object.setY(index,Board.tileRowOf((long)nextBottom)*16-1+(nextLeft-nextLeft/16*16));
      }
      else
      {
       object.setX(index,nextLeft/16*16+16-object.getHitOffsetX(index));
       object.setY(index,Board.tileRowOf((long)nextBottom)*16-1);
      }
     }
    }
    else
    {
     RouteTable.applySlot(object,slot,index,(byte)9);
     object.setOffset(index,(byte)0,(byte)0);
     if(Board.getTile(nextRight,nextBottom) == 2)
     {
      object.setX(index,nextRight+object.getHitOffsetX(index));
      // The y is derived from the right edge's pixel offset. Example: nextRight 37 and nextBottom
      // 70 give (4+1)*16-1-5 = 74.
      object.setY(index,(nextBottom/16+1)*16-1-(nextRight-nextRight/16*16));
     }
     else
     {
      object.setX(index,nextRight/16*16+object.getHitOffsetX(index));
      object.setY(index,Board.tileRowOf((long)nextBottom)*16-1);
     }
    }
   }
   else
   if(dx < 0)
   {
    // This branch runs only when dy is 0 and dx is negative. The tile 2 and tile 4 checks below
    // set a vertical offset that follows those tiles.
    if((Board.getTile(nextRight,nextBottom-dx) != 2) && (Board.getTile(nextRight-dx,nextBottom-dy) != 2))
    {
     if((Board.getTile(nextLeft,nextBottom) != 4) && (Board.getTile(nextLeft-dx,nextBottom-dy) != 4))
     {
      if((Board.getTile(nextLeft,nextTop) != 1) && (Board.getTile(nextLeft,nextBottom) != 1))
      {
       // Fast moves of at least 16 pixels are scanned in 16-pixel steps. Tile 1 at 16 stops the
       // object, at 32 limits dx to -16, and at 48 limits it to -32. If all three are clear, the
       // offsets are left as they are.
       if(dx <= -16)
       {
        // Look up to three tiles ahead for a wall.

        int edge = object.getX(index)+object.getHitOffsetX(index);
        if((Board.getTile(edge-16,nextTop) != 1) && (Board.getTile(edge-16,nextBottom) != 1))
        {
         if((Board.getTile(edge-32,nextTop) != 1) && (Board.getTile(edge-32,nextBottom) != 1))
         {
          if((Board.getTile(edge-48,nextTop) == 1) || (Board.getTile(edge-48,nextBottom) == 1))
          {
           object.setOffset(index,(byte)-32,(byte)object.getDy(index));
          }
         }
         else
         {
          object.setOffset(index,(byte)-16,(byte)object.getDy(index));
         }
        }
        else
        {
         object.setOffset(index,(byte)0,(byte)object.getDy(index));
        }
       }
       else
       if((((Board.getTile(left+dx,y+1) == 0) && (Board.getTile(x+dx,y+1+16) == 0))
       || (Board.getTile(left+dx,y) == 55)) && convert)
       {
        // Applies only when convert is set. The floor ahead has tile 0 at both probe points, or
        // tile 55 sits at the leading edge, so horizontal motion is cancelled.
        object.setOffset(index,(byte)0,(byte)dy);
       }
      }
      else
      {
       object.setOffset(index,(byte)0,(byte)object.getDy(index));
      }
     }
     else
     if((Board.getTile(nextLeft-dx,nextBottom-dy) == 0) && (Board.getTile(nextLeft,nextBottom+dx) == 4))
     {
      object.setOffset(index,(byte)object.getDx(index),(byte)-((nextLeft-dx)/16*16-nextLeft));
     }
     else
     if((Board.getTile(nextLeft-dx,nextBottom-dy) == 4) && (Board.getTile(nextLeft,nextBottom+dx) == 0))
     {
      object.setOffset(index,(byte)object.getDx(index),(byte)-(nextLeft-dx-(nextLeft-dx)/16*16));
     }
     else
     {
      // With no boundary case matched, the vertical offset equals dx, so the object moves one
      // pixel up for each pixel it moves left.
      object.setOffset(index,(byte)object.getDx(index),(byte)object.getDx(index));
     }
    }
    else
    if((Board.getTile(nextRight-dx,nextBottom-dy) == 0) && (Board.getTile(nextRight,nextBottom-dx) == 2))
    {
     // Sets dy so the right edge lines up with the start of the tile column it began in. The next
     // branch uses the pixel offset within the column instead.
     object.setOffset(index,(byte)object.getDx(index),(byte)((nextRight-dx)/16*16-nextRight));
    }
    else
    if((Board.getTile(nextRight-dx,nextBottom-dy) == 2) && (Board.getTile(nextRight,nextBottom-dx) == 1))
    {
     object.setOffset(index,(byte)object.getDx(index),(byte)(nextRight-dx-(nextRight-dx)/16*16));
    }
    else
    {
     // The default over tile 2 when moving left sets dy to -dx, so the object goes down one pixel
     // for each pixel moved.
     object.setOffset(index,(byte)object.getDx(index),(byte)-object.getDx(index));
    }
   }
   else
   if(dx > 0)
   {
    // Mirrors the leftward case for positive dx, using the right edge and positive distances.
    if((Board.getTile(nextRight,nextBottom) != 2) && (Board.getTile(nextRight-dx,nextBottom-dy) != 2))
    {
     if((Board.getTile(nextLeft,nextBottom+dx) != 4) && (Board.getTile(nextLeft-dx,nextBottom-dy) != 4))
     {
      if((Board.getTile(nextRight,nextTop) != 1) && (Board.getTile(nextRight,nextBottom) != 1))
      {
       if(dx >= 16)
       {
        // Look up to three tiles ahead for a wall.

        int edge = object.getX(index)+object.getHitOffsetX(index)+object.getHitWidth(index);
        if((Board.getTile(edge+16,nextTop) != 1) && (Board.getTile(edge+16,nextBottom) != 1))
        {
         if((Board.getTile(edge+32,nextTop) != 1) && (Board.getTile(edge+32,nextBottom) != 1))
         {
          if((Board.getTile(edge+48,nextTop) == 1) || (Board.getTile(edge+48,nextBottom) == 1))
          {
           // With tile 1 found 48 pixels ahead and nothing at 16 or 32, the move is limited to 32
           // pixels and dy is kept.
           object.setOffset(index,(byte)32,(byte)object.getDy(index));
          }
         }
         else
         {
          object.setOffset(index,(byte)16,(byte)object.getDy(index));
         }
        }
        else
        {
         object.setOffset(index,(byte)0,(byte)object.getDy(index));
        }
       }
       else
       if((((Board.getTile(x+dx,y+1) == 0) && (Board.getTile(right+dx,y+1+16) == 0))
       || (Board.getTile(x+dx,y) == 55)) && convert)
       {
        // Same convert-only stop as the leftward case, probing at x+dx and at the right edge 17
        // pixels down.
        object.setOffset(index,(byte)0,(byte)dy);
       }
      }
      else
      {
       object.setOffset(index,(byte)0,(byte)object.getDy(index));
      }
     }
     else
     if((Board.getTile(nextLeft-dx,nextBottom-dy) == 0) && (Board.getTile(nextLeft,nextBottom+dx) == 4))
     {
      object.setOffset(index,(byte)object.getDx(index),(byte)(nextLeft-nextLeft/16*16));
     }
     else
     if((Board.getTile(nextLeft-dx,nextBottom-dy) == 4) && (Board.getTile(nextLeft,nextBottom+dx) == 1))
     {
      object.setOffset(index,(byte)object.getDx(index),(byte)(nextLeft/16*16-(nextLeft-dx)));
     }
     else
     {
      // The default when moving right over tile 4 sets dy equal to dx, giving one pixel down for
      // each pixel right.
      object.setOffset(index,(byte)object.getDx(index),(byte)object.getDx(index));
     }
    }
    else
    if((Board.getTile(nextRight-dx,nextBottom-dy) == 0) && (Board.getTile(nextRight,nextBottom-dx) == 2))
    {
     object.setOffset(index,(byte)object.getDx(index),(byte)-(nextRight-nextRight/16*16));
    }
    else
    if((Board.getTile(nextRight-dx,nextBottom-dy) == 2) && (Board.getTile(nextRight,nextBottom-dx) == 0))
    {
     object.setOffset(index,(byte)object.getDx(index),(byte)-(nextRight/16*16-(nextRight-dx)));
    }
    else
    {
     // The default when moving right over tile 2 sets dy to -dx, giving one pixel up for each
     // pixel right.
     object.setOffset(index,(byte)object.getDx(index),(byte)-object.getDx(index));
    }
   }
  }
 }

 //----------------------------------------------------------------
}
