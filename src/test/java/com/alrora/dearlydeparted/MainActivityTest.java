package com.alrora.dearlydeparted;

import static com.alrora.dearlydeparted.StubApi.await;
import static com.alrora.dearlydeparted.StubApi.day;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spanned;
import android.text.TextPaint;
import android.widget.TextView;

import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;

import hirondelle.date4j.DateTime;

import java.util.Date;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public final StubApi api = new StubApi();

    static MainActivity open(Date day) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("Date", day.getTime());
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    static CaldroidFragment calendar(MainActivity main) {
        return (CaldroidFragment) main.getSupportFragmentManager().findFragmentById(R.id.calendarView);
    }

    static Integer shade(MainActivity main, int year, int month, int dayOfMonth) {
        Map<DateTime, Drawable> shades = calendar(main).getBackgroundForDateTimeMap();
        Drawable shade = shades.get(new DateTime(year, month, dayOfMonth, 0, 0, 0, 0));
        return shade == null ? null : ((ColorDrawable) shade).getColor();
    }

    static Typeface face(Object span) {
        TextPaint paint = new TextPaint();
        ((CustomTypefaceSpan) span).updateMeasureState(paint);
        return paint.getTypeface();
    }

    @Test
    public void calendarShowsTheChosenDaysDeathAndOpensThePagerOnIt() throws Exception {
        api.write(api.record("2020-03-14", "Ada One"));
        api.write(api.record("2020-03-13", "Bo Two"));
        MainActivity main = open(day("2020-03-14"));
        TextView name = (TextView) main.findViewById(R.id.nameButton);
        TextView title = (TextView) main.findViewById(R.id.dateTitle);
        await(() -> name.getText().toString().startsWith("ADA"));
        assertEquals("March 14", title.getText().toString());
        assertEquals("ADA ONE\n01.02.1930 - 03.14.2020\n── MORE INFO ──", name.getText().toString());
        Spanned label = (Spanned) name.getText();
        Object[] fonts = label.getSpans(0, label.length(), CustomTypefaceSpan.class);
        assertEquals(3, fonts.length);
        assertEquals(7, label.getSpanStart(fonts[1]));
        assertEquals(31, label.getSpanStart(fonts[2]));
        assertNotNull(face(fonts[0]));
        assertSame(face(fonts[0]), face(fonts[2]));
        assertNotSame(face(fonts[0]), face(fonts[1]));

        int inRange = main.getResources().getColor(R.color.inRangeGray);
        int chosen = main.getResources().getColor(R.color.medGrayColor);
        assertEquals(inRange, (int) shade(main, 2016, 7, 1));
        assertNull(shade(main, 2016, 6, 30));
        assertEquals(chosen, (int) shade(main, 2020, 3, 14));

        calendar(main).getCaldroidListener().onSelectDate(day("2020-03-13"), null);
        await(() -> name.getText().toString().startsWith("BO"));
        assertEquals("March 13", title.getText().toString());
        assertEquals(inRange, (int) shade(main, 2020, 3, 14));
        assertEquals(chosen, (int) shade(main, 2020, 3, 13));

        name.performClick();
        Intent pager = shadowOf(main).getNextStartedActivity();
        assertEquals(DD_PageVC.class.getName(), pager.getComponent().getClassName());
        assertEquals(day("2020-03-13").getTime(), pager.getLongExtra("Date", 0));
        main.findViewById(R.id.backButton).performClick();
        assertEquals(day("2020-03-13").getTime(), shadowOf(main).getNextStartedActivity().getLongExtra("Date", 0));
    }

    @Test
    public void daysOutsideTheRecordsShowMoreDeathsToCome() throws Exception {
        api.write(api.record("2020-03-14", "Ada One"));
        MainActivity main = open(day("2016-06-30"));
        TextView name = (TextView) main.findViewById(R.id.nameButton);
        assertEquals("MORE DEATHS TO COME", name.getText().toString());
        assertFalse(name.isEnabled());
        assertFalse(main.findViewById(R.id.backButton).isEnabled());

        CaldroidListener calendar = calendar(main).getCaldroidListener();
        calendar.onSelectDate(day("2020-03-14"), null);
        await(() -> name.getText().toString().startsWith("ADA"));
        assertTrue(name.isEnabled());
        assertTrue(main.findViewById(R.id.backButton).isEnabled());

        calendar.onSelectDate(new Date(System.currentTimeMillis() + 24 * 3600 * 1000), null);
        assertEquals("MORE DEATHS TO COME", name.getText().toString());
        assertFalse(name.isEnabled());
        assertFalse(main.findViewById(R.id.backButton).isEnabled());
    }

    @Test
    public void aCachedDayIsShownWithoutAsking() throws Exception {
        DD_Death cached = new DD_Death();
        cached.name = "Cy Three";
        DD_Dictionary.deathMap.put("2019-05-05", cached);
        MainActivity main = open(day("2019-05-05"));
        assertEquals("CY THREE\nN/A - N/A\n── MORE INFO ──",
                ((TextView) main.findViewById(R.id.nameButton)).getText().toString());
    }
}
