/*
 * Robolectric tests of the day pager DD_PageVC and of the settings dialog, driven through the
 * views a user touches. open starts the pager on a day passed as epoch millis. page finds the
 * details fragment built for a day by its "Date" argument, and title reads the header. Tests write
 * records to StubApi first and wait for the fetched fields, photo or name before asserting.
 * checkSettings is shared with MainActivity's screen and walks each dialog button through click,
 * which reduces the started intent to a short action-and-data string.
 */
package com.alrora.dearlydeparted;

import static com.alrora.dearlydeparted.StubApi.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DD_PageVCTest {

    @Rule
    public final StubApi api = new StubApi();

    /**
     * The day reaches the pager as epoch millis of local midnight under the "Date" extra.
     */
    static DD_PageVC open(String day) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DD_PageVC.class)
                .putExtra("Date", StubApi.day(day).getTime());
        return Robolectric.buildActivity(DD_PageVC.class, intent).setup().get();
    }

    /**
     * Returns null when the pager has not created that day's page; a ViewPager keeps only the
     * current page and its neighbours by default, so one day back is found but not farther.
     */
    static DD_DetailsPage page(DD_PageVC vc, String day) {
        for (Fragment f : vc.getSupportFragmentManager().getFragments()) {
            if (f instanceof DD_DetailsPage && day.equals(f.getArguments().getString("Date"))) {
                return (DD_DetailsPage) f;
            }
        }
        return null;
    }

    static String title(DD_PageVC vc) {
        return ((TextView) vc.findViewById(R.id.dayTitle)).getText().toString();
    }

    @Test
    public void pagerShowsTheDayAndSwipesToOthersUpToTomorrow() throws Exception {
        api.write(api.record("2020-03-14", "Ada One"));
        api.write(api.record("2020-03-13", "Bo Two"));
        DD_PageVC vc = open("2020-03-14");
        // passImg is set once the 30x20 photo served by the stub has loaded.
        await(() -> vc.passImg != null);
        assertEquals("March 14", title(vc));
        Drawable photo = ((ImageButton) vc.findViewById(R.id.photo)).getDrawable();
        // 30 / 20 = 1.5; the tolerance allows for rounding when the image is scaled to the screen
        // density.
        assertEquals(1.5, photo.getIntrinsicWidth() / (double) photo.getIntrinsicHeight(), 0.02);
        assertEquals("Ada One", page(vc, "2020-03-14").name.getText().toString());

        ViewPager pager = (ViewPager) vc.findViewById(R.id.viewpager);
        // One item back is one day earlier; await waits until that day's fetched name becomes
        // current.
        pager.setCurrentItem(pager.getCurrentItem() - 1);
        await(() -> "Bo Two".equals(vc.currentName));
        assertEquals("March 13", title(vc));

        // March 12 has no record, so settle is used instead of await, as nothing changes to wait
        // for; the title moves to the day while currentName keeps the last name found.
        pager.setCurrentItem(pager.getCurrentItem() - 1);
        StubApi.settle();
        assertEquals("March 12", title(vc));
        assertEquals("Bo Two", vc.currentName);

        // The adapter's last item is the tomorrow page; its title is tomorrow formatted "MMMM dd",
        // e.g. run on March 14 it reads "March 15".
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        StubApi.settle();
        Date tomorrow = new Date(System.currentTimeMillis() + 24 * 3600 * 1000);
        assertEquals(new SimpleDateFormat("MMMM dd").format(tomorrow), title(vc));
        assertTrue(vc.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof DD_Tomorrow && f.getView().isShown()));
    }

    @Test
    public void detailsShowEveryFieldAndJustTheLinksTheRecordHas() throws Exception {
        // This record has a comment, a video link and a site link, but no podcast link.
        api.write(api.record("2020-03-14", "Ada One").put("comments", "A life.")
                .put("youtube_url", "http://video.example/1").put("website_url", "http://site.example/1"));
        // A birth date of "unknown" is shown as N/A, and a record without comments gets no comment
        // box.
        api.write(api.record("2020-03-13", "Bo Two").put("birthDate", "unknown"));
        DD_PageVC vc = open("2020-03-14");
        DD_DetailsPage full = page(vc, "2020-03-14");
        DD_DetailsPage bare = page(vc, "2020-03-13");
        // Both pages exist at once because the 13th is next to the 14th; wait until both fetches
        // have filled their names.
        await(() -> full.name.length() > 0 && bare.name.length() > 0);

        String shown = "";
        for (TextView field : new TextView[] {full.name, full.occupation, full.age, full.birthDate, full.deathDate,
                full.causeOfDeath, full.bornLocation, full.diedLocation, full.restingPlace, full.commentBox}) {
            shown += field.getText() + "|";
        }
        // Fields are joined in this order; ISO dates come out as MM.dd.yyyy, e.g.
        // 1930-01-02T00:00:00.000Z gives 01.02.1930, and deathLocation fills diedLocation.
        assertEquals("Ada One|Poet|90|01.02.1930|03.14.2020|Old age|Here|There|Hill|A life.|", shown);
        assertTrue(full.youtube.isShown() && full.website.isShown());
        assertFalse(full.podcast.isShown());
        assertEquals("N/A", bare.birthDate.getText().toString());
        assertEquals(View.GONE, bare.box.getVisibility());
        DD_Death blank = new DD_Death();
        // A device's JSON parser builds an empty value at runtime, not as the "" literal.
        blank.commentary = blank.podcast = blank.youtube = blank.website = new String("");
        // updateFields is called directly; the box must stay hidden for empty strings that equal
        // the literal but are not the same object.
        bare.updateFields(blank);
        assertEquals(View.GONE, bare.box.getVisibility());

        // With no browser installed the video tap starts nothing; once one is installed, the site
        // tap starts a view of the record's URL.
        full.youtube.performClick();
        assertNull(shadowOf(vc).getNextStartedActivity());
        StubApi.installBrowser(vc);
        full.website.performClick();
        assertEquals("http://site.example/1", shadowOf(vc).getNextStartedActivity().getDataString());
    }

    @Test
    public void photoOpensInADialogWithItsAttributionAndATapClosesIt() throws Exception {
        api.write(api.record("2020-03-14", "Ada One").put("image_attribution", "Photo: Ann"));
        DD_PageVC vc = open("2020-03-14");
        await(() -> vc.passImg != null);
        vc.findViewById(R.id.photo).performClick();
        // The latest dialog is the one the photo tap opened; its image is the very Drawable the
        // pager loaded, not a copy.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ImageView modal = (ImageView) dialog.findViewById(R.id.imageModal);
        assertSame(vc.passImg, modal.getDrawable());
        assertEquals("Photo: Ann", ((TextView) dialog.findViewById(R.id.textAttr)).getText().toString());
        // A tap on the enlarged image dismisses the dialog.
        modal.performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void shareOffersTheDaysDeathAndLink() throws Exception {
        api.write(api.record("2020-03-14", "Ada One"));
        DD_PageVC vc = open("2020-03-14");
        await(() -> vc.currentName != null);
        // The share button opens a chooser whose EXTRA_INTENT carries the text: the name, "died on
        // this day in" and the year, then a link whose open_date is the publish date.
        vc.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(vc).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Ada One died on this day in 2020\nhttp://daily.example/launch.html?open_date=2020-03-14",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    static String click(Activity screen, Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        Intent started = shadowOf(screen).getNextStartedActivity();
        return started.getAction().replace("android.intent.action.", "") + " " + started.getDataString();
    }

    static void checkSettings(Activity screen, String privacyPage) {
        // With activity checks off, an intent that nothing resolves is still recorded as started,
        // so the market link shows up as the rate button's first choice.
        shadowOf(screen.getApplication()).checkActivities(false);
        screen.findViewById(R.id.settingsButton).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        DisplayMetrics size = screen.getResources().getDisplayMetrics();
        // The dialog is sized to the screen less 40 px across and 150 px down.
        assertEquals(size.widthPixels - 40, dialog.getWindow().getAttributes().width);
        assertEquals(size.heightPixels - 150, dialog.getWindow().getAttributes().height);

        String store = "details?id=com.alrora.dearlydeparted";
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS + " package:com.alrora.dearlydeparted",
                click(screen, dialog, R.id.openSettings));
        assertEquals("VIEW market://" + store, click(screen, dialog, R.id.goToRate));
        assertEquals("VIEW http://www.studio.example", click(screen, dialog, R.id.studio));
        assertEquals("VIEW " + privacyPage, click(screen, dialog, R.id.privacyPolicy));
        // With checks on and only the browser installed, no app takes the market link, and the
        // rate button falls back to the Play Store web page.
        shadowOf(screen.getApplication()).checkActivities(true);
        assertEquals("VIEW https://play.google.com/store/apps/" + store,
                click(screen, dialog, R.id.goToRate));
        dialog.findViewById(R.id.close).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void everySettingsControlWorksFromBothScreens() throws Exception {
        // The browser goes on the application's package manager so both screens see it; each
        // screen links its own privacy page.
        StubApi.installBrowser(RuntimeEnvironment.getApplication());
        checkSettings(Robolectric.buildActivity(MainActivity.class).setup().get(), "http://policy.example/privacy.html");
        checkSettings(Robolectric.buildActivity(DD_PageVC.class).setup().get(), "http://daily.example/privacy.html");
    }
}
