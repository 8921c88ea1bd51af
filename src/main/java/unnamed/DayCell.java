/*
 * A widget that shows one day's weather: an icon with a separator, a detail line with optional
 * weekday and date, the high and low temperature with unit, and a condition label below it.
 * setWeather looks the condition code up in SettingsStore, decodes the packed temperature range
 * through ZoneData and switches the cell into data mode; until then paint draws only the message
 * text. leftAligned puts the icon on the left with text after it, or the icon on the right with
 * right-anchored text.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DayCell extends Widget {
   /**
    * The label holds the condition name, the detail line is rebuilt on every paint, scratch is
    * working space for drawText, and the message is shown while there is no data.
    */
   private final TextBuffer labelText = new TextBuffer(40);
   private final TextBuffer detailText = new TextBuffer(40);
   private final TextBuffer scratchText = new TextBuffer(40);
   private final TextBuffer messageText = new TextBuffer(20);
   private int highTemp;
   private int lowTemp;
   public int iconWidth;
   private int weekday;
   private Image icon;
   private boolean hasData;
   private boolean leftAligned;
   public int rightPadding;
   private Image separatorImage;
   /**
    * Shared by every DayCell and overwritten on each paint to split timeMillis into day and month.
    */
   public static Calendar calendar = Calendar.getInstance();
   public static Date date = new Date();
   /**
    * Time of the day shown; read only when weekday is non-negative.
    */
   public long timeMillis;

   public DayCell(boolean leftAligned) {
      this.leftAligned = leftAligned;
      this.setState(false, (String)null);
      this.separatorImage = ImageCache.getImage("/images/weather_separator.png");
   }
   
   private void setState(boolean hasData, String message) {
      this.hasData = hasData;
      this.messageText.setText(message);
   }
   
   /**
    * ranges packs both temperatures, which ZoneData extracts. A missing icon sets iconWidth to 0,
    * so left-aligned text starts 3 pixels from the edge.
    */
   public final void setWeather(int ranges, int code, int weekday) {
      SettingsStore store = SettingsStore.INSTANCE;
      int index = SettingsStore.findCodeIndex(code);
      this.icon = store.getWeatherIcon(index);
      String label = SettingsStore.getWeatherLabel(index);
      this.labelText.setText(label);
      this.highTemp = ZoneData.decodeHigh(ranges);
      this.lowTemp = ZoneData.decodeLow(ranges);
      if (this.icon == null) {
         this.iconWidth = 0;
      } else {
         this.iconWidth = this.icon.getWidth();
      }

      this.weekday = weekday;
      this.setState(true, (String)null);
   }
   
   public final void paint(Graphics g) {
      SettingsStore store;
      Font detailFont = (store = SettingsStore.INSTANCE).getFont(152);
      Font labelFont = store.getFont(153);
      int lineGap = store.layoutTable[154];
      g.setColor(0);
      if (this.hasData) {
         int iconX = 0;
         if (this.icon != null) {
            if (!this.leftAligned) {
               iconX = this.bounds.width - this.iconWidth;
            }
            
            // A white (0xFFFFFF) block is filled behind the icon before drawing it, and the colour
            // is set back to 0 afterwards for the text.
            g.setColor(16777215);
            if (this.leftAligned) {
               g.fillRect(0, 2, this.icon.getWidth() - 1, store.layoutTable[141] + 6);
            } else {
               g.fillRect(240 - this.icon.getWidth(), 2, this.icon.getWidth(), store.layoutTable[141] + 6);
            }
            
            // Anchor 20 is Graphics.TOP|LEFT, so the icon's top-left sits at iconX,6 and the
            // separator follows at the icon's right edge.
            g.drawImage(this.icon, iconX, 6, 20);
            g.drawImage(this.separatorImage, iconX + this.icon.getWidth(), 0, 20);
            g.setColor(0);
         }
         
         this.detailText.reset();
         // A negative weekday leaves out the weekday and date, so only temperatures and unit
         // remain; Calendar fields 5 and 2 are the day of month and the zero-based month.
         if (this.weekday >= 0) {
            SettingsStore.writeWeekday(this.detailText, this.weekday, false);
            this.detailText.appendChar(32);
            date.setTime(this.timeMillis);
            calendar.setTime(date);
            store.writeDate(this.detailText, calendar.get(5), calendar.get(2), -1, false);
            this.detailText.appendText(", ");
         }

         store.writeTemperature(this.highTemp, this.detailText);
         this.detailText.appendText(" : ");
         store.writeTemperature(this.lowTemp, this.detailText);
         int textX;
         int availableWidth;
         // Example with width 240 and a 50-pixel icon: left-aligned text starts at 53 with 187
         // minus rightPadding available; right-aligned text is anchored at 187 with 187 available.
         if (this.leftAligned) {
            textX = 0 + this.iconWidth + 3;
            availableWidth = this.bounds.width - textX - 0 - this.rightPadding;
         } else {
            textX = 0;
            availableWidth = this.bounds.width - (0 + this.iconWidth + 3);
         }
         
         if (SettingsStore.INSTANCE.celsius) {
            this.detailText.appendText(" C");
         } else {
            this.detailText.appendText(" F");
         }
         
         int startX = this.leftAligned ? textX : this.bounds.width - this.iconWidth - 3;
         // 24 is Graphics.TOP|RIGHT, so in the right-aligned case startX is the text's right edge,
         // 3 pixels left of the icon.
         int anchor = this.leftAligned ? 20 : 24;
         SettingsStore.drawText(g, this.scratchText, this.detailText, detailFont, availableWidth, startX, 4, anchor);
         // The label line sits one detail-font height plus the gap below the first line.
         int drawY = 4 + (detailFont.getHeight() + lineGap);
         SettingsStore.drawText(g, this.scratchText, this.labelText, labelFont, availableWidth, startX, drawY, anchor);
         return;
      }

      // Without data the message is drawn at the top-left across the full width.
      SettingsStore.drawText(g, this.scratchText, this.messageText, detailFont, this.bounds.width - 0, 0, 0, 20);
   }
}
