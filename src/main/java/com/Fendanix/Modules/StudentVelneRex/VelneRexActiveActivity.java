/*
 * Shows a running hall pass for one student and lets them end it. onCreate reads the student
 * fields from the launching Intent's extras and the pass details from AppGlobals. It then fills
 * the card, starts a one-second CountDownTimer and gives the same extras to both ViewPager2 pages.
 * Ending goes from a confirmation dialog to endVelneRex, which sends an XML request on a worker
 * thread. messageHandler then runs on the main thread and finishes with RESULT_OK when the reply
 * reads Record Updated; the close button also returns RESULT_OK with the extras, and onDestroy
 * cancels the timer.
 */
package com.Fendanix.Modules.StudentVelneRex;

import app.velnerex.VelneRexRecord;
import app.velnerex.VelneRexRoomType;
import app.velnerex.PersonInfoFragment;
import app.velnerex.QrCodeFragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.JallaVex.Ws.WsConnection;

import app.data.AppGlobals;
import app.data.AppSettings;
import app.data.XmlParser;

import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;

import java.text.SimpleDateFormat;
import java.util.Date;

public class VelneRexActiveActivity extends FragmentActivity {

    //--------------------------------------------------
    // adapter used to bind fragments to ViewPager2 pages
    //--------------------------------------------------

    private ViewPager2 pager;
    private FragmentStateAdapter pagerAdapter;
    /**
     * Builds pages on demand as ViewPager2 asks for them, so each new fragment takes the
     * activity's extras as they are when it is built; onCreate sets extras before setAdapter for
     * this reason.
     */
    private class VelneRexPagerAdapter extends FragmentStateAdapter {

        public VelneRexPagerAdapter(FragmentActivity fa) {
            super(fa);
        }

        @Override
        public int getItemCount() {
            return 2; // 0 = QR fragment, 1 = Person Info fragment
        }

        @Override
        public Fragment createFragment(int position) {

            Fragment fragment;

            // Only position 1 gives the person info page; 0 and any other index fall through to
            // the QR page.
            switch (position) {
                case 1:
                    fragment = new PersonInfoFragment();
                    break;
                case 0:
                default:
                    fragment = new QrCodeFragment();
                    break;
            }

            // pass the same extras bundle to every fragment
            fragment.setArguments(extras);
            return fragment;
        }
    }

    //---------------------------------------------
    // variables used to hold fields from last page
    //---------------------------------------------

    Bundle extras;
    /**
     * Copied from the extras in onCreate; missing keys become empty strings, 0 for childId and -1
     * for minutesSelected, where -1 means no minutes were chosen.
     */
    String childName, organizationName, grade,
            childPermId, concurrentSchool, image;
    int childId, minutesSelected;
    /**
     * Approval and projected end times of the selected record; both stay null when there is no
     * record or it has no approval date, and then the progress bar falls back to durationMillis.
     */
    Date startTime, endTime;
    /**
     * Countdown length in milliseconds: first the value the timer last saved in AppGlobals,
     * replaced when minutes were chosen.
     */
    long durationMillis;

    /**
     * Source of room colour and title; when null, the layout's default colours and title remain.
     */
    VelneRexRoomType passInfo;

    //----------------------------
    // Used to call web and parser
    //----------------------------

    WsConnection connection;
    /**
     * Kept as a field so both endVelneRex and messageHandler can dismiss the spinner.
     */
    ProgressDialog progressDialog;

    //----------------------------------
    // UI elements from layout
    //----------------------------------

    // top bar
    TextView closeButton, titleText;
    TextView timeText;

    // main card
    TextView nameText, timerText, detailText, concurrentSchoolText;
    ImageView photoImage;
    AppCompatImageButton endPassButton;
    ProgressBar progressBar;
    ConstraintLayout rootLayout;
    CardView cardView;

    // variables used for the timer
    CountDownTimer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, because Android rejects window feature requests once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(LayoutIds.hall_pass_active);

        // create connection object
        connection = new WsConnection(this);

        // grab last page's data
        extras = getIntent().getExtras();

