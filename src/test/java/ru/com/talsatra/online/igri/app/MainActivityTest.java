package ru.com.talsatra.online.igri.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    static final String SITE = "http://localhost:8080/";
    Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /** Starts MainActivity as the launcher does. */
    MainActivity launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    List<Intent> shortcuts() {
        return shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())).toList();
    }

    @Test
    public void launchLoadsTheSiteFullScreen() {
        MainActivity a = launch();
        WebView web = a.findViewById(R.id.mWebView);
        assertTrue(a.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        assertTrue((a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertTrue(web.getSettings().getDomStorageEnabled());
        assertEquals(SITE, shadowOf(web).getLastLoadedUrl());
        assertTrue(ShadowToast.showedToast("Loading..."));
    }

    @Test
    public void withoutNetworkNothingLoads() {
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        MainActivity a = launch();
        assertNull(shadowOf((WebView) a.findViewById(R.id.mWebView)).getLastLoadedUrl());
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void firstLaunchShowsNoticeAndAddsShortcutOnce() {
        launch();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Выход из приложения.", shadowOf(dialog).getTitle());
        assertFalse(shadowOf(dialog).isCancelable());
        List<Intent> sent = shortcuts();
        assertEquals(1, sent.size());
        assertEquals("[WEB] " + app.getString(R.string.app_name), sent.get(0).getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent open = sent.get(0).getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(SITE, open.getDataString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());

        ShadowAlertDialog.reset();
        launch();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(1, shortcuts().size());
    }

    @Test
    public void eachLaunchKeepsOneHourlyAlarm() {
        long before = System.currentTimeMillis();
        launch();
        launch();
        long after = System.currentTimeMillis();
        List<ScheduledAlarm> alarms = shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms();
        assertEquals(1, alarms.size());
        ScheduledAlarm alarm = alarms.get(0);
        assertEquals(AlarmManager.RTC, alarm.getType());
        assertTrue(alarm.getTriggerAtMs() >= before + AlarmManager.INTERVAL_HALF_HOUR);
        assertTrue(alarm.getTriggerAtMs() <= after + AlarmManager.INTERVAL_HALF_HOUR);
        assertEquals(AlarmManager.INTERVAL_HOUR, alarm.getIntervalMs());
        assertEquals(AlarmReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void linksLoadInTheWebView() {
        WebView web = launch().findViewById(R.id.mWebView);
        ShadowToast.reset();
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, SITE + "games"));
        assertEquals(SITE + "games", shadowOf(web).getLastLoadedUrl());
        assertEquals("Loading...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backTwiceWithinThreeAndAHalfSecondsExits() throws InterruptedException {
        MainActivity a = launch();
        ShadowToast.reset();
        a.onBackPressed();
        Thread.sleep(3600);
        a.onBackPressed();
        assertFalse(a.isFinishing());
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("Нажмите \"НАЗАД\" для выхода.", ShadowToast.getTextOfLatestToast());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }
}
