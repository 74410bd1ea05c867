/*
 * Shows the hall-pass rooms from AppGlobals as a three-column grid that can be narrowed by
 * approval requirement and by a case-insensitive name search. filteredItems is a copy of the room
 * types, made in onCreate and shared with PassAdapter. Each filter therefore refills it in place
 * and notifies the adapter instead of swapping lists. Checking either of the two toggles unchecks
 * the other, and the search box reapplies whichever filter is checked. Room taps go through the
 * adapter to the host PassActionListener together with the fragment's arguments bundle.
 */
package app.velnerex;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.data.AppGlobals;
import app.data.XmlParser;
import app.resources.LayoutIds;
import app.resources.ResourceIds;

import com.Fendanix.Modules.StudentVelneRex.StudentVelneRexActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * VelneRexListFragment.
 *
 * This fragment renders the hall-pass room grid with approval filters and a
 * search box.
 */
public class VelneRexListFragment extends Fragment {

    /** XML parser instance held by the fragment. */
    XmlParser repository;
    /** Hall-pass data source containing room types. */
    VelneRexData passData;
    /** Original arguments passed into the fragment. */
    Bundle args;
    /** Filtered room list displayed by the RecyclerView. */
    List filteredItems;
    /** Filter toggle keeping only rooms that require approval. */
    ToggleButton activeToggle;
    /** Filter toggle keeping only rooms that do not require approval. */
    ToggleButton inactiveToggle;
    /** RecyclerView that renders room cards. */
    RecyclerView recyclerView;
    /** Adapter that binds room rows into cards. */
    PassAdapter adapter;
    /** Host listener for room-card actions. */
    private PassActionListener listener;
    /** Grid layout manager used for room cards. */
    GridLayoutManager layoutManager;
    /** Text used by the room search box. */
    String searchText;
    /** Search text box. */
    EditText searchBox;

    public VelneRexListFragment() {
        this.repository = new XmlParser();
    }

    /**
     * Applies the current search text across all room types.
     */
    private void applyTextFilter() {
        // A null passData also means setupRecycler never ran, so returning here keeps the method
        // from touching an adapter that was never created.
        if (
            this.passData == null
                    || this.passData.getRoomTypes() == null
        ) {
            return;
        }
        // The approval toggles are ignored here; callers use this method only when neither toggle
        // is checked.
        List filteredRooms = this.passData.getRoomTypes();
        List filteredRooms2 = new ArrayList();
        // An empty or null search keeps the full room list. Otherwise a room stays when its
        // lower-cased name contains the lower-cased search, so "LIB" matches "Library".
        if (this.searchText != null && this.searchText.length() > 0) {
            for (int i = 0; i < filteredRooms.size(); i++) {
                if (
                    ((VelneRexRoomType) filteredRooms.get(i))
                            .getRoomName()
                            .toLowerCase(Locale.ROOT)
                            .contains(
                                this.searchText.toLowerCase(Locale.ROOT)
                            )
                ) {
                    filteredRooms2.add(filteredRooms.get(i));
                }
            }
            filteredRooms = filteredRooms2;
        }
        // filteredItems is the list the adapter holds, so it is refilled rather than replaced, and
        // notifyDataSetChanged redraws every card.
        this.filteredItems.clear();
        this.filteredItems.addAll(filteredRooms);
        this.adapter.notifyDataSetChanged();
    }

    /**
     * Filters rooms by approval requirement (1: required, 2: not required,
     * anything else: all rooms), combined with the search text.
     */
    private void filterByStatus(int filterBy) {
        // Same guard as in applyTextFilter: without pass data there is no adapter to notify.
        if (
            this.passData == null
                    || this.passData.getRoomTypes() == null
        ) {
            return;
        }
        List filteredRooms = this.passData.getRoomTypes();
        List filteredRooms2 = new ArrayList();
        // For example, with rooms Nurse (approval required) and Library (no approval) and the
        // search "nu", filter 1 keeps Nurse and filter 2 keeps nothing.
        if (filterBy == 1) {
            for (int i = 0; i < filteredRooms.size(); i++) {
                if (
                    ((VelneRexRoomType) filteredRooms.get(i))
                            .getApprovalRequired()
                ) {
                    if (
                        this.searchText != null
                                && this.searchText.length() > 0
                    ) {
                        if (
                            ((VelneRexRoomType) filteredRooms.get(i))
                                    .getRoomName()
                                    .toLowerCase(Locale.ROOT)
                                    .contains(
                                        this.searchText.toLowerCase(
                                                Locale.ROOT
                                        )
                                    )
                        ) {
                            filteredRooms2.add(
                                (VelneRexRoomType) filteredRooms.get(i)
                            );
                        }
                    }
                    else {
                        filteredRooms2.add((VelneRexRoomType) filteredRooms.get(i));
                    }
                }
            }
            filteredRooms = filteredRooms2;
        }
        else if (filterBy == 2) {
            for (int i2 = 0; i2 < filteredRooms.size(); i2++) {
                if (
                    !((VelneRexRoomType) filteredRooms.get(i2))
                            .getApprovalRequired()
                ) {
                    if (
                        this.searchText != null
                                && this.searchText.length() > 0
                    ) {
                        if (
                            ((VelneRexRoomType) filteredRooms.get(i2))
                                    .getRoomName()
                                    .toLowerCase(Locale.ROOT)
                                    .contains(
                                        this.searchText.toLowerCase(
                                                Locale.ROOT
                                        )
                                    )
                        ) {
                            filteredRooms2.add(
                                (VelneRexRoomType) filteredRooms.get(i2)
                            );
                        }
                    }
                    else {
                        filteredRooms2.add((VelneRexRoomType) filteredRooms.get(i2));
                    }
                }
            }
            filteredRooms = filteredRooms2;
        }
        // For any other filterBy value the full room set is used without the search, so the toggle
        // handlers pass -1 only when the search text is empty.
        this.filteredItems.clear();
        this.filteredItems.addAll(filteredRooms);
        this.adapter.notifyDataSetChanged();
    }

