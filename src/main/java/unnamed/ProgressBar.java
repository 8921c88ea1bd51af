/*
 * Paints a framed horizontal bar over the SolidFill backdrop, filled in proportion to progress out
 * of max, and nothing at all while max is 0 or less. setProgress keeps progress within 0 to max,
 * and the mirror flag grows the fill from the right edge.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ProgressBar extends SolidFill {
    public int progress = 0;
    public int max = 0;
    private int barColor = 16777215;

    private ProgressBar(int color1, int radius, int color2) {
        super(color1);
        // The bar colour is masked to its low 24 RGB bits.
        this.barColor = color2 & 16777215;
    }

    public ProgressBar() {
        this(8947933, 132, 132);
    }

    @Override // unnamed.SolidFill
    public final void paintBackdrop(Graphics g, int x, int y, int totalWidth, int totalHeight, boolean mirror) {
        if (this.max > 0) {
            super.paintBackdrop(g, x, y, totalWidth, totalHeight, mirror);
            // The fill spans the inner width, one pixel in from each side. With totalWidth 102,
            // progress 25 and max 100, currentWidth = 100 * 25 / 100 = 25.
            int currentWidth = ((totalWidth - 2) * this.progress) / this.max;
            g.setColor(this.barColor);
            g.drawRect(x, y, totalWidth - 1, totalHeight - 1);
            g.setColor(this.barColor);
            int left = x;
            if (mirror) {
                // When mirrored, the fill is placed against the right border. With x 0, totalWidth
                // 102 and currentWidth 25, left is 75 and the fill starts at 76.
                left = x + ((totalWidth - currentWidth) - 2);
            }
            g.fillRect(left + 1, y + 1, currentWidth, totalHeight - 2);
        }
    }

    public final void setProgress(int progress, int max) {
        // For example, (150, 100) stores 100, and (-5, 100) stores 0 through the check below.
        this.progress = progress > max ? max : progress;
        this.max = max;
        if (this.progress < 0) {
            this.progress = 0;
        }
    }
}
