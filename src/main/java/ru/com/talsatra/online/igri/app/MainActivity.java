/*
 * Shows full-screen web content in a WebView and keeps link navigation inside it. Each onCreate
 * schedules the AlarmReceiver check. On the first launch only, it also shows an explanatory
 * dialog, asks the launcher to add a web shortcut and records that in preferences. Leaving takes
 * two back presses within the threshold.
 */
package ru.com.talsatra.online.igri.app;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.net.URLDecoder;
import java.util.Calendar;

public class MainActivity extends Activity {

    WebView mWebView;
    boolean back = false;
    /**
     * Starts at 0, so the first back press is always outside the threshold and only shows the
     * toast.
     */
    private long mLastBackPress;
    /**
     * Milliseconds allowed between two back presses for the second one to exit.
     */
    private static final long BACK_PRESS_THRESHOLD = 3500;
    private Toast pressBackToast;

    private static final String MY_SETTINGS = "my_settings";
    /**
     * Request code for the alarm PendingIntent; reusing it with the same intent makes each
     * setAlarm call replace the earlier alarm instead of adding another.
     */
    static final int RQS_TIME = 0x1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.main);
        mWebView = findViewById(R.id.mWebView);
        mWebView.setWebViewClient(new HelloWebViewClient());
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        setAlarm();

        // Without a connection nothing is loaded, and the WebView stays empty.
        if (Connect.internet(this)) {
            Toast.makeText(MainActivity.this, "Loading...", Toast.LENGTH_LONG).show();
            mWebView.loadUrl(URLDecoder.decode(getString(R.string.load_content)));
        } else {
            Toast.makeText(MainActivity.this, "No internet connection", Toast.LENGTH_LONG).show();
        }

        pressBackToast = Toast.makeText(getApplicationContext(), "Нажмите \"НАЗАД\" для выхода.", Toast.LENGTH_SHORT);
        SharedPreferences sp = getSharedPreferences(MY_SETTINGS,   Context.MODE_PRIVATE);
        // hasVisited defaults to false, so a fresh install adds the shortcut once and then stores
        // true.
        boolean hasVisited = sp.getBoolean("hasVisited", false);

        if (!hasVisited) {

            addShortCut();
            SharedPreferences.Editor e = sp.edit();
            e.putBoolean("hasVisited", true);
            e.commit(); // сохраняем изменения
        }

    }

    private void setAlarm() {

        Calendar calNow = Calendar.getInstance();

        Intent intent = new Intent(getApplicationContext(), AlarmReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), RQS_TIME, intent, 0);
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // RTC alarms do not wake the device. The first fires thirty minutes from now, then roughly
        // every hour while the device is awake.
        alarmManager.setRepeating(AlarmManager.RTC, calNow.getTimeInMillis() + AlarmManager.INTERVAL_HALF_HOUR, AlarmManager.INTERVAL_HOUR, pendingIntent);

    }

    @Override
    public void onBackPressed() {

        final long currentTime = System.currentTimeMillis();

        // Example: with the last press at 0, a press at 10000 ms shows the toast. Another press at
        // 12000 ms comes 2000 ms later and exits.
        if (Math.abs(currentTime - mLastBackPress) > BACK_PRESS_THRESHOLD) {
            pressBackToast.show();
            mLastBackPress = currentTime;
        } else {
            // Cancelling hides the pending prompt so it does not linger after the activity closes.
            pressBackToast.cancel();
            super.onBackPressed();
        }

    }

    private class HelloWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

                Toast.makeText(getApplicationContext(), "Loading...", Toast.LENGTH_LONG).show();
                // Loading in the same view and returning true keeps links from opening in an
                // external browser.
                view.loadUrl(url);
                return true;
        }
    }

    public void showAlert() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog is not cancelable, so only the close button dismisses it.
        builder.setTitle("Выход из приложения.")
                .setMessage("Внимание! Если приложение работает некорректно на Вашем устройстве, воспользуйтесь пожалуйста Веб версией приложения.\n" +
"Для этого запустите иконку с надписью\n[WEB] " + getString(R.string.app_name) + "\nс главного экрана Вашего устройства.")
                .setIcon(R.drawable.ic_launcher)
                .setCancelable(false)
                .setNegativeButton("Закрыть окно",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();

                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
    }


    public void addShortCut() {
        // The dialog is shown before the shortcut broadcast is sent, so the message about the
        // [WEB] icon appears as the icon is created.
        showAlert();
        Intent i = new Intent();
        i.setAction(Intent.ACTION_VIEW);
        i.setData(Uri.parse(URLDecoder.decode(getString(R.string.load_content))));

        Intent installer = new Intent();
        installer.putExtra(Intent.EXTRA_SHORTCUT_INTENT, i);
        installer.putExtra(Intent.EXTRA_SHORTCUT_NAME, "[WEB] " + getString(R.string.app_name));
        installer.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(this, R.drawable.ic_launcher));
        installer.setAction("com.android.launcher.action.INSTALL_SHORTCUT");

        sendBroadcast(installer);

    }

}
