/*
 * Shows a month calendar in which every day from July 1, 2016 up to today is shaded, and a label
 * for the currently selected date. onCreate takes the selected date from the launching intent,
 * sets the title, and either shows a fixed "more deaths to come" label for out-of-range dates or
 * asks DD_Service for that day's death, then builds and attaches the Caldroid fragment. The
 * calendar listener repaints the old and new selection, moves selectedDate and repeats the range
 * check. selectedDate is shared state that the name button and backDetails send to DD_PageVC under
 * the "Date" key. updateFields turns a DD_Death into the styled name label.
 */
package com.alrora.dearlydeparted;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.joda.time.DateTime;

public class MainActivity extends AppCompatActivity {

    /**
     * Stays null until onCreate creates it; setCustomResourceForDates paints nothing while it is
     * null.
     */
    private CaldroidFragment caldroidFragment;
    /**
     * The activity itself, kept so anonymous listeners can build intents and dialogs without using
     * MainActivity.this.
     */
    final Context context = this;
    ImageView backBtn;
    TextView name;
    /**
     * Starts as the current instant, may be replaced by the intent extra, and is reassigned on
     * each calendar tap; both navigation handlers read it at click time.
     */
    Date selectedDate = new Date();

    /**
     * Must run after caldroidFragment is assigned. The selected cell is painted last so its
     * drawable replaces the gray one the loop may have set.
     */
    private void setCustomResourceForDates() {

        // shade every day from July 1, 2016 up to today
        Calendar today = Calendar.getInstance();
        // Only year, month and day are changed, so tempCal keeps the current time of day; since it
        // is created after today, the loop usually stops before painting today's own cell.
        Calendar tempCal = Calendar.getInstance();
        tempCal.set(Calendar.YEAR, 2016);
        tempCal.set(Calendar.MONTH, Calendar.JULY);
        tempCal.set(Calendar.DAY_OF_MONTH, 1);
        Date endDate = today.getTime();
        Date date = tempCal.getTime();

        if (caldroidFragment != null) {
            // Example: if today is July 3, 2016, the loop paints July 1 and July 2, then tempCal
            // reaches July 3 and is no longer before today.
            while(tempCal.before(today)) {
                ColorDrawable grayColor = new ColorDrawable(getResources().getColor(R.color.inRangeGray));
                caldroidFragment.setBackgroundDrawableForDate(grayColor, date);
                tempCal.add(Calendar.DATE, 1);
                date = tempCal.getTime();
            }

            // Today's selection gets its own selected-today drawable; any other selected date gets
            // the medium gray.
            if (isSameDay(endDate, selectedDate)) {
                Drawable drawable = getResources().getDrawable(R.drawable.today_cell_selected);
                caldroidFragment.setBackgroundDrawableForDate(drawable, selectedDate);
            } else {
                ColorDrawable medGrayColor = new ColorDrawable(getResources().getColor(R.color.medGrayColor));
                caldroidFragment.setBackgroundDrawableForDate(medGrayColor, selectedDate);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The value is epoch milliseconds, the same form backDetails and the name button write
            // with getTime().
            long dateLong = extras.getLong("Date", -1);
            selectedDate.setTime(dateLong);
        }

        // Uses the default locale, so July 4 shows as, for example, "July 04".
        SimpleDateFormat df = new SimpleDateFormat("MMMM dd");
        final String dateString = df.format(selectedDate);

        TextView dateTitle = (TextView)findViewById(R.id.dateTitle);
        dateTitle.setText(dateString);

        name = (TextView)findViewById(R.id.nameButton);
        backBtn = (ImageView) findViewById(R.id.backButton);

        // Locale.US keeps the digits fixed for the key sent to DD_Service, for example
        // "2016-07-04".
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String ymd = sdf.format(selectedDate);

        // show no deaths if date is out of range
        DateTime dtStart = new DateTime(2016, 7, 1, 0, 0, 0, 0);
        // Midnight of July 1, 2016 in the default time zone, so any time on July 1 counts as in
        // range.
        Date startDate = dtStart.toDate();
        Date currentDate = new Date();
        // An out-of-range date replaces the label with fixed text and disables both navigation
        // controls, so no details page opens for it.
        if(selectedDate.before(startDate) || selectedDate.after(currentDate)) {
            name.setText("MORE DEATHS TO COME");
            name.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.main_more_deaths_text_size));
            name.setEnabled(false);
            backBtn.setEnabled(false);
        }
        else {
            name.setEnabled(true);
            backBtn.setEnabled(true);
            DD_Service.deathForCal(ymd, this);
        }

