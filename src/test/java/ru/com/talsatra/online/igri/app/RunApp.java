package ru.com.talsatra.online.igri.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The app's start here, where Robolectric is its host: mvn test -Dtest=RunApp, with the news feed
 * served (java stubs/NewsServer.java). It launches MainActivity, then fires the hourly alarm twice,
 * since the first check only stores "1".
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        WebView web = activity.findViewById(R.id.mWebView);
        System.out.println("WebView loaded: " + shadowOf(web).getLastLoadedUrl());

        PendingIntent alarm = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm().operation;
        for (int i = 0; i < 2; i++) {
            alarm.send();
            ShadowLooper.idleMainLooper();
        }
        Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1);
        System.out.println(n == null ? "No notification came." : "Notification: "
                + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " / " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }
}
