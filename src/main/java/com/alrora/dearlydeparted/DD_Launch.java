/*
 * Runs an animated splash and then opens the day pager. A leaf tilts, then swings down beside the
 * rose in three zigzag stages, then the leaf and rose float up together, the title appears, and
 * DD_PageVC starts. Each stage starts the next from its onAnimationEnd listener and reads the
 * leaf's current position, so the stages must run in this order. The chain starts on the first
 * window focus, once the views have been laid out. Creating the screen also enables AlarmReceiver
 * and schedules a daily alarm for it.
 */
package com.alrora.dearlydeparted;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Calendar;

public class DD_Launch extends Activity {

    private float                               mScale;
    private Rect                                mDisplaySize = new Rect();

    ImageView                                   header;
    ImageView                                   leafView;
    ImageView                                   rose;
    TextView                                    title;
    ImageView                                   skull;
    float                                       roseBaseline;
    /**
     * Set on the first focus gain, so the leaf sequence runs only once for each instance of this
     * screen.
     */
    boolean                                     animated;

    Path                                        path;

    final Context context = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_dd__launch);

        leafView = (ImageView) findViewById(R.id.leaf);
        rose = (ImageView) findViewById(R.id.roseNoLeaf);
        title = (TextView) findViewById(R.id.deathTitle);
        header = (ImageView)findViewById(R.id.ddHeader);
        skull = (ImageView)findViewById(R.id.ddHeader);


        RelativeLayout l = (RelativeLayout)findViewById(R.id.launchLayout);
        // A tap anywhere on the layout opens the pager straight away, whether or not the animation
        // chain has finished.
        l.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                changePage();
            }
        });


        roseBaseline = rose.getBaseline();

        // Runs on every creation of this screen; setAlarm replaces any earlier schedule instead of
        // adding another.
        setAlarm();

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The chain runs once: focus comes back when the user returns from the pager.
        if(hasFocus && !animated) {
            animated = true;
            initialRotate();
        }
    }

    /**
     * Tilts the leaf 30 degrees in 300 ms and then hands off to startAnimation. The pivot uses the
     * leaf's height, so this needs the leaf to have been laid out already.
     */
    public void initialRotate() {


        // A pivot at x 0 and y equal to the height makes the leaf turn about its bottom-left
        // corner.
        leafView.setPivotX(0);
        leafView.setPivotY(leafView.getHeight());

        ObjectAnimator rotate1 = ObjectAnimator.ofFloat (leafView,
                "rotation",
                0, 30);
        rotate1.setDuration(300);

        rotate1.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                startAnimation();
            }
        });

        rotate1.start();

    }


    /**
     * First of three falling swings. The leaf moves right by six widthDelta steps, drops
     * heightDelta in total and eases its rotation from 30 to 15 degrees, all in 600 ms. Both
     * deltas are computed only here and passed down, so the later stages use the same step sizes.
     */
    public void startAnimation() {

        float x = leafView.getX();
        float y = leafView.getY();

        // integer division by 3 first, then a seventh of that
        final float widthDelta = (float) (rose.getWidth() / 3 / 7.0);
        final float x1 = x + widthDelta;
        final float x2 = x1 + widthDelta;
        final float x3 = x2 + widthDelta;
        final float x4 = x3 + widthDelta;
        final float x5 = x4 + widthDelta;
        final float x6 = x5 + widthDelta;




        // One third of the vertical room between the leaf's top and a point 1.5 leaf heights above
        // the rose's bottom, since each of the three stages drops one third. Example: rose top 200
        // and height 600, leaf top 150 and height 40: (600 − 60 − 150 + 200) / 3 ≈ 196.7 px.
        final double heightDelta = (rose.getHeight() - leafView.getHeight()*1.5 - leafView.getTop() + rose.getTop()) / 3;
        // The six fractions 0.32, 0.3, 0.2, 0.07, 0.06 and 0.05 add up to 1. The leaf therefore
        // falls fast and then slows, and ends each stage exactly heightDelta lower; with 196.7 px
        // the steps are about 62.9, 59, 39.3, 13.8, 11.8 and 9.8.
        final float y1 = y + (float) (heightDelta * 0.32);
        final float y2 = y1 + (float) (heightDelta * 0.3);
        final float y3 = y2 + (float) (heightDelta * 0.2);
        final float y4 = y3 + (float) (heightDelta * 0.07);
        final float y5 = y4 + (float) (heightDelta * 0.06);
        final float y6 = y5 + (float) (heightDelta * 0.05);



        // The keyframes are spread evenly over the duration, so equal x steps paired with
        // shrinking y steps bend the path into a curve.
        ObjectAnimator xAnim = ObjectAnimator.ofFloat(leafView, "x", x, x1, x2, x3, x4 , x5, x6);
        ObjectAnimator yAnim = ObjectAnimator.ofFloat(leafView, "y", y, y1, y2, y3, y4, y5, y6);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(xAnim,yAnim);

        ObjectAnimator rotate1 = ObjectAnimator.ofFloat(leafView,
                "rotation",
                30, 15);

        AnimatorSet moveAndRotate = new AnimatorSet();
        moveAndRotate.playTogether(set,rotate1);
        // A duration set on the outer set applies to every child animation, including the nested
        // x/y set.
        moveAndRotate.setDuration(600);

        moveAndRotate.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                startAnimation2(widthDelta, heightDelta);
            }
        });

        moveAndRotate.start();

    }

    /**
     * Swings back to the left from where stage one left the leaf: six widthDelta steps left (the
     * last keyframe is x5 − widthDelta), the same drop profile, and rotation from 15 back to 30.
     * After this stage the leaf is horizontally back at stage one's starting x.
     */
    public void startAnimation2(final float widthDelta, final double heightDelta) {

        float x = leafView.getX();
        float y = leafView.getY();

        final float x1 = x - widthDelta;
        final float x2 = x1 - widthDelta;
        final float x3 = x2 - widthDelta;
        final float x4 = x3 - widthDelta;
        final float x5 = x4 - widthDelta;





        final float y1 = y + (float) (heightDelta * 0.32);
        final float y2 = y1 + (float) (heightDelta * 0.3);
        final float y3 = y2 + (float) (heightDelta * 0.2);
        final float y4 = y3 + (float) (heightDelta * 0.07);
        final float y5 = y4 + (float) (heightDelta * 0.06);
        final float y6 = y5 + (float) (heightDelta * 0.05);




        final ObjectAnimator xAnim = ObjectAnimator.ofFloat(leafView, "x", x, x1, x2, x3, x4 , x5, x5 - widthDelta);
        final ObjectAnimator yAnim = ObjectAnimator.ofFloat(leafView, "y", y, y1, y2, y3, y4, y5, y6);
        final ObjectAnimator rotate1 = ObjectAnimator.ofFloat(leafView,
                "rotation",
                15, 30);

        final AnimatorSet set = new AnimatorSet();
        set.playTogether(xAnim, yAnim, rotate1);

        set.setDuration(600);

        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                startAnimation3(widthDelta, heightDelta);
            }
        });

        set.start();




    }

    /**
     * Repeats stage one's rightward swing from the current position. After all three stages the
     * leaf sits 6 × widthDelta to the right of and 3 × heightDelta below its position after
     * initialRotate, tilted at 15 degrees.
     */
    public void startAnimation3(final float widthDelta, final double heightDelta) {

        float x = leafView.getX();
        float y = leafView.getY();

        final float x1 = x + widthDelta;
        final float x2 = x1 + widthDelta;
        final float x3 = x2 + widthDelta;
        final float x4 = x3 + widthDelta;
        final float x5 = x4 + widthDelta;
        final float x6 = x5 + widthDelta;




        final float y1 = y + (float) (heightDelta * 0.32);
        final float y2 = y1 + (float) (heightDelta * 0.3);
        final float y3 = y2 + (float) (heightDelta * 0.2);
        final float y4 = y3 + (float) (heightDelta * 0.07);
        final float y5 = y4 + (float) (heightDelta * 0.06);
        final float y6 = y5 + (float) (heightDelta * 0.05);




        final ObjectAnimator xAnim = ObjectAnimator.ofFloat(leafView, "x", x, x1, x2, x3, x4 , x5, x6);
        final ObjectAnimator yAnim = ObjectAnimator.ofFloat(leafView, "y", y, y1, y2, y3, y4, y5, y6);
        final ObjectAnimator rotate1 = ObjectAnimator.ofFloat(leafView,
                "rotation",
                30, 15);

        final AnimatorSet set = new AnimatorSet();
        set.playTogether(xAnim, yAnim, rotate1);

        set.setDuration(600);

        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                startAnimationMoveUp(heightDelta);
            }
        });

        set.start();

    }

    /**
     * Lifts the rose and the leaf together over 1000 ms, so that the rose's top ends roseUp pixels
     * below the bottom of the skull view.
     */
    public void startAnimationMoveUp(double heightDelta) {

        float pixelDensity = getResources().getDisplayMetrics().density;
        float roseUp = getResources().getDimension(R.dimen.launch_rose_up) / pixelDensity;
        float skullBottom = skull.getBottom() / pixelDensity;

        float roseTop = rose.getTop() / pixelDensity;

        // Dividing by density and multiplying back cancels out, leaving −(roseTop − skullBottom −
        // roseUp) in pixels. Example: rose top 800, skull bottom 300, roseUp 100 gives −400, so
        // the rose's top ends at 400.
        float moveUpPix = -(roseTop - skullBottom - roseUp) * pixelDensity;

        // move leaf to 'floating' area.
        ObjectAnimator leafAnim = ObjectAnimator.ofFloat(leafView, "translationY", (float)heightDelta*3 + moveUpPix);


        // move rose to proper location
        ObjectAnimator roseAnim = ObjectAnimator.ofFloat(rose, "translationY", moveUpPix);

        // The leaf's target is an absolute translationY. The "y" animations shifted its
        // translation by about 3 × heightDelta from a starting value of zero, so adding moveUpPix
        // lifts the leaf by the same amount as the rose. Single-value animators start from the
        // property's current value.
        AnimatorSet s = new AnimatorSet();
        s.playTogether(leafAnim, roseAnim);
        s.setDuration(1000);

        s.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                startAnimationTitle();
            }
        });
        s.start();
    }

    /**
     * Both delays count from the end of the move-up: the title shows after 500 ms and the pager
     * opens after 800 ms, so the title is visible for 300 ms first. The handlers are created in an
     * animation callback on the main thread, so both runnables run there.
     */
    public void startAnimationTitle() {
        new android.os.Handler().postDelayed( new Runnable() {
            public void run() {
                title.setVisibility(View.VISIBLE);
            }
        }, 500 );

        new android.os.Handler().postDelayed( new Runnable() {
            public void run() {
                changePage();
            }
        }, 800 );

    }

    /**
     * Starts the pager without a "Date" extra, so DD_PageVC keeps whatever its shared static
     * currentDate already holds.
     */
    public void changePage() {
        Intent i = new Intent(context, DD_PageVC.class);
        startActivity(i);
    }

    /**
     * Enables the AlarmReceiver component and schedules it to be broadcast every day at 13:00,
     * starting tomorrow.
     */
    void setAlarm() {


        ComponentName receiver = new ComponentName(this, AlarmReceiver.class);
        PackageManager pm = getPackageManager();

        // DONT_KILL_APP keeps the app's process running while the component state changes.
        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);




        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(this, AlarmReceiver.class);
        // The same request code and intent are used on every call, and FLAG_CANCEL_CURRENT cancels
        // the earlier PendingIntent along with its alarm. Repeated launches therefore leave one
        // schedule instead of stacking alarms.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        Calendar calendar = Calendar.getInstance();
        // The day is advanced before the hour is set, so the first trigger is always tomorrow: a
        // launch at 09:00 fires at 13:00 the next day, not today.
        calendar.add(Calendar.DATE, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 13);// set time

        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // An inexact repeating alarm may be shifted by the system to batch it with others;
        // RTC_WAKEUP wakes the device when it fires.
        am.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, alarmIntent);
    }
}
