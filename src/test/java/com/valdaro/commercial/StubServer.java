package com.valdaro.commercial;

import com.valdaro.commercial.util.URLS;

import org.junit.rules.ExternalResource;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Runs stubs/server.py with its shipped data on a free loopback port for one test, and points
 * URLS at it.
 */
public class StubServer extends ExternalResource {

    private Process process;

    @Override
    protected void before() throws IOException {
        int port;
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = socket.getLocalPort();
        }
        process = new ProcessBuilder("python3", "stubs/server.py", String.valueOf(port))
                .redirectError(ProcessBuilder.Redirect.DISCARD).start();
        // The server prints its first line once it listens.
        new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
        URLS.BASE_URL = "http://127.0.0.1:" + port + "/";
        URLS.BASE_IMG = URLS.BASE_URL + "upload/";
    }

    @Override
    protected void after() {
        process.destroy();
    }

    /** What the server answers to a URL, as text. */
    String get(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
