/*
 * Local stand-in for the travel kit's content server, which is no longer available. It serves
 * the two feeds the program downloads: weather forecasts and currency rates.
 *
 *   GET .../content/weather/forecast_cw402.fcs    one line per city, built from weather.txt:
 *       CODE|Dd|hi|lo|cond|0|hi|lo|cond|0|...      Dd = today's weekday (Su Mo Tu We Th Fr Sa),
 *                                                   hi/lo in whole degrees F, cond a weather code
 *   GET .../content/currencies/currency2005.dat   one line per currency, built from rates.txt:
 *       CODE,rate                                   rate = units of CODE per 1 US dollar
 *
 * Anything else gets 404. The query string (sid, pt, XVersion, ZVersion, afid) is ignored. The
 * data files are read again for every request, so they can be edited while the server runs.
 *
 * The program keeps its own URLs (http://content.example/...). Point the emulator's JVM at this
 * server as an HTTP proxy, so requests arrive in proxy form (GET http://content.example/... ):
 *
 *   java stubs/ContentServer.java [port] [dataDir]          (defaults: 8080, this file's folder)
 *   java -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=8080 ... (MicroEmulator command line)
 *
 * The program reads lines of at most 100 bytes ending in '\n' (no '\r'), and parses the numbers
 * strictly, so lines that do not fit are left out and reported on stdout.
 *
 * Plain JDK 17, no dependencies.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.List;

public class ContentServer {
    static final String WEATHER = "/content/weather/forecast_cw402.fcs";
    static final String CURRENCY = "/content/currencies/currency2005.dat";
    // Indexed by DayOfWeek.getValue() % 7 (Sunday = 0), as SettingsStore.parseWeekday reads them.
    static final String[] WEEKDAYS = { "Su", "Mo", "Tu", "We", "Th", "Fr", "Sa" };
    static final int MAX_DAYS = 5;
    static final int MAX_LINE = 100;

    static Path dataDir;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        dataDir = args.length > 1 ? Paths.get(args[1]) : defaultDataDir();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", ContentServer::handle);
        server.start();
        System.out.println("ContentServer on 127.0.0.1:" + port + ", data in " + dataDir.toAbsolutePath());
    }

    // The folder of this source file when run as "java path/ContentServer.java", else ./stubs.
    static Path defaultDataDir() {
        String[] argv = ProcessHandle.current().info().arguments().orElse(new String[0]);
        for (String a : argv) {
            if (a.endsWith("ContentServer.java")) {
                Path parent = Paths.get(a).toAbsolutePath().getParent();
                if (parent != null) {
                    return parent;
                }
            }
        }
        return Paths.get("stubs");
    }

    static void handle(HttpExchange ex) throws IOException {
        // getRequestURI is the URI as sent: absolute in proxy form, a bare path in origin form.
        String path = ex.getRequestURI().getPath();
        System.out.println(LocalTime.now().withNano(0) + " " + ex.getRequestMethod() + " "
                + ex.getRequestURI() + " " + ex.getProtocol());
        String body = null;
        try {
            if (WEATHER.equals(path)) {
                body = weather();
            } else if (CURRENCY.equals(path)) {
                body = rates();
            }
        } catch (IOException e) {
            System.out.println("  cannot read data: " + e);
            send(ex, 500, "500 " + e + "\n");
            return;
        }
        if (body == null) {
            send(ex, 404, "404 not found\n");
        } else {
            send(ex, 200, body);
        }
    }

    static void send(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.US_ASCII);
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=us-ascii");
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(status, head ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            if (!head) {
                out.write(bytes);
            }
        }
        System.out.println("  -> " + status + ", " + bytes.length + " bytes");
    }

    /**
     * weather.txt: "CODE hi/lo/cond hi/lo/cond ..." per line, the first day being today. hi and
     * lo are whole degrees F or '*' (no value); cond must be a code of SettingsStore.codeTable.
     * Text after '#' is a comment. At most 5 days are served per city.
     */
    static String weather() throws IOException {
        String today = WEEKDAYS[LocalDate.now().getDayOfWeek().getValue() % 7];
        StringBuilder out = new StringBuilder();
        for (String[] f : records("weather.txt")) {
            StringBuilder line = new StringBuilder(f[0]).append('|').append(today);
            boolean ok = f.length > 1;
            for (int i = 1; i < f.length && i <= MAX_DAYS && ok; i++) {
                String[] day = f[i].split("/");
                ok = day.length == 3 && isTemp(day[0]) && isTemp(day[1]) && day[2].matches("\\d+");
                if (ok) {
                    line.append('|').append(String.join("|", day)).append("|0");
                }
            }
            if (!ok || line.length() > MAX_LINE) {
                System.out.println("  weather.txt: skipped bad line for " + f[0]);
                continue;
            }
            out.append(line).append('\n');
        }
        return out.toString();
    }

    static boolean isTemp(String s) {
        return s.equals("*") || (s.matches("-?\\d{1,4}") && Integer.parseInt(s) >= -200
                && Integer.parseInt(s) <= 1847);
    }

    /**
     * rates.txt: "CODE rate" or "CODE,rate" per line, rate = units per 1 USD, written with digits
     * and at most one '.' (the program reads no sign or exponent). Text after '#' is a comment.
     */
    static String rates() throws IOException {
        StringBuilder out = new StringBuilder();
        for (String[] f : records("rates.txt")) {
            if (f.length != 2 || !f[1].matches("\\d+(\\.\\d+)?")) {
                System.out.println("  rates.txt: skipped bad line for " + f[0]);
                continue;
            }
            out.append(f[0]).append(',').append(f[1]).append('\n');
        }
        return out.toString();
    }

    // Non-empty lines of a data file, comments removed, split at blanks and commas.
    static List<String[]> records(String name) throws IOException {
        return Files.readAllLines(dataDir.resolve(name), StandardCharsets.UTF_8).stream()
                .map(l -> l.replaceAll("#.*", "").trim())
                .filter(l -> !l.isEmpty())
                .map(l -> l.split("[\\s,]+"))
                .toList();
    }
}
