/*
 * Runs on each alarm broadcast. When a network is connected, it fetches a JSON payload through
 * GetData, waiting up to four seconds, and reads the first entry of its "response" array. A
 * notification is raised only when that entry's id is strictly larger than the id kept in shared
 * preferences, and that id then becomes the stored one. loadText and saveText use the same
 * preferences file and key, so this state carries over between broadcasts.
 */
package ru.com.talsatra.online.igri.app;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import java.net.URLDecoder;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

public class AlarmReceiver extends BroadcastReceiver{

    final String SAVED_TEXT = "saved_text";
    SharedPreferences sPref;

    @Override
    public void onReceive(Context context, Intent intent) {

        // Without a connection the broadcast only logs and returns, and the stored id is left
        // unchanged.
        if (Connect.internet(context)) {

                GetData gt = new GetData(context);
                gt.execute();

                try {

                    // get() waits at most 4 seconds for GetData, since it holds the main thread.
                    // A failure inside the task surfaces here as ExecutionException, a slower
                    // fetch as TimeoutException, and no notification is shown.
                    String data = gt.get(4, TimeUnit.SECONDS);

                    try {
                        // A missing key or a non-array "response" throws JSONException and ends
                        // this broadcast without touching the stored id.
                        JSONObject json = new JSONObject(data).getJSONArray("response").getJSONObject(0);

                        String id = json.getString("id");
                        String title = json.getString("title");
                        String header = json.getString("header");
                        String text = json.getString("text");

                        try{
                            // On the first run loadText returns an empty string, so parseInt
                            // throws. The catch then seeds the store with "1", so no notification
                            // appears until a later broadcast sees an id above 1.
                            int storedId = Integer.parseInt(loadText(context));
                            int serverId = Integer.parseInt(id);
                            // Example: with stored 1 and server 5, the notification is shown and 5
                            // is stored. A server id of 5 or less on later runs then does nothing.
                            if(storedId < serverId) {
                                Toast.makeText(context, "ID: " + loadText(context), Toast.LENGTH_LONG).show();
                                showNotif(context, title, text, header);
                                // A failure while notifying skips this save and lands in the
                                // catch, which resets the stored id to "1"; a non-numeric server
                                // id does the same.
                                saveText(context, id);
                            }

                        } catch(Exception ex){
                            ex.printStackTrace();
                            saveText(context, "1");
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                } catch (TimeoutException e) {
                    e.printStackTrace();
                }
            } else {
                Log.i("Connect: ","no");
            }
    }

    public void showNotif(Context context, String title, String text, String header) {

        Intent intent = new Intent(context, MainActivity.class);
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, 0);

        Notification.Builder builder = new Notification.Builder(context)
                .setTicker(title)
                .setContentTitle(header)
                .setContentText(text)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentIntent(pIntent)
                .setAutoCancel(true);

        // The expanded view shows header rather than text, so text appears only in the collapsed
        // line.
        Notification notification = new Notification.BigTextStyle(builder).bigText(header).build();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed notification id of 1 makes each new notification replace the previous one.
        notificationManager.notify(1,notification);
    }

    public String loadText(Context context) {

        // Returns an empty string when nothing has been saved yet, which onReceive treats as a
        // first run.
        sPref = context.getSharedPreferences("MySmsSharedPrefs",Context.MODE_PRIVATE);
        return sPref.getString(SAVED_TEXT, "");

    }

    public void saveText(Context context, String txt) {
        sPref = context.getSharedPreferences("MySmsSharedPrefs",Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sPref.edit();
        ed.putString(SAVED_TEXT, txt);
        ed.commit();
    }

    /**
     * Builds a launcher shortcut that views the decoded load_content URL under the label "[WEB] "
     * plus the app name, and sends it through the INSTALL_SHORTCUT broadcast.
     */
    public void addShortCut(Context context) {

        Intent i = new Intent();
        i.setAction(Intent.ACTION_VIEW);
        i.setData(Uri.parse(URLDecoder.decode(context.getString(R.string.load_content))));

        Intent installer = new Intent();
        installer.putExtra(Intent.EXTRA_SHORTCUT_INTENT, i);
        installer.putExtra(Intent.EXTRA_SHORTCUT_NAME, "[WEB] " + context.getString(R.string.app_name));
        installer.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(context, R.drawable.ic_launcher));
        installer.setAction("com.android.launcher.action.INSTALL_SHORTCUT");

        context.sendBroadcast(installer);

    }

}
