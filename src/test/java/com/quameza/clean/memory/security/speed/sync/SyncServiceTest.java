/*
 * Robolectric tests of the periodic sync service SiSS. A local HTTP server records every request
 * it gets, and the fw.server.url system property points to it. runOnce creates the service and
 * calls onHandleIntent on the test thread. The tests check that Lion starts the service. One run
 * uploads the log, clears blocked notification rows and posts user info once. A second run
 * straight after changes nothing.
 */
package com.quameza.clean.memory.security.speed.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;

import com.quameza.clean.memory.security.speed.animal.Lion;
import com.quameza.clean.memory.security.speed.notification.aggregation.db.NotificationProvider;
import com.quameza.clean.memory.security.speed.ptoes.SiSS;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The periodic sync ptoes/SiSS: started with the home screen, each run does the steps it lists. */
@RunWith(RobolectricTestRunner.class)
public class SyncServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Synchronized because the server's thread adds entries while the test thread reads them.
     */
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    /**
     * A new server is created for every test and stopped after it.
     */
    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            // Reads the whole body; read returns -1 at the end, which ends the loop.
            for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
            // Stored as "METHOD path decoded-body", e.g. "POST /user/info ...", which the test
            // matches by prefix.
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " "
                    + URLDecoder.decode(body.toString("UTF-8"), "UTF-8"));
            // A length of -1 sends status 200 with no response body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        // The system property is set to the chosen port, so code that reads fw.server.url sends to
        // this server.
        System.setProperty("fw.server.url", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void stopServer() {
        // Cleared before stopping, so no later test reads the address of a stopped server.
        System.clearProperty("fw.server.url");
        server.stop(0);
    }

    private void runOnce() throws Exception {
        // create() only runs onCreate. onHandleIntent is protected, so reflection calls it
        // directly and the whole run finishes on this thread.
        SiSS service = Robolectric.buildService(SiSS.class).create().get();
        Method handle = SiSS.class.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        handle.invoke(service, new Intent(app, SiSS.class));
    }

    @Test
    public void homeScreenStartsTheSync() {
        Robolectric.buildActivity(Lion.class).setup();
        List<String> started = new ArrayList<>();
        // Drains the queue of started services until it gives null.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            started.add(i.getComponent().getClassName());
        }
        assertTrue(started.toString(), started.contains(SiSS.class.getName()));
    }

    @Test
    public void runUploadsLogOncePer10MinPrunesSpamAndSendsUserInfoOnce() throws Exception {
        ContentValues spam = new ContentValues();
        spam.put("pkg", "com.example.spam");
        spam.put("block", 1);
        // A row with block set to 1; the run must remove it, so the table is empty afterwards.
        app.getContentResolver().insert(NotificationProvider.contentUri, spam);
        app.getSharedPreferences("device_info", 0).edit()
                .putLong("first_run_time", System.currentTimeMillis() - 4 * 24 * 3600 * 1000L).commit();

        runOnce();
        long uploaded = app.getSharedPreferences("fw_online_log", 0).getLong("last_upload_time", 0);
        assertTrue(uploaded > 0);
        assertTrue(app.getSharedPreferences("CleanAndroid", 0).getLong("ONLINE_LOG_LAST_TIME", 0) > 0);
        try (Cursor c = app.getContentResolver().query(NotificationProvider.contentUri, null, null, null, null)) {
            assertEquals(0, c.getCount());
        }
        // The default of true makes a missing flag fail; the run must have stored false.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("is_send_user_info", true));
        List<String> userInfo = new ArrayList<>();
        for (String r : requests) if (r.startsWith("POST /user/info")) userInfo.add(r);
        assertEquals(requests.toString(), 1, userInfo.size());
        // The posted body must carry the appsnum and lang JSON keys.
        assertTrue(userInfo.get(0), userInfo.get(0).contains("\"appsnum\"") && userInfo.get(0).contains("\"lang\""));

        // A second run straight after falls inside the 10-minute window, so the upload time must
        // not change. The stored flag must also stop a second user-info post.
        runOnce();
        assertEquals(uploaded, app.getSharedPreferences("fw_online_log", 0).getLong("last_upload_time", 0));
        int posts = 0;
        for (String r : requests) if (r.startsWith("POST /user/info")) posts++;
        assertEquals(1, posts);
    }
}
