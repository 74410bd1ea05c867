/*
 * Stand-in for the Dropbox file chooser (a Dropbox sign-in and picker, which cannot be had here).
 * It works as the Google Drive stand-in does: instead of a Dropbox account it lets the user pick a
 * document from the device through the system picker and uploads it to the drop box.
 */
package com.Fendanix.StudentVUE.AssignmentDropBox.AssignDropbox;

import com.Fendanix.StudentVUE.AssignmentDropBox.GoogleDriveAccess.GoogleDriveFileChooserDialogActivity;

public class DropboxActivity extends GoogleDriveFileChooserDialogActivity {
}
