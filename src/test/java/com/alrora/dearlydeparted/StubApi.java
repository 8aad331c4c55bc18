package com.alrora.dearlydeparted;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.rules.ExternalResource;

import stubs.ApiServer;

/** Runs the record API stub of stubs/ on a free port, around each test, with the records it writes. */
class StubApi extends ExternalResource {
    Path dir;
    HttpServer server;
    String base;

    @Override
    protected void before() throws IOException {
        dir = Files.createTempDirectory("records");
        server = ApiServer.start(0, dir);
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        DD_API.hostAddress = base + "api/v1/dc/";
        DD_Notif_API.hostAddress = DD_API.hostAddress;
        DD_Dictionary.deathMap.clear();
    }

    @Override
    protected void after() {
        server.stop(0);
    }

    /** A record with the required keys and a 30x20 photo served beside it. */
    JSONObject record(String day, String name) throws Exception {
        Bitmap photo = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(40, 90, 160));
        try (OutputStream out = new FileOutputStream(dir.resolve(day + ".png").toFile())) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return new JSONObject().put("name", name).put("occupation", "Poet").put("ageAtDeath", "90")
                .put("birthDate", "1930-01-02T00:00:00.000Z").put("deathDate", day + "T00:00:00.000Z")
                .put("causeOfDeath", "Old age").put("bornLocation", "Here").put("deathLocation", "There")
                .put("restingPlace", "Hill").put("publishDate", day)
                .put("media", new JSONArray().put(new JSONObject().put("url", base + day + ".png")));
    }

    void write(JSONObject record) throws IOException, JSONException {
        Files.write(dir.resolve(record.getString("publishDate") + ".json"), record.toString().getBytes());
    }

    static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    static Date day(String day) throws Exception {
        return new SimpleDateFormat("yyyy-MM-dd").parse(day);
    }

    /** Lets background work and the main looper run until done holds, for five seconds at most. */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Waits for the AsyncTasks started so far, which run one after another, then for their results. */
    static void settle() throws Exception {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... none) {
                return null;
            }
        }.execute().get(5, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Installs an app whose activity views the given URL schemes. */
    static void installViewer(Context context, String name, String... schemes) throws Exception {
        ComponentName viewer = new ComponentName("org." + name, "org." + name + ".View");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        for (String scheme : schemes) {
            filter.addDataScheme(scheme);
        }
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(viewer);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(viewer, filter);
    }
}
