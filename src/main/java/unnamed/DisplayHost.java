/*
 * Repaint, screen-size and title services that a screen host provides.
 */
package unnamed;

public interface DisplayHost
{
  void repaint();

  void repaint(int x, int y, int width, int height);

  void serviceRepaints();

  int getScreenWidth();

  int getScreenHeight();

  void setScreenTitle(String title);

  String getScreenTitle();
}
