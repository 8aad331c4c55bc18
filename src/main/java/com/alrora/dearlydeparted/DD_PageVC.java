/*
 * Shows a horizontal pager with one page per day from a fixed start date through tomorrow. The
 * last page is a placeholder for tomorrow. The static currentDate tracks the selected day: it is
 * set from the "Date" extra, updated on page selection, and read by openCalendar and openShare.
 * Day data comes through DD_Service.deathForDay, which ends in updateFields and fills the fields
 * used by the photo, the image modal and sharing.
 */
package com.alrora.dearlydeparted;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.Days;

public class DD_PageVC extends AppCompatActivity {

    FragmentStatePagerAdapter                   adapterViewPager;
    /**
     * Static, so every instance shares it and it persists between screens; MainActivity gets it
     * through the "Date" extra and passes it back the same way.
     */
    static Date                                 currentDate = new Date();
    ImageButton                                 image;
    Drawable                                    passImg;
    String                                      imgUrl;
    String                                      imgAttr;
    String                                      podcastUrl;
    String                                      youtubeUrl;
    String                                      websiteUrl;
    String                                      currentName;
    String                                      deathYear;


    Button                                      share;

    final Context context = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ddpage_vc);

        Bundle extras = getIntent().getExtras();
        if(extras != null) {
            // The extra holds epoch milliseconds, in the same form openCalendar sends.
            long time = extras.getLong("Date");
            currentDate.setTime(time);
        }

        // No locale is given, so the month name follows the device's default locale. The API
        // strings use Locale.US to keep their digits ASCII.
        SimpleDateFormat sdfTitle = new SimpleDateFormat("MMMM dd");
        String dateTitle = sdfTitle.format(currentDate);

        TextView backHeader = (TextView) findViewById(R.id.dayTitle);
        backHeader.setText(dateTitle);


        // dateOffset is the index of the page for currentDate.
        int pageCount = daysDifference(new Date());
        // Example: with 12 pages and currentDate set to today, daysBetween to tomorrow is 1, so
        // the offset is 12 − 1 − 1 = 10, the index of today.
        int dateOffset = daysOffset(currentDate, pageCount);


        ViewPager vpPager = (ViewPager) findViewById(R.id.viewpager);
        adapterViewPager = new MyPagerAdapter(getSupportFragmentManager());
        vpPager.setAdapter(adapterViewPager);
        // The current item is set before the listener is added, so onPageSelected does not fire
        // for the first page; the explicit deathForDay call below loads it instead.
        vpPager.setCurrentItem(dateOffset);
        vpPager.addOnPageChangeListener( new ViewPager.SimpleOnPageChangeListener() {
            public void onPageSelected (int position) {
                currentDate = dateFromPos(position);
                SimpleDateFormat sdfTitle = new SimpleDateFormat("MMMM dd");
                String dateTitle = sdfTitle.format(currentDate);

                TextView backHeader = (TextView) findViewById(R.id.dayTitle);
                image = (ImageButton) findViewById(R.id.photo);

                // The placeholder is shown at once, so the previous day's photo is not left
                // visible while the new one loads.
                Bitmap loadingPlaceholder = BitmapFactory.decodeResource(context.getResources(), R.drawable.grim_reaper_photo);

                image.setImageBitmap(loadingPlaceholder);

                SimpleDateFormat sdfApi = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                String dateApi = sdfApi.format(currentDate);

                backHeader.setText(dateTitle);

                // The last page is tomorrow's placeholder
                if (position == daysDifference(new Date()) - 1) {
                    Picasso.with(context).load(R.drawable.grim_reaper_photo).fit().into(image);
                    // passImg is set as well, so the image modal shows the placeholder on this
                    // page.
                    passImg = getResources().getDrawable(R.drawable.grim_reaper_photo);


                    // A null currentName makes openShare send only the link.
                    imgAttr = "";
                    currentName = null;

                }
                else {
                    // The result reaches updateFields, either synchronously from the cache or
                    // later from the API task.
                    DD_Service.deathForDay(dateApi, DD_PageVC.this);
                }
            }

        });

        // Loads the record for the page selected at creation, since the listener missed that page.
        DD_Service.deathForDay(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(currentDate), this);

        share = (Button) findViewById(R.id.share);

        Typeface fontBd = Typeface.createFromAsset(getAssets(), "fonts/Bitter-Bold.ttf");
        share.setTypeface(fontBd);
    }

    public void openCalendar(View view) {

        Intent main = new Intent(context, MainActivity.class);
        main.putExtra("Date", currentDate.getTime());
        startActivity(main);
    }

    public void openSetDialog (View view) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.settings);
        dialog.setCanceledOnTouchOutside(true);

        ImageView close = (ImageView) dialog.findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        TextView openSettings = (TextView) dialog.findViewById(R.id.openSettings);
        openSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the system details screen for this package; the activity is started with
                // FLAG_ACTIVITY_NEW_TASK.
                final Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        TextView rateApp = (TextView) dialog.findViewById(R.id.goToRate);
        rateApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tries the store app's URI first and falls back to the web page when no activity
                // handles the market scheme.
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {

                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                }
            }
        }
        );

        dialog.show();

        Window dialogWindow = dialog.getWindow();
        android.view.Display display = getWindowManager().getDefaultDisplay();
        android.graphics.Point size = new android.graphics.Point();
        display.getSize(size);
        // The dialog is sized to the display minus two integer resources; the layout is set after
        // show().
        dialogWindow.setLayout(size.x - getResources().getInteger(R.integer.dialog_x), size.y - getResources().getInteger(R.integer.dialog_y));
    }

    public void openAlroRa(View view) {
        Intent foundry = new Intent(Intent.ACTION_VIEW);
        foundry.setData(Uri.parse("http://www.studio.example"));
        startActivity(foundry);
    }

    public void openPrivacyPolicy(View view) {
        Intent privacyPolicy = new Intent(Intent.ACTION_VIEW);
        privacyPolicy.setData(Uri.parse("http://daily.example/privacy.html"));
        startActivity(privacyPolicy);
    }

    /**
     * Shows passImg enlarged with its attribution. Tapping the image or touching outside the
     * dialog closes it.
     */
    public void openImage(View v) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.image_modal);

        TextView attribution = (TextView)dialog.findViewById(R.id.textAttr);
        attribution.setText(imgAttr);

        final ImageView modalImg = (ImageView) dialog.findViewById(R.id.imageModal);
        modalImg.setImageDrawable(passImg);
        dialog.setCanceledOnTouchOutside(true);

        //optional background dimming
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // This changes the window's attribute object in place, leaving a dim value of 0.90.
        lp.dimAmount = 0.90f;

        modalImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();

        Window dialogWindow = dialog.getWindow();
        android.view.Display display = getWindowManager().getDefaultDisplay();
        android.graphics.Point size = new android.graphics.Point();
        display.getSize(size);
        // The margins are raw pixels: 100 in width and 150 in height.
        dialogWindow.setLayout(size.x - 100, size.y - 150);

    }

    public void openShare(View v) {
        SimpleDateFormat sdfApi = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // The link carries currentDate as yyyy-MM-dd.
        String dateApi = sdfApi.format(currentDate);
        String hostAddress = "http://daily.example/launch.html?open_date=";
        String apiString = hostAddress + dateApi;
        String shareMsg;
        // The tomorrow page has no record, so only its link is shared. The year is left out when
        // the record had no death date.
        if(currentName == null) {
            shareMsg = apiString;
        }
        else if(deathYear != null) {
            shareMsg = currentName + " died on this day in " + deathYear + "\n" + apiString;
        }
        else {
            shareMsg = currentName + " died on this day\n" + apiString;
        }
        Intent share = new Intent(android.content.Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_SUBJECT, "Dearly Departed");
        share.putExtra(Intent.EXTRA_TEXT, shareMsg);
        startActivity(Intent.createChooser(share, "Share via"));
    }

    /**
     * Fills the screen's fields from one record. A null record changes nothing, so the values from
     * the previous day stay.
     */
    public void updateFields (final DD_Death death) {

        final ProgressBar loading = (ProgressBar) findViewById(R.id.photo_loading);
        if (death != null) {
            image = (ImageButton) findViewById(R.id.photo);
            // The record must have at least one media entry; the first is used as the photo.
            imgUrl = death.media.get(0).toString();

            // These links are replaced only when the new record has them, so otherwise the values
            // from an earlier record stay.
            if (death.podcast != null) {
                podcastUrl = death.podcast;
            }

            if (death.youtube != null) {
                youtubeUrl = death.youtube;
            }

            if (death.website != null) {
                websiteUrl = death.website;
            }

            currentName = death.name;
            SimpleDateFormat year = new SimpleDateFormat("yyyy");
            // deathYear is reset to null when there is no death date, so openShare leaves out the
            // year.
            if(death.deathDate != null) {
                deathYear = year.format(death.deathDate);
            }
            else {
                deathYear = null;
            }

            // With a width in pixels and a height of 0, resize scales the height to keep the
            // image's aspect ratio.
            int width = DD_PageVC.this.getResources().getDisplayMetrics().widthPixels;
            Target target = new Target()  {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    passImg = new BitmapDrawable(getResources(), bitmap);
                    image.setImageBitmap(bitmap);
                    loading.setVisibility(View.GONE);
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                    // The page keeps the placeholder, and so does the image modal.
                    passImg = getResources().getDrawable(R.drawable.grim_reaper_photo);
                    loading.setVisibility(View.GONE);
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                    loading.setVisibility(View.VISIBLE);
                }


            };
            // keep a strong reference so the target is not garbage collected
            image.setTag(target);
            Picasso.with(context).load(imgUrl).resize(width, 0).placeholder(R.drawable.grim_reaper_photo).into(target);
            // imgAttr is set while the image is still loading, so the modal can show the new
            // attribution with the old image.
            imgAttr = death.imgAttr;
        }

    }


    /**
     * The count is fixed when the adapter is made, since the pager throws when it changes without
     * notifyDataSetChanged. Past midnight the last page turns into today's; a new tomorrow page
     * comes with the next opening of the screen.
     */
    public static class MyPagerAdapter extends FragmentStatePagerAdapter {


        /**
         * Example: 10 days after the start date this is 12, giving positions 0 to 11.
         */
        private final int count = daysDifference(new Date());

        public MyPagerAdapter(FragmentManager fm) {

            super(fm);

        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public Fragment getItem(int position)
        {
            Date date = dateFromPos(position);
            SimpleDateFormat sdfApi = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            String dateApi = sdfApi.format(date);

            // The last position is tomorrow, which has a placeholder page instead of a record.
            if (position ==  daysDifference(new Date()) - 1) {
                return DD_Tomorrow.newInstance();
            }
            else {

                return DD_DetailsPage.newInstance(position, dateApi);
            }

        }

    }

    /**
     * Adds 2 to the whole days counted from the start date, so both the start day itself and
     * tomorrow get a page. On the start day this gives 2 pages; 10 days later it gives 12, where
     * index 10 is today and index 11 is tomorrow.
     */
    public static int daysDifference(Date date) {
        DateTime start = new DateTime(2016, 7, 1, 0 ,0 ,0, 0);
        DateTime end = new DateTime(date);
        Days d = Days.daysBetween(start, end);
        int days = d.getDays();

        return days + 2;

    }

    /**
     * Gives the page index of date. Example: 12 pages and a date three days before today at
     * midnight gives daysBetween of 4 to tomorrow, so 12 − 4 − 1 = 7, the start date plus 7 days.
     */
    public int daysOffset(Date date, int days) {


        DateTime tomorrow = new DateTime().plusDays(1);
        DateTime currentDay = new DateTime(date);

        Days d = Days.daysBetween(currentDay, tomorrow);
        int daysDiff = d.getDays();

        return days - daysDiff-1;

    }

    /**
     * The inverse of the page numbering: the start date plus pos days, at midnight.
     */
    public static Date dateFromPos(int pos) {
        return new DateTime(2016, 7, 1, 0 ,0 ,0, 0).plusDays(pos).toDate();
    }

}
