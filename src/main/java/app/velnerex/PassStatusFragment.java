/*
 * Shows the student's current hall pass as a colored card with destination, issue time, a status
 * message and a cancel button, and asks the host for a refresh about once a minute. The pass is
 * read from AppGlobals once in onCreate. When it is null, the layout stays as inflated, with no
 * cancel handler and no timer. Cancel and refresh both write an action code into the arguments
 * bundle and call PassActionListener.onAction. The countdown restarts itself after each refresh
 * until onDestroyView cancels it.
 */
package app.velnerex;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.data.AppGlobals;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;

import com.Fendanix.Modules.StudentVelneRex.StudentVelneRexActivity;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * PassStatusFragment.
 *
 * This fragment renders the current student hall pass card and handles
 * cancel or refresh actions reflected back into the host activity.
 */
public class PassStatusFragment extends Fragment {

    /** Original arguments passed into the fragment. */
    Bundle args;
    /** Host listener for cancel and refresh actions. */
    PassActionListener listener;
    /** Current hall pass taken from the session helper. */
    VelneRexRecord pass;
    /** Card title showing the current pass state. */
    TextView titleText;
    /** Destination label shown below the pass title. */
    TextView destinationText;
    /** Secondary status message. */
    TextView detailText;
    /** Button that cancels the active pass. */
    ImageView cancelButton;
    /** Formatted issue timestamp label. */
    TextView timestampText;
    /** Destination icon rendered beside the destination label. */
    ImageView locationIcon;
    /** Primary pass card color surface. */
    CardView cardView;
    /** Countdown that periodically requests a refresh while the view exists. */
    private CountDownTimer refreshTimer;

    public PassStatusFragment() {
        super(LayoutIds.passStatus);
    }

