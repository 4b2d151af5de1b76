/*
 * Reports whether an active network exists and is connected; onReceive and onCreate skip network
 * work when it returns false.
 */
package ru.com.talsatra.online.igri.app;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Connect {

    public static boolean internet(Context context){
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo nInfo = cm.getActiveNetworkInfo();
        return nInfo != null && nInfo.isConnected();
    }
}
