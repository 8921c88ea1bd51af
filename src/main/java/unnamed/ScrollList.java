package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * List window over a SortedVector; up/down moves the selection by one, repeated presses jump
 * further, digit keys jump to a matching item, and FIRE runs the first command.
 */
public final class ScrollList extends FixedScreen implements Runnable {
    private SortedVector items;
    private KeyComparator lookup;
    public int scrollOffset = 0;
    public int selectedIndex = 0;
    public int rowHeight = 6;
    public TextBuffer scratchBuffer = new TextBuffer(40);
    public TextBuffer itemText = new TextBuffer(40);
    public TextBuffer titleText = new TextBuffer(40);
    private int visibleRows = 0;
    private int topPad;
    private int listHeight = 0;
    private int titleHeight;
    private int textColor = 0xffffff;
    public Rect viewport = new Rect();
    private int[] keyState = new int[2];
    private MenuEntry focusItem;
    private boolean cyclic;
    private int scrollStep = 1;

    public ScrollList() {
        this(true);
    }

    /**
     * The public constructor always passes true, so only cyclic digit-key lookup is reachable from
     * outside.
     */
    private ScrollList(boolean cyclic) {
        super();
        this.cyclic = cyclic;
        setForeground(0xd6d3ce);
        SettingsStore.resetResult(keyState);
        ChildrenUpdater updater = new ChildrenUpdater(null);
        setNavigator(updater);
        updater.setModel(this);
        setFocusable(true);
    }

    /**
     * The background strip depends on whether a title is set, so setTitle should come before the
     * list is shown.
     */
    public final void onVisibilityChanged(boolean visible) {
        if (visible) {
            String stripPath = titleText.length == 0
                ? "/images/win_notitle_bg_strip.png"
                : "/images/infowin_bg_strip.png";
            this.primaryImage = new FrameBorderPainter(ImageCache.getScaledImage(stripPath, 160, -1, false, false));
        }
        super.onVisibilityChanged(visible);
    }

    /**
     * Only the first entry is remembered as focusItem, which FIRE in onKeyPress invokes; the
     * second is only added to the command set.
     */
    public final void setCommands(MenuEntry okEntry, MenuEntry cancelEntry) {
        this.commandSet.clear();
        this.focusItem = okEntry;
        if (okEntry != null) {
            this.commandSet.handleCommand(okEntry);
        }
        if (cancelEntry != null) {
            this.commandSet.handleCommand(cancelEntry);
        }
    }

    public final void setBounds(int left, int top, int width, int height) {
        super.setBounds(left, top, width, height);
        this.layoutItems();
    }

    public final void doLayout() {
        super.doLayout();
    }

    /**
     * Shrinks the list, viewport and bounds so the list holds whole rows only, e.g. viewport 100
     * high, rowHeight 11: listHeight 99, 96/11 = 8 rows, remainder 8, so all three lose 8. A
     * second call with the same font finds no remainder.
     */
    private void layoutItems() {
        int rows;
        this.rowHeight = this.font.getHeight() + 1;
        this.titleHeight = this.titleText.length > 0 ? this.rowHeight + 4 : 0;
        this.topPad = 1;
        this.viewport.width = this.bounds.width - 6;
        this.viewport.height = this.bounds.height - (this.titleHeight + 6);
        this.viewport.left = 3;
        this.viewport.top = this.titleHeight + 3;
        // Guards the division below against a zero or negative font height.
        if (this.rowHeight <= 0) {
            this.rowHeight = 6;
        }
        this.listHeight = this.viewport.height - this.topPad;
        int rowSpace = this.listHeight - 3;
        this.visibleRows = rows = rowSpace / this.rowHeight;
        int remainder = rowSpace - rows * this.rowHeight;
        this.listHeight -= remainder;
        this.bounds.height -= remainder;
        this.viewport.height -= remainder;
    }

    public final void setTitle(String title) {
        this.titleText.setText(title);
        this.layoutItems();
    }

    private void paintTitle(Graphics graphics) {
        if (this.titleHeight > 0) {
            int textWidth = (this.bounds.width - 6) - 4;
            graphics.setColor(this.textColor);
            // In right-to-left mode, text is right-aligned at the title's right edge.
            int anchor = Graphics.TOP | Graphics.LEFT;
            int x = 5;
            if (this.isStyled()) {
                anchor = Graphics.TOP | Graphics.RIGHT;
                x = textWidth + 3;
            }
            SettingsStore.drawText(graphics, this.scratchBuffer, this.titleText, this.font, textWidth, x, 3, anchor);
        }
    }

    public final void centerAt(int centerX, int centerY) {
        this.setPosition(centerX - (this.bounds.width >> 1), centerY - (this.bounds.height >> 1));
    }

