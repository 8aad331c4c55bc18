/*
 * Robolectric tests of app start: the splash screen's ways into the pager, the daily alarm it
 * schedules, the alarm receiver's notification and the leak watcher. The StubApi rule serves
 * records from a temporary folder and points the app's API clients at it. Tests write a record
 * before the code that fetches it runs, then use settle or await so the background fetch and its
 * main-thread result finish before asserting.
 */
package com.alrora.dearlydeparted;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;

import com.squareup.leakcanary.internal.DisplayLeakActivity;

import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class DD_LaunchTest {

    /**
     * As a JUnit rule it starts a fresh server over an empty folder before each test and stops it
     * after.
     */
    @Rule
    public final StubApi api = new StubApi();

    @Test
    public void splashOpensThePagerOnATapOrAfterItsAnimationOnceAndSetsTheDailyAlarm() {
        // setup drives the activity through create, start and resume, so its views exist before
        // any click.
        ActivityController<DD_Launch> controller = Robolectric.buildActivity(DD_Launch.class).setup();
        DD_Launch launch = controller.get();
        // A tap starts the pager at once, before any window focus and while the title is still
        // invisible.
        launch.findViewById(R.id.launchLayout).performClick();
        assertEquals(DD_PageVC.class.getName(),
                shadowOf(launch).getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.INVISIBLE, launch.findViewById(R.id.deathTitle).getVisibility());
        // Gaining focus starts the animation; idling the main looper for 4 s of virtual time lets
        // it end, which shows the title and starts the pager a second time.
        controller.windowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(View.VISIBLE, launch.findViewById(R.id.deathTitle).getVisibility());
        assertEquals(DD_PageVC.class.getName(),
                shadowOf(launch).getNextStartedActivity().getComponent().getClassName());
        // getNextStartedActivity already took the earlier start from the queue, so null here means
        // that losing and regaining focus and waiting again started nothing more.
        controller.windowFocusChanged(false).windowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(shadowOf(launch).getNextStartedActivity());

        // The splash must leave the receiver component enabled, since a disabled component gets no
        // broadcasts.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, launch.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(launch, AlarmReceiver.class)));
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(launch.getSystemService(AlarmManager.class))
                .getNextScheduledAlarm();
        // The first trigger expected is 13:00 tomorrow in local time, e.g. run on 2020-03-14 it is
        // 2020-03-15T13:00 in the system zone, then repeating every INTERVAL_DAY.
        assertEquals(LocalDate.now().plusDays(1).atTime(13, 0).atZone(ZoneId.systemDefault()).toInstant()
                .toEpochMilli(), alarm.getTriggerAtMs());
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
    }

    @Test
    public void alarmPostsTodaysDeathAndNothingOnADayWithoutOne() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));
        // No record exists yet, so the stub answers 404; settle waits for any AsyncTask the
        // receiver started and for its result, and no notification is posted.
        new AlarmReceiver().onReceive(app, new Intent());
        StubApi.settle();
        assertEquals(0, notifications.size());

        // The record is stored under today's ISO date, the day the receiver looks up.
        api.write(api.record(LocalDate.now().toString(), "Ada One"));
        new AlarmReceiver().onReceive(app, new Intent());
        StubApi.settle();
        Notification notification = notifications.getNotification(0);
        assertEquals("Ada One died on this day", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(R.drawable.skull_notification, notification.getSmallIcon().getResId());
        assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        // Checking the last saved intent makes the test hold whether the pending intent wraps one
        // intent or a stack of them.
        Intent[] opened = shadowOf(notification.contentIntent).getSavedIntents();
        assertEquals(DD_Launch.class.getName(), opened[opened.length - 1].getComponent().getClassName());
    }

    @Test
    public void appStartInstallsTheLeakWatcher() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent display = new Intent().setComponent(new ComponentName(app, DisplayLeakActivity.class));
        // The watcher installs in the background, so await polls until its display activity
        // resolves; the assert after it fails the test if that never happens within the wait.
        StubApi.await(() -> app.getPackageManager().resolveActivity(display, 0) != null);
        assertNotNull(app.getPackageManager().resolveActivity(display, 0));
    }
}
