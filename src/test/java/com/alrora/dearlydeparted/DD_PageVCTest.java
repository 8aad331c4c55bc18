package com.alrora.dearlydeparted;

import static com.alrora.dearlydeparted.StubApi.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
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
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DD_PageVCTest {

    @Rule
    public final StubApi api = new StubApi();

    static DD_PageVC open(String day) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DD_PageVC.class)
                .putExtra("Date", StubApi.day(day).getTime());
        return Robolectric.buildActivity(DD_PageVC.class, intent).setup().get();
    }

    static DD_DetailsPage details(DD_PageVC vc, String day) {
        for (Fragment f : vc.getSupportFragmentManager().getFragments()) {
            if (f instanceof DD_DetailsPage && day.equals(f.getArguments().getString("Date"))) {
                return (DD_DetailsPage) f;
            }
        }
        throw new AssertionError("no page for " + day);
    }

    static String title(DD_PageVC vc) {
        return ((TextView) vc.findViewById(R.id.dayTitle)).getText().toString();
    }

    @Test
    public void pagerShowsTheDayAndSwipesToOthersUpToTomorrow() throws Exception {
        api.write(api.record("2020-03-14", "Ada One"));
        api.write(api.record("2020-03-13", "Bo Two"));
        DD_PageVC vc = open("2020-03-14");
        await(() -> vc.passImg != null);
        assertEquals("March 14", title(vc));
        Drawable photo = ((ImageButton) vc.findViewById(R.id.photo)).getDrawable();
        assertEquals(1.5, photo.getIntrinsicWidth() / (double) photo.getIntrinsicHeight(), 0.02);
        assertEquals(View.GONE, vc.findViewById(R.id.photo_loading).getVisibility());
        assertEquals("Ada One", details(vc, "2020-03-14").name.getText().toString());

        ViewPager pager = (ViewPager) vc.findViewById(R.id.viewpager);
        pager.setCurrentItem(pager.getCurrentItem() - 1);
        await(() -> "Bo Two".equals(vc.currentName));
        assertEquals("March 13", title(vc));

        pager.setCurrentItem(pager.getCurrentItem() - 1);
        StubApi.settle();
        assertEquals("March 12", title(vc));
        assertEquals("Bo Two", vc.currentName);

        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Date tomorrow = new Date(System.currentTimeMillis() + 24 * 3600 * 1000);
        assertEquals(new SimpleDateFormat("MMMM dd").format(tomorrow), title(vc));
        assertEquals("", vc.imgAttr);
        boolean shown = false;
        for (Fragment f : vc.getSupportFragmentManager().getFragments()) {
            shown |= f instanceof DD_Tomorrow && f.getView().isShown();
        }
        assertTrue(shown);
    }

    @Test
    public void detailsShowEveryFieldAndJustTheLinksTheRecordHas() throws Exception {
        api.write(api.record("2020-03-14", "Ada One").put("comments", "A life.")
                .put("youtube_url", "http://video.example/1").put("website_url", "http://site.example/1"));
        api.write(api.record("2020-03-13", "Bo Two").put("birthDate", "unknown"));
        DD_PageVC vc = open("2020-03-14");
        DD_DetailsPage full = details(vc, "2020-03-14");
        DD_DetailsPage bare = details(vc, "2020-03-13");
        await(() -> full.name.length() > 0 && bare.name.length() > 0);

        TextView[] fields = {full.name, full.occupation, full.age, full.birthDate, full.deathDate,
                full.causeOfDeath, full.bornLocation, full.diedLocation, full.restingPlace};
        String[] expected = {"Ada One", "Poet", "90", "01.02.1930", "03.14.2020", "Old age", "Here", "There", "Hill"};
        for (int i = 0; i < fields.length; i++) {
            assertEquals(expected[i], fields[i].getText().toString());
        }
        int[] shown = {R.id.top, R.id.commentaryBox, R.id.bottom, R.id.commentary, R.id.underline1,
                R.id.youtubeUrl, R.id.youtubebutton1, R.id.underline3, R.id.websiteUrl, R.id.websitebutton2};
        for (int id : shown) {
            assertEquals(View.VISIBLE, full.getView().findViewById(id).getVisibility());
        }
        for (int id : new int[] {R.id.underline2, R.id.podcastUrl, R.id.podcastbutton1}) {
            assertEquals(View.GONE, full.getView().findViewById(id).getVisibility());
        }
        assertEquals("N/A", bare.birthDate.getText().toString());
        assertEquals(View.GONE, bare.box.getVisibility());
        assertEquals(View.GONE, bare.top.getVisibility());

        full.youtube.performClick();
        assertNull(shadowOf(vc).getNextStartedActivity());
        assertTrue(ShadowLog.getLogsForTag("No Browser in Details").size() > 0);
        StubApi.installViewer(vc, "browser", "http", "https");
        full.website.performClick();
        assertEquals("http://site.example/1", shadowOf(vc).getNextStartedActivity().getDataString());
    }

    @Test
    public void photoOpensInADialogWithItsAttributionAndATapClosesIt() throws Exception {
        api.write(api.record("2020-03-14", "Ada One").put("image_attribution", "Photo: Ann"));
        DD_PageVC vc = open("2020-03-14");
        await(() -> vc.passImg != null);
        vc.findViewById(R.id.photo).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ImageView modal = (ImageView) dialog.findViewById(R.id.imageModal);
        assertSame(vc.passImg, modal.getDrawable());
        assertEquals("Photo: Ann", ((TextView) dialog.findViewById(R.id.textAttr)).getText().toString());
        modal.performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void shareOffersTheDaysDeathAndLink() throws Exception {
        api.write(api.record("2020-03-14", "Ada One"));
        DD_PageVC vc = open("2020-03-14");
        await(() -> vc.currentName != null);
        vc.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(vc).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Ada One died on this day in 2020\nhttp://daily.example/launch.html?open_date=2020-03-14",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
