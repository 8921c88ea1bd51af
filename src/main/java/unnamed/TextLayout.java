package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;

public final class TextLayout
{
    // === Fields ===

    // Flags
    private boolean dirty;
    /** Whether the text did not fit the declared limits. */
    private boolean truncated;

    /** Input: full text string to layout. */
    public String text;

    /** Input: font used for measurement. */
    private Font font;

    /** Input: maximum pixel width (0 = nothing, negative = no line breaking). */
    private int maxWidth;

    /** Input: maximum line count (-1 = unlimited, 0 = nothing). */
    private int maxLines;

    /** Ellipsis character -- '\0' means no ellipsis. */
    private char ellipsis;

    /** Output: computed line strings after layout (Vector). */
    public Vector lines;

    // === Constructor ===

    public TextLayout()
    {
        this.dirty = true;
        this.ellipsis = '\u2026'; // HORIZONTAL ELLIPSIS
        this.lines = new Vector(2, 2);
        this.maxWidth = 0;
        this.maxLines = -1;
        this.truncated = true;
    }

    // === Setters ===

    /** Set the text string. */
    public final void setText(String text)
    {
        if (this.text != text)
        {
            if (this.text == null)
            {
                this.dirty = true;
            }
            else if (!this.text.equals(text))
            {
                this.dirty = true;
            }
            this.text = text;
        }
    }

    /** Set the font used for measurement. */
    public final void setFont(Font font)
    {
        if (this.font != font)
        {
            this.font = font;
            this.dirty = true;
        }
    }

    /**
     * Set layout constraints (maxWidth, maxLines).
     * <p>
     * Marks the layout dirty if the width has changed or if the new maxLines
     * would change the previously clipped layout.
     *
     * @param width  maxWidth constraint in pixels
     * @param lines  maxLines constraint (-1 = unlimited)
     */
    public final void setSize(int width, int lines)
    {
        if (this.maxWidth != width)
        {
            this.maxWidth = width;
            this.dirty = true;
        }

        if (this.maxLines != lines)
        {
            if (!dirty)
            {
                // Check if the new line limit would change the clipping result
                if (lines < 0)
                {
                    // Unlimited now: if previously truncated, need re-layout
                    if (this.truncated) dirty = true;
                }
                else if (getLineCount() > lines)
                {
                    // More lines than new limit -> force re-layout
                    dirty = true;
                }
                else if (this.maxLines >= 0 && this.maxLines < lines)
                {
                    // Larger limit than before -- re-layout if truncated
                    if (this.truncated) dirty = true;
                }
            }
            this.maxLines = lines;
        }
    }

    // === Layout engine ===

