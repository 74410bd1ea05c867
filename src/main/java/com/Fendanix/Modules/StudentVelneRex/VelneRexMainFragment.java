/*
 * Shows two horizontal lists of passes taken from AppGlobals, plus two buttons, and forwards user
 * actions to the hosting activity through PassActionListener. onAttach binds the listener,
 * onCreate loads the extras and both pass lists, and onCreateView builds the lists only when both
 * are present. Button taps write a ButtonSelected code into the fragment's extras before calling
 * onAction. The host must implement PassActionListener and be a StudentVelneRexActivity, since the
 * code casts to both without checks.
 */
package com.Fendanix.Modules.StudentVelneRex;

import app.velnerex.VelneRexAdapter;
import app.velnerex.VelneRexData;
import app.velnerex.PassActionListener;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.JallaVex.Ws.WsConnection;

import app.data.AppGlobals;
import app.data.XmlParser;

import app.resources.LayoutIds;
import app.resources.ResourceIds;

import java.util.Objects;

public class VelneRexMainFragment extends Fragment {

    //----------------
    // private fields
    //----------------

    private PassActionListener listener;

    @Override
    public void onAttach(@NonNull Context context) {

        super.onAttach(context);
        // A host activity without PassActionListener fails here with ClassCastException.
        listener = (PassActionListener) requireActivity();
    }

    @Override
    public void onDetach() {

        // Cleared so that taps after detaching are ignored by the null checks in the click
        // handlers.
        listener = null;
        super.onDetach();
    }

    //----------------------------------
    // UI elements from layout
    //----------------------------------

    Button primaryButton, secondaryButton;
    RecyclerView firstRecycler, secondRecycler;
    VelneRexAdapter firstAdapter, secondAdapter;
    LinearLayoutManager firstLayoutManager, secondLayoutManager;

    //----------------------------
    // Used to call web and parser
    //----------------------------

    WsConnection connection;
    ProgressDialog progressDialog;
    Bundle extras;

    public VelneRexMainFragment() {
        super(LayoutIds.hall_pass_main);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(LayoutIds.hall_pass_main,
                container, false);

        // wire up UI controls
        primaryButton = (Button) view.findViewById(ResourceIds.primary_button);
        secondaryButton = (Button) view.findViewById(ResourceIds.secondary_button);

        primaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Nothing happens when the activity was started without extras.
                if (listener != null && extras != null) {

                    // 1000 marks the primary action, and FutureDateTime is reset to empty for it;
                    // the listener gets the clicked button as its view.
                    extras.putInt("ButtonSelected", 1000);
                    extras.putString("FutureDateTime", "");
                    listener.onAction(view, extras);
                }
            }
        });
        secondaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // passes the fragment's root view, not the clicked button
                if (listener != null && extras != null) {

                    // 1001 marks the secondary action; FutureDateTime is left as it is.
                    extras.putInt("ButtonSelected", 1001);
                    listener.onAction(view, extras);
                }
            }
        });

        firstRecycler = (RecyclerView) view.findViewById(ResourceIds.first_recycler);
        secondRecycler = (RecyclerView) view.findViewById(ResourceIds.second_recycler);

        // onCreate has already run by now, so the lists are loaded; if either is null, neither
        // list is built and both recyclers stay empty.
        if (firstPasses != null &&
            secondPasses != null) {
            setupList(1);
            setupList(2);
        }

        SharedPreferences prefs =
                requireActivity().getSharedPreferences(
                        "MY_LANGUAGE", 0);

        // The text comes from the MY_LANGUAGE preferences, with an English fallback.
        loadingMessage = prefs.getString("iOS_LoadingPleaseWait",
                "Loading... Please Wait");

        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // create connection object
        connection = new WsConnection(requireContext());

        // This is null when the activity had no extras, which makes both buttons do nothing.
        extras = getActivity().getIntent().getExtras();

        // load data from AppGlobals
        firstPasses  = AppGlobals.getAssignments();
        secondPasses = AppGlobals.getReportCard();
    }

    @Override
    public void onResume() {

        super.onResume();

        // update the activity's title bar
        StudentVelneRexActivity activity = (StudentVelneRexActivity) requireActivity();
        activity.setSubtitleText("Hall Pass");
        activity.setTitleText("Hall Pass");
        activity.setTitleVisible(false);
    }

    /**
     * listId 1 fills the first recycler from firstPasses and 2 fills the second from secondPasses;
     * any other value does nothing. Each list gets its own adapter, given the same listener and
     * extras, scrolls horizontally and starts at its first item.
     */
    private void setupList(int listId) {

        if (listId == 1) {

            firstAdapter = new VelneRexAdapter(
                    firstPasses, listId, listener, extras);

            firstRecycler.setAdapter(firstAdapter);

            firstLayoutManager = new LinearLayoutManager(requireContext(),
                    LinearLayoutManager.HORIZONTAL, false);

            firstRecycler.setLayoutManager(firstLayoutManager);
            firstLayoutManager.scrollToPosition(0);

        }
        else if (listId == 2) {

            secondAdapter = new VelneRexAdapter(
                    secondPasses, listId, listener, extras);

            secondRecycler.setAdapter(secondAdapter);

            secondLayoutManager = new LinearLayoutManager(requireContext(),
                    LinearLayoutManager.HORIZONTAL, false);

            secondRecycler.setLayoutManager(secondLayoutManager);
            secondLayoutManager.scrollToPosition(0);
        }
    }

    //----------------
    // AppGlobal data
    //----------------

    VelneRexData firstPasses, secondPasses;

    //------------------
    // XML web call
    //------------------

    String pendingKey, loadingMessage; // return value from web and loading text
    XmlParser  helper = new XmlParser();
    /**
     * Runs on the main thread: it closes the spinner, then parses pendingKey into pass data.
     */
    Handler messageHandler = new Handler(Looper.getMainLooper()) {

        public void handleMessage(Message msg) {

            super.handleMessage(msg);

            // dismiss progress dialog
            AppGlobals.dismissSafely(progressDialog);

            // parse response message string to primary class
            VelneRexData passes =
                    helper.parseExceptionInfo(pendingKey);

            // if some data exists
            if (passes != null) {

                // the error message must be present
                Objects.requireNonNull(passes.getErrorMessage());

            }
        }
    };
}
