/*
 * Opens the device's mail app or copies an address to the clipboard, depending on a MailAction. It
 * also fetches a staff member's recipient addressing from the web service on a background thread.
 * Each sendMail helper fills one more optional field with an empty default and ends in
 * sendMailFull. fetchRecipientAddressing hands its reply back through the shared MailRequest and a
 * Handler message.
 */
package com.Fendanix.Modules.SynergyMail;

import mail.EmailRecipient;
import mail.MailAction;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.Html;

import com.JallaVex.Ws.WsConnection;

public abstract class MailSender {
	/**
	 * Message code posted to the caller's Handler once request.response holds the reply, so the
	 * handler should read the response only after this message arrives.
	 */
	public static int RECIPIENT_MESSAGE_WHAT = 100001;

	public static class MailRequest{
		public String response = "";
		public final String gu;
		public final String token;
		public final Object staff;

		public MailRequest(String gu, String token, Object staff) {
			this.gu = gu;
			this.token = token;
			this.staff = staff;
		}
	}

	public static void fetchRecipientAddressing(final WsConnection wsConnection, final MailRequest request, final Handler handler) {
		// The staff object must be an EmailRecipient or this cast throws; its GUID, display name
		// and role are concatenated into the XML parameter block as they are.
		final String params = "<Parms><StaffGU>" + ((EmailRecipient) request.staff).staffGu + "</StaffGU><StaffName>" + ((EmailRecipient) request.staff).displayName + "</StaffName><StaffType>" + ((EmailRecipient) request.staff).role + "</StaffType></Parms>";
		new Thread(new Runnable() {
			public void run() {
				request.response = wsConnection.callNamedMethod(request.gu, request.token, params, "SynergyMailGetRecipientAddressing");
				handler.sendEmptyMessage(RECIPIENT_MESSAGE_WHAT);
			}
		}).start();
	}

	public static boolean sendMail(final Context context, final MailAction action, final String email){
		return sendMailWithSubject(context, action, email, "");
	}

	public static boolean sendMailWithSubject(final Context context, final MailAction action, final String email, final String subject){
		return sendMailWithBody(context, action, email, subject, "");
	}

	public static boolean sendMailWithBody(final Context context, final MailAction action, final String email, final String subject, final String body){
		// The empty subject, body and CC/BCC arrays fail the isEmpty and length checks below, so
		// no extra is attached for them.
		return sendMailFull(context, action, email, subject, body, new String[]{}, new String[]{});
	}
	public static boolean sendMailFull(final Context context, final MailAction action, final String email, final String subject, final String body, final String[] cc, final String[] bcc){
		switch (action){
			case MailTo:
				// An empty address opens nothing but still returns true through the final return.
				if (!email.isEmpty()) {
					Intent intent = new Intent(Intent.ACTION_SENDTO);
					intent.setType("text/html");
					intent.setData(Uri.parse("mailto:"));
					intent.putExtra(Intent.EXTRA_EMAIL, new String[]{ email });
					if(!subject.isEmpty())
						intent.putExtra(Intent.EXTRA_SUBJECT, subject);
					if(!body.isEmpty())
						intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(body, Html.FROM_HTML_MODE_COMPACT));
					if(cc.length > 0)
						intent.putExtra(Intent.EXTRA_CC, cc);
					if(bcc.length > 0)
						intent.putExtra(Intent.EXTRA_BCC, bcc);
					context.startActivity(Intent.createChooser(intent, "Send email using : "));
				}
				break;
			case Copy:
				ClipboardManager clipboard = context.getSystemService(ClipboardManager.class);
				ClipData clip = ClipData.newPlainText("email_copy", email);
				clipboard.setPrimaryClip(clip);
				break;
			// None counts as handled, while any action not listed returns false so the caller can
			// tell nothing was done.
			case None:
				return true;
			default:
				return false;
		}
		return true;
	}
}
