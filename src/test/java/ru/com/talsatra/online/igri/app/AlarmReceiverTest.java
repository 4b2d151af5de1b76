package ru.com.talsatra.online.igri.app;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {

    Application app;
    HttpServer server;
    /** What the feed answers; null fails the fetch with HTTP 500. */
    String feed;
    int requests;
    /** How long the feed waits before it answers, in milliseconds. */
    int delay;

    @Before
    public void serveTheFeed() throws IOException {
        app = RuntimeEnvironment.getApplication();
        URI uri = URI.create(app.getString(R.string.load_data));
        server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        server.createContext(uri.getPath(), ex -> {
            requests++;
            try {
                Thread.sleep(delay);
            } catch (InterruptedException e) {
                return;
            }
            byte[] body = feed == null ? new byte[0] : feed.getBytes(UTF_8);
            ex.sendResponseHeaders(feed == null ? 500 : 200, body.length == 0 ? -1 : body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    static String news(int id) {
        return "{\"response\":[{\"id\":\"" + id + "\",\"title\":\"Новость\",\"header\":\"Заголовок\",\"text\":\"Текст\"},"
                + "{\"id\":\"1\",\"title\":\"old\",\"header\":\"old\",\"text\":\"old\"}]}";
    }

    /** Stores the last id as the app does, then fires the alarm's broadcast. */
    void alarm(String storedId, String answer) {
        if (storedId != null) {
            app.getSharedPreferences("MySmsSharedPrefs", 0).edit().putString("saved_text", storedId).commit();
        }
        feed = answer;
        app.sendBroadcast(new Intent(app, AlarmReceiver.class));
        ShadowLooper.idleMainLooper();
    }

    String stored() {
        return app.getSharedPreferences("MySmsSharedPrefs", 0).getString("saved_text", null);
    }

    Notification shown() {
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1);
    }

    @Test
    public void higherIdIsNotifiedAndStored() {
        alarm("5", news(7));
        Notification n = shown();
        assertEquals("Новость", n.tickerText.toString());
        assertEquals("Заголовок", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Текст", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Заголовок", n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        assertEquals(MainActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals("7", stored());
    }

    @Test
    public void firstRunOnlyStoresOne() {
        alarm(null, news(7));
        assertNull(shown());
        assertEquals("1", stored());
    }

    @Test
    public void equalIdBadJsonOrFailedFetchShowNothing() {
        alarm("5", news(5));
        alarm("5", "{\"response\":[]}");
        alarm("5", null);
        assertEquals(3, requests);
        assertNull(shown());
        assertEquals("5", stored());
    }

    @Test
    public void slowFeedDoesNotHoldTheMainThread() {
        delay = 6000;
        long start = System.currentTimeMillis();
        alarm("5", news(7));
        assertTrue(System.currentTimeMillis() - start < 5000);
        assertNull(shown());
    }

    @Test
    public void withoutNetworkNothingIsFetched() {
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        alarm("5", news(7));
        assertEquals(0, requests);
        assertNull(shown());
    }

    @Test
    public void addShortCutBroadcastsTheWebShortcutWithoutDialog() {
        new AlarmReceiver().addShortCut(app);
        Intent sent = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", sent.getAction());
        assertEquals("[WEB] " + app.getString(R.string.app_name), sent.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent open = sent.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(app.getString(R.string.load_content), open.getDataString());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
