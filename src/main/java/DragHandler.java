import engine.core.Board;
import engine.core.Cell;

public class DragHandler extends Cell {
   private Game game;

   public DragHandler(boolean b, Game game) {
      super(b);
      this.game = game;
   }

   public void onEnter() {
   }

   public void onExit() {
   }

   public void onTick() {
   }

   public void handleKey(int keyCode) {
      this.snapIfOffscreen(2, keyCode);
      this.updateObject(keyCode);
   }

   // hides the object once it has moved past the visible area in its direction of travel
   void snapIfOffscreen(int index, int objectId) {
      if (this.getAction(objectId) == 200 && this.getKind(objectId) == 16) {
         if (this.getDirectionX(objectId) < 0) {
            if (this.getX(objectId) < Board.getScrollX()) {
               this.setHidden(objectId, true);
            }
         } else if (this.getX(objectId) > Board.getScrollX() + Game.screenWidth) {
            this.setHidden(objectId, true);
         }
      }
   }

   public void onRelease(int keyCode) {
   }
}