    /**
     * Binds the room adapter and a three-column grid layout manager.
     */
    private void setupRecycler() {
        // The adapter gets the same filteredItems object, so in-place changes from the filters
        // reach it without a new adapter. It also gets this fragment's listener and arguments
        // bundle, which it uses to report room taps to the host.
        this.adapter = new PassAdapter(
            this.filteredItems,
            this.listener,
            this.args
        );
        this.recyclerView.setAdapter(this.adapter);
        // The grid shows three cards per row.
        this.layoutManager = new GridLayoutManager(this.requireContext(), 3);
        this.recyclerView.setLayoutManager(this.layoutManager);
        this.recyclerView.scrollToPosition(0);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement PassActionListener, or this cast fails. setupRecycler later
        // hands this listener to the adapter, so it has to be set before onCreateView.
        this.listener = (PassActionListener) this.requireActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.args = this.getArguments();
        // Starting with an empty list gives the filters and adapter a non-null list even when
        // there are no room types.
        this.filteredItems = new ArrayList();
        this.passData = AppGlobals.getAssignments();
        if (this.passData != null && this.passData.getRoomTypes() != null) {
            // A copy is taken because the filters clear filteredItems; sharing the room-types list
            // would erase the source data on the first filter.
            this.filteredItems = new ArrayList(this.passData.getRoomTypes());
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        View root = inflater.inflate(LayoutIds.velneRexList, container, false);
        this.recyclerView = root.findViewById(ResourceIds.roomList);
        // Without pass data the grid gets no adapter, and both filter methods return early under
        // the same condition.
        if (this.passData != null) {
            this.setupRecycler();
        }
        this.activeToggle = root.findViewById(ResourceIds.approvalRequiredToggle);
        this.inactiveToggle = root.findViewById(ResourceIds.noApprovalToggle);
        this.activeToggle.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(
                            CompoundButton buttonView,
                            boolean isChecked) {
                        // Checking this toggle applies filter 1 and unchecks the other toggle.
                        // That setChecked(false) runs the other toggle's listener with isChecked
                        // false. Because this toggle is now checked, that call changes nothing, so
                        // only filter 1 takes effect.
                        if (isChecked) {
                            VelneRexListFragment.this.filterByStatus(1);
                            VelneRexListFragment.this.inactiveToggle.setChecked(false);
                        }
                        else if (!VelneRexListFragment.this.inactiveToggle.isChecked()) {
                            if (
                                VelneRexListFragment.this.searchText != null
                                        && VelneRexListFragment.this.searchText.length() > 0
                            ) {
                                VelneRexListFragment.this.applyTextFilter();
                            }
                            else {
                                VelneRexListFragment.this.filterByStatus(-1);
                            }
                        }
                    }
                }
        );
        this.inactiveToggle.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(
                            CompoundButton buttonView,
                            boolean isChecked) {
                        // Mirror of the approval-required toggle: filter 2 is applied, and the
                        // other toggle's listener, run by setChecked(false), then does nothing.
                        if (isChecked) {
                            VelneRexListFragment.this.filterByStatus(2);
                            VelneRexListFragment.this.activeToggle.setChecked(false);
                        }
                        else if (!VelneRexListFragment.this.activeToggle.isChecked()) {
                            if (
                                VelneRexListFragment.this.searchText != null
                                        && VelneRexListFragment.this.searchText.length() > 0
                            ) {
                                VelneRexListFragment.this.applyTextFilter();
                            }
                            else {
                                VelneRexListFragment.this.filterByStatus(-1);
                            }
                        }
                    }
                }
        );
        this.searchBox = root.findViewById(ResourceIds.searchEdit);
        this.searchBox
                .addTextChangedListener(
                        new TextWatcher() {
                            @Override
                            public void beforeTextChanged(
                                    CharSequence s,
                                    int start,
                                    int count,
                                    int after) {
                            }

                            @Override
                            public void onTextChanged(
                                    CharSequence s,
                                    int start,
                                    int before,
                                    int count) {
                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                                // The text is stored first because filterByStatus and
                                // applyTextFilter read searchText, not the box.
                                VelneRexListFragment.this.searchText = s.toString();
                                // The checked toggle, if any, decides which filter runs with the
                                // new text; with neither checked, only the name search applies.
                                if (VelneRexListFragment.this.activeToggle.isChecked()) {
                                    VelneRexListFragment.this.filterByStatus(1);
                                }
                                else if (
                                    VelneRexListFragment.this
                                            .inactiveToggle
                                            .isChecked()
                                ) {
                                    VelneRexListFragment.this.filterByStatus(2);
                                }
                                else {
                                    VelneRexListFragment.this.applyTextFilter();
                                }
                            }
                        }
                );
        return root;
    }

    @Override
    public void onDetach() {
        this.listener = null;
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The host must be StudentVelneRexActivity for this cast to succeed.
        StudentVelneRexActivity context = (StudentVelneRexActivity) this.requireActivity();
        // The subtitle is always Location. The title becomes Date and Time when the arguments hold
        // a non-empty FutureDateTime, and the empty-string default makes an absent key fall back
        // to Hall Pass.
        context.setSubtitleText("Location");
        if (
            this.args.getString("FutureDateTime", "").length() > 0
        ) {
            context.setTitleText("Date and Time");
        }
        else {
            context.setTitleText("Hall Pass");
        }
        context.setTitleVisible(true);
    }
}
