/*
 * Stand-in for the Google Drive file chooser (a Google Drive sign-in and picker, which cannot be
 * had here). Instead of a Drive account it lets the user pick a document from the device through
 * the system's document picker, then uploads it to the assignment's drop box the same way the app
 * uploads its own PDFs (WsConnection.uploadGbDocument), and finishes with RESULT_OK and
 * "SavingResult" = "100" as the callers expect.
 */
package com.Fendanix.StudentVUE.AssignmentDropBox.GoogleDriveAccess;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import com.JallaVex.Ws.WsConnection;

import app.data.AppGlobals;

public class GoogleDriveFileChooserDialogActivity extends Activity {
    private static final int PICK_REQUEST = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent pick = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        pick.addCategory(Intent.CATEGORY_OPENABLE);
        pick.setType("*/*");
        startActivityForResult(pick, PICK_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_REQUEST || resultCode != RESULT_OK || data == null || data.getData() == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        final Uri uri = data.getData();
        final Bundle extras = getIntent().getExtras();
        final String fileName = displayName(uri);
        final String content;
        try {
            content = readBase64(uri);
        } catch (Exception e) {
            AppGlobals.showMessage("StudentVUE", "The file could not be read.", this);
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            public void run() {
                final String reply = new WsConnection(getApplicationContext()).uploadGbDocument(
                        AppGlobals.getSchoolCode(), AppGlobals.getStudentGuid(),
                        extras.getString("GBStudentID"), extras.getString("GBTeacherID"), extras.getString("GBGradeBookID"),
                        fileName, "Assignment",
                        "Attachment For:" + AppGlobals.escapeXml(extras.getString("Measure", ""), true) + " " + extras.getString("ChildName") + " " + extras.getString("Title"),
                        content);
                handler.post(new Runnable() {
                    public void run() {
                        finishUpload(reply);
                    }
                });
            }
        }).start();
    }

    private void finishUpload(String reply) {
        if (reply.indexOf("<RT_ERROR") > -1 || reply.indexOf("<Exception>") > -1) {
            setResult(RESULT_CANCELED);
        } else {
            Intent result = new Intent();
            result.putExtra("SavingResult", "100");
            setResult(RESULT_OK, result);
        }
        finish();
    }

    private String displayName(Uri uri) {
        String name = uri.getLastPathSegment();
        Cursor cursor = getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst() && cursor.getString(0) != null) {
                name = cursor.getString(0);
            }
            cursor.close();
        }
        return name;
    }

    private String readBase64(Uri uri) throws Exception {
        InputStream in = getContentResolver().openInputStream(uri);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        in.close();
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
