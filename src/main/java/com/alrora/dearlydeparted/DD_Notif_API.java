/*
 * Fetches one record as JSON on a worker thread, takes its name, and posts a notification that
 * opens DD_Launch. Calling execute(key) runs doInBackground off the main thread and then
 * onPostExecute on it. A network or parse failure yields null, and then no notification is shown.
 */
package com.alrora.dearlydeparted;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class DD_Notif_API extends AsyncTask<String, Void, DD_Death> {

    static String hostAddress = "http://api.memorial.example/api/v1/dc/";
    Context context;
    HttpURLConnection             httpGet;

    DD_Notif_API(Context c) {
       context = c;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected DD_Death doInBackground(String... params) {

        // Only the first parameter is used, appended verbatim to hostAddress with no encoding.
        String urlString = hostAddress + params[0];
        StringBuilder jsonResult = new StringBuilder();

        try {
            httpGet = (HttpURLConnection) new URL(urlString).openConnection();
            httpGet.setRequestMethod("GET");
            httpGet.connect();
            BufferedReader reader = new BufferedReader(new InputStreamReader(httpGet.getInputStream()));

            String line = null;
            // Lines are joined with no separator, which leaves the JSON valid because newlines
            // between tokens are only whitespace.
            while ((line = reader.readLine()) != null) {
                jsonResult.append(line);
            }
            JSONObject jsonDeath = new JSONObject(jsonResult.toString());
            // On an IOException or JSONException the trace is printed and control falls through to
            // return null.
            return saveDeath(jsonDeath);

        } catch (IOException e) {
            e.printStackTrace();

        } catch (JSONException e) {
            e.printStackTrace();

        } finally {

            httpGet.disconnect();
        }
        return null;
    }

    /**
     * Always returns a non-null DD_Death. name is set only when the key is present, and a null
     * JSON object gives an empty record.
     */
    public static DD_Death saveDeath(JSONObject jsonDeath) {
        DD_Death death = new DD_Death();
        if (jsonDeath != null) {
            try {
                death.name = jsonDeath.getString("name");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return death;
    }

    @Override
    protected void onPostExecute(DD_Death death) {
        if (death == null) {
            return;
        }

        String result = death.name;

        Intent resultIntent = new Intent(context, DD_Launch.class);

        // The parent stack comes from DD_Launch's declared parents, so Back from the opened screen
        // follows them. FLAG_CANCEL_CURRENT replaces any earlier PendingIntent.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(DD_Launch.class);
        stackBuilder.addNextIntent(resultIntent);
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0,PendingIntent.FLAG_CANCEL_CURRENT);
        String notifyString;

        notifyString = result + " died on this day";


        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.skull_notification)
                        .setContentTitle("Dearly Departed")
                        .setContentText(notifyString)
                        .setContentIntent(resultPendingIntent)
                        .setAutoCancel(true);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 0 makes each new notification replace the previous one instead of stacking.
        manager.notify(0, mBuilder.build());
    }
}