        // save incoming data
        childName = extras.getString("ChildName", "");
        organizationName = extras.getString("OrgzName", "");
        grade = extras.getString("Grade", "");
        childId = extras.getInt("ChildId", 0);
        image = extras.getString("Image", "");
        childPermId = extras.getString("ChildPermID", "");
        concurrentSchool = extras.getString("ConcurrentSch", "");
        minutesSelected = extras.getInt("MinutesSelected", -1);
        // Resume value: onTick stores the time left here every second, so opening this screen
        // again without a minutes choice continues from the last remaining time.
        durationMillis = AppGlobals.getLastSyncTime();

        // top bar
        closeButton = (TextView) findViewById(ResourceIds.close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.putExtras(extras);
                // Returns the unchanged extras with RESULT_OK, the same code a successful end pass
                // uses.
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        // wire up UI controls
        pager = findViewById(ResourceIds.view_pager);
        pagerAdapter = new VelneRexPagerAdapter(this);
        pager.setAdapter(pagerAdapter);

        rootLayout = (ConstraintLayout) findViewById(ResourceIds.root_layout);
        cardView = (CardView) findViewById(ResourceIds.card_view);

        titleText = (TextView) findViewById(ResourceIds.title_text);
        timeText = (TextView) findViewById(ResourceIds.time_text);

        // grab the selected room type
        passInfo = AppGlobals.getGradeReport();

        // update UI if some room data is provided
        if (passInfo != null) {
            rootLayout.setBackgroundColor(passInfo.getColor());
            // Card colour is the room colour blended 30% toward white; for pure red, the green and
            // blue channels go from 0 to about 76 while red stays at 255.
            cardView.setCardBackgroundColor(
                    androidx.core.graphics.ColorUtils.blendARGB(passInfo.getColor(),
                            Color.WHITE, 0.3f));
            titleText.setText(passInfo.getRoomName());
        }

        // grab selected pass record for time information
        VelneRexRecord qr = AppGlobals.getSelectedCourse();
        if (qr != null && qr.getApprovalDate() != null) {
            // hh:mm a is a 12-hour clock with a day-half marker, so 14:05 shows as 02:05 PM in an
            // English locale.
            SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a");
            startTime = qr.getApprovalDate();
            endTime   = qr.getProjectedEndDate();
            timeText.setText(sdf.format(startTime));
        }

        photoImage = (ImageView) findViewById(ResourceIds.photo_image);
        Bitmap bitmap = null;
        // The photo arrives as a Base64 string; a null or empty value selects the bundled default
        // photo, and either bitmap is circle-cropped before display.
        if (image != null
            && !image.equalsIgnoreCase("")) {

            byte[] decodedString = Base64.decode(image, Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(
                    decodedString, 0, decodedString.length);
            photoImage.setImageBitmap(AppGlobals.circleCrop(bitmap));
        }
        else {

            // The cast assumes default_photo resolves to a bitmap drawable.
            BitmapDrawable drawable = (BitmapDrawable)
                    androidx.core.content.ContextCompat.getDrawable(getBaseContext(),
                                    DrawableIds.default_photo);
            bitmap = drawable.getBitmap();
            photoImage.setImageBitmap(AppGlobals.circleCrop(bitmap));
        }

        // main card
        nameText = (TextView) findViewById(ResourceIds.name_text);
        timerText = (TextView) findViewById(ResourceIds.timer_text);
        detailText = (TextView) findViewById(ResourceIds.detail_text);
        concurrentSchoolText = (TextView) findViewById(ResourceIds.concurrent_school_text);
        endPassButton = (AppCompatImageButton) findViewById(ResourceIds.end_pass_button);
        progressBar = (ProgressBar) findViewById(ResourceIds.progress_bar);

        // wire up UI elements from layout
        nameText.setText(childName);
        concurrentSchoolText.setText(concurrentSchool);

        // use the selected minutes, if any, as duration
        if (minutesSelected != -1)
            durationMillis = minutesSelected * 60 * 1000L;

        // Shows the full length before the first tick arrives.
        timerText.setText(AppGlobals.formatDuration(durationMillis));

        // progress bar spans the pass's scheduled time when it is known
        long progressMax = durationMillis;
        // With both times known, the bar's maximum is the scheduled span, so 10:00 to 10:15 gives
        // 900000, and it may differ from durationMillis.
        if (endTime != null && startTime != null)
            progressMax = endTime.getTime() - startTime.getTime();

        progressBar.setMax((int)progressMax);

        // set up count down timer using parsed duration
        timer = new CountDownTimer(durationMillis, 1000) {

            public void onTick(long millisUntilFinished) {

                timerText.setText(
                        AppGlobals.formatDuration(millisUntilFinished));

                // Saved on every tick so a later open of this screen with no minutes selected
                // resumes from the time left.
                AppGlobals.setLastSyncTime(millisUntilFinished);

                // Update progress bar, convert millis to int
                progressBar.setProgress((int) millisUntilFinished);
            }

            public void onFinish() {
                // Only the label changes at the end; the screen stays open until the pass is ended
                // or closed.
                timerText.setText("Expired");
            }
        }.start();

        endPassButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Asks before ending: only the positive button reaches endVelneRex, while No just
                // closes the dialog.
                android.app.AlertDialog.Builder builder =
                        new android.app.AlertDialog.Builder(
                                VelneRexActiveActivity.this);

                builder.setTitle("StudentVUE");
                builder.setMessage("Would you like to end hall pass?");

                builder.setPositiveButton("End Pass",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface arg0, int arg1) {
                                endVelneRex();
                            }
                        });

                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                });

                final android.app.AlertDialog alert = builder.create();
                alert.show();
            }
        });
    }

    @Override
    protected void onDestroy() {

        // stop the timer, close the activity
        if (timer != null)
            timer.cancel();

        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    //------------------
    // end pass web call
    //------------------

    String resultMessage, loadingTitle; // return value from web and loading dialog title
    XmlParser helper = new XmlParser();
    /**
     * Bound to the main looper so the worker thread in endVelneRex can hand its result to code
     * that touches views and finishes the activity.
     */
    Handler messageHandler = new Handler(Looper.getMainLooper()) {

        public void handleMessage(Message msg) {

            super.handleMessage(msg);

            // dismiss progress
            if (progressDialog != null)
                progressDialog.dismiss();

            // were we successful?
            if (msg.what == 0) {

                // did we get some data?
                if (resultMessage.equalsIgnoreCase("Record Updated")) {

                    // signal to calling activity that there is some data
                    Intent intent = new Intent();
                    intent.putExtras(extras);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                else
                    AppGlobals.showMessageDialog("StudentVUE",
                            "Unable to end hall pass", VelneRexActiveActivity.this);
            }
        }
    };

    /**
     * Builds the end-pass request for the selected record and runs the web call off the main
     * thread. With no selected record, it shows an error at once and sends nothing.
     */
    private void endVelneRex() {

        final String schoolCode;
        final String studentGuid;
        final String xml;

        // dismiss any dialog that is already showing
        if (progressDialog != null)
            progressDialog.dismiss();

        // create spinning dialog
        progressDialog = ProgressDialog.show(
                this, loadingTitle, "", true, false);
        progressDialog.show();

        // get some essential information
        schoolCode    = AppGlobals.getSchoolCode();
        studentGuid   = AppGlobals.getStudentGuid();

        AppSettings settings = AppGlobals.getReportSettings();
        settings.getStartDate();
        settings.getEndDate();

        VelneRexRecord passRecord = AppGlobals.getSelectedCourse();
        if (passRecord != null) {

            String doorId = passRecord.getEpcStuVelnerexGu();
            // A missing ChildId becomes 0.
            String ChildIntID = Integer.toString(extras.getInt("ChildId"));

            // build the XML payload needed for end pass

            xml = "<Parms>"
                    + "<EndPass>true</EndPass>"
                    + "<ChildIntID>" + ChildIntID + "</ChildIntID>"
                    + "<EpcStuVelneRexGu>" + doorId + "</EpcStuVelneRexGu>"
            + "</Parms>";

            new Thread(new Runnable() {
                public void run() {

                    // call thread safe web here...
                    resultMessage = connection.callNamedMethod(schoolCode,
                            studentGuid, xml, "EndVelneRexData");

                    // notify the UI thread through the handler
                    messageHandler.sendEmptyMessage(0);

                }
            }).start();
        }
        else {
            // The spinner was already shown above, so it is closed before the error appears.
            progressDialog.dismiss();
            AppGlobals.showMessageDialog("StudentVUE",
                    "Unable to delete hall pass", this);
        }
    }
}