    /**
     * Run the text layout algorithm.
     * <p>
     * Phase 1: split by newline ('\n') into paragraphs.
     * Phase 2: for each paragraph wider than maxWidth, break it into lines,
     * preferably at a space, otherwise at the last character that fits.
     * Phase 3: drop lines beyond maxLines and end the last kept line with the
     * ellipsis character.
     */
    public final void layout()
    {
        if (!this.dirty) return;

        // Clear previous results
        this.lines.removeAllElements();

        if (!canLayout())
        {
            // Can't measure -- mark as truncated
            this.truncated = true;
            return;
        }

        // Assume not truncated until we hit a constraint
        this.truncated = false;

        // Split the text into paragraphs by newline
        String remainingText = this.text;
        Vector paragraphBuffer = null;
        String[] paragraphs = {remainingText};
        int[] paragraphWidths = {0};

        int idx = 0;
        while (idx < remainingText.length())
        {
            if (remainingText.charAt(idx) == '\n')
            {
                if (paragraphBuffer == null)
                {
                    paragraphBuffer = new Vector(2, 2);
                }
                String chunk = remainingText.substring(0, idx);
                paragraphBuffer.addElement(chunk);
                remainingText = remainingText.substring(idx + 1);
                idx = 0;

                // Stop when the line limit is exceeded
                if (!this.fitsLines(paragraphBuffer.size() + 1))
                {
                    this.truncated = true;
                    break;
                }
                continue;
            }
            idx++;
        }

        if (paragraphBuffer != null)
        {
            if (this.fitsLines(paragraphBuffer.size() + 1))
            {
                paragraphBuffer.addElement(remainingText);
            }
            else
            {
                this.truncated = true;
            }
            paragraphs = new String[paragraphBuffer.size()];
            paragraphBuffer.copyInto(paragraphs);
            paragraphWidths = new int[paragraphs.length];
        }

        if (this.maxWidth < 0)
        {
            // No line breaking: each paragraph is one line.
            for (int p = 0; p < paragraphs.length; ++p)
            {
                this.lines.addElement(paragraphs[p]);
            }
            this.dirty = false;
            return;
        }

        // Measure each paragraph's width
        for (int p = paragraphs.length - 1; p >= 0; --p)
        {
            paragraphWidths[p] = this.font.stringWidth(paragraphs[p]);
        }

        int lineCount = 0;
        if (paragraphs.length > 0)
        {
            int pi = 0;
            while (pi < paragraphs.length)
            {
                String paragraph = paragraphs[pi].trim();

                if (paragraphWidths[pi] > this.maxWidth)
                {
                    // Must break to fit maxWidth
                    int breakPos = 1;
                    while (breakPos <= paragraph.length())
                    {
                        breakPos = this.findBreak(paragraph, this.maxWidth);
                        if (breakPos > paragraph.length()) continue;

                        // Scan backward from breakPos to find any space
                        int spacePos = -1;
                        int nonSpacePos = -1;
                        int scanIdx = breakPos;
                        while (--scanIdx >= 0)
                        {
                            if (isSpace(paragraph.charAt(scanIdx)))
                            {
                                spacePos = scanIdx;
                                break;
                            }
                        }

                        // Skip the run of spaces before it to find the end of the word
                        while (--scanIdx >= 0 && isSpace(paragraph.charAt(scanIdx)))
                        {
                            nonSpacePos = scanIdx;
                        }
                        if (nonSpacePos < 0)
                        {
                            nonSpacePos = spacePos;
                        }

                        if (spacePos >= 0 && this.fitsLines(lineCount + 2))
                        {
                            // Word break: emit from start to before the space
                            this.lines.addElement(paragraph.substring(0, nonSpacePos));

                            // Continue with text after the space
                            paragraph = paragraph.substring(spacePos + 1).trim();
                            breakPos = 1;
                            ++lineCount;
                        }
                        else
                        {
                            // No space found or too many lines: hard break
                            if (breakPos < 2)
                            {
                                breakPos = 2;
                            }
                            this.lines.addElement(paragraph.substring(0, breakPos - 1));
                            paragraph = paragraph.substring(breakPos - 1).trim();
                            breakPos = 1;
                            ++lineCount;
                        }

                        // Check max lines after each emit
                        if (!this.fitsLines(lineCount))
                        {
                            this.truncated = true;
                            break;
                        }
                    }
                }

                if (!this.fitsLines(lineCount))
                {
                    this.truncated = true;
                    break;
                }

                this.lines.addElement(paragraph);
                ++lineCount;

                ++pi;
            }
        }

        // Now handle the case where we have too many lines, or dropped paragraphs
        if ((this.truncated || !this.fitsLines(lineCount)) && this.maxLines >= 0)
        {
            if (lineCount >= this.maxLines)
            {
                this.truncated = true;
            }

            // Remove excess lines; lastIndex ends on the last kept line
            int lastIndex;
            for (lastIndex = this.lines.size() - 1; lastIndex >= this.maxLines; --lastIndex)
            {
                this.lines.removeElementAt(lastIndex);
            }

            // If we have an ellipsis character defined and a valid last line,
            // truncate it to fit maxWidth
            if (this.ellipsis != '\u0000' && lastIndex >= 0 && lastIndex < this.lines.size())
            {
                String lastLine = (String) this.lines.elementAt(lastIndex);
                int len = lastLine.length();
                char[] chars = new char[len + 1];
                lastLine.getChars(0, len, chars, 0);
                chars[len] = this.ellipsis; // append ellipsis
                int totalLen = len + 1;

                // Shrink until the line fits maxWidth
                while (totalLen > 0)
                {
                    int lineW = this.font.charsWidth(chars, 0, totalLen);
                    if (lineW <= this.maxWidth) break;
                    --totalLen;
                    if (totalLen > 0)
                    {
                        chars[totalLen - 1] = this.ellipsis;
                    }
                }

                String truncLine = new String(chars, 0, totalLen);
                this.lines.setElementAt(truncLine, lastIndex);
            }
        }

        this.dirty = false;
    }

    /**
     * Returns true if the text can be laid out (has text, font, maxWidth != 0
     * and maxLines != 0).
     */
    private final boolean canLayout()
    {
        if (this.text != null && this.font != null
                && this.maxWidth != 0 && this.maxLines != 0)
        {
            return true;
        }
        return false;
    }

    /**
     * Returns true if the character is a space or control character.
     */
    private static boolean isSpace(char ch)
    {
        return ch <= ' ';
    }

    /** Returns the number of computed lines. */
    public final int getLineCount()
    {
        return this.lines.size();
    }

    /**
     * Get the pixel width of a laid-out line at given index.
     */
    public final int getLineWidth(int index)
    {
        if (this.font != null && index >= 0 && index < this.lines.size())
        {
            return this.font.stringWidth((String) this.lines.elementAt(index));
        }
        return 0;
    }

    // === Internal utilities ===

    /**
     * Returns the position just after the last character that fits within
     * the given width (at least 1).
     */
    private final int findBreak(String text, int width)
    {
        char[] chars = text.toCharArray();
        int pos = this.findFittingCount(chars, width);
        if (pos < 0)
        {
            pos = -pos;
        }
        else
        {
            ++pos;
        }
        if (pos == 0) pos = 1;
        return pos;
    }

    /**
     * Binary search over the number of leading characters.
     * Returns the count whose width equals the given width exactly, or
     * -(the smallest count wider than it) when there is no exact match.
     */
    private int findFittingCount(char[] chars, int width)
    {
        int lo = 1;
        int hi = chars.length;
        while (lo <= hi)
        {
            int mid = lo + hi >> 1;
            int cmp = width - this.font.charsWidth(chars, 0, mid);
            if (cmp > 0)
            {
                lo = mid + 1;
            }
            else if (cmp < 0)
            {
                hi = mid - 1;
            }
            else
            {
                return mid;
            }
        }
        return -lo;
    }

    /**
     * Returns true if a new line count fits within the maxLines limit.
     */
    private final boolean fitsLines(int count)
    {
        if (this.maxLines >= 0 && count > this.maxLines)
        {
            return false;
        }
        return true;
    }

    public final void clearEllipsis()
    {
        this.setEllipsis('\u0000');
    }

    private void setEllipsis(char ellipsis)
    {
        if (this.ellipsis != ellipsis)
        {
            this.ellipsis = ellipsis;
            if (!this.dirty)
            {
                this.dirty = this.truncated;
            }
        }
    }
}
