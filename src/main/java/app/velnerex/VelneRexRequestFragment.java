/*
 * Shows the chosen room type with its icon, colours and a minutes slider, and sends the chosen
 * minutes and notes to the host activity when the card is tapped. onCreate takes the shared data
 * and room type from AppGlobals, and onCreateView binds the views and calls updateView. The click
 * handler writes into the fragment's arguments Bundle before calling the listener. Whether the
 * room needs approval changes only the label and the visibility of requestLayout; both paths send
 * the same ButtonSelected value.
 */
package app.velnerex;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.Fragment;

import app.data.AppGlobals;
import app.data.XmlParser;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;

import com.Fendanix.Modules.StudentVelneRex.StudentVelneRexActivity;
import com.JallaVex.Ws.WsConnection;

import java.util.Locale;

/**
 * Form for one room type where the student picks minutes and notes and hands them to the host
 * activity. The host must implement PassActionListener and must be a StudentVelneRexActivity.
 */
public class VelneRexRequestFragment extends Fragment {
	VelneRexData data;
	PassActionListener listener;
	WsConnection connection;
	VelneRexRoomType selectedRoomType;
	String loadingText;
	Bundle arguments;
	XmlParser helper = new XmlParser();
	TextView roomNameText;
	TextView minutesText;
	TextView actionText;
	ConstraintLayout requestLayout;
	ImageView roomIcon;
	int selectedMinutes;
	EditText notesInput;
	CardView card;
	LinearLayout colorBar;
	SeekBar minutesSeekBar;
	/**
	 * The layout id given to super is not what inflates the view, because onCreateView inflates
	 * the same layout itself.
	 */
	public VelneRexRequestFragment() {
		super(LayoutIds.velneRexRequestFragment);
	}
	/**
	 * Runs only after the views are bound; it changes nothing when data, its room-type list or the
	 * room type is missing.
	 */
	private void updateView(){
		if (data != null && data.getRoomTypes() != null && selectedRoomType != null){
			String roomName = selectedRoomType.getRoomName();
			roomNameText.setText(roomName);
			roomName = roomName.toLowerCase(Locale.ROOT);
			// Name matching here ignores case, and the first hit wins.
			if (roomName.contains("rest") || roomName.contains("bath")){
				roomIcon.setImageDrawable(ContextCompat.getDrawable(requireContext(), DrawableIds.restroomIcon));
			}
			else if (roomName.contains("library")){
				roomIcon.setImageDrawable(ContextCompat.getDrawable(requireContext(), DrawableIds.libraryIcon));
			}
			else if (roomName.contains("nurse")){
				roomIcon.setImageDrawable(ContextCompat.getDrawable(requireContext(), DrawableIds.nurseIcon));
			}
			else if (roomName.contains("counselor")){
				roomIcon.setImageDrawable(ContextCompat.getDrawable(requireContext(), DrawableIds.counselorIcon));
			}
			else{
				roomIcon.setImageDrawable(ContextCompat.getDrawable(requireContext(), DrawableIds.defaultRoomIcon));
			}
			colorBar.setBackgroundColor(selectedRoomType.getColor());
			// The card colour is the room colour moved 30% toward white, with each channel
			// computed as c*0.7 + 255*0.3 and truncated. For example red 0xFFFF0000 becomes
			// 0xFFFF4C4C, since 0 becomes 76.
			card.setCardBackgroundColor(ColorUtils.blendARGB(selectedRoomType.getColor(), Color.WHITE, 0.3f));
			// A room without a maximum gets 15 minutes
			if (selectedRoomType.getMaxMinutes() == 0) {
				selectedMinutes = 15;
			}
			else {
				selectedMinutes = selectedRoomType.getMaxMinutes();
			}
			// Max and progress both equal selectedMinutes, so the slider starts at its top. A
			// 10-minute room gives a 0 to 10 bar at 10, and a room with 0 gives a 0 to 15 bar at
			// 15.
			minutesSeekBar.setMax(selectedMinutes);
			minutesSeekBar.setProgress(selectedMinutes);
			minutesText.setText(selectedMinutes + " min");
			// INVISIBLE keeps requestLayout's space in the layout, so the form does not shift
			// between the two modes.
			if (selectedRoomType.getApprovalRequired()){
				requestLayout.setVisibility(View.VISIBLE);
				actionText.setText("Send Request");
			}
			else{
				requestLayout.setVisibility(View.INVISIBLE);
				actionText.setText("Start Pass");
			}
		}
	}

	@Override
	public void onAttach(@NonNull Context context) {
		super.onAttach(context);
		// Casts the activity, so a host without PassActionListener throws ClassCastException here.
		listener = (PassActionListener) requireActivity();
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requireContext is valid here because onCreate follows onAttach.
		connection = new WsConnection(requireContext());
		arguments = getArguments();
		// Both come from AppGlobals rather than the arguments Bundle, so they must be stored
		// before this fragment is created or updateView shows nothing.
		data = AppGlobals.getAssignments();
		selectedRoomType = AppGlobals.getGradeReport();
		// Mode 0 is MODE_PRIVATE; the fallback text is used when the key is absent.
		SharedPreferences sharedPreferences = requireActivity().getSharedPreferences("MY_LANGUAGE", 0);
		loadingText = sharedPreferences.getString("iOS_LoadingPleaseWait", "Loading... Please Wait");
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(LayoutIds.velneRexRequestFragment, container, false);
		colorBar = view.findViewById(ResourceIds.colorBar);
		roomNameText = view.findViewById(ResourceIds.roomNameText);
		roomIcon = view.findViewById(ResourceIds.roomIcon);
		actionText = view.findViewById(ResourceIds.actionText);
		card = view.findViewById(ResourceIds.actionCard);
		notesInput = view.findViewById(ResourceIds.notesInput);
		minutesSeekBar = view.findViewById(ResourceIds.minutesSeekBar);
		minutesText = view.findViewById(ResourceIds.minutesText);
		requestLayout = view.findViewById(ResourceIds.requestLayout);
		// Called before the slider listener is attached, so its setProgress does not reach
		// onProgressChanged; updateView sets minutesText itself.
		updateView();
		minutesSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
				minutesText.setText(i + " min");
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// selectedMinutes changes only when a drag ends, while the label follows the drag
				// live in onProgressChanged.
				selectedMinutes = seekBar.getProgress();
			}
		});
		card.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// With no listener (after onDetach) or no arguments Bundle, the tap is ignored.
				if (listener != null && arguments != null) {
					// Zero minutes, reachable by dragging the slider to its start, shows a dialog
					// instead of sending.
					if (selectedMinutes > 0) {
						// Hand the chosen minutes and notes back to the activity
						arguments.putInt("ButtonSelected", 1003);
						arguments.putInt("MinutesSelected", selectedMinutes);
						arguments.putString("NotesAdded", notesInput.getText().toString());
						// The arguments Bundle itself is changed, so these keys stay in the
						// fragment's arguments after the call.
						listener.onAction(view, arguments);
					}
					else{
						AppGlobals.showMessageDialog("CampusApp", "Please select time needed", requireContext());
					}
				}
			}
		});
		return view;
	}

	@Override
	public void onDetach() {
		// Cleared so that taps after detach find no listener.
		listener = null;
		super.onDetach();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Titles are set on every resume, so they replace whatever another screen set while this
		// one was away.
		StudentVelneRexActivity activity = (StudentVelneRexActivity) requireActivity();
		activity.setSubtitleText("Time");
		activity.setTitleText("Location");
		activity.setTitleVisible(true);
	}
}
