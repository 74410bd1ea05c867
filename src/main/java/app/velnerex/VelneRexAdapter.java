/*
 * Shows parsed hall-pass records in a RecyclerView, one card per record, and reports delete-button
 * taps to a PassActionListener. Each bind finds the record's room type by RoomGU in the shared
 * VelneRexData. It fills the name, date, colour, status and icon from the record and that room
 * type. The Bundle given at construction is shared across taps: every tap writes its keys into
 * that same instance before handing it to the listener. selectionMode decides whether rows show a
 * delete button at all.
 */
package app.velnerex;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.data.AppGlobals;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class VelneRexAdapter extends RecyclerView.Adapter<VelneRexAdapter.RecordViewHolder> {
	/**
	 * Read on every bind, count and tap and never copied here, so changes to its lists appear only
	 * after the adapter is notified.
	 */
	private VelneRexData data;
	private int selectionMode;
	private PassActionListener clickListener;
	/**
	 * Changed and forwarded on each delete tap; if it is null, taps are ignored.
	 */
	private Bundle bundle;

	public VelneRexAdapter(VelneRexData dataSource, int mode, PassActionListener listener, Bundle args) {
		data = dataSource;
		selectionMode = mode;
		clickListener = listener;
		bundle = args;
	}

	/**
	 * Fills one row. The size check guards positions past the current list. If the record is null,
	 * the room-type list is missing, or no room type has the record's RoomGU, the row's texts,
	 * colour and icons are left as they are.
	 */
	private void bindItem(@NonNull final VelneRexAdapter.RecordViewHolder holder, final int i) {
		if (data != null && data.getRecords() != null && data.getRecords().size() > i) {
			VelneRexRoomType selectedReport;
			VelneRexRecord selectedBit = (VelneRexRecord) data.getRecords().get(i);
			if (data.getRoomTypes() != null && selectedBit != null) {
				// The delete button is shown only in mode 1
				if (selectionMode == 2) {
					holder.getDeleteButton().setVisibility(View.INVISIBLE);
				} else if (selectionMode == 1) {
					holder.getDeleteButton().setVisibility(View.VISIBLE);
				} else {
					holder.getDeleteButton().setVisibility(View.INVISIBLE);
				}
				selectedReport = null;
				// Linear scan where the first match wins; RoomGU comparison ignores case, so "abc"
				// pairs with "ABC".
				for (int in = 0; in < data.getRoomTypes().size(); in++) {
					VelneRexRoomType bit = (VelneRexRoomType) data.getRoomTypes().get(in);
					if (bit.getRoomGu().equalsIgnoreCase(selectedBit.getRoomGu())) {
						selectedReport = bit;
						break;
					}
				}
			} else {
				selectedReport = null;
			}
			if (selectedReport != null) {
				holder.getRoomNameText().setText(selectedReport.getRoomName());
				// The pattern gives abbreviated weekday, month, two-digit day and 12-hour time
				// with AM/PM, always in US English whatever the device locale; a new formatter is
				// built on every bind.
				String dateString = new SimpleDateFormat("E, MMM dd h:mm a", Locale.US).format(selectedBit.getIssueDate());
				holder.getDateText().setText(dateString);
				// The card takes the record's own colour rather than the room type's colour.
				holder.getCard().setCardBackgroundColor(selectedBit.getVelneRexColor());
				// Each status picks a label and an icon; three statuses share the pending icon.
				switch (selectedBit.getStatus()) {
					case APPROVED:
					{
						holder.getStatusText().setText("Approved");
						holder.getStatusIcon().setImageDrawable(ContextCompat.getDrawable(holder.itemView.getContext(), DrawableIds.approvedStatusIcon));
						break;
					}
					case REJECT:
					{
						holder.getStatusText().setText("Rejected");
						holder.getStatusIcon().setImageDrawable(ContextCompat.getDrawable(holder.itemView.getContext(), DrawableIds.rejectedStatusIcon));
						break;
					}
					case WAIT: {
						holder.getStatusText().setText("Approved");
						holder.getStatusIcon().setImageDrawable(ContextCompat.getDrawable(holder.itemView.getContext(), DrawableIds.pendingStatusIcon));
						break;
					}
					case PENDING: {
						holder.getStatusText().setText("Approval Pending");
						holder.getStatusIcon().setImageDrawable(ContextCompat.getDrawable(holder.itemView.getContext(), DrawableIds.pendingStatusIcon));
						break;
					}
					case IN_QUEUE: {
						holder.getStatusText().setText("In Queue");
						holder.getStatusIcon().setImageDrawable(ContextCompat.getDrawable(holder.itemView.getContext(), DrawableIds.pendingStatusIcon));
						break;
					}
					case CLOSED: {
						holder.getStatusText().setText("Closed");
						holder.getStatusIcon().setImageDrawable(ContextCompat.getDrawable(holder.itemView.getContext(), DrawableIds.closedStatusIcon));
						break;
					}
					case DELETE: {
						holder.getStatusText().setText("Deleted");
						holder.getStatusIcon().setImageDrawable(ContextCompat.getDrawable(holder.itemView.getContext(), DrawableIds.deletedStatusIcon));
						break;
					}
				}
				// Icon from substrings of the lower-cased room name, tested in this order so the
				// first match wins. For example "Main Bathroom" hits "bath" and "Library Annex"
				// gets the library icon; anything unmatched gets the default. Locale.ROOT keeps
				// the lower-casing independent of the device locale.
				String value = selectedReport.getRoomName().toLowerCase(Locale.ROOT);
				if (value.contains("rest") || value.contains("bath")) {
					holder.getRoomIcon().setImageDrawable(ContextCompat.getDrawable(holder.itemView.getContext(), DrawableIds.restroomIcon));
				} else if (value.contains("library")) {
					holder.getRoomIcon().setImageDrawable(ContextCompat.getDrawable(holder.itemView.getContext(), DrawableIds.libraryIcon));
				} else if (value.contains("nurse")) {
					holder.getRoomIcon().setImageDrawable(ContextCompat.getDrawable(holder.itemView.getContext(), DrawableIds.nurseIcon));
				} else if (value.contains("counselor")) {
					holder.getRoomIcon().setImageDrawable(ContextCompat.getDrawable(holder.itemView.getContext(), DrawableIds.counselorIcon));
				} else {
					holder.getRoomIcon().setImageDrawable(ContextCompat.getDrawable(holder.itemView.getContext(), DrawableIds.defaultRoomIcon));
				}
			}
		}
	}

	@Override
	public int getItemCount() {
		// Zero when there is no data or no record list, so an unloaded adapter shows no rows.
		return data != null && data.getRecords() != null ? data.getRecords().size() : 0;
	}

	@Override
	public void onBindViewHolder(@NonNull VelneRexAdapter.RecordViewHolder holder, int position) {
		bindHolder(holder, position);
	}

	/**
	 * Public entry that only delegates to bindItem, so it can be called outside the RecyclerView's
	 * own bind.
	 */
	public void bindHolder(@NonNull final RecordViewHolder holder, final int position) {
		bindItem(holder, position);
	}

	@NonNull
	@Override
	public RecordViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		// attachToRoot is false because RecyclerView adds the item view itself.
		final View itemView = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.velneRexRecordItem, parent, false);
		// One click listener per holder; it captures itemView, which is the view onAction
		// receives.
		return new RecordViewHolder(itemView, new ItemClickListener() {
			@Override
			public void onItemClick(int position) {
				// Every dependency must be present, otherwise the tap is dropped.
				if (clickListener != null && bundle != null && data != null && data.getRecords() != null && data.getRoomTypes() != null) {
					// position comes from getLayoutPosition at tap time, so it indexes the list as
					// currently laid out.
					VelneRexRecord selectedRecord = (VelneRexRecord) data.getRecords().get(position);
					VelneRexRoomType selectedReport = null;
					for (int in = 0; in < data.getRoomTypes().size(); in++) {
						VelneRexRoomType bit = (VelneRexRoomType) data.getRoomTypes().get(in);
						if (bit.getRoomGu().equalsIgnoreCase(selectedRecord.getRoomGu())) {
							selectedReport = bit;
							break;
						}
					}
					// When no room type matches, setGradeReport is skipped but the record is still
					// stored.
					if (selectedReport != null) {
						AppGlobals.setGradeReport(selectedReport);
					}
					AppGlobals.setCurrentAssignment(selectedRecord);
					// The same bundle is reused, so these two keys overwrite what the previous tap
					// wrote; 1004 is the value the listener receives under ButtonSelected.
					bundle.putInt("ButtonSelected", 1004);
					bundle.putString("VelneRexGUToDelete", selectedRecord.getEpcStuVelnerexGu());
					clickListener.onAction(itemView, bundle);
				}
			}
		});
	}

	/**
	 * Carries a holder's tap to the adapter, which holds the data needed to act on it.
	 */
	private interface ItemClickListener {
		void onItemClick(int position);
	}

	/**
	 * Looks up the row's views once so binds avoid repeated findViewById calls.
	 */
	public static class RecordViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		private final ImageView roomIcon;
		private final ImageView statusIcon;
		private final ImageView deleteButton;
		private final CardView card;
		ItemClickListener listener;
		private final TextView roomNameText;
		private final TextView dateText;
		private final TextView statusText;

		public RecordViewHolder(View itemView, ItemClickListener itemClickListener) {
			super(itemView);
			roomNameText = itemView.findViewById(ResourceIds.roomNameText);
			dateText = itemView.findViewById(ResourceIds.dateText);
			statusText = itemView.findViewById(ResourceIds.statusText);
			statusIcon = itemView.findViewById(ResourceIds.statusIcon);
			roomIcon = itemView.findViewById(ResourceIds.recordRoomIcon);
			deleteButton = itemView.findViewById(ResourceIds.deleteButton);
			// Only the delete button gets a click listener; taps elsewhere on the row are not
			// handled here.
			deleteButton.setOnClickListener(this);
			card = itemView.findViewById(ResourceIds.recordCard);
			this.listener = itemClickListener;
		}

		public CardView getCard() {
			return card;
		}

		public ImageView getRoomIcon() {
			return roomIcon;
		}

		public ImageView getStatusIcon() {
			return statusIcon;
		}

		public ImageView getDeleteButton() {
			return deleteButton;
		}

		public TextView getDateText() {
			return dateText;
		}

		public TextView getStatusText() {
			return statusText;
		}

		public TextView getRoomNameText() {
			return roomNameText;
		}

		@Override
		public void onClick(View view) {
			int viewId = view.getId();
			// The id check ties the handler to the delete button even if it were attached to other
			// views.
			if (viewId == ResourceIds.deleteButton) {
				listener.onItemClick(this.getLayoutPosition());
			}
		}

	}
}
