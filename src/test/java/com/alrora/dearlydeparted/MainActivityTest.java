/*
 * Robolectric tests of the calendar screen MainActivity and of DD_API's record parsing. open
 * starts the screen on a day given as epoch millis, and choose calls the Caldroid listener as a
 * tap would. shade reads the background Caldroid holds for a date, or null when it has none.
 * Records are written to StubApi first and the label is checked after await lets the fetch finish;
 * the last two tests call saveDeath on JSON directly, with no server.
 */
package com.alrora.dearlydeparted;

import static com.alrora.dearlydeparted.StubApi.await;
import static com.alrora.dearlydeparted.StubApi.day;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.Spanned;
import android.widget.TextView;

import com.roomorama.caldroid.CaldroidFragment;

import hirondelle.date4j.DateTime;

import java.util.Arrays;
import java.util.Date;

import org.json.JSONObject;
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

    /**
     * The Caldroid calendar is the fragment placed in the calendarView container.
     */
    static CaldroidFragment calendar(MainActivity main) {
        return (CaldroidFragment) main.getSupportFragmentManager().findFragmentById(R.id.calendarView);
    }

    static void choose(MainActivity main, Date day) {
        // The view argument is null because no cell is tapped; the listener gets only the date.
        calendar(main).getCaldroidListener().onSelectDate(day, null);
    }

    static Integer shade(MainActivity main, int year, int month, int dayOfMonth) {
        // Backgrounds are keyed by date4j DateTime at midnight with 1-based months, so (2016, 7,
        // 1) is July 1.
        Object shade = calendar(main).getBackgroundForDateTimeMap().get(new DateTime(year, month, dayOfMonth, 0, 0, 0, 0));
        return shade == null ? null : ((ColorDrawable) shade).getColor();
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
        // The label is the upper-cased name, then the birth and death dates as MM.dd.yyyy, then a
        // MORE INFO line; three typeface spans are laid over it.
        assertEquals("ADA ONE\n01.02.1930 - 03.14.2020\n── MORE INFO ──", name.getText().toString());
        Spanned label = (Spanned) name.getText();
        assertEquals(3, label.getSpans(0, label.length(), CustomTypefaceSpan.class).length);

        int inRange = main.getResources().getColor(R.color.inRangeGray);
        int chosen = main.getResources().getColor(R.color.medGrayColor);
        // The range begins on 2016-07-01: that day is shaded as in range and June 30 has no shade,
        // while the open day takes the chosen color.
        assertEquals(inRange, (int) shade(main, 2016, 7, 1));
        assertNull(shade(main, 2016, 6, 30));
        assertEquals(chosen, (int) shade(main, 2020, 3, 14));

        choose(main, day("2020-03-13"));
        await(() -> name.getText().toString().startsWith("BO"));
        assertEquals("March 13", title.getText().toString());
        // Choosing another day moves the chosen color and returns the old day to the in-range
        // shade.
        assertEquals(inRange, (int) shade(main, 2020, 3, 14));
        assertEquals(chosen, (int) shade(main, 2020, 3, 13));

        // The name and the back button both start the pager with the chosen day's millis.
        name.performClick();
        Intent pager = shadowOf(main).getNextStartedActivity();
        assertEquals(DD_PageVC.class.getName(), pager.getComponent().getClassName());
        assertEquals(day("2020-03-13").getTime(), pager.getLongExtra("Date", 0));
        main.findViewById(R.id.backButton).performClick();
        assertEquals(day("2020-03-13").getTime(), shadowOf(main).getNextStartedActivity().getLongExtra("Date", 0));

        // A day seen before comes from the cache, at once.
        choose(main, day("2020-03-14"));
        assertTrue(name.getText().toString().startsWith("ADA"));
    }

    @Test
    public void daysOutsideTheRecordsShowMoreDeathsToCome() throws Exception {
        api.write(api.record("2020-03-14", "Ada One"));
        // No await here: for a day before the range the placeholder is already shown, and the name
        // and the back button are disabled.
        MainActivity main = open(day("2016-06-30"));
        TextView name = (TextView) main.findViewById(R.id.nameButton);
        assertEquals("MORE DEATHS TO COME", name.getText().toString());
        assertFalse(name.isEnabled() || main.findViewById(R.id.backButton).isEnabled());

        choose(main, day("2020-03-14"));
        await(() -> name.getText().toString().startsWith("ADA"));
        assertTrue(name.isEnabled() && main.findViewById(R.id.backButton).isEnabled());

        // Tomorrow lies past the range and is treated the same way.
        choose(main, new Date(System.currentTimeMillis() + 24 * 3600 * 1000));
        assertEquals("MORE DEATHS TO COME", name.getText().toString());
        assertFalse(name.isEnabled() || main.findViewById(R.id.backButton).isEnabled());
    }

    @Test
    public void aBadMediaEntryIsSkippedAndTheRecordCachedByPublishDate() throws Exception {
        JSONObject record = api.record("2020-03-14", "Ada One").put("podcast_url", "http://talk.example/1");
        // After the photo, the media array gets a plain string, which is not an object, and then
        // an object entry; saveDeath skips the string and keeps the two urls in order.
        record.getJSONArray("media").put("not an entry").put(new JSONObject().put("url", "http://a/2.png"));
        DD_Death death = DD_API.saveDeath(record);
        assertEquals("http://talk.example/1", death.podcast);
        assertEquals(Arrays.asList(api.base + "2020-03-14.png", "http://a/2.png"), death.media);
        // The parsed record is cached under its publishDate.
        assertSame(death, DD_Dictionary.deathMap.get("2020-03-14"));
    }

    @Test
    public void aRecordThatBreaksOffKeepsWhatWasReadAndIsNotCached() throws Exception {
        JSONObject record = api.record("2020-03-14", "Ada One");
        // Without restingPlace the name is kept, but occupation stays empty, media is empty and
        // nothing goes into the cache.
        record.remove("restingPlace");
        DD_Death death = DD_API.saveDeath(record);
        assertEquals("Ada One", death.name);
        assertEquals("", death.occupation);
        assertTrue(death.media.isEmpty());
        assertTrue(DD_Dictionary.deathMap.isEmpty());
    }
}
