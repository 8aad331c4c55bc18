package com.alrora.dearlydeparted;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Point;
import android.provider.Settings;
import android.view.WindowManager;

import com.squareup.leakcanary.internal.DisplayLeakActivity;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SettingsDialogTest {

    @Rule
    public final StubApi api = new StubApi();

    static String click(Activity screen, Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        Intent started = shadowOf(screen).getNextStartedActivity();
        return started.getAction() + " " + started.getDataString();
    }

    static void checkDialog(Activity screen, String privacyPage) {
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        screen.findViewById(R.id.settingsButton).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        Point size = new Point();
        screen.getWindowManager().getDefaultDisplay().getSize(size);
        WindowManager.LayoutParams layout = dialog.getWindow().getAttributes();
        assertEquals(size.x - 40, layout.width);
        assertEquals(size.y - 150, layout.height);

        String store = "details?id=com.alrora.dearlydeparted";
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS + " package:com.alrora.dearlydeparted",
                click(screen, dialog, R.id.openSettings));
        assertEquals(Intent.ACTION_VIEW + " market://" + store, click(screen, dialog, R.id.goToRate));
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertEquals(Intent.ACTION_VIEW + " https://play.google.com/store/apps/" + store,
                click(screen, dialog, R.id.goToRate));
        assertEquals(Intent.ACTION_VIEW + " http://www.studio.example", click(screen, dialog, R.id.studio));
        assertEquals(Intent.ACTION_VIEW + " " + privacyPage, click(screen, dialog, R.id.privacyPolicy));
        dialog.findViewById(R.id.close).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void everySettingsControlWorksFromBothScreens() throws Exception {
        StubApi.installViewer(RuntimeEnvironment.getApplication(), "browser", "http", "https");
        checkDialog(Robolectric.buildActivity(MainActivity.class).setup().get(), "http://policy.example/privacy.html");
        checkDialog(Robolectric.buildActivity(DD_PageVC.class).setup().get(), "http://daily.example/privacy.html");
    }

    @Test
    public void appStartInstallsTheLeakWatcher() throws Exception {
        DD_Application app = (DD_Application) RuntimeEnvironment.getApplication();
        Intent display = new Intent().setComponent(new ComponentName(app, DisplayLeakActivity.class));
        StubApi.await(() -> app.getPackageManager().resolveActivity(display, 0) != null);
        assertNotNull(app.getPackageManager().resolveActivity(display, 0));
        List<?> callbacks = ReflectionHelpers.getField(app, "mActivityLifecycleCallbacks");
        boolean watching = false;
        for (Object callback : callbacks) {
            watching |= callback.getClass().getName().startsWith("com.squareup.leakcanary");
        }
        assertTrue(watching);
    }
}
