/*
 * Each turn, takeTurn runs object i through snapIfOffscreen and then animate; the pause, resume,
 * reset and startTurn hooks are empty.
 */
import engine.world.Board;
import engine.world.Cell;

public class DragHandler extends Cell {
   private Game game;

   public DragHandler(boolean b, Game game) {
      super(b);
      this.game = game;
   }

   public void onPause() {
   }

   public void onResume() {
   }

   public void onReset() {
   }

   public void takeTurn(int i) {
      this.snapIfOffscreen(2, i);
      this.animate(i);
   }

   // hides the object once it has moved past the visible area in its direction of travel
   void snapIfOffscreen(int index, int objectId) {
      if (this.getType(objectId) == 200 && this.getState(objectId) == 16) {
         // A negative dx counts as leftward travel and is tested against the view's left edge;
         // zero or positive dx is tested against the right edge, viewX plus the screen width.
         if (this.getDx(objectId) < 0) {
            if (this.getX(objectId) < Board.getViewX()) {
               this.setRemoved(objectId, true);
            }
         } else if (this.getX(objectId) > Board.getViewX() + Game.screenWidth) {
            this.setRemoved(objectId, true);
         }
      }
   }

   public void startTurn(int i) {
   }
}
