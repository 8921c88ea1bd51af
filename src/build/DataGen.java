import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UTFDataFormatException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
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

    static final String[] SUFFIXES = { "_en", "_fr", "_de", "_es", "_it" };
    static final int LAYOUT_SIZE = 265;
    static final int MIN_CITIES = 257;
    static final String[] DEFAULT_CITY_CODES = { "USNY0996", "UKXX0085", "USCA0638", "FRXX0076", "JAXX0085" };

    public static void main(String[] args) throws Exception {
        if (args.length != 2) {
            System.err.println("usage: java DataGen.java <source dir> <output classes dir>");
            System.exit(2);
        }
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
            System.err.println("DataGen: " + e.getMessage());
            System.exit(1);
        }
        System.out.println("DataGen: wrote data files for " + SUFFIXES.length + " locales to " + out);
    }

    static class DataException extends Exception {
        DataException(String message) {
            super(message);
        }
    }

    /** Same order as SettingsStore.compareStrings(a, b, false). */
    static final Comparator<String> APP_ORDER = (left, right) -> {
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
                        return a - b;
                    }
                }
            }
        }
        return left.length() - right.length();
    };

    // ---- locale: int N, N x UTF, 265 x int, int font, int M, 4M x int ----

    static byte[] buildLocale(File stringsFile, File layoutFile) throws IOException, DataException {
        TreeMap<Integer, String> strings = new TreeMap<>();
        int lineNo = 0;
        for (String line : readLines(stringsFile)) {
            lineNo++;
            if (isSkipped(line)) {
                continue;
            }
            int space = line.indexOf(' ');
            String idText = space < 0 ? line : line.substring(0, space);
            String text = space < 0 ? "" : unescape(line.substring(space + 1), stringsFile, lineNo);
            int id = parseInt(idText, stringsFile, lineNo);
            if (id < 0 || strings.put(id, text) != null) {
                throw error(stringsFile, lineNo, "bad or repeated string id " + id);
            }
        }
        if (!strings.containsKey(0)) {
            throw new DataException(stringsFile + ": string 0 (the ellipsis) is missing");
        }

        int[] layout = new int[LAYOUT_SIZE];
        boolean[] seen = new boolean[LAYOUT_SIZE];
        Integer font = null;
        List<int[]> lines = new ArrayList<>();
        lineNo = 0;
        for (String line : readLines(layoutFile)) {
            lineNo++;
            if (isSkipped(line)) {
                continue;
            }
            String[] f = stripComment(line).trim().split("\\s+");
            if (f[0].equals("font")) {
                if (f.length != 2 || font != null) {
                    throw error(layoutFile, lineNo, "expected one line \"font <code>\"");
                }
                font = parseInt(f[1], layoutFile, lineNo);
            } else if (f[0].equals("line")) {
                if (f.length != 5) {
                    throw error(layoutFile, lineNo, "expected \"line x1 y1 x2 y2\"");
                }
                int[] seg = new int[4];
                for (int i = 0; i < 4; i++) {
                    seg[i] = parseInt(f[i + 1], layoutFile, lineNo);
                }
                lines.add(seg);
            } else {
                if (f.length != 2) {
                    throw error(layoutFile, lineNo, "expected \"index value\"");
                }
                int index = parseInt(f[0], layoutFile, lineNo);
                if (index < 0 || index >= LAYOUT_SIZE || seen[index]) {
                    throw error(layoutFile, lineNo, "bad or repeated layout index " + index);
                }
                seen[index] = true;
                layout[index] = parseInt(f[1], layoutFile, lineNo);
            }
        }
        if (font == null) {
            throw new DataException(layoutFile + ": the \"font <code>\" line is missing");
        }
        if (layout[234] != 3 && layout[234] != 5) {
            throw new DataException(layoutFile + ": index 234 (clock count) must be 3 or 5");
        }
        if (layout[237] != 2 && layout[237] != 3) {
            throw new DataException(layoutFile + ": index 237 (currency slots) must be 2 or 3");
        }
        if (layout[139] < 0 || layout[139] > 5) {
            throw new DataException(layoutFile + ": index 139 (weather rows) must be 0..5");
        }

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bytes);
        int count = strings.lastKey() + 1;
        dos.writeInt(count);
        for (int id = 0; id < count; id++) {
            String text = strings.get(id);
            writeUTF(dos, text == null ? "" : text, stringsFile + ": string " + id);
        }
        for (int value : layout) {
            dos.writeInt(value);
        }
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
        List<String[]> rows = new ArrayList<>();
        List<Integer> rowLines = new ArrayList<>();
        int lineNo = 0;
        for (String line : readLines(file)) {
            lineNo++;
            if (isSkipped(line)) {
                continue;
            }
            String[] f = line.split("\\|", -1);
            if (f.length != 13) {
                throw error(file, lineNo, "expected 13 '|'-separated fields, found " + f.length);
            }
            rows.add(f);
            rowLines.add(lineNo);
        }
        if (rows.size() < MIN_CITIES) {
            throw new DataException(file + ": " + rows.size() + " cities; the app needs at least " + MIN_CITIES);
        }

        List<Object[]> records = new ArrayList<>();
        Set<String> codes = new HashSet<>();
        for (int r = 0; r < rows.size(); r++) {
            String[] f = rows.get(r);
            int ln = rowLines.get(r);
            String name = f[0];
            if (name.isEmpty()) {
                throw error(file, ln, "empty city name");
            }
            int[] v = new int[11];
            for (int i = 0; i < 11; i++) {
                v[i] = parseInt(f[i + 1], file, ln);
            }
            String code = f[12];
            codes.add(code);
            records.add(new Object[] { name, v, code });
        }
        for (String code : DEFAULT_CITY_CODES) {
            if (!codes.contains(code)) {
                throw new DataException(file + ": default city code " + code + " is missing");
            }
        }
        records.sort((a, b) -> APP_ORDER.compare((String) a[0], (String) b[0]));

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bytes);
        for (Object[] rec : records) {
            int[] v = (int[]) rec[1];
            writeUTF(dos, (String) rec[0], file + ": city name");
            for (int i = 0; i < 9; i++) {
                dos.writeByte(v[i]);
            }
            dos.writeShort(v[9]);
            dos.writeShort(v[10]);
            byte[] code = ((String) rec[2]).getBytes(StandardCharsets.US_ASCII);
            dos.writeShort(code.length);
            dos.write(code);
        }
        dos.flush();
        return bytes.toByteArray();
    }

    // ---- currency: int (ignored), then records until EOF (see CurrencyRecord.readFields) ----

    static byte[] buildCurrency(File file) throws IOException, DataException {
        List<String[]> rows = new ArrayList<>();
        Set<String> countries = new HashSet<>();
        int lineNo = 0;
        for (String line : readLines(file)) {
            lineNo++;
            if (isSkipped(line)) {
                continue;
            }
            String[] f = line.split("\\|", -1);
            if (f.length != 5) {
                throw error(file, lineNo, "expected 5 '|'-separated fields, found " + f.length);
            }
            countries.add(f[4]);
            rows.add(f);
        }
        if (!countries.contains("US")) {
            throw new DataException(file + ": a currency with country US is needed (default Currency_1)");
        }
        rows.sort((a, b) -> APP_ORDER.compare(a[3], b[3]));

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bytes);
        dos.writeInt(rows.size());
        for (String[] f : rows) {
            for (String field : f) {
                writeUTF(dos, field, file + ": currency field");
            }
        }
        dos.flush();
        return bytes.toByteArray();
    }

    // ---- EULA: int (ignored), one UTF ----

    static byte[] buildEula(File file) throws IOException, DataException {
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)
            .replace("\r\n", "\n").trim();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bytes);
        dos.writeInt(1);
        writeUTF(dos, text, file.toString());
        dos.flush();
        return bytes.toByteArray();
    }

    // ---- helpers ----

    static List<String> readLines(File file) throws IOException, DataException {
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
        return t.isEmpty() || t.startsWith("#");
    }

    static String stripComment(String line) {
        int hash = line.indexOf('#');
        return hash < 0 ? line : line.substring(0, hash);
    }

    static String unescape(String s, File file, int lineNo) throws DataException {
        StringBuilder b = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c != '\\') {
                b.append(c);
                continue;
            }
            if (++i >= s.length()) {
                throw error(file, lineNo, "'\\' at the end of the line");
            }
            char e = s.charAt(i);
            if (e == 'n') {
                b.append('\n');
            } else if (e == '\\') {
                b.append('\\');
            } else {
                throw error(file, lineNo, "unknown escape \\" + e);
            }
        }
        return b.toString();
    }

    static int parseInt(String s, File file, int lineNo) throws DataException {
        try {
            long v = Long.decode(s.trim());
            if (v < Integer.MIN_VALUE || v > 0xFFFFFFFFL) {
                throw new NumberFormatException();
            }
            return (int) v;
        } catch (NumberFormatException e) {
            throw error(file, lineNo, "not a number: \"" + s + "\"");
        }
    }

    static void writeUTF(DataOutputStream dos, String s, String what) throws IOException, DataException {
        try {
            dos.writeUTF(s);
        } catch (UTFDataFormatException e) {
            throw new DataException(what + " is longer than 65535 bytes");
        }
    }


    static DataException error(File file, int lineNo, String message) {
        return new DataException(file + ":" + lineNo + ": " + message);
    }

    static void write(File target, byte[] data) throws IOException {
        File dir = target.getParentFile();
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        try (FileOutputStream fos = new FileOutputStream(target)) {
            fos.write(data);
        }
    }
}
