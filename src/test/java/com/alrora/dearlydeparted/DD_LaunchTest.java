package com.alrora.dearlydeparted;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;

import java.time.Duration;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class DD_LaunchTest {

    @Test
    public void splashPlaysThroughToThePagerAndSetsTheDailyAlarm() {
        ActivityController<DD_Launch> controller = Robolectric.buildActivity(DD_Launch.class).setup();
        DD_Launch launch = controller.get();
        assertEquals(View.INVISIBLE, launch.findViewById(R.id.deathTitle).getVisibility());
        controller.windowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(View.VISIBLE, launch.findViewById(R.id.deathTitle).getVisibility());
        assertEquals(DD_PageVC.class.getName(),
                shadowOf(launch).getNextStartedActivity().getComponent().getClassName());

        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, launch.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(launch, AlarmReceiver.class)));
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager)
                launch.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        Calendar first = Calendar.getInstance();
        first.add(Calendar.DATE, 1);
        first.set(Calendar.HOUR_OF_DAY, 13);
        first.set(Calendar.MINUTE, 0);
        first.set(Calendar.SECOND, 0);
        first.set(Calendar.MILLISECOND, 0);
        assertEquals(first.getTimeInMillis(), alarm.getTriggerAtMs());
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
    }

    @Test
    public void tapOnTheSplashOpensThePagerAtOnce() {
        DD_Launch launch = Robolectric.buildActivity(DD_Launch.class).setup().get();
        launch.findViewById(R.id.launchLayout).performClick();
        assertEquals(DD_PageVC.class.getName(),
                shadowOf(launch).getNextStartedActivity().getComponent().getClassName());
    }
}
