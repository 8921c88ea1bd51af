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
 *   java stubs/ContentServer.java [port] [dataDir]          (defaults: 8080, stubs)
 *   java -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=8080 ... (MicroEmulator command line)
 *
 * The program reads lines of at most 100 bytes ending in '\n' (no '\r').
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

    static Path dataDir;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        dataDir = Paths.get(args.length > 1 ? args[1] : "stubs");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", ContentServer::handle);
        server.start();
        System.out.println("ContentServer on 127.0.0.1:" + port + ", data in " + dataDir.toAbsolutePath());
    }

    static void handle(HttpExchange ex) throws IOException {
        // getRequestURI is the URI as sent: absolute in proxy form, a bare path in origin form.
        String path = ex.getRequestURI().getPath();
        System.out.println(LocalTime.now().withNano(0) + " " + ex.getRequestMethod() + " "
                + ex.getRequestURI());
        if (WEATHER.equals(path)) {
            send(ex, 200, weather());
        } else if (CURRENCY.equals(path)) {
            send(ex, 200, rates());
        } else {
            send(ex, 404, "404 not found\n");
        }
    }

    static void send(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.US_ASCII);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * weather.txt: "CODE hi/lo/cond hi/lo/cond ..." per line, the first day being today. hi and
     * lo are whole degrees F or '*' (no value); cond is a code of SettingsStore.codeTable. Text
     * after '#' is a comment. At most 5 days are served per city.
     */
    static String weather() throws IOException {
        String today = WEEKDAYS[LocalDate.now().getDayOfWeek().getValue() % 7];
        StringBuilder out = new StringBuilder();
        for (String[] f : records("weather.txt")) {
            out.append(f[0]).append('|').append(today);
            for (int i = 1; i < f.length && i <= MAX_DAYS; i++) {
                out.append('|').append(f[i].replace('/', '|')).append("|0");
            }
            out.append('\n');
        }
        return out.toString();
    }

    /** rates.txt: "CODE rate" per line, rate = units per 1 USD. Text after '#' is a comment. */
    static String rates() throws IOException {
        StringBuilder out = new StringBuilder();
        for (String[] f : records("rates.txt")) {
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
