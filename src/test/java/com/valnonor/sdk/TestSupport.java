/*
 * Starts one PlatformServer for the whole run and writes its address into the app meta-data under
 * both the SDK key and the base library key. It then clears the cached singletons and initialises
 * ValnonorSDKAppService. waitUntil lets asynchronous requests finish by idling the main looper in
 * a polling loop. admin sends GET requests to the server's admin paths to seed test data.
 */
package com.valnonor.sdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import com.valnonor.sdk.db.AccountStore;
import com.valnonor.sdk.util.ApiClient;
import com.valnonor.sdk.util.PreferenceHelper;

import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import platform.PlatformServer;

/** Runs the stand-in server and points the host app's settings (meta-data) at it. */
public final class TestSupport {

    /**
     * All tests in the JVM share this server, so registered users and seeded data persist from
     * test to test; tests therefore use unique usernames.
     */
    private static PlatformServer server;

    /**
     * synchronized so that the server is created only once, even when several threads call this at
     * the same time.
     */
    public static synchronized String serverUrl() throws Exception {
        if (server == null) {
            server = new PlatformServer(0);
        }
        return server.url();
    }

    /** Settings at the server, singletons that hold an old test's Context dropped, SDK initialised. */
    public static Application setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Bundle metaData = shadowOf(app.getPackageManager())
                .getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        metaData.putString("VALNONOR_SERVER_URL", serverUrl());
        metaData.putString("BASE_SERVER_URL", serverUrl());
        // Each class listed here must keep a static field named instance, or getDeclaredField
        // throws. Setting that field to null makes the next getInstance build a new object with
        // the current Context.
        for (Class<?> type : new Class<?>[]{AccountStore.class, ApiClient.class, PreferenceHelper.class}) {
            java.lang.reflect.Field field = type.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        // Runs after the meta-data has been written and the singletons cleared, so init reads the
        // new server address.
        ValnonorSDKAppService.init(app);
        return app;
    }

    /** Runs the main looper until the condition holds (background requests answer meanwhile). */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // 1000 rounds of about 10 ms each give the 10 s limit named in the failure message.
        for (int i = 0; i < 1000; i++) {
            // Idling first lets main-looper callbacks posted by background requests run before the
            // condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("condition not met in 10 s");
    }

    /** A request to the stand-in server's admin part, e.g. admin("sms?phone=1380000"). */
    public static String admin(String request) throws Exception {
        // Sends a GET to serverUrl() + admin/ + request and returns the whole body as UTF-8 text.
        try (InputStream in = new URL(serverUrl() + "admin/" + request).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
