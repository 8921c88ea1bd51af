/*
 * Builds the binary data files the app reads from its classpath out of plain-text sources. main
 * runs all four builders before writing anything, so a DataException from bad input exits with
 * status 1 and leaves no output files. It then writes the same bytes under every locale suffix.
 * Each builder writes through a DataOutputStream into a byte array, giving big-endian ints and
 * shorts and modified-UTF strings. The line-based sources share readLines, isSkipped and parseInt,
 * and their errors name the file and line. Cities and currencies are sorted with APP_ORDER before
 * writing.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.TreeMap;

/**
 * Writes the binary data files the MIDlet reads from its classpath, from the plain-text sources
 * in src/main/data. Run with the JDK source launcher:
 *
 *   java src/build/DataGen.java src/main/data target/classes
 *
 * Inputs: Strings.txt, Layout.txt, Cities.txt, Currency.txt, EULA.txt (UTF-8).
 * Outputs, for each locale suffix _en _fr _de _es _it (all English):
 *   data/Locale/Locale/locale<sfx>.data  (SettingsStore.loadStrings)
 *   data/Cities/Cities<sfx>.data         (SettingsStore.loadCities, TimeZoneEntry.read)
 *   data/Currency/Currency<sfx>.data     (CurrencyCache.loadCurrencies, CurrencyRecord.readFrom)
 *   data/EULA/J2ME_LicAgree<sfx>.data    (SettingsStore.readEula)
 * Cities are sorted by name and currencies by display name, with the app's case-insensitive
 * rule (SettingsStore.compareStrings), because the app binary-searches both lists.
 */
public class DataGen {

    /**
     * Every suffix gets a byte-identical copy, so five suffixes times four files gives twenty
     * writes.
     */
    static final String[] SUFFIXES = { "_en", "_fr", "_de", "_es", "_it" };
    /**
     * Index lines in Layout.txt must lie in 0..264; slots no line sets are written as 0.
     */
    static final int LAYOUT_SIZE = 265;

    public static void main(String[] args) throws Exception {
        File src = new File(args[0]);
        File out = new File(args[1]);
        try {
            byte[] locale = buildLocale(new File(src, "Strings.txt"), new File(src, "Layout.txt"));
            byte[] cities = buildCities(new File(src, "Cities.txt"));
            byte[] currency = buildCurrency(new File(src, "Currency.txt"));
            byte[] eula = buildEula(new File(src, "EULA.txt"));
            for (String sfx : SUFFIXES) {
                write(new File(out, "data/Locale/Locale/locale" + sfx + ".data"), locale);
                write(new File(out, "data/Cities/Cities" + sfx + ".data"), cities);
                write(new File(out, "data/Currency/Currency" + sfx + ".data"), currency);
                write(new File(out, "data/EULA/J2ME_LicAgree" + sfx + ".data"), eula);
            }
        } catch (DataException e) {
            // DataException messages already carry file and line from error(); an IOException is
            // not caught here and leaves main with a stack trace.
            System.err.println("DataGen: " + e.getMessage());
            System.exit(1);
        }
        System.out.println("DataGen: wrote data files for " + SUFFIXES.length + " locales to " + out);
    }

    /**
     * A checked exception for malformed input; main catches it and turns it into a one-line
     * message and exit status 1.
     */
    static class DataException extends Exception {
        DataException(String message) {
            super(message);
        }
    }

    /** Same order as SettingsStore.compareStrings(a, b, false). */
    static final Comparator<String> APP_ORDER = (left, right) -> {
        // Compares only up to the shorter length. A differing pair is compared again upper-cased
        // and then lower-cased, so 'a' and 'A' tie. For "Aarhus" against "abc", 'A'/'a' ties, then
        // 'a' - 'b' gives -1, so Aarhus sorts first.
        int n = Math.min(left.length(), right.length());
        for (int i = 0; i < n; i++) {
            char a = left.charAt(i);
            char b = right.charAt(i);
            if (a != b) {
                a = Character.toUpperCase(a);
                b = Character.toUpperCase(b);
                if (a != b) {
                    a = Character.toLowerCase(a);
                    b = Character.toLowerCase(b);
                    if (a != b) {
                        // The first pair that still differs decides, by the difference of the
                        // lower-cased chars.
                        return a - b;
                    }
                }
            }
        }
        // With equal prefixes the shorter string sorts first, so "Lagos" comes before "Lagos
        // City".
        return left.length() - right.length();
    };

