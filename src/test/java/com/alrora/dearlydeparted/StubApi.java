/*
 * Per-test fixture for the app's record fetches. before creates the folder, starts ApiServer on a
 * port the system picks, points DD_API and DD_Notif_API at its record path and empties the
 * DD_Dictionary cache; after stops the server before the folder is deleted. record and write put a
 * record's photo and JSON into the folder. await and settle let background fetches and their
 * main-thread results run before a test asserts.
 */
package com.alrora.dearlydeparted;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.rules.TemporaryFolder;

import stubs.ApiServer;

/** Runs the record API stub of stubs/ on a free port around each test, serving a temporary folder. */
class StubApi extends TemporaryFolder {
    Path dir;
    HttpServer server;
    String base;

    @Override
    protected void before() throws Throwable {
        super.before();
        dir = getRoot().toPath();
        // Port 0 lets the system choose a free port, which is read back for base.
        server = ApiServer.start(0, dir);
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        // The suffix matches ApiServer.RECORDS, so a fetch for a day maps to that day's JSON file.
        DD_API.hostAddress = DD_Notif_API.hostAddress = base + "api/v1/dc/";
        // The cache is static, so without clearing it a record from an earlier test would answer
        // without a fetch.
        DD_Dictionary.deathMap.clear();
    }

    @Override
    protected void after() {
        // The server stops first, with no delay, and then the folder is removed.
        server.stop(0);
        super.after();
    }

    /** A record with the required keys; its 30x20 photo is served beside it. */
    JSONObject record(String day, String name) throws Exception {
        // The photo is named after the day, so the media URL (base + day + ".png") is served as a
        // plain file.
        try (FileOutputStream out = new FileOutputStream(dir.resolve(day + ".png").toFile())) {
            Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Dates are ISO strings at midnight UTC; publishDate is the day, and it names the file
        // that write creates.
        return new JSONObject().put("name", name).put("occupation", "Poet").put("ageAtDeath", "90")
                .put("birthDate", "1930-01-02T00:00:00.000Z").put("deathDate", day + "T00:00:00.000Z")
                .put("causeOfDeath", "Old age").put("bornLocation", "Here").put("deathLocation", "There")
                .put("restingPlace", "Hill").put("publishDate", day)
                .put("media", new JSONArray().put(new JSONObject().put("url", base + day + ".png")));
    }

    void write(JSONObject record) throws Exception {
        // Saved as <publishDate>.json, which the stub serves for /api/v1/dc/<publishDate>.
        Files.write(dir.resolve(record.getString("publishDate") + ".json"), record.toString().getBytes());
    }

    static Date day(String day) throws Exception {
        // Parsed in the default time zone, so it is local midnight of that day.
        return new SimpleDateFormat("yyyy-MM-dd").parse(day);
    }

    /** Runs background work and the main looper until done holds, for 5 s at most. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // Sleeping gives background threads real time, while idleFor advances the main looper's
        // clock and runs posted results and delayed callbacks; on timeout it returns without
        // failing and leaves the check to the caller.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Waits for the AsyncTasks started so far, then for their results. */
    static void settle() throws Exception {
        // SERIAL_EXECUTOR runs its tasks one at a time in order, so this empty task ends only
        // after every task queued on it before; get throws TimeoutException past 5 s, and idle
        // then runs the results those tasks posted.
        FutureTask<Void> last = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(last);
        last.get(5, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Installs an app that views http and https URLs. */
    static void installBrowser(Context context) throws Exception {
        // A made-up component with a VIEW filter for http and https in the default category, so
        // startActivity and resolveActivity find it for web links.
        ComponentName browser = new ComponentName("org.browser", "org.browser.View");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        filter.addDataScheme("https");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(browser, filter);
    }
}
