/*
 * Fetches one death record over HTTP on a background thread, turns it into a DD_Death and hands it
 * back on the UI thread. doInBackground appends its first argument to hostAddress, reads the whole
 * response body and passes the parsed JSONObject to saveDeath. saveDeath fills the record and
 * caches it in DD_Dictionary.deathMap under its publish date. onPostExecute delivers the result to
 * whichever screen constructed the task, and saveDeath is static so it also works on a JSONObject
 * obtained elsewhere.
 */
package com.alrora.dearlydeparted;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DD_API extends AsyncTask<String, Void, DD_Death> {
    /**
     *   Fetches a notable death from the remote API and parses the JSON response.
     */

    static String hostAddress = "https://api.service-host.example/api/v1/dc/";
    HttpURLConnection httpGet;
    public MainActivity mainAct;
    public DD_DetailsPage detAct;
    public DD_PageVC ddAct;

    /**
     * Each constructor sets only one of the three callback targets; onPostExecute checks them in
     * the order main activity, page view, details page.
     */
    public DD_API(DD_DetailsPage act) {
        detAct = act;
    }

    public DD_API(MainActivity act) {
        mainAct = act;
    }

    public DD_API(DD_PageVC act) {
        ddAct = act;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    protected DD_Death doInBackground(String... params) {
        // Only params[0] is used, appended as the last path segment, for example a day string in
        // yyyy-MM-dd form.
        String urlString = hostAddress + params[0];
        try {
            URL url = new URL(urlString);
            httpGet = (HttpURLConnection) url.openConnection();
            httpGet.setRequestMethod("GET");
            httpGet.connect();
            InputStreamReader streamReader = new InputStreamReader(httpGet.getInputStream());
            BufferedReader bufferedReader = new BufferedReader(streamReader);
            StringBuilder readString = new StringBuilder();

            String line;
            // readLine drops line breaks, so lines are joined with no separator; JSON can carry
            // raw line breaks only as whitespace between tokens, so parsing is unaffected.
            while ((line = bufferedReader.readLine()) != null) {
                readString.append(line);
            }
            JSONObject wrapper = new JSONObject(readString.toString());
            return saveDeath(wrapper);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            httpGet.disconnect();
        }
        // Reached only after an IO or JSON failure, so onPostExecute then receives null.
        return null;

    }

    /**
     * Always returns a DD_Death, left empty when wrapper is null. A missing required key throws
     * JSONException into the outer catch, which keeps the fields set so far and skips the cache
     * put.
     */
    public static DD_Death saveDeath(JSONObject wrapper) {
        //parse to JSON
        DD_Death todayDeath = new DD_Death();
        if (wrapper != null) {
            try {
                todayDeath.ageAtDeath = wrapper.getString("ageAtDeath");
                // The trailing Z is a quoted literal, so the timestamp is read in the device's
                // default time zone, not as UTC; a value that fails to parse leaves that date
                // null.
                SimpleDateFormat formatter =
                        new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                try {
                    todayDeath.birthDate = formatter.parse(wrapper.getString("birthDate"));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                todayDeath.bornLocation = wrapper.getString("bornLocation");
                todayDeath.causeOfDeath = wrapper.getString("causeOfDeath");
                formatter =
                        new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                try {
                    todayDeath.deathDate = formatter.parse(wrapper.getString("deathDate"));
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                todayDeath.deathLocation = wrapper.getString("deathLocation");
                todayDeath.name = wrapper.getString("name");
                todayDeath.restingPlace = wrapper.getString("restingPlace");
                todayDeath.occupation = wrapper.getString("occupation");
                todayDeath.publishDate = wrapper.getString("publishDate");
                if (wrapper.has("comments")) {
                    todayDeath.commentary = wrapper.getString("comments");
                }
                if (wrapper.has("podcast_url")) {
                    todayDeath.podcast = wrapper.getString("podcast_url");
                }
                if (wrapper.has("youtube_url")) {
                    todayDeath.youtube = wrapper.getString("youtube_url");
                }
                if (wrapper.has("website_url")) {
                    todayDeath.website = wrapper.getString("website_url");
                }
                // Each entry must be an object with a url string; an entry that is not is skipped
                // silently while the rest are still added.
                JSONArray mediaArray = wrapper.getJSONArray("media");
                for (int i = 0; i < mediaArray.length(); i++) {
                    try {
                        JSONObject json_data = mediaArray.getJSONObject(i);
                        todayDeath.media.add(json_data.getString("url"));
                    } catch (JSONException e) {

                    }
                }
                if (wrapper.has("image_attribution")) {
                    todayDeath.imgAttr = wrapper.getString("image_attribution");
                }
                // Cached only after every required field parsed; a later record with the same
                // publishDate replaces the earlier one.
                DD_Dictionary.deathMap.put(todayDeath.publishDate, todayDeath);


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return todayDeath;
    }

    /**
     * Runs on the UI thread; death is null after a failed request.
     */
    protected void onPostExecute(DD_Death death) {
        if (mainAct != null) {
            mainAct.updateFields(death);
        } else if (ddAct != null) {
            ddAct.updateFields(death);
        } else {
            detAct.updateFields(death);
        }
    }
}
