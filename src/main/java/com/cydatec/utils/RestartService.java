/*
 * When it receives any broadcast, including the RestartService intent sent at app start, it starts
 * the FMS service through the receiving context.
 */
package com.cydatec.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.s50.notifications.FMS;

public class RestartService extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context, FMS.class));

    }

}
