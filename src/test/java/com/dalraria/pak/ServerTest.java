package com.dalraria.pak;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import stubs.PakServer;

/**
 * Starts the server stand-in on a free loopback port for each test and points the app at it
 * through the JVM's proxy settings, as the README's start command does.
 */
public abstract class ServerTest {

    PakServer server;

    @Before
    public void startServer() throws IOException {
        server = new PakServer(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.http.getAddress().getPort()));
    }

    @After
    public void stopServer() {
        server.http.stop(0);
    }

    /** Stores a logged-in user, as Login does after a login. */
    static void logIn(int id, String username, String email) {
        UserLocalStore userLocalStore = new UserLocalStore(RuntimeEnvironment.getApplication());
        userLocalStore.storeUser(new User(id, username, email));
        userLocalStore.setUserLoggedIn(true);
    }

    /** Posts form fields to a script of the stand-in, as the app does, and returns its answer. */
    static String post(String script, String form) throws IOException {
        HttpURLConnection con = (HttpURLConnection) new URL(ServerRequest.SERVER_ADRESS + script).openConnection();
        con.setDoOutput(true);
        try (OutputStream out = con.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = con.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Runs the main looper, where the server's replies land, until the condition holds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }
}
