package com.alrora.dearlydeparted;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {

    @Rule
    public final StubApi api = new StubApi();

    @Test
    public void alarmPostsTodaysDeathAndNothingOnADayWithoutOne() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(NotificationManager.class));
        new AlarmReceiver().onReceive(app, new Intent(app, AlarmReceiver.class));
        StubApi.settle();
        assertEquals(0, notifications.size());

        api.write(api.record(StubApi.today(), "Ada One"));
        new AlarmReceiver().onReceive(app, new Intent(app, AlarmReceiver.class));
        StubApi.settle();
        assertEquals(1, notifications.size());
        Notification notification = notifications.getNotification(0);
        assertEquals("Ada One died on this day", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Dearly Departed", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(R.drawable.skull_notification, notification.getSmallIcon().getResId());
        assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        Intent[] opened = shadowOf(notification.contentIntent).getSavedIntents();
        assertEquals(DD_Launch.class.getName(), opened[opened.length - 1].getComponent().getClassName());
    }
}
