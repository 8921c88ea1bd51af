/*
 * Holds the one shared instance through which code reaches the current canvas and checks whether
 * it is active.
 */
package unnamed;

public final class AppContext {
   public BaseCanvas canvas;
   private static AppContext instance = new AppContext();
   
   private AppContext() {}
   
   public static AppContext getInstance() {
      return instance;
   }
   
   public static boolean isCanvasActive() {
      return instance.canvas.isActive();
   }
}