    // ---- locale: int N, N x UTF, 265 x int, int font, int M, 4M x int ----

    static byte[] buildLocale(File stringsFile, File layoutFile) throws IOException, DataException {
        // The TreeMap keeps ids ordered for lastKey; when an id repeats, the later line wins.
        TreeMap<Integer, String> strings = new TreeMap<>();
        int lineNo = 0;
        for (String line : readLines(stringsFile)) {
            lineNo++;
            if (isSkipped(line)) {
                continue;
            }
            // Only the first space separates id from text, so further spaces stay in the text. A
            // line holding just an id maps to an empty string.
            int space = line.indexOf(' ');
            String idText = space < 0 ? line : line.substring(0, space);
            String text = space < 0 ? "" : unescape(line.substring(space + 1));
            strings.put(parseInt(idText, stringsFile, lineNo), text);
        }

        int[] layout = new int[LAYOUT_SIZE];
        int font = 0;
        List<int[]> lines = new ArrayList<>();
        lineNo = 0;
        for (String line : readLines(layoutFile)) {
            lineNo++;
            if (isSkipped(line)) {
                continue;
            }
            String[] f = stripComment(line).trim().split("\\s+");
            if (f[0].equals("font")) {
                font = parseInt(f[1], layoutFile, lineNo);
            } else if (f[0].equals("line")) {
                int[] seg = new int[4];
                for (int i = 0; i < 4; i++) {
                    seg[i] = parseInt(f[i + 1], layoutFile, lineNo);
                }
                lines.add(seg);
            } else {
                // An index line stores its value at that index of the layout table, and a later
                // line for the same index overwrites it.
                layout[parseInt(f[0], layoutFile, lineNo)] = parseInt(f[1], layoutFile, lineNo);
            }
        }

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bytes);
        // The count is the highest id plus one, and gaps are written as empty strings so the
        // reader can index by id. With ids 0, 1 and 5 the count is 6 and ids 2 to 4 are empty.
        int count = strings.lastKey() + 1;
        dos.writeInt(count);
        for (int id = 0; id < count; id++) {
            String text = strings.get(id);
            dos.writeUTF(text == null ? "" : text);
        }
        for (int value : layout) {
            dos.writeInt(value);
        }
        // After the layout table come the font, the segment count, and then four ints per segment
        // in file order.
        dos.writeInt(font);
        dos.writeInt(lines.size());
        for (int[] seg : lines) {
            for (int v : seg) {
                dos.writeInt(v);
            }
        }
        dos.flush();
        return bytes.toByteArray();
    }

    // ---- cities: records until EOF (see TimeZoneEntry.readFields) ----

    static byte[] buildCities(File file) throws IOException, DataException {
        // Each row has a name, nine byte-sized fields, two short fields and a code.
        List<String[]> rows = readRows(file, 13);
        // Sorting by name with the app's own comparison keeps the binary search in the app
        // consistent with this order.
        rows.sort((a, b) -> APP_ORDER.compare(a[0], b[0]));

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bytes);
        for (String[] f : rows) {
            dos.writeUTF(f[0]);
            for (int i = 1; i <= 9; i++) {
                // writeByte keeps only the low 8 bits, so a field of 300 is stored as 44.
                dos.writeByte(parseInt(f[i], file, 0));
            }
            // writeShort likewise keeps only the low 16 bits.
            dos.writeShort(parseInt(f[10], file, 0));
            dos.writeShort(parseInt(f[11], file, 0));
            // The code is written as raw ASCII bytes after its own short length rather than with
            // writeUTF; a non-ASCII char becomes '?'.
            byte[] code = f[12].getBytes(StandardCharsets.US_ASCII);
            dos.writeShort(code.length);
            dos.write(code);
        }
        dos.flush();
        return bytes.toByteArray();
    }

    // ---- currency: int (ignored), then records until EOF (see CurrencyRecord.readFields) ----

    static byte[] buildCurrency(File file) throws IOException, DataException {
        List<String[]> rows = readRows(file, 5);
        // Rows are ordered by their fourth field, the display name, since the app binary-searches
        // currencies by it.
        rows.sort((a, b) -> APP_ORDER.compare(a[3], b[3]));

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bytes);
        // The row count leads the file, and each row's five fields follow as UTF strings in their
        // file order.
        dos.writeInt(rows.size());
        for (String[] f : rows) {
            for (String field : f) {
                dos.writeUTF(field);
            }
        }
        dos.flush();
        return bytes.toByteArray();
    }

    /** The '|'-separated rows of a file, each with this many fields. */
    static List<String[]> readRows(File file, int fields) throws IOException, DataException {
        List<String[]> rows = new ArrayList<>();
        int lineNo = 0;
        for (String line : readLines(file)) {
            lineNo++;
            if (isSkipped(line)) {
                continue;
            }
            // The -1 limit keeps trailing empty fields, so "a|b|" counts as three fields and not
            // two.
            String[] f = line.split("\\|", -1);
            if (f.length != fields) {
                // lineNo also counts skipped lines, so the reported number matches the line in the
                // file.
                throw error(file, lineNo, "expected " + fields + " '|'-separated fields, found " + f.length);
            }
            rows.add(f);
        }
        return rows;
    }

    // ---- EULA: int (ignored), one UTF ----

    static byte[] buildEula(File file) throws IOException, DataException {
        // The whole file is read at once without readLines. CRLF becomes LF and surrounding
        // whitespace is trimmed, so a missing file surfaces as an IOException and not as a
        // DataException.
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)
            .replace("\r\n", "\n").trim();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bytes);
        // Writes a leading int of 1 and then the whole text as one UTF string, which fails above
        // 65535 encoded bytes.
        dos.writeInt(1);
        dos.writeUTF(text);
        dos.flush();
        return bytes.toByteArray();
    }

    // ---- helpers ----

    static List<String> readLines(File file) throws IOException, DataException {
        // A missing source is reported through DataException, so main prints one message instead
        // of a stack trace.
        if (!file.isFile()) {
            throw new DataException(file + " not found");
        }
        List<String> lines = new ArrayList<>();
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            if (line.endsWith("\r")) {
                line = line.substring(0, line.length() - 1);
            }
            lines.add(line);
        }
        return lines;
    }

    static boolean isSkipped(String line) {
        String t = line.trim();
        // Only whole-line comments are skipped here, so Strings.txt text may contain '#';
        // stripComment applies to Layout.txt alone.
        return t.isEmpty() || t.startsWith("#");
    }

    static String stripComment(String line) {
        // The first '#' anywhere on the line ends the data.
        int hash = line.indexOf('#');
        return hash < 0 ? line : line.substring(0, hash);
    }

    static String unescape(String s) {
        StringBuilder b = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c != '\\') {
                b.append(c);
                continue;
            }
            // Backslash followed by 'n' yields a newline; a backslash before any other char yields
            // that char, so a doubled backslash gives one.
            b.append(s.charAt(++i) == 'n' ? '\n' : s.charAt(i));
        }
        return b.toString();
    }

    static int parseInt(String s, File file, int lineNo) throws DataException {
        try {
            // Long.decode accepts decimal, 0x or # hex and leading-zero octal, so "010" reads as
            // 8. The cast keeps the low 32 bits of larger values.
            return (int) (long) Long.decode(s.trim());
        } catch (NumberFormatException e) {
            throw error(file, lineNo, "not a number: \"" + s + "\"");
        }
    }

    /**
     * Messages take the form "path:line: message".
     */
    static DataException error(File file, int lineNo, String message) {
        return new DataException(file + ":" + lineNo + ": " + message);
    }

    static void write(File target, byte[] data) throws IOException {
        File dir = target.getParentFile();
        // Missing parent directories are created; the write fails only if they still don't exist
        // afterwards.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        // An existing file is overwritten.
        try (FileOutputStream fos = new FileOutputStream(target)) {
            fos.write(data);
        }
    }
}
