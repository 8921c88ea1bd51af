/*
 * Static helpers for drawing aligned text, attaching scroll arrows, placing a widget in a bottom
 * corner, and loading an image with null on failure.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class UiUtils
{
  private UiUtils()
  {
  }

  // Draws text top-anchored within a box of the given width; right-to-left mirrors the horizontal anchor.
  public static void drawAligned(Graphics g, String text, int x, int y, int width, int align, boolean rightToLeft)
  {
    if (text != null)
    {
      // Align values are Graphics anchors: 1 HCENTER, 8 RIGHT, 4 LEFT. With x = 0 and width = 101,
      // centered text goes to x = 50, or x = 51 in right-to-left. RIGHT goes to x = 100, the last
      // pixel of the box.
      switch (align)
      {
      case 1:
        x += width / 2;

        if (rightToLeft)
          x += (width & 1);
        break;
      case 8:
        if (!rightToLeft)
          x += width - 1;
        else
          align = 4;
        break;
      default:
        if (rightToLeft)
        {
          x += width - 1;
          align = 8;
        }
        else {
          align = 4;
        }
      }
      // Anchor 16 is TOP, combined with the chosen horizontal anchor.
      g.drawString(text, x, y, 16 | align);
    }
  }

  public static SelectableWidget createArrows(ScrollableContainer scrollArea)
  {
    ImageBanner image;

    (image = new ImageBanner()).topImage = ImageCache.getImage("/images/arrowUp.png");
    image.bottomImage = ImageCache.getImage("/images/arrowDown.png");

    // With a null scroll area the arrows are still built and returned, just not attached.
    if (scrollArea != null)
    {
      scrollArea.setIndicator(image);
    }

    return image;
  }

  public static Rect computePosition(int screenWidth, int screenHeight, SelectableWidget widget, boolean leftAligned, int verticalMargin, int horizontalMargin)
  {
    Rect bounds = new Rect();

    Point size = new Point();

    widget.measure(size, 0, 0);

    // The widget is measured at its natural size. On a 240x320 screen, a 100x20 widget with
    // margins 4 and 6 gets top = 296, and when right-aligned, left = 134.
    int top = screenHeight - size.y - verticalMargin;
    int left;
    if (leftAligned) {
      left = horizontalMargin;
    }
    else
    {
      left = screenWidth - size.x - horizontalMargin;
    }
    bounds.setBounds(left, top, size.x, size.y);

    return bounds;
  }

  public static Image loadImage(String imagePath)
  {
    Image loadedImage;
    try
    {
      loadedImage = Image.createImage(imagePath);
    }
    catch (Exception error)
    {
      // Any failure, such as a missing resource, returns null.
      loadedImage = null;
    }
    return loadedImage;
  }
}