    public final void paint(Graphics graphics, Rect rect) {
        super.paint(graphics, rect);
        this.paintTitle(graphics);
        // Translation and clip are saved because paintItems draws in viewport coordinates;
        // translate is relative, so the restore passes the difference.
        int translateX = graphics.getTranslateX();
        int translateY = graphics.getTranslateY();
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        graphics.translate(this.viewport.left, this.viewport.top);
        graphics.clipRect(0, 0, this.viewport.width, this.viewport.height);
        this.paintItems(graphics);
        graphics.translate(translateX - graphics.getTranslateX(), translateY - graphics.getTranslateY());
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    private void paintItems(Graphics graphics) {
        int first = this.scrollOffset;
        int end = this.visibleRows + first;
        int viewWidth = this.viewport.width;
        int rightMargin = 2;
        int selected = this.selectedIndex;
        SortedVector sortedVector = this.items;
        int itemCount = sortedVector == null ? 0 : sortedVector.size();
        int scrollbarX = viewWidth - 9;
        // The right margin grows from 2 to 11 when a 9-pixel scrollbar is needed.
        if (this.visibleRows < itemCount) {
            rightMargin = 11;
        }
        int frameWidth = viewWidth - rightMargin;
        SettingsStore.drawBorder(graphics, 8684164, 14737632, 0, 0, this.viewport.width - rightMargin, this.viewport.height);
        graphics.setColor(0);
        int rowY = 1;
        int firstRowY = rowY + this.topPad;
        graphics.setFont(this.font);
        // Nothing is drawn beyond the frame when the model is null or empty.
        if (end <= 0 || itemCount <= 0) {
            return;
        }
        if (end > itemCount) {
            end = itemCount;
        }
        int anchor = Graphics.TOP | Graphics.LEFT;
        int textWidth = frameWidth - 4;
        int textX = 2;
        if (this.isStyled()) {
            anchor = Graphics.TOP | Graphics.RIGHT;
            textX = textWidth;
        }
        rowY = firstRowY;
        for (int i = first; i < end; ++i) {
            this.itemText.setText(this.items.getUnchecked(i).toString());
            // The selected row is drawn white on a black bar, and black is restored after it.
            if (i == selected) {
                graphics.setColor(0);
                graphics.fillRect(1, rowY, textWidth + 1, this.rowHeight);
                graphics.setColor(0xffffff);
            }
            SettingsStore.drawText(graphics, this.scratchBuffer, this.itemText, this.font, textWidth, textX, rowY + 1, anchor);
            rowY += this.rowHeight;
            if (i == selected) {
                graphics.setColor(0);
            }
        }
        if (this.visibleRows < itemCount) {
            ScrollList.paintScrollbar(graphics, first, this.visibleRows, itemCount, scrollbarX, this.topPad, 9, this.listHeight);
        }
    }

    /**
     * Draws the scrollbar at x, y with the given width and height for a window of visible items
     * starting at first out of total. The thumb is at least 4 pixels long and its size uses fixed
     * point scaled by 1000000, so counts must stay below about 2147 to keep the products inside
     * int.
     */
    private static void paintScrollbar(Graphics graphics, int first, int visible, int total, int x, int y, int width, int height) {
        int thumbOffset;
        SettingsStore.drawBorder(graphics, 8684164, 14737632, x, y, width, height);
        graphics.setColor(0);
        if (visible >= total) {
            SettingsStore.drawBorder(graphics, 14737632, 8684164, x + 1, y + 1, width - 2, height - 2);
            return;
        }
        int visibleRatio = visible * 1000000 / total;
        // height is decremented here and holds height minus one from then on. Example: height 91,
        // 8 of 20 visible: visibleRatio = 400000, thumb = 90 * 400000 / 1000000 = 36.
        int length = --height * visibleRatio / 1000000;
        int thumbLength = length < 4 ? 4 : length;
        // Offset 0 pins the thumb to the top and the last page pins it to the bottom; in between
        // it is proportional, e.g. offset 6 of 20 with height 90 gives 27, kept at least 1 and
        // clear of the bottom.
        if (first > 0) {
            if (first < total - visible) {
                int offsetRatio = first * 1000000 / total;
                int offset = offsetRatio * height / 1000000;
                thumbOffset = offset <= 0 ? 1 : (offset + thumbLength >= height - 1 ? height - thumbLength - 2 : offset);
            } else {
                thumbOffset = height - thumbLength - 1;
            }
        } else {
            thumbOffset = 0;
        }
        int thumbY = thumbOffset + (y + 1);
        graphics.setColor(11184810);
        graphics.fillRect(x + 2, thumbY + 1, width - 4, thumbLength - 2);
        SettingsStore.drawBorder(graphics, 14737632, 8684164, x + 1, thumbY, width - 2, thumbLength);
    }

    /**
     * Requires a model to be set. Canvas.UP or Canvas.DOWN jumps by scrollStep, which grows by 5
     * per call up to 25, so the first jump is 6 rows; other keys go to onKeyPress.
     */
    public final boolean onKeyRepeat(int keyCode, int gameAction) {
        int current = this.selectedIndex;
        int target = 0;
        int direction = 0;
        int lastIndex = this.items.size() - 1;
        if (this.scrollStep < 25) {
            this.scrollStep += 5;
            this.scrollStep = Math.min(this.scrollStep, 25);
        }
        if (gameAction == Canvas.UP && keyCode <= 0) {
            SettingsStore.resetResult(this.keyState);
            direction = -1;
        } else if (gameAction == Canvas.DOWN && keyCode <= 0) {
            SettingsStore.resetResult(this.keyState);
            direction = 1;
        }
        if (direction == 0) {
            return this.onKeyPress(keyCode, gameAction);
        }
        target = current + this.scrollStep * direction;
        // The target is clamped to the last index and then to 0.
        this.selectIndex(Math.max(target = Math.min(target, lastIndex), 0), true);
        return true;
    }

    public final boolean onKeyPress(int keyCode, int gameAction) {
        int tries = 5;
        // Any call here resets acceleration, so the next jump starts small again.
        this.scrollStep = 1;
        if (gameAction == Canvas.UP && keyCode <= 0) {
            SettingsStore.resetResult(this.keyState);
            this.moveUp(true);
        } else if (gameAction == Canvas.DOWN && keyCode <= 0) {
            SettingsStore.resetResult(this.keyState);
            this.moveDown(true);
        } else if (this.items != null && this.lookup != null) {
            // Each try takes the next character of the key's table. Only a match found while tries
            // is still positive, which means among the first five characters, moves the selection;
            // the key is consumed either way.
            if (KeyMapper.isDigitKey(this.cyclic, keyCode)) {
                // cycle through the key's characters until one matches an item
                char[] chars = new char[1];
                int found;
                int left;
                do {
                    chars[0] = KeyMapper.nextCharInTable(keyCode, this.keyState, this.cyclic);
                    if ((found = this.items.indexOf(new String(chars), this.lookup)) >= 0) {
                        break;
                    }
                    left = tries;
                    tries = left - 1;
                } while (left > 0);
                if (tries > 0) {
                    this.scrollTo(found);
                    this.repaintRegion(this.viewport.left, this.viewport.top, this.viewport.width, this.viewport.height);
                }
                return true;
            }
            SettingsStore.resetResult(this.keyState);
            // KEY_STAR and KEY_NUM0 jump to the top; FIRE runs focusItem's handler.
            if (keyCode != Canvas.KEY_STAR && keyCode != Canvas.KEY_NUM0) {
                EventHandler handler;
                if (gameAction == Canvas.FIRE && this.focusItem != null && (handler = this.focusItem.action) != null) {
                    handler.handleEvent(this.focusItem);
                }
            } else {
                this.scrollTo(0);
                this.repaintRegion(this.viewport.left, this.viewport.top, this.viewport.width, this.viewport.height);
            }
        }
        return true;
    }

    public final void run() {
    }

    private void moveUp(boolean repaint) {
        int previous = this.selectedIndex - 1;
        int offset = this.scrollOffset;
        if (this.selectedIndex > 0) {
            int target = previous > 0 ? previous : 0;
            this.selectedIndex = target;
            // Scrolls only when the new selection is above the window, making it the top row.
            if (offset > target) {
                this.scrollOffset = target;
            }
            if (repaint) {
                this.repaintRegion(this.viewport.left, this.viewport.top, this.viewport.width, this.viewport.height);
            }
        }
    }

    private void moveDown(boolean repaint) {
        int lastIndex = this.items.size() - 1;
        int next = this.selectedIndex + 1;
        int target = this.selectedIndex;
        int offset = this.scrollOffset;
        if (target < lastIndex) {
            target = next < lastIndex ? next : lastIndex;
            // Keeps the selection as the bottom visible row, e.g. 8 rows at offset 0, selecting 8
            // sets offset 1.
            if (offset + (this.visibleRows - 1) < target) {
                this.scrollOffset = target - (this.visibleRows - 1);
            }
            this.selectedIndex = target;
            if (repaint) {
                this.repaintRegion(this.viewport.left, this.viewport.top, this.viewport.width, this.viewport.height);
            }
        }
    }

    private void selectIndex(int index, boolean repaint) {
        this.scrollTo(index);
        if (repaint) {
            this.repaintRegion(this.viewport.left, this.viewport.top, this.viewport.width, this.viewport.height);
        }
    }

    /**
     * Negative targets go to the top. Larger ones clamp to the last item, and the window moves the
     * least distance needed to show it.
     */
    public final void scrollTo(int index) {
        if (index < 0) {
            this.scrollOffset = 0;
            this.selectedIndex = 0;
            return;
        }
        int offset = this.scrollOffset;
        int target = index < this.items.size() ? index : this.items.size() - 1;
        if (offset > target) {
            offset = target;
        } else if (offset + (this.visibleRows - 1) < target) {
            offset = target - (this.visibleRows - 1);
        }
        this.scrollOffset = offset;
        this.selectedIndex = target;
    }

    public final void setModel(SortedVector items, KeyComparator lookup) {
        this.items = items;
        this.lookup = lookup;
    }

    public final void buildScreen() {
    }
}
