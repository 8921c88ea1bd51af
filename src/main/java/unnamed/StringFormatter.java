package unnamed;

/**
 * Replaces numbered %N placeholders with arguments; it keeps no state.
 */
public final class StringFormatter
{
    // === Static entry points ===

    /**
     * Format a string with arguments substituted.
     * <p>
     * %1 is replaced by the first argument, %2 by the second and so on;
     * %% becomes a single %.
     *
     * @param pattern   the string pattern
     * @param args      the arguments array
     * @return the formatted string, or an empty string if pattern or args are empty
     */
    public static String format(String pattern, Object[] args)
    {
        StringBuffer buf = new StringBuffer();
        formatInto(pattern, args, buf);
        return buf.toString();
    }

    /**
     * Format a string with arguments, writing output into a buffer.
     * <p>
     * If pattern or args are empty/null, the buffer is only cleared.
     */
    private static void formatInto(String pattern, Object[] args, StringBuffer buffer)
    {
        // An empty pattern or no arguments yields an empty string. Even text without placeholders
        // is dropped, and %% is not collapsed.
        if (pattern == null || pattern.length() == 0 || args == null || args.length == 0)
        {
            if (buffer != null)
            {
                buffer.delete(0, buffer.length());
            }
            return;
        }

        if (buffer == null)
        {
            buffer = new StringBuffer(estimateLength(pattern, args));
        }
        else
        {
            buffer.delete(0, buffer.length());
            buffer.ensureCapacity(estimateLength(pattern, args));
        }

        substitute(pattern, args, buffer);
    }

    /**
     * Estimate the expected output length.
     * Returns pattern.length() + args.length * 5.
     */
    private static int estimateLength(String pattern, Object[] args)
    {
        int len = pattern == null ? 0 : pattern.length();
        if (len > 0 && args != null)
        {
            // The estimate only sizes the buffer, e.g. "%1 km" with one argument gives 5 + 5 = 10.
            len += args.length * 5;
        }
        return len;
    }

    /**
     * Core substitution engine.
     * <p>
     * Copies the pattern into the buffer, removes the tokens and remembers
     * where each argument goes, then inserts the arguments from the last
     * position backwards so earlier positions stay valid.
     * <p>
     * The scanning method is {@link #findPlaceholder(String, int, int[])}.
     */
    private static void substitute(String pattern, Object[] args, StringBuffer buf)
    {
        // Position in the buffer where each argument goes, -1 if not used
        int[] positions = new int[args.length];
        // Argument indices in order of first appearance, -1 for unused slots
        int[] order = new int[args.length];

        // Copy pattern into buffer
        buf.append(pattern);

        for (int i = positions.length - 1; i >= 0; --i)
        {
            positions[i] = -1;
            order[i] = -1;
        }

        // Token from findPlaceholder: start, number, end of removed text, next scan start
        int[] result = {-1, -1, -1, -1};
        int orderIdx = 0;
        int offset = 0; // characters removed from the buffer so far

        findPlaceholder(pattern, 0, result);
        while (result[0] >= 0)
        {
            int matchStart = result[0];
            int argNum = result[1];
            int scanPos = result[3];

            // An argNum of 0 covers % followed by a non-digit, as well as "%0". That text stays in
            // the output unchanged.
            if (argNum != 0)
            {
                if (argNum > 0)
                {
                    int argIndex = argNum - 1; // %1 is the first argument
                    // Numbers beyond the argument count, and any later repeats of the same number,
                    // have their token removed but receive no argument. Only the first occurrence
                    // of each number is filled in.
                    if (argIndex < positions.length && positions[argIndex] < 0)
                    {
                        // First time seeing this arg index
                        positions[argIndex] = matchStart - offset;
                        order[orderIdx++] = argIndex;
                    }
                }

                // Delete the token from the buffer
                buf.delete(matchStart - offset, result[2] - offset);
                // In "%1 and %2", removing "%1" adds 2, so %2 at pattern index 7 ends up at buffer
                // index 5.
                offset += result[2] - matchStart;
            }

            // Advance to find the next placeholder
            findPlaceholder(pattern, scanPos, result);
        }

        // Insert arguments from the last collected one backwards
        for (int i = order.length - 1; i >= 0; --i)
        {
            // Positions rise in the order they are collected, so inserting from the last one
            // backwards leaves earlier positions correct. A null argument inserts nothing.
            int argIdx = order[i];
            if (argIdx >= 0 && argIdx < args.length)
            {
                Object arg = args[argIdx];
                if (arg != null)
                {
                    buf.insert(positions[argIdx], arg);
                }
            }
        }
    }

    /**
     * Find next placeholder starting at scanPos.
     * <p>
     * Result array [4]:
     * <ul>
     *   <li>[0] = position of '%', -1 if nothing found.</li>
     *   <li>[1] = -1 for '%%', 0 for '%' followed by a non-digit, otherwise the number after '%'.</li>
     *   <li>[2] = end (exclusive) of the text to remove.</li>
     *   <li>[3] = position where scanning continues.</li>
     * </ul>
     * <p>
     * For %%:   result = [pos, -1, pos+1, pos+2]   (removes one %)
     * For %x:   result = [pos, 0, pos+2, pos+2]    (left unchanged)
     * For %12:  result = [pos, 12, pos+3, pos+3]
     */
    private static void findPlaceholder(String pattern, int scanPos, int[] result)
    {
        int percentPos = pattern.indexOf('%', scanPos);
        int patternLen = pattern.length();
        result[0] = -1;
        result[1] = -1;
        result[2] = patternLen;
        result[3] = patternLen;

        // A '%' as the final character is not a token and stays in the output.
        if (percentPos >= 0 && percentPos < patternLen - 1)
        {
            char next = pattern.charAt(percentPos + 1);
            if (next == '%')
            {
                // %% -> literal %
                result[0] = percentPos;
                result[1] = -1;
                result[2] = percentPos + 1; // end (exclusive) of first %
                // Only the first '%' is removed and scanning resumes after the second, so "%%1"
                // gives the literal "%1".
                result[3] = percentPos + 2; // continue after second %
                return;
            }
            else if (Character.isDigit(next))
            {
                // %N: parse arg number
                int argNum = next - '0';
                int end = percentPos + 2; // position after the first digit

                // Parse additional digits
                while (end < patternLen && Character.isDigit(pattern.charAt(end)))
                {
                    // A long run of digits can overflow int. If the result is negative, the token
                    // is removed without any substitution.
                    argNum = argNum * 10 + (pattern.charAt(end) - '0');
                    end++;
                }

                result[0] = percentPos;
                result[1] = argNum;
                result[2] = end;
                result[3] = end;
                return;
            }
            else
            {
                // Single % followed by non-digit, non-% (e.g. "100% ")
                result[0] = percentPos;
                result[1] = 0; // literal
                result[2] = percentPos + 2;
                result[3] = percentPos + 2;
                return;
            }
        }
    }
}