    /** Shows the correct destination icon for the current label. */
    private void applyLocationIcon(String text) {
        // Keywords are tested in this order and the first match wins, so a label containing both
        // "rest" and "library" gets the restroom icon. Matching is case-sensitive, so the caller
        // passes lower-cased text. A label matching no keyword gets the generic room icon.
        if (text.contains("rest") || text.contains("bath")) {
            this.locationIcon
                    .setImageDrawable(
                        ContextCompat.getDrawable(
                                this.requireContext(),
                                DrawableIds.iconRestroom
                        )
                    );
        }
        else if (text.contains("library")) {
            this.locationIcon
                    .setImageDrawable(
                        ContextCompat.getDrawable(
                                this.requireContext(),
                                DrawableIds.iconLibrary
                        )
                    );
        }
        else if (text.contains("nurse")) {
            this.locationIcon
                    .setImageDrawable(
                        ContextCompat.getDrawable(
                                this.requireContext(),
                                DrawableIds.iconNurse
                        )
                    );
        }
        else if (text.contains("counselor")) {
            this.locationIcon
                    .setImageDrawable(
                        ContextCompat.getDrawable(
                                this.requireContext(),
                                DrawableIds.iconCounselor
                        )
                    );
        }
        else {
            this.locationIcon
                    .setImageDrawable(
                        ContextCompat.getDrawable(
                                this.requireContext(),
                                DrawableIds.iconRoom
                        )
                    );
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement PassActionListener, or this cast fails when the fragment
        // attaches.
        this.listener = (PassActionListener) this.requireActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.args = this.getArguments();
        // The pass is read only here, so this instance keeps showing the pass as it was at
        // creation; later changes in AppGlobals are not picked up by it.
        this.pass = AppGlobals.getCurrentAssignment();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        View root = inflater.inflate(LayoutIds.passStatus, container, false);
        this.titleText = root.findViewById(ResourceIds.statusTitleText);
        this.destinationText = root.findViewById(ResourceIds.destinationText);
        this.detailText = root.findViewById(ResourceIds.statusDetailText);
        this.locationIcon = root.findViewById(ResourceIds.locationIcon);
        this.cancelButton = root.findViewById(ResourceIds.cancelButton);
        this.timestampText = root.findViewById(ResourceIds.timestampText);
        this.cardView = root.findViewById(ResourceIds.passCard);
        // With no current pass, none of the labels, the cancel handler or the refresh timer is set
        // up.
        if (this.pass != null) {
            this.cardView.setCardBackgroundColor(this.pass.getVelneRexColor());
            this.destinationText.setText(this.pass.getRoomName());
            // The pattern uses the device's default locale and gives month/day/year, then a
            // 12-hour time with seconds and an AM/PM marker.
            DateFormat sdf =
                    new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a");
            // A formatting failure only prints the stack trace and leaves the timestamp label as
            // the layout defined it.
            try {
                String strDate = sdf.format(this.pass.getIssueDate());
                this.timestampText.setText(strDate);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            String roomName = this
                    .pass
                    .getRoomName()
                    .toLowerCase(Locale.ROOT);
            this.applyLocationIcon(roomName);
            // Any status other than PENDING or IN_QUEUE falls through to the approved-and-waiting
            // text.
            if (this.pass.getStatus().equals(VelneRexStatus.PENDING)) {
                this.titleText.setText("Hall Pass request is pending for approval");
                this.detailText.setText("Your hall pass request is pending for approval");
            }
            else if (this.pass.getStatus().equals(VelneRexStatus.IN_QUEUE)) {
                this.titleText.setText("You are in line. Please wait.");
                this.detailText.setText("You are in line. Please wait.");
            }
            else {
                this.titleText
                        .setText(
                            "Waiting for requested time: Your hall pass is approved"
                        );
                this.detailText
                        .setText(
                            "Waiting for requested time: Your hall pass is approved"
                        );
            }
            this.cancelButton
                    .setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (PassStatusFragment.this.listener != null) {
                                        // Action code 1005, plus the pass GU under
                                        // VelneRexGUToDelete, tells the host which pass to cancel.
                                        // The bundle is the fragment's own arguments, changed in
                                        // place.
                                        PassStatusFragment.this
                                                .args
                                                .putInt(
                                                    "ButtonSelected",
                                                    1005
                                                );
                                        PassStatusFragment.this
                                                .args
                                                .putString(
                                                    "VelneRexGUToDelete",
                                                    PassStatusFragment.this
                                                            .pass
                                                            .getEpcStuVelnerexGu()
                                                );
                                        PassStatusFragment.this
                                                .listener
                                                .onAction(v, PassStatusFragment.this.args);
                                    }
                                }
                            }
                    );
            // The base title is captured once before the timer starts, so each tick replaces the
            // countdown suffix instead of appending to text that already holds one.
            final String updateMsg = this.titleText.getText().toString();
            // The countdown runs sixty seconds and ticks once per second.
            this.refreshTimer = new CountDownTimer(60000, 1000) {
                public void onTick(long millisUntilFinished) {
                    // Integer division drops the fraction, so 59500 ms left shows as 59s.
                    int seconds = (int) (millisUntilFinished / 1000);
                    String ssec = seconds + "s";
                    titleText.setText(updateMsg + " Refreshing in: " + ssec);
                }

                @Override
                public void onFinish() {
                    if (PassStatusFragment.this.listener != null) {
                        // A fragment created without arguments gets a new bundle here, so the
                        // refresh code 1007 can still be sent.
                        if (PassStatusFragment.this.args == null) {
                            PassStatusFragment.this.args = new Bundle();
                        }
                        PassStatusFragment.this
                                .args
                                .putInt("ButtonSelected", 1007);
                        // The title view is passed as the action view because this refresh comes
                        // from the timer, not from a click.
                        PassStatusFragment.this
                                .listener
                                .onAction(PassStatusFragment.this.titleText, PassStatusFragment.this.args);
                    }
                    this.start(); // Restart the countdown for the next refresh.
                }
            }.start();
        }
        return root;
    }

    @Override
    public void onDestroyView() {
        // Cancelling here stops ticks and refresh requests from touching a view that no longer
        // exists. Without it, onFinish would keep restarting the countdown.
        if (this.refreshTimer != null) {
            this.refreshTimer.cancel();
            this.refreshTimer = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        this.listener = null;
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        StudentVelneRexActivity context = (StudentVelneRexActivity) this
                .requireActivity();
        // The subtitle mirrors the card's status, and a plain Hall Pass subtitle is used when
        // there is no pass. The main title is hidden on this screen.
        if (this.pass != null) {
            if (this.pass.getStatus().equals(VelneRexStatus.PENDING)) {
                context.setSubtitleText("Approval Pending");
            }
            else if (
                this.pass.getStatus().equals(VelneRexStatus.IN_QUEUE)
            ) {
                context.setSubtitleText("In Queue");
            }
            else {
                context.setSubtitleText("Approved - Waiting");
            }
        }
        else {
            context.setSubtitleText("Hall Pass");
        }
        context.setTitleText("Hall Pass");
        context.setTitleVisible(false);
    }
}
