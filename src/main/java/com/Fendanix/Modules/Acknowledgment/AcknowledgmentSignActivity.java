/*
 * Lets the user sign one acknowledgment record, passed in as JSON, and returns the answer to the
 * caller. onCreate decodes the record, labels the buttons, and shows AppGlobals.getServerVersion()
 * as the value to type. Yes and No both go through submitSignature, which returns RESULT_OK with
 * "signature" and "Answer" extras only when the typed text matches. Cancel closes the screen with
 * no result.
 */
package com.Fendanix.Modules.Acknowledgment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.JallaVex.Ws.WsConnection;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import app.data.AppGlobals;
import app.data.XmlParser;

import java.lang.reflect.Type;

import app.resources.LayoutIds;
import app.resources.ResourceIds;

public class AcknowledgmentSignActivity extends Activity {
    AcknowledgmentRecord record;
    TextView nameView, defaultSignatureView, yesButton, noButton, cancelButton;
    EditText signatureInput;
    WsConnection connection = new WsConnection(this);
    XmlParser serviceHelper = new XmlParser();
    Bundle extras;
    Intent resultIntent;

    /**
     * answer is "Y" or "N" depending on the button. A mismatch shows a message and keeps the
     * screen open for another try.
     */
    private void submitSignature(String answer) {
        String signature = signatureInput.getText().toString().trim();
        // The trimmed input must equal AppGlobals.getServerVersion(), ignoring case. The same
        // value is shown in defaultSignatureView, and tapping it fills the input.
        if (signature.equalsIgnoreCase(AppGlobals.getServerVersion())) {
            resultIntent = new Intent();
            // These are the extra keys AcknowledgmentActivity.onActivityResult reads under request
            // code 10.
            resultIntent.putExtra("signature", signature);
            resultIntent.putExtra("Answer", answer);
            setResult(Activity.RESULT_OK, resultIntent);
            finish();
        } else {
            AppGlobals.showMessage("StudentVUE", "Invalid Signature", AcknowledgmentSignActivity.this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hide Title Bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The keyboard stays hidden until the user taps the input.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Set Layout for Screen from XML File
        setContentView(LayoutIds.activityAcknowledgmentSign);

        nameView = (TextView) findViewById(ResourceIds.ackHeaderText);
        defaultSignatureView = (TextView) findViewById(ResourceIds.defaultSignatureText);
        yesButton = (TextView) findViewById(ResourceIds.signYesButton);
        noButton = (TextView) findViewById(ResourceIds.signNoButton);
        cancelButton = (TextView) findViewById(ResourceIds.signCancelButton);
        signatureInput = (EditText) findViewById(ResourceIds.signatureInput);

        extras = getIntent().getExtras();
        Gson gson = new Gson();
        // Reads the record the caller stored under "acknowledgmentRecord". If that string is
        // missing, Gson returns null and no listeners are attached, so no button responds.
        String info = extras.getString("acknowledgmentRecord");
        Type type = new TypeToken<AcknowledgmentRecord>() {
        }.getType();
        record = gson.fromJson(info, type);

        if (record != null) {
            nameView.setText(record.title);
            defaultSignatureView.setText(AppGlobals.getServerVersion());

            if (record.yesText != null && !record.yesText.isEmpty()) {
                yesButton.setText(record.yesText);
            } else {
                yesButton.setText("Yes");
            }
            if (record.hideNo) {
                // Height 0 collapses the No button so its space is removed, unlike INVISIBLE.
                noButton.getLayoutParams().height = 0;
            } else {
                if (record.noText != null && !record.noText.isEmpty()) {
                    noButton.setText(record.noText);
                } else {
                    noButton.setText("No");
                }
            }
            // The Cancel label is fixed and not taken from the record.
            cancelButton.setText("Cancel");

            defaultSignatureView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The filled value is not trimmed here; submitSignature trims the input before
                    // comparing.
                    signatureInput.setText(AppGlobals.getServerVersion());
                }
            });

            yesButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    submitSignature("Y");
                }
            });

            noButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    submitSignature("N");
                }
            });

            cancelButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Finishing without setResult returns RESULT_CANCELED, which the caller
                    // ignores.
                    finish();
                }
            });

        }
    }
}
