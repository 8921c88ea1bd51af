/*
 * Draws a bordered, optionally titled list over a SortedVector model and moves a single
 * highlighted row with the keypad. setModel supplies the items and the lookup comparator, while
 * setBounds and setTitle rerun layoutItems, which derives rowHeight, visibleRows and the viewport
 * that painting and scrolling depend on. Key handling funnels into moveUp, moveDown and scrollTo,
 * which keep selectedIndex inside the window of visibleRows rows that starts at scrollOffset and
 * then repaint only the viewport. Digit keys search the model for an item matching a character
 * produced by KeyMapper, and FIRE passes focusItem to its own handler.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class ScrollList extends FixedScreen implements Runnable {
    private SortedVector items;
    private KeyComparator lookup;
    /**
     * Index of the first drawn item; the scroll methods keep it no greater than selectedIndex and
     * no less than selectedIndex - (visibleRows - 1).
     */
    public int scrollOffset = 0;
    public int selectedIndex = 0;
    public int rowHeight = 6;
    /**
     * A working buffer handed to drawText for both the title and the rows; itemText and titleText
     * hold at most 40 characters each, and TextBuffer cuts anything longer.
     */
    public TextBuffer scratchBuffer = new TextBuffer(40);
    public TextBuffer itemText = new TextBuffer(40);
    public TextBuffer titleText = new TextBuffer(40);
    private int visibleRows = 0;
    private int topPad;
    private int listHeight = 0;
    private int titleHeight;
    private int textColor = 0xffffff;
    public Rect viewport = new Rect();
    /**
     * Two-slot state handed to KeyMapper.nextCharInTable between digit presses and cleared by
     * SettingsStore.resetResult on every other key, so the character cycling carries across digit
     * presses only.
     */
    private int[] keyState = new int[2];
    private MenuEntry focusItem;
    private boolean cyclic;
    /**
     * Rows to jump per key repeat; onKeyPress resets it to 1 and onKeyRepeat raises it.
     */
    private int scrollStep = 1;

    public ScrollList() {
        this(true);
    }

    /**
     * The list registers itself as the model of a new ChildrenUpdater navigator, and keyState
     * starts cleared so the first digit press begins a fresh character cycle.
     */
    private ScrollList(boolean cyclic) {
        super();
        this.cyclic = cyclic;
        setForeground(0xd6d3ce);
        SettingsStore.resetResult(keyState);
        ChildrenUpdater au1 = new ChildrenUpdater(null);
        setNavigator(au1);
        au1.setModel(this);
        setFocusable(true);
    }

    public final void onVisibilityChanged(boolean bl) {
        // The border is rebuilt only when the list becomes visible, choosing the titled or
        // untitled strip from titleText's current length and scaling it to width 160, so setTitle
        // must run before the list is shown for the border to match.
        if (bl) {
            String string = titleText.length == 0
                ? "/images/win_notitle_bg_strip.png"
                : "/images/infowin_bg_strip.png";
            this.primaryImage = new FrameBorderPainter(ImageCache.getScaledImage(string, 160, -1, false, false));
        }
        super.onVisibilityChanged(bl);
    }

    /**
     * Only the first entry is remembered as focusItem, which FIRE in onKeyPress invokes; the
     * second is only added to the command set.
     */
    public final void setCommands(MenuEntry menuEntry, MenuEntry menuEntry2) {
        this.commandSet.clear();
        this.focusItem = menuEntry;
        if (menuEntry != null) {
            this.commandSet.handleCommand(menuEntry);
        }
        if (menuEntry2 != null) {
            this.commandSet.handleCommand(menuEntry2);
        }
    }

    public final void setBounds(int n, int n2, int n3, int n4) {
        super.setBounds(n, n2, n3, n4);
        // Runs after super.setBounds so that the layout reads the new bounds, and it may then
        // shrink bounds.height to fit whole rows.
        this.layoutItems();
    }

    public final void doLayout() {
        super.doLayout();
    }

    private void layoutItems() {
        int n;
        // The extra pixel puts a one-pixel gap between rows.
        this.rowHeight = this.font.getHeight() + 1;
        // A title takes one row plus 4 pixels, and no title takes no space, which also shifts the
        // viewport top by the same amount.
        this.titleHeight = this.titleText.length > 0 ? this.rowHeight + 4 : 0;
        this.topPad = 1;
        this.viewport.width = this.bounds.width - 6;
        this.viewport.height = this.bounds.height - (this.titleHeight + 6);
        this.viewport.left = 3;
        this.viewport.top = this.titleHeight + 3;
        // Guards the division into visibleRows below against a zero or negative font height.
        if (this.rowHeight <= 0) {
            this.rowHeight = 6;
        }
        this.listHeight = this.viewport.height - this.topPad;
        // Three pixels are held back before the space is divided into rows.
        int n2 = this.listHeight - 3;
        // Example: bounds.height 100 with a title and rowHeight 12 gives titleHeight 16, viewport
        // height 78, listHeight 77 and n2 74, so 6 rows with 2 pixels left over; those 2 pixels
        // come off listHeight, bounds and viewport, giving 75, 98 and 76.
        this.visibleRows = n = n2 / this.rowHeight;
        int n3 = n2 - n * this.rowHeight;
        this.listHeight -= n3;
        this.bounds.height -= n3;
        this.viewport.height -= n3;
    }

    public final void setTitle(String string) {
        this.titleText.setText(string);
        this.layoutItems();
    }

    private void paintTitle(Graphics graphics) {
        if (this.titleHeight > 0) {
            // The usable title width is the list width less the 6-pixel frame and 4 more pixels.
            int n = (this.bounds.width - 6) - 4;
            graphics.setColor(this.textColor);
            // Anchors 20 and 24 are Graphics TOP|LEFT and TOP|RIGHT; in right-to-left mode, text is
            // right-aligned at the title's right edge.
            int n2 = 20;
            int n3 = 5;
            if (this.isStyled()) {
                n2 = 24;
                n3 = n + 3;
            }
            SettingsStore.drawText(graphics, this.scratchBuffer, this.titleText, this.font, n, n3, 3, n2);
        }
    }

    public final void centerAt(int n, int n2) {
        // Halves width and height with a shift; for example, a 100x60 list centred at (120,160) is
        // placed at (70,130).
        this.setPosition(n - (this.bounds.width >> 1), n2 - (this.bounds.height >> 1));
    }

    public final void paint(Graphics graphics, Rect rect) {
        super.paint(graphics, rect);
        this.paintTitle(graphics);
        // The translation and clip are saved because the rows are drawn in viewport coordinates
        // under a tighter clip, and both must be handed back unchanged to later painting.
        int n = graphics.getTranslateX();
        int n2 = graphics.getTranslateY();
        int n3 = graphics.getClipX();
        int n4 = graphics.getClipY();
        int n5 = graphics.getClipWidth();
        int n6 = graphics.getClipHeight();
        graphics.translate(this.viewport.left, this.viewport.top);
        graphics.clipRect(0, 0, this.viewport.width, this.viewport.height);
        this.paintItems(graphics);
        // Graphics.translate is relative, so translating by the difference from the current origin
        // returns to the saved one.
        graphics.translate(n - graphics.getTranslateX(), n2 - graphics.getTranslateY());
        graphics.setClip(n3, n4, n5, n6);
    }

    private void paintItems(Graphics graphics) {
        int n = this.scrollOffset;
        // n2 first serves as zero for the empty checks and is later reused as the text width.
        int n2 = 0;
        int n3 = this.visibleRows + n;
        int n4 = n;
        int n5 = this.viewport.width;
        int n6 = 2;
        int n7 = this.selectedIndex;
        SortedVector sortedVector = this.items;
        // A list with no model is painted as an empty frame.
        int n8 = sortedVector == null ? n2 : sortedVector.size();
        int n9 = n5 - 9;
        int n10 = n5;
        // When the items do not all fit, the right gutter widens from 2 to 11 pixels to make room
        // for the 9-pixel scrollbar drawn at n9.
        if (this.visibleRows < n8) {
            n6 = 11;
        }
        int n11 = n10 - n6;
        SettingsStore.drawBorder(graphics, 8684164, 14737632, 0, 0, this.viewport.width - n6, this.viewport.height);
        graphics.setColor(0);
        int n12 = 1;
        int n13 = n12 + this.topPad;
        graphics.setFont(this.font);
        // The frame has already been drawn, so an empty model still shows an empty box.
        if (n3 <= n2 || n8 <= 0) {
            return;
        }
        // The last page may be short, so drawing stops at the final item instead of at
        // scrollOffset + visibleRows.
        if (n3 > n8) {
            n3 = n8;
        }
        int n14 = Graphics.TOP | Graphics.LEFT;
        // Text may use the frame's inner width less 4 pixels; in styled mode it is right-anchored
        // at that width.
        int n15 = n2 = n11 - 4;
        int n16 = 2;
        if (this.isStyled()) {
            n14 = Graphics.TOP | Graphics.RIGHT;
            n16 = n15;
        }
        n12 = n13;
        for (int i = n4; i < n3; ++i) {
            TextBuffer textBuffer;
            Object object = this.items.getUnchecked(i);
            this.itemText.setText(object.toString());
            textBuffer = this.itemText;
            // The selected row is filled black and its text drawn white, and the colour goes back
            // to black after the row so the following rows draw normally.
            if (i == n7) {
                graphics.setColor(0);
                graphics.fillRect(1, n12, n2 + 1, this.rowHeight);
                graphics.setColor(0xffffff);
            }
            // Text sits 1 pixel below the top of its row, and n12 then moves down one rowHeight
            // per item.
            SettingsStore.drawText(graphics, this.scratchBuffer, textBuffer, this.font, n2, n16, n12 + 1, n14);
            n12 += this.rowHeight;
            if (i == n7) {
                graphics.setColor(0);
            }
        }
        if (this.visibleRows < n8) {
            ScrollList.paintScrollbar(graphics, n4, this.visibleRows, n8, n9, this.topPad, 9, this.listHeight);
        }
    }

    private static void paintScrollbar(Graphics graphics, int n, int n2, int n3, int n4, int n5, int n6, int n7) {
        int n8;
        int n9;
        SettingsStore.drawBorder(graphics, 8684164, 14737632, n4, n5, n6, n7);
        graphics.setColor(0);
        // When everything fits, only an empty raised track is drawn.
        if (n2 >= n3) {
            SettingsStore.drawBorder(graphics, 14737632, 8684164, n4 + 1, n5 + 1, n6 - 2, n7 - 2);
            return;
        }
        // Ratios are kept as integers scaled by one million. Example: 6 visible of 20 gives
        // 300000, and with a track height of 75 the thumb becomes 74 * 300000 / 1000000 = 22
        // pixels; a thumb is never shorter than 4.
        int n10 = n2 * 1000000 / n3;
        int n11 = n9 = --n7 * n10 / 1000000;
        int n12 = n9 < 4 ? 4 : n11;
        // At offset 0 the thumb sits at the top and on the last page it sits at the bottom.
        // Between these its position is proportional and clamped into the track; for example,
        // offset 7 of 20 with the 74-pixel track gives 350000 * 74 / 1000000 = 25, and 25 + 22 <
        // 73, so the thumb starts 25 pixels down.
        if (n > 0) {
            if (n < n3 - n2) {
                n11 = n * 1000000 / n3;
                int n13 = n11 * n7 / 1000000;
                n8 = n13 <= 0 ? 1 : (n13 + n12 >= n7 - 1 ? n7 - n12 - 2 : n13);
            } else {
                n8 = n7 - n12 - 1;
            }
        } else {
            n8 = 0;
        }
        // Positions are relative to the track, so the track top plus its 1-pixel border is added
        // before drawing.
        n11 = (n9 = n8) + (n5 + 1);
        graphics.setColor(11184810);
        graphics.fillRect(n4 + 2, n11 + 1, n6 - 4, n12 - 2);
        SettingsStore.drawBorder(graphics, 14737632, 8684164, n4 + 1, n11, n6 - 2, n12);
    }

    /**
     * Requires a model to be set. Canvas.UP or Canvas.DOWN jumps by scrollStep, which grows by 5
     * per call up to 25, so the first jump is 6 rows; other keys go to onKeyPress.
     */
    public final boolean onKeyRepeat(int n, int n2) {
        int n3 = this.selectedIndex;
        int n4 = 0;
        int n5 = 0;
        int n6 = this.items.size() - 1;
        int n7 = 0;
        if (this.scrollStep < 25) {
            this.scrollStep += 5;
            this.scrollStep = Math.min(this.scrollStep, 25);
        }
        // UP and DOWN count as arrows only when the key code is not positive, so numeric keys,
        // whose Canvas key codes are positive, go to onKeyPress even if they map to those game
        // actions.
        if (n2 == Canvas.UP && n <= 0) {
            SettingsStore.resetResult(this.keyState);
            n5 = -1;
        } else if (n2 == Canvas.DOWN && n <= 0) {
            SettingsStore.resetResult(this.keyState);
            n5 = 1;
        }
        if (n5 == 0) {
            return this.onKeyPress(n, n2);
        }
        // The jump is clamped into the list; for example, selection 3 moving down by 6 in 8 items
        // stops at index 7.
        n4 = n3 + this.scrollStep * n5;
        this.selectIndex(Math.max(n4 = Math.min(n4, n6), 0), true);
        return true;
    }

    public final boolean onKeyPress(int n, int n2) {
        int tries = 5;
        // Any single press resets the step, so the next repeat jumps 6 rows again.
        this.scrollStep = 1;
        if (n2 == Canvas.UP && n <= 0) {
            SettingsStore.resetResult(this.keyState);
            this.moveUp(true);
        } else if (n2 == Canvas.DOWN && n <= 0) {
            SettingsStore.resetResult(this.keyState);
            this.moveDown(true);
        } else if (this.items != null && this.lookup != null) {
            // Digit search and the KEY_STAR, KEY_NUM0 and FIRE handling below need both items and
            // lookup; without a model only the arrow keys act.
            if (KeyMapper.isDigitKey(this.cyclic, n)) {
                // cycle through the key's characters until one matches an item
                char[] chars = new char[1];
                int found;
                int left;
                do {
                    // Each call draws the key's next character with keyState, and indexOf with
                    // lookup gives a non-negative index when an item matches.
                    chars[0] = KeyMapper.nextCharInTable(n, this.keyState, this.cyclic);
                    if ((found = this.items.indexOf(new String(chars), this.lookup)) >= 0) {
                        break;
                    }
                    // Each miss lowers tries, and the list scrolls only while tries is still
                    // positive, which holds when a match came within the first five characters
                    // drawn; the key is consumed either way.
                    left = tries;
                    tries = left - 1;
                } while (left > 0);
                if (tries > 0) {
                    this.scrollTo(found);
                    this.repaintRegion(this.viewport.left, this.viewport.top, this.viewport.width, this.viewport.height);
                }
                return true;
            }
            // Any key that is not a digit ends the current character cycle.
            SettingsStore.resetResult(this.keyState);
            // KEY_STAR and KEY_NUM0 jump to the top; FIRE runs focusItem's handler.
            if (n != Canvas.KEY_STAR && n != Canvas.KEY_NUM0) {
                EventHandler handler;
                if (n2 == Canvas.FIRE && this.focusItem != null && (handler = this.focusItem.action) != null) {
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

    private void moveUp(boolean bl) {
        // Selection stops at 0 without wrapping, and the window follows upward only when the new
        // selection is above scrollOffset.
        int n = this.selectedIndex - 1;
        int n2 = 0;
        int n3 = this.scrollOffset;
        if (this.selectedIndex > 0) {
            int n4 = n > 0 ? n : 0;
            this.selectedIndex = n4;
            if (n3 > n4) {
                this.scrollOffset = n4;
            }
            if (bl) {
                this.repaintRegion(this.viewport.left, this.viewport.top, this.viewport.width, this.viewport.height);
            }
        }
    }

    private void moveDown(boolean bl) {
        // Example: 6 visible rows, offset 0, moving from index 5 to 6 gives 0 + 5 < 6, so the
        // offset becomes 1 and index 6 is the bottom row. The selection stops at the last item
        // without wrapping.
        int n = this.items.size() - 1;
        int n2 = this.selectedIndex + 1;
        int n4 = this.selectedIndex;
        int n5 = this.scrollOffset;
        if (n4 < n) {
            n4 = n2 < n ? n2 : n;
            if (n5 + (this.visibleRows - 1) < n4) {
                this.scrollOffset = n4 - (this.visibleRows - 1);
            }
            this.selectedIndex = n4;
            if (bl) {
                this.repaintRegion(this.viewport.left, this.viewport.top, this.viewport.width, this.viewport.height);
            }
        }
    }

    private void selectIndex(int n, boolean bl) {
        this.scrollTo(n);
        if (bl) {
            this.repaintRegion(this.viewport.left, this.viewport.top, this.viewport.width, this.viewport.height);
        }
    }

    public final void scrollTo(int n) {
        // A negative index means the top of the list.
        if (n < 0) {
            this.scrollOffset = 0;
            this.selectedIndex = 0;
            return;
        }
        int n2 = 0;
        n2 = this.scrollOffset;
        // Targets past the end select the last item, and scrollOffset moves only as far as needed;
        // for example, 6 visible rows, offset 0 and target 10 give offset 5.
        int n3 = n < this.items.size() ? n : this.items.size() - 1;
        if (n2 > n3) {
            n2 = n3;
        } else if (n2 + (this.visibleRows - 1) < n3) {
            n2 = n3 - (this.visibleRows - 1);
        }
        this.scrollOffset = n2;
        this.selectedIndex = n3;
    }

    public final void setModel(SortedVector sortedVector, KeyComparator keyComparator) {
        // The arrow-key methods and scrollTo read items without a null check, so a model should be
        // set before keys arrive.
        this.items = sortedVector;
        this.lookup = keyComparator;
    }

    public final void buildScreen() {
    }
}
