package com.galletix.worldmate;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.TimeZone;

/** Starts stubs/ContentServer.java, the content server stand-in, and points HTTP at it. */
final class ContentServer {

    private static Process process;

    private ContentServer() {
    }

    static void start() throws Exception {
        int port;
        ServerSocket probe = new ServerSocket(0);
        port = probe.getLocalPort();
        probe.close();
        // The stand-in's forecasts begin on its own date, so it runs in the phone's time zone.
        process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "-Duser.timezone=" + TimeZone.getDefault().getID(),
                "stubs/ContentServer.java", String.valueOf(port)).inheritIO().start();
        for (boolean up = false; !up; ) {
            try {
                new Socket("127.0.0.1", port).close();
                up = true;
            } catch (IOException e) {
                Thread.sleep(100);
            }
        }
        useProxy(port);
    }

    static void useProxy(int port) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    static void stop() throws Exception {
        if (process != null) {
            process.destroy();
            process.waitFor();
            process = null;
        }
    }
}