        // A new fragment is built on each onCreate and replaces whatever sits in the calendar
        // container.
        caldroidFragment = new CaldroidFragment();
        Bundle args = new Bundle();
        Calendar cal = Calendar.getInstance();
        cal.setTime(selectedDate);
        // Calendar.MONTH is zero-based, so July (6) is passed as 7.
        args.putInt(CaldroidFragment.MONTH, cal.get(Calendar.MONTH) + 1);
        args.putInt(CaldroidFragment.YEAR, cal.get(Calendar.YEAR));
        args.putBoolean(CaldroidFragment.ENABLE_SWIPE, true);
        caldroidFragment.setArguments(args);
        // Called before the commit, right after the fragment exists, so the shading is set up
        // before the first display.
        setCustomResourceForDates();
        // Attach to the activity
        FragmentTransaction t = getSupportFragmentManager().beginTransaction();
        t.replace(R.id.calendarView, caldroidFragment);
        t.commit();

        CaldroidListener listener = new CaldroidListener(){

            // Order matters: the previous selectedDate is restored before it is overwritten
            // further down, otherwise its highlight would stay on the calendar.
            @Override
            public void onSelectDate(Date date, View view) {

                // range test includes start and end date
                DateTime dtStart = new DateTime(2016, 7, 1, 0, 0, 0, 0);
                Date startDate = dtStart.toDate();

                // Restores the old cell to what setCustomResourceForDates gives it: the today
                // drawable is checked first, then out-of-range dates are cleared and in-range ones
                // go back to gray.
                if(isSameDay(new Date(), selectedDate)) {
                    caldroidFragment.setBackgroundDrawableForDate(getResources().getDrawable(R.drawable.today_cell), selectedDate);
                }
                else if (selectedDate.before(startDate) || selectedDate.after(new Date()) ) {
                    caldroidFragment.clearBackgroundDrawableForDate(selectedDate);
                }
                else {
                    ColorDrawable grayColor = new ColorDrawable(getResources().getColor(R.color.inRangeGray));
                    caldroidFragment.setBackgroundDrawableForDate(grayColor, selectedDate);
                }

                if (isSameDay(new Date(), date)) {
                    Drawable drawable = getResources().getDrawable(R.drawable.today_cell_selected);
                    caldroidFragment.setBackgroundDrawableForDate(drawable, date);
                } else {
                    ColorDrawable medGrayColor = new ColorDrawable(getResources().getColor(R.color.medGrayColor));
                    caldroidFragment.setBackgroundDrawableForDate(medGrayColor, date);
                }

                // Redraws the grid so both background changes appear at once.
                caldroidFragment.refreshView();

                selectedDate = date;
                SimpleDateFormat dfTitle = new SimpleDateFormat("MMMM dd");
                final String dateTitleString = dfTitle.format(selectedDate);

                TextView dateTitle = (TextView)findViewById(R.id.dateTitle);
                dateTitle.setText(dateTitleString);

                // Same range test as in onCreate, but taken against the time of the tap.
                if(selectedDate.before(startDate) || selectedDate.after(new Date())) {
                    name.setText("MORE DEATHS TO COME");
                    name.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.main_more_deaths_text_size));
                    name.setEnabled(false);
                    backBtn.setEnabled(false);
                }
                else {
                    name.setEnabled(true);
                    backBtn.setEnabled(true);
                    // MainActivity.this is needed because this here refers to the listener.
                    DD_Service.deathForCal(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(selectedDate), MainActivity.this);
                }

            }

        };
        caldroidFragment.setCaldroidListener(listener);

        listenerNameButton();
    }
    // end on create

    public void backDetails(View view) {
        // Sends the selected date as epoch milliseconds under "Date", the key onCreate also reads.
        Intent intent = new Intent(context, DD_PageVC.class);
        intent.putExtra("Date", selectedDate.getTime());
        startActivity(intent);
    }

    // when name button is clicked, launch 'page view controller' and select that persons details
    public void listenerNameButton() {
        // The click handler reads selectedDate when clicked, not when registered, so it follows
        // later calendar taps.
        TextView nameButton = (TextView)findViewById(R.id.nameButton);
        nameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, DD_PageVC.class);
                intent.putExtra("Date", selectedDate.getTime());
                startActivity(intent);
            }
        });
    }

    // show dialog settings
    public void openSetDialog(View view) {
        // setup dialog
        final Dialog dialog = new Dialog(context);
        // Android requires window features to be requested before setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.settings);
        dialog.setCanceledOnTouchOutside(true);

        // close settings
        ImageView close = (ImageView) dialog.findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // open settings
        TextView openSettings = (TextView) dialog.findViewById(R.id.openSettings);
        openSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the system app-details screen for this package; NEW_TASK starts it in its
                // own task.
                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        // open rate in store / browser
        TextView goToRate = (TextView)dialog.findViewById(R.id.goToRate);
        goToRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String appPackageName = context.getPackageName();
                // Tries the store app first and opens the web store page when no activity handles
                // the market scheme.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (android.content.ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
            }
        });

        dialog.show();

        // Resize width and height of dialog
        Window dialogWindow = dialog.getWindow();
        Display display = getWindowManager().getDefaultDisplay();
        Point screenSize = new Point();
        display.getSize(screenSize);
        // The dialog fills the screen minus fixed margins from resources; for example, a
        // 1080-pixel-wide screen with dialog_x 100 gives a width of 980.
        int dialogWidth = screenSize.x - getResources().getInteger(R.integer.dialog_x);
        int dialogHeight = screenSize.y - getResources().getInteger(R.integer.dialog_y);
        // Applied after show(), once the dialog window is displayed.
        dialogWindow.setLayout(dialogWidth, dialogHeight);
    }

    // open the studio website
    public void openAlroRa(View view) {
        // Hands the address to whatever app handles ACTION_VIEW for it.
        Intent alrora = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.studio.example"));
        startActivity(alrora);
    }

    // open privacy policy in browser
    public void openPrivacyPolicy(View view) {
        Intent privacy = new Intent(Intent.ACTION_VIEW, Uri.parse("http://policy.example/privacy.html"));
        startActivity(privacy);
    }

    // update name label on main page
    public void updateFields(DD_Death death) {
        // A null death leaves the label as it was.
        if(death != null) {
            SimpleDateFormat deathDateFormat = new SimpleDateFormat("MM.dd.yyyy");
            String deathDateString = "";

            if(death.birthDate != null) {
                deathDateString += deathDateFormat.format(death.birthDate);
            } else {
                deathDateString += "N/A";
            }
            deathDateString += " - ";
            if(death.deathDate!=null) {
                deathDateString += deathDateFormat.format(death.deathDate);
            } else {
                deathDateString += "N/A";
            }
            // The label has three lines: the upper-cased name, "birth - death" with "N/A" for a
            // missing date, and the more-info line.
            deathDateString = "\n" + deathDateString;

            int firstN = death.name.length();
            // Example: name "Ann Lee" gives firstN 7; "\n01.02.1930 - 03.04.2016" is 24
            // characters, so secondN is 31 and the more-info line starts there.
            int secondN = firstN + deathDateString.length();

            String labelText = death.name.toUpperCase();
            labelText += deathDateString + "\n── MORE INFO ──";

            name.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.main_name_text_size));

            // custom fonts
            Typeface boldFont = Typeface.createFromAsset(getAssets(), "fonts/Bitter-Bold.ttf");
            Typeface regularFont = Typeface.createFromAsset(getAssets(), "fonts/CreteRound-Regular.ttf");
            SpannableStringBuilder labelStrBuilder = new SpannableStringBuilder(labelText);
            labelStrBuilder.setSpan(new CustomTypefaceSpan(boldFont), 0, firstN, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

            labelStrBuilder.setSpan(new RelativeSizeSpan(1.5f), 0, firstN, 0); // set size for name
            // The regular font covers the newline and the date range, from firstN up to secondN.
            labelStrBuilder.setSpan(new CustomTypefaceSpan(regularFont), firstN, secondN, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            // From secondN to the end is the more-info line, shown bold and at 0.8 size.
            labelStrBuilder.setSpan(new CustomTypefaceSpan(boldFont), secondN, labelText.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            labelStrBuilder.setSpan(new RelativeSizeSpan(0.8f), secondN, labelText.length(), 0); // set size for more info
            // The three characters at secondN are the newline and the two box characters; the gray
            // span below covers the last space and box characters, so only the decorations turn
            // gray.
            labelStrBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.grayColor)), secondN, secondN+3, 0); // change more info color
            labelStrBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.grayColor)), labelText.length()-3, labelText.length(), 0); // change more info color
            name.setText(labelStrBuilder);
        }
    }

    /**
     * Compares calendar days in the default time zone and ignores the time of day: 09:00 and 23:59
     * on the same date match, while December 31, 2015 and December 31, 2016 differ by year.
     */
    public boolean isSameDay(Date date1, Date date2) {
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(date1);

        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(date2);
        return cal1.get(Calendar.ERA) == cal2.get(Calendar.ERA) &&
                cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
                cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);
    }

}
