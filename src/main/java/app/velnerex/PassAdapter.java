package app.velnerex;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.data.AppGlobals;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;

import java.util.List;
import java.util.Locale;

/**
 * PassAdapter.
 *
 * This adapter binds hall-pass room type cards inside RecyclerView and
 * forwards card selections to the listener.
 */
public class PassAdapter extends RecyclerView.Adapter {

    /** Static view-holder that caches card child views. */
    public static class PassViewHolder extends RecyclerView.ViewHolder {

        /** Cached room-name text view. */
        private final TextView roomName;
        /** Cached image view used for the approval badge. */
        private final ImageView roomIcon;
        /** Cached image view used for the room icon. */
        private final ImageView roomBadge;
        /** Cached root card surface. */
        private final CardView roomCard;

        /**
         * Child views are looked up once per holder. getIcon returns the view with id
         * roomIconImage, and getBadge returns the one with id roomBadgeImage.
         */
        public PassViewHolder(View itemView) {
            super(itemView);
            this.roomName = itemView.findViewById(ResourceIds.roomNameText);
            this.roomIcon = itemView.findViewById(ResourceIds.roomBadgeImage);
            this.roomBadge = itemView.findViewById(ResourceIds.roomIconImage);
            this.roomCard = itemView.findViewById(ResourceIds.roomCard);
        }

        /** Returns the cached card surface. */
        public CardView getCard() {
            return this.roomCard;
        }

        /** Returns the image view that shows the room icon. */
        public ImageView getIcon() {
            return this.roomBadge;
        }

        /** Returns the image view that shows the approval badge. */
        public ImageView getBadge() {
            return this.roomIcon;
        }

        /** Returns the cached room-name view. */
        public TextView getTitle() {
            return this.roomName;
        }
    }

    /** Rooms shown by the adapter. */
    List items;
    /** Receives selected-card callbacks. */
    PassActionListener listener;
    /** Shared host argument bundle. */
    Bundle args;

    public PassAdapter(List items, PassActionListener listener, Bundle args) {
        this.items = items;
        this.listener = listener;
        this.args = args;
    }

    /**
     * Applies display text, color, icon, and approval-state styling.
     */
    private void applyCardStyle(PassViewHolder holder, int pos) {
        // A missing list or a position past the end returns without binding, so the recycled card
        // keeps whatever it last showed.
        if (this.items == null || this.items.size() <= pos) {
            return;
        }
        VelneRexRoomType gradeReport = (VelneRexRoomType) this.items.get(pos);
        if (gradeReport == null) {
            return;
        }
        holder.getTitle().setText(gradeReport.getRoomName());
        holder.getCard().setCardBackgroundColor(gradeReport.getColor());
        // The icon is chosen by substring tests on the lowercased name, and the first match wins.
        // "Library Restroom" gets the restroom icon because "rest" is tested before "library".
        // PassStatusFragment.applyLocationIcon uses the same order.
        String title = gradeReport.getRoomName().toLowerCase(Locale.ROOT);

        if (title.contains("rest") || title.contains("bath")) {
            holder
                    .getIcon()
                    .setImageDrawable(
                            ContextCompat.getDrawable(
                                    holder.itemView.getContext(),
                                    DrawableIds.iconRestroom));
        }
        else if (title.contains("library")) {
            holder
                    .getIcon()
                    .setImageDrawable(
                            ContextCompat.getDrawable(
                                    holder.itemView.getContext(),
                                    DrawableIds.iconLibrary));
        }
        else if (title.contains("nurse")) {
            holder
                    .getIcon()
                    .setImageDrawable(
                            ContextCompat.getDrawable(
                                    holder.itemView.getContext(),
                                    DrawableIds.iconNurse));
        }
        else if (title.contains("counselor")) {
            holder
                    .getIcon()
                    .setImageDrawable(
                            ContextCompat.getDrawable(
                                    holder.itemView.getContext(),
                                    DrawableIds.iconCounselor));
        }
        else {
            holder
                    .getIcon()
                    .setImageDrawable(
                            ContextCompat.getDrawable(
                                    holder.itemView.getContext(),
                                    DrawableIds.iconRoom));
        }

        // Both branches set the badge because holders are recycled. Without the clearing branch, a
        // room that needs no approval could show the previous card's badge. Resource id 0 clears
        // both the image and the background.
        if (gradeReport.getApprovalRequired()) {
            holder.getBadge().setImageResource(DrawableIds.approvalBadge);
            holder.getBadge().setBackgroundResource(DrawableIds.approvalBadgeBackground);
        }
        else {
            holder.getBadge().setImageResource(0);
            holder.getBadge().setBackgroundResource(0);
        }
    }

    /** Binds one room card and click handler. */
    public void bindItem(PassViewHolder holder, int pos) {
        this.applyCardStyle(holder, pos);
        // The click reads the holder's current adapter position rather than pos, because the
        // filters rewrite the list in place after a card is bound.
        holder.itemView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clicks are dropped while either the listener or the argument bundle is
                        // missing.
                        if (
                            PassAdapter.this.listener != null
                                    && PassAdapter.this.args != null
                                    && holder.getAdapterPosition() != RecyclerView.NO_POSITION
                        ) {
                            // The selected room is stored in AppGlobals before the callback, so
                            // the host can read it while handling the action. The shared bundle is
                            // modified in place, not copied.
                            PassAdapter.this.args.putInt("ButtonSelected", 1002);
                            AppGlobals.setGradeReport(
                                (VelneRexRoomType) PassAdapter.this.items.get(
                                    holder.getAdapterPosition()
                                )
                            );
                            PassAdapter.this.listener.onAction(v, PassAdapter.this.args);
                        }
                    }
                }
        );
    }

    @Override
    public PassViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the item view itself.
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(LayoutIds.roomCardItem, parent, false);
        return new PassViewHolder(view);
    }

    /** Returns the current number of room items. */
    @Override
    public int getItemCount() {
        if (this.items != null) {
            return this.items.size();
        }
        else {
            return 0;
        }
    }

    /** Binds the RecyclerView holder assigned by the framework. */
    @Override
    public void onBindViewHolder(
            RecyclerView.ViewHolder holder,
            int position) {
        this.bindItem((PassViewHolder) holder, position);
    }
}
