package com.alrora.dearlydeparted;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Runs when the alarm fires and asks DD_Notif_API for the death of the current day.
 */
public class AlarmReceiver extends BroadcastReceiver {
    /**
     * Starts the notification request for today's notable death.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Date currentDate = new Date();
        // The day string uses the device's default time zone, so the requested day follows the
        // phone's own clock, and ASCII digits, which the API's paths use.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String date = df.format(currentDate);
        DD_Notif_API httpTask = new DD_Notif_API(context);
        httpTask.execute(date);
    }
}
