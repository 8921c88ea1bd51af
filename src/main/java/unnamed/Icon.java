/*
 * An analog clock face drawn from the time fields of TimeDisplay: an optional face image, plus
 * second, minute and hour hands drawn as lines from a centre point. doLayout sizes the widget to
 * the face and places the centre, while setHandStyle and setHandWidth set hand lengths and widths.
 * Each hand position is one of 60 steps, read from a fixed-point table covering a quarter turn
 * that endX and endY mirror into the four quadrants.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Icon extends TimeDisplay {
   /**
    * Sixteen entries for steps 0 to 15 of a quarter turn, scaled so that 100000000 means a full
    * hand length; step 15 gives exactly length.
    */
   private static final long[] SINE_TABLE = new long[]{0L, 10452846L, 20791169L, 30901699L, 40673664L, 50000000L, 58778525L, 66913060L, 74314482L, 80901699L, 86602540L, 91354545L, 95105651L, 97814760L, 99452189L, 100000000L};
   public Image faceImage;
   private int secondLength;
   private int minuteLength;
   private int hourLength;
   private int secondWidth;
   private int minuteWidth;
   private int hourWidth;
   private int centerX;
   private int centerY;

   public Icon(boolean showSeconds) {
      super(showSeconds);
      this.faceImage = null;
      this.secondLength = 10;
      this.minuteLength = 10;
      this.hourLength = 10;
      this.secondWidth = 1;
      this.minuteWidth = 1;
      this.hourWidth = 1;
   }

   public final void doLayout() {
      Image face = this.faceImage;
      // Offsets applied to the face's half-size: a 40x40 face gives centre 18,17 with seconds and
      // 19,18 without. With no face the centre is half the current bounds plus one.
      int cx = this.secondsEnabled ? -2 : -1;
      int cy = this.secondsEnabled ? -3 : -2;
      if (face != null) {
         int w = face.getWidth();
         int h = face.getHeight();
         this.setSize(w, h);
         this.setCenter((w >> 1) + cx, (h >> 1) + cy);
      } else {
         this.setCenter((this.bounds.width >> 1) + 1, (this.bounds.height >> 1) + 1);
      }

   }
   
   /**
    * Reads three consecutive layoutTable entries starting at type: second, minute and hour
    * lengths.
    */
   public final void setHandStyle(int type) {
       this.secondLength = SettingsStore.INSTANCE.layoutTable[type];
       this.minuteLength = SettingsStore.INSTANCE.layoutTable[type + 1];
       this.hourLength = SettingsStore.INSTANCE.layoutTable[type + 2];
    }

   public final void setHandWidth(int type, int amount) {
      // Only the exact values 1, 2 and 4 of the low three bits select a hand; combined bits such
      // as 3 match nothing, and a non-positive amount is ignored.
      switch(type & 7) {
      case 1:
         if (amount > 0) {
            this.secondWidth = amount;
         }
         break;
      case 2:
         if (amount > 0) {
            this.minuteWidth = amount;
         }
         break;
      case 4:
         if (amount > 0) {
            this.hourWidth = amount;
         }
      }

   }

   private void setCenter(int x, int y) {
      this.centerX = x;
      this.centerY = y;
   }

   public final void paint(Graphics g) {
      // flushIfDirty requests a repaint only while dirty is set, so painting cancels any pending
      // request.
      this.dirty = false;
      if (this.faceImage != null) {
         g.drawImage(this.faceImage, 0, 0, 20);
      }

      g.setColor(0);
      if (this.secondsEnabled) {
         drawHand(g, this.seconds, this.centerX, this.centerY, this.secondLength, this.secondWidth);
      }

      drawHand(g, this.minutes, this.centerX, this.centerY, this.minuteLength, this.minuteWidth);
      // Hour hand in 60 steps including minutes: at 3:30 it is (180 + 30) / 12 = 17, just past the
      // 15 step.
      drawHand(g, (this.hours % 12 * 60 + this.minutes) / 12, this.centerX, this.centerY, this.hourLength, this.hourWidth);
   }

   public final void flushIfDirty() {
      if (this.dirty) {
         this.requestRepaint();
      }

   }

   /**
    * Step 0 points up, 15 right, 30 down and 45 left: at step 15, x is cx + length and endY leaves
    * y at cy.
    */
   private static int endX(int cx, int length, int i) {
      long scaled;
      if (i < 15) {
         scaled = SINE_TABLE[i] * (long)length;
      } else if (i < 30) {
         scaled = SINE_TABLE[30 - i] * (long)length;
      } else if (i < 45) {
         scaled = -SINE_TABLE[i - 30] * (long)length;
      } else {
         scaled = -SINE_TABLE[60 - i] * (long)length;
      }

      // Adds or subtracts half the scale before dividing, rounding half away from zero since Java
      // division truncates. Example: length 10 at step 5 gives 500000000, then 550000000 /
      // 100000000 = 5, so x = cx + 5.
      return (int)((scaled < 0L ? scaled - 50000000L : scaled + 50000000L) / 100000000L) + cx;
   }

   private static int endY(int cy, int length, int i) {
      long scaled;
      if (i < 15) {
         // Steps 0 to 14 and 45 to 59 give negative offsets, moving up because screen y grows
         // downward. Example: length 10 at step 5 gives -866025400, rounded to -9, so y = cy - 9.
         scaled = -SINE_TABLE[15 - i] * (long)length;
      } else if (i < 30) {
         scaled = SINE_TABLE[i - 15] * (long)length;
      } else if (i < 45) {
         scaled = SINE_TABLE[45 - i] * (long)length;
      } else {
         scaled = -SINE_TABLE[i - 45] * (long)length;
      }

      return (int)((scaled < 0L ? scaled - 50000000L : scaled + 50000000L) / 100000000L) + cy;
   }

   private static void drawHand(Graphics g, int value, int cx, int cy, int length, int width) {
      // Negative values are mirrored to positive, and % 60 wraps larger ones: a value of 75 lands
      // on step 15.
      if (value < 0) {
         value *= -1;
      }

      int i = value % 60;
      int x = endX(cx, length, i);
      int y = endY(cy, length, i);
      g.drawLine(cx, cy, x, y);
      // Hands shorter than 4 pixels, or of width 1, stay one line; any width above 1 adds exactly
      // one more line one pixel away.
      if (length >= 4) {
         if (width > 1) {
            int distX = x - cx;
            int distY = y - cy;
            if (distX < 0) {
               distX *= -1;
            }

            if (distY < 0) {
               distY *= -1;
            }

            // A mostly horizontal hand is thickened downward and a mostly vertical one to the
            // right; only the moved coordinate's endpoint is recomputed, so the second line runs
            // parallel to the first.
            if (distX > distY) {
               ++cy;
               y = endY(cy, length, i);
               g.drawLine(cx, cy, x, y);
            } else {
               ++cx;
               x = endX(cx, length, i);
               g.drawLine(cx, cy, x, y);
            }

         }
      }
   }
}
