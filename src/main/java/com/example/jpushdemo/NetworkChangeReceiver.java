/*
 * Responds to connectivity broadcasts by reading the current Wi-Fi and mobile network states from
 * ConnectivityManager. When the device has no mobile network at all, the mobile state is treated
 * as null.
 */
package com.example.jpushdemo;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkChangeReceiver extends BroadcastReceiver {

    @SuppressLint("NewApi")
    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo.State wifi = connectivityManager
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
        // A device without a cellular radio (a Wi-Fi-only tablet) has no mobile network info.
        NetworkInfo mobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo.State gprs = mobile == null ? null : mobile.getState();

        // Once wifi is known to be non-null, both halves simplify. The test passes when gprs is
        // null or Wi-Fi is CONNECTED, because "gprs not connected" and "gprs connected" cannot
        // both be true. For example, Wi-Fi DISCONNECTED with mobile CONNECTED fails the first
        // half.
        if ((wifi == null || gprs == null || NetworkInfo.State.CONNECTED == wifi
                || NetworkInfo.State.CONNECTED != gprs)
                && (wifi == null || gprs == null || NetworkInfo.State.CONNECTED == wifi
                || NetworkInfo.State.CONNECTED == gprs)
                && wifi != null) {
            NetworkInfo.State state = NetworkInfo.State.CONNECTED;
        }
    }
}
