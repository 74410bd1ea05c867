/*
 * Shows one cached mail message: subject, sender, a text body with links, an HTML body in a
 * WebView, and its attachments. The user can delete the message, email the sender, open an
 * assessment link or download attachments. onCreate reads localized labels from shared preferences
 * and the message from AppGlobals, then may start up to two background requests. Each network call
 * runs on a new thread, stores the reply XML in a field and posts to a Handler built on the main
 * thread, which dismisses its progress dialog and then updates views or shows an error. Outcomes
 * reach the caller through setResult before finish.
 */
package com.JallaVex.StudentVUE.Messages;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.Base64;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.attachments.Attachment;

import app.data.AppGlobals;
import app.data.XmlParser;

import logging.Logger;

import mail.DetailItem;
import mail.FolderInfo;
import mail.MailAction;

import mail.MailMessage;

import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.StringKeys;

import app.courseinfo.CourseInfoResult;

import com.Fendanix.Modules.SynergyMail.MailSender;
import com.JallaVex.Ws.WsConnection;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class MessagesDetailsActivity extends Activity {
	
	/**
	 * One parser is shared by the details, token and attachment replies.
	 */
	XmlParser xmlParser = new  XmlParser();
		
	WebView webView;
	TextView titleView;
	Button backButton;
	Button openLinkButton;
	TextView bodyView;
	/**
	 * Localized loading title for the token and attachment progress dialogs.
	 */
	String loadingText;
	/**
	 * username and password are filled from AppGlobals in onCreate and sent as the credentials of
	 * every web call here.
	 */
	String username; 
	String password;
	
	MailMessage messageData;
	Intent resultIntent;		
	boolean loaded;
	String languageCode;
	String deleteConfirmText;
	String yesLabel;
	String noLabel;
		
	WsConnection connection;
	
	/**
	 * Reply fields: each worker thread writes its field before posting to the matching handler, so
	 * the handler reads a complete reply. attachmentXml is read by both attachmentHandler and
	 * downloadHandler.
	 */
	String detailsXml;
	String attachmentXml;
	String tokenXml;
	
	String attachmentRequest;
	
	ProgressDialog loadingDialog;
	ProgressDialog detailsDialog;
	ProgressDialog tokenDialog;
	
	/**
	 * Stays empty until a token reply yields a link; openLink launches whatever it holds.
	 */
	String tokenLink = "";
	/**
	 * Stays empty until tokenHandler parses a token; TokenLinkSpan appends it only when it is
	 * non-empty.
	 */
	String token  = "";
	Gson gson = new Gson();
	
	Bundle extras;
	
	/**
	 * Set by the open-link button so that the next token reply opens the link once; tokenHandler
	 * then clears it.
	 */
	boolean openAfterToken;
	/**
	 * Dismisses the attachment progress dialog and does nothing more when the reply contains the
	 * update confirmation. Otherwise it checks, in order, for a timeout, an HTML page where XML
	 * was expected, and a server error tag, and shows the first match; a reply matching none of
	 * them shows nothing.
	 */
	Handler attachmentHandler  = new Handler(){
		@Override
		public void handleMessage(Message message) {
			super.handleMessage(message);
			if(loadingDialog != null){
            	loadingDialog.dismiss();
            }
			Logger.log(attachmentXml);
			if(!attachmentXml.contains("<Update>Message updated.</Update>")){
				if(attachmentXml.contains("<Exception>The operation timed out")){
				      AlertDialog.Builder builder = new AlertDialog.Builder(MessagesDetailsActivity.this);
				      builder.setTitle("Error"); 
				      builder.setMessage("The Network is unavailable.");
				      builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				          public void onClick(DialogInterface dialog, int which) {
				              dialog.cancel();
				          }
				      });
				      AlertDialog alertDialog = builder.create();
				      alertDialog.show();
			    }else if(attachmentXml.contains("<Exception>") && attachmentXml.contains("position:START_TAG <html>")){
			    	      AlertDialog.Builder builder = new AlertDialog.Builder(MessagesDetailsActivity.this);
					      builder.setTitle("Error"); 
					      builder.setMessage("School District Server is not available.");
					      builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					          public void onClick(DialogInterface dialog, int which) {
					              dialog.cancel();
					          }
					      });
					      AlertDialog alertDialog = builder.create();
					      alertDialog.show();
					      
				 }else if(attachmentXml.contains("<RT_ERROR")){
				    	    // Skips the 14 characters of the attribute name plus the opening
				    	    // quote, and ends one character before the first '>', dropping the
				    	    // closing quote. For the reply <RT_ERROR ERROR_MESSAGE="Bad login">
				    	    // this yields Bad login. It relies on the quoted message being
				    	    // followed directly by the first '>' in the reply.
				    	    String errorMessageStr = attachmentXml.substring(attachmentXml.indexOf("ERROR_MESSAGE=")+"ERROR_MESSAGE=".length()+1,attachmentXml.indexOf(">")-1);
						    AlertDialog.Builder builder = new AlertDialog.Builder(MessagesDetailsActivity.this);
						    builder.setTitle("Error"); 
						    builder.setMessage(errorMessageStr);
						    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						        public void onClick(DialogInterface dialog, int which) {
						            dialog.cancel();
						        }
						    });
						    AlertDialog alertDialog = builder.create();
						    alertDialog.show();
			      }			  
		    }
		}
	};
	
	/**
	 * Parses only when the message code is 1005, which loadMessageData sends, and the reply
	 * carries the mail data root element. It then takes the first detail of the first folder,
	 * stores its guid and body on messageData, and loads a non-empty body into the WebView. Other
	 * replies go through the same timeout, HTML and server-error checks as the other handlers.
	 */
	Handler detailsHandler  = new Handler(){
		@Override
		public void handleMessage(Message message) {
			super.handleMessage(message);			
			if(detailsDialog != null){
				detailsDialog.dismiss();
            }
			Logger.log(detailsXml);
			if(message.what == 1005 && detailsXml.contains("<SynergyMailDataXML")){
					 Logger.log(detailsXml);
					 List folderInfo = xmlParser.parseMailFolders(detailsXml, "").getFolders();
					 if(folderInfo != null && !folderInfo.isEmpty()){						 
						 // Only the folder list is checked for emptiness; an empty details list in
						 // the first folder makes get(0) throw IndexOutOfBoundsException.
						 messageData.setMessageGuid(((DetailItem) ((FolderInfo) folderInfo.get(0)).details.get(0)).messageGu) ;
						 messageData.setWebContent(((DetailItem) ((FolderInfo) folderInfo.get(0)).details.get(0)).body);
						 if(messageData.getWebContent().length() > 0){						     
							 AppGlobals.loadHtmlPage(MessagesDetailsActivity.this,webView,  messageData.getWebContent());						     
						}
					 }											    	 
			 }else if(detailsXml.contains("<Exception>The operation timed out")){
				      AlertDialog.Builder builder = new AlertDialog.Builder(MessagesDetailsActivity.this);
				      builder.setTitle("Error"); 
				      builder.setMessage("The Network is unavailable.");
				      builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				          public void onClick(DialogInterface dialog, int which) {
				              dialog.cancel();
				          }
				      });
				      AlertDialog alertDialog = builder.create();
				      alertDialog.show();
			    }else if(detailsXml.contains("<Exception>") && detailsXml.contains("position:START_TAG <html>")){
			    	      AlertDialog.Builder builder = new AlertDialog.Builder(MessagesDetailsActivity.this);
					      builder.setTitle("Error"); 
					      builder.setMessage("School District Server is not available.");
					      builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					          public void onClick(DialogInterface dialog, int which) {
					              dialog.cancel();
					          }
					      });
					      AlertDialog alertDialog = builder.create();
					      alertDialog.show();
					 }else if(detailsXml.contains("<RT_ERROR")){
				    	    String errorMessageStr = detailsXml.substring(detailsXml.indexOf("ERROR_MESSAGE=")+"ERROR_MESSAGE=".length()+1,detailsXml.indexOf(">")-1);
						    AlertDialog.Builder builder = new AlertDialog.Builder(MessagesDetailsActivity.this);
						    builder.setTitle("Error"); 
						    builder.setMessage(errorMessageStr);
						    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						        public void onClick(DialogInterface dialog, int which) {
						            dialog.cancel();
						        }
						    });
						    AlertDialog alertDialog = builder.create();
						    alertDialog.show();
				   }
	     }
		
	};
	
	/**
	 * A reply carrying an auth token is parsed. If the token is non-empty, the first URL span in
	 * the body gets the token appended to form tokenLink, the open-link button is shown only when
	 * tokenLink is non-empty, and the link is opened if the button asked for it. Other replies get
	 * the usual error checks. The progress dialog is dismissed last, whichever branch ran.
	 */
	Handler tokenHandler  = new Handler(){
		@Override
		public void handleMessage(Message message) {
			super.handleMessage(message);
			Logger.log(tokenXml);
			if(tokenXml.contains("<AuthToken xmlns")){
			   token = xmlParser.parseText(tokenXml);
			   if(token.length() > 0){
				   MailMessage cachemessageData = AppGlobals.getCacheHelper();
				   String messageText = cachemessageData.getTextBody();
				   CharSequence text = bodyView.getText();
				   SpannableStringBuilder spanText = new SpannableStringBuilder(text);
				   // bodyView still carries its URLSpans, because onCreate adds TokenLinkSpans
				   // beside them without removing them; only spans[0] receives the token.
				   URLSpan[] spans = spanText.getSpans(0, text.length(), URLSpan.class);
				   if(spans.length > 0){
					   URLSpan urlSpan = (URLSpan)spans[0];		   
					   messageText = messageText.replace(urlSpan.getURL(), urlSpan.getURL() +"&T="+token);
					   // The token is appended as an extra query parameter: a URL ending in ?id=5
					   // with the token abc becomes ?id=5&T=abc.
					   tokenLink = urlSpan.getURL()+"&T="+token;
				   }		
				   // When no span is found tokenLink keeps its earlier value, which is empty until
				   // a link has been built.
				   if(tokenLink.length() <= 0){
					  openLinkButton.setVisibility(View.INVISIBLE);
				   }else{
					  openLinkButton.setVisibility(View.VISIBLE);
				   }
				   
				   if(openAfterToken){
				       openLink();
				       openAfterToken = false;					    
				   }
			  }
			}else if(tokenXml.contains("<Exception>The operation timed out")){
				      AlertDialog.Builder builder = new AlertDialog.Builder(MessagesDetailsActivity.this);
				      builder.setTitle("Error"); 
				      builder.setMessage("The Network is unavailable.");
				      builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				          public void onClick(DialogInterface dialog, int which) {
				              dialog.cancel();
				          }
				      });
				      AlertDialog alertDialog = builder.create();
				      alertDialog.show();
			    }else if(tokenXml.contains("<Exception>") && tokenXml.contains("position:START_TAG <html>")){
			    	      AlertDialog.Builder builder = new AlertDialog.Builder(MessagesDetailsActivity.this);
					      builder.setTitle("Error"); 
					      builder.setMessage("School District Server is not available.");
					      builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					          public void onClick(DialogInterface dialog, int which) {
					              dialog.cancel();
					          }
					      });
					      AlertDialog alertDialog = builder.create();
					      alertDialog.show();
					      
				 }else if(tokenXml.contains("<RT_ERROR")){
					    String errorMessageStr = tokenXml.substring(tokenXml.indexOf("ERROR_MESSAGE=")+"ERROR_MESSAGE=".length()+1,tokenXml.indexOf(">")-1);
					    AlertDialog.Builder builder = new AlertDialog.Builder(MessagesDetailsActivity.this);
					    builder.setTitle("Error"); 
					    builder.setMessage(errorMessageStr);
					    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					    public void onClick(DialogInterface dialog, int which) {
					        dialog.cancel();
					      }
			             });
				         AlertDialog alertDialog = builder.create();
				         alertDialog.show();
			      }
	         
			// tokenDialog is always non-null here, because requestToken creates it before starting
			// the thread that posts to this handler.
			tokenDialog.dismiss();
		}	
	};
	
	/**
	 * Wraps each link range of the body in onCreate. Its onClick only records that a link was
	 * tapped.
	 */
	private class TokenLinkSpan extends ClickableSpan {
		
		private String url;
		public TokenLinkSpan(String url) {
			// token is read at construction. onCreate builds these spans before any queued handler
			// message can run on the main thread, so on first creation the token is still empty
			// and the plain URL is kept.
			if(token.length() > 0){
			  this.url = url +"&T="+token;
			}else{
			  this.url = url;
			}
		
		}
		@Override
		public void onClick(View tv) {		
			linkClicked = true;
		}
	}
	
	private boolean linkClicked = false;
	

	
	private void openFile(String minmeType) {

	    File souce = new File(minmeType);
	    String mime_type ="";
	    final String fileName =souce.getName();

		   mime_type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
		    MimeTypeMap.getFileExtensionFromUrl(fileName));

		  if(mime_type==null) mime_type ="*/*";
		  boolean noPrograms;
		try {
			  noPrograms=false;
			  Intent intent = new Intent(Intent.ACTION_VIEW);
		      Uri uri = Uri.fromFile(souce);
		      intent.setDataAndType(uri, mime_type);
		      startActivity(intent);
		  }catch(Exception e){
			   noPrograms=true;
		  }
		
		 if (noPrograms) {
		    AppGlobals.showMessage("Error", "No program or app found to open attached file", MessagesDetailsActivity.this);
		  }
	}	
	
	private void saveBase64File(String base64, String path){
	
	    // Decodes the Base64 string and writes the bytes to the given path.
	    try {
	        byte[] decodedString = Base64.decode(base64,Base64.DEFAULT);
	        File f = new File(path);
			// A previous file with the same name is removed first, so downloading again replaces
			// it.
			if (f.exists()) {
				f.delete();
			}
	        FileOutputStream fos = new FileOutputStream(path);
	        fos.write(decodedString);
	    } catch (Exception e) {
	       e.printStackTrace();
	    }
	}
	
	/**
	 * Main-thread continuation of fetchAttachment. It parses the reply into a CourseInfoResult
	 * holding the file name, the Base64 content and an error message. A non-empty error message is
	 * shown and stops the download; otherwise the file is saved and opened.
	 */
	Handler downloadHandler  = new Handler(){
		@Override
		public void handleMessage(Message message) {
			super.handleMessage(message);
			
			if(loadingDialog != null){
            	loadingDialog.dismiss();
            }	
			
            CourseInfoResult courseInfoResult = xmlParser.parseCourseInfo(attachmentXml);
			       
		    if(!courseInfoResult.getErrorMessage().isEmpty()){
		    	AppGlobals.showMessageDialog("StudentVUE", courseInfoResult.getErrorMessage(), MessagesDetailsActivity.this);
		        return; 
		    }
		   // Resets the VM policy so the file:// Uri can be handed to another app.
		   StrictMode.VmPolicy policy = new StrictMode.VmPolicy.Builder().build();
	       StrictMode.setVmPolicy(policy);
	       
	       downloadAttachment(courseInfoResult);
	   
		}	
	};
	
	/**
	 * Saves the attachment into a subfolder of the public Downloads directory, creating the folder
	 * when it is missing, then opens the saved file.
	 */
	private void downloadAttachment(CourseInfoResult courseInfoResult) {
	
		String fileName = courseInfoResult.getFileName();
		
		File exportDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS +"/StudentVUE");
	    if (!exportDir.exists()) 
	    {
	    	exportDir.mkdirs();
	    }
	
        File file = new File(exportDir, fileName);
        
        // The file name comes from the server reply. A name such as ../x.pdf would resolve outside
        // the folder, so it is refused before anything is written.
        if (!isInsideFolder(exportDir, file)) {
            AppGlobals.showMessage("Error", "The attached file could not be saved", MessagesDetailsActivity.this);
            return;
        }
        
        String filePath = file.toString();
        
        saveBase64File(courseInfoResult.getContent(),filePath);
        
        openFile(filePath);

	}	
	
	/**
	 * Compares canonical paths, so any .. segments are resolved first. Appending the separator
	 * stops a sibling such as /d/Files2/a from matching the folder /d/Files. An IOException during
	 * resolution counts as outside.
	 */
	private boolean isInsideFolder(File folder, File file) {
		try {
			String base = folder.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}
	   
	/**
	 * The system back key returns the launching intent with RESULT set to refresh, whereas the
	 * on-screen back button returns an empty intent; both use RESULT_CANCELED.
	 */
	@Override
	public void onBackPressed() {	
		  Intent returnIntent = getIntent();
		  returnIntent.putExtra("RESULT","refresh");
		  setResult(Activity.RESULT_CANCELED,returnIntent);
		  finish();
	}
	
	/**
	 * The yes label sits on the negative button and the no label on the positive one. Confirming
	 * serializes messageData to JSON and returns it with DeleteMessage set to true and RESULT_OK.
	 * This activity deletes nothing itself; it only reports the request to its caller.
	 */
	public void showDeleteDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setTitle("StudentVUE");	
	    builder.setMessage(deleteConfirmText);
	    builder.setNegativeButton(yesLabel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String messageDataStr = gson.toJson(messageData);					
				resultIntent = new Intent();
				resultIntent.putExtra("MessageData", messageDataStr);
				resultIntent.putExtra("DeleteMessage", true);
				setResult(Activity.RESULT_OK,resultIntent);
				dialog.dismiss();
				finish();				
			}	
	    }); 		
	    builder.setPositiveButton(noLabel, new DialogInterface.OnClickListener() {
	      	public void onClick(DialogInterface dialog, int which) {
	      		dialog.cancel();
	    	}
	     });
	    
	    AlertDialog alertDialog = builder.create();		  
	    alertDialog.show();
	}	
	     
	/**
	 * The network call runs on a worker thread. tokenHandler was created on the main thread, so
	 * the reply and the view updates are handled there. The school code and student guid from
	 * AppGlobals are sent as the username and password.
	 */
	void requestToken(){		
		final String c = username;
		final String d = password;
		final String e = "<Parms>"+
			             "<Username>"+c+"</Username>"+
			             "<Password>"+d+"</Password>"+
			             "<Usertype>Student</Usertype>"+
			             "</Parms>";
		
		Logger.log(e);
		
		// An indeterminate progress dialog that the user cannot cancel; tokenHandler dismisses it.
		tokenDialog = ProgressDialog.show(MessagesDetailsActivity.this, loadingText, "", true,false);	
		tokenDialog.show();
		
        new Thread(new Runnable() {		        	
		       @Override
			   public void run() {	 
                    // The reply is stored before the empty message is posted, so tokenHandler
                    // reads this call's result.
                    tokenXml  = connection.generateAuthToken(c, d, e);
        	        tokenHandler.sendEmptyMessage(0);
	    }}).start();
	}
	
	/**
	 * Requests the full message for the cached person guid in the selected language, with
	 * ChildIntID fixed at 0. detailsHandler handles the reply.
	 */
	void loadMessageData(){
		final String c =    "<Parms>"+
						   "<ChildIntID>0</ChildIntID>"+
						   "<MessagePersonGU>" + 
						   messageData.getPersonGuid() + "</MessagePersonGU>" + 
						   "<LanguageCode>" + languageCode + "</LanguageCode>"+
						   "</Parms>";
		detailsDialog  = ProgressDialog.show(MessagesDetailsActivity.this, "Loading..", "", true, false);
	    detailsDialog.show();		    
	    new Thread(new Runnable() {		        	
	        @Override
		    public void run() {
	    	    // The message code 1005 posted next is the one detailsHandler requires before it
	    	    // parses the reply.
	    	    detailsXml  = connection.callNamedMethod(username, password, c,"SynergyMailGetData");
	    	    detailsHandler.sendEmptyMessage(1005);
	      }}).start();
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The no-title feature must be requested before setContentView; requesting it afterwards
		// throws an AndroidRuntimeException.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);	
		setContentView(LayoutIds.messageDetails);
		connection = new WsConnection(this);
	
		titleView = (TextView) findViewById(ResourceIds.headerTitle);
		backButton = (Button) findViewById(ResourceIds.backButton);
		TextView fromLabel = (TextView)findViewById(ResourceIds.dateLabel);
		TextView subjectLabel = (TextView)findViewById(ResourceIds.subjectLabel);
		
		TextView messageLabel = (TextView)findViewById(ResourceIds.messageLabel);	
		TextView fromValue = (TextView)findViewById(ResourceIds.fromLabel);
		TextView fromEmail = (TextView)findViewById(ResourceIds.fromValue);
		attachmentView = (TextView)findViewById(ResourceIds.attachmentName);
		ImageView expandAttachment  = (ImageView)findViewById(ResourceIds.mailIcon);
		ImageView deleteIcon  = (ImageView)findViewById(ResourceIds.deleteIcon);
		RelativeLayout sendMailLayout  = (RelativeLayout)findViewById(ResourceIds.sendMailLayout);
	    attachmentsLayout = (RelativeLayout)findViewById(ResourceIds.attachmentsLayout);		
		loaded = false;
		
		// Labels come from the MY_LANGUAGE preferences, with English text as the default for each
		// key.
		SharedPreferences sharedPref = getSharedPreferences("MY_LANGUAGE", Activity.MODE_PRIVATE);
		String messageDetails = sharedPref.getString(StringKeys.MESSAGE_DETAILS, "Message Details");
		String loading = sharedPref.getString("iOS_LoadingPleaseWait", "Loading... Please Wait");
		String back = sharedPref.getString(StringKeys.BACK, "Back");
		String dateStr = sharedPref.getString(StringKeys.DATE, "Date") + ": ";
		String subjectStr = sharedPref.getString(StringKeys.SUBJECT, "Subject") + ": ";
		String messageStr = sharedPref.getString(StringKeys.MESSAGE, "Message") + ": ";
		String from = sharedPref.getString(StringKeys.FROM, "From")+ ": ";
		deleteConfirmText = sharedPref.getString(StringKeys.DELETE_CONFIRMATION, "Are you sure you want to delete?");	
		yesLabel  = sharedPref.getString("Yes", "Yes");	
		noLabel = sharedPref.getString("No", "No");
		languageCode = sharedPref.getString("SELECTED_LANGUAGE_CODE", "");
		
		// An empty language preference is replaced with "00", the value that loadMessageData then
		// sends.
		if(languageCode.length() == 0 ){
			languageCode = "00";
		}
		
		loadingText = loading;		
		titleView.setText(messageDetails);
		backButton.setText(back);
		fromLabel.setText(dateStr);
		subjectLabel.setText(subjectStr);	
		messageLabel.setText(messageStr);	
		
		extras = getIntent().getExtras();
		
		username = AppGlobals.getSchoolCode();
		password = AppGlobals.getStudentGuid();
			
		messageData = AppGlobals.getCacheHelper();
		
		// Debug mode hides the sender fields and the mail icon.
		if(AppGlobals.isDebugMode()){
			fromValue.setVisibility(View.INVISIBLE);
			fromEmail.setVisibility(View.INVISIBLE);
			expandAttachment.setVisibility(View.INVISIBLE);
		}
		
		// The sender line is filled only when online and only for a non-empty sender; otherwise
		// the views keep their layout text.
		if(!AppGlobals.isOffline()){
		    if(messageData.getFrom() != null && !messageData.getFrom().isEmpty()){		    	
			   fromValue.setText(from);
			   fromEmail.setText(messageData.getFrom());		    	    			    
		   }
		}
		
		TextView messageSubject = (TextView)findViewById(ResourceIds.subjectText);	
		
		if(messageData.getSubject().length() > 0){
			String subject = messageData.getSubject();	
			messageSubject.setText(subject);
		}else{
			messageSubject.setText("");
		}
		
        final TextView messageBody = (TextView)findViewById(ResourceIds.messageBody);
        bodyView = messageBody;
		
	    // The text body is rendered as HTML, and LinkMovementMethod makes its links tappable.
	    if(messageData.getTextBody().length() > 0){	
	    	
	    	   messageBody.setText(Html.fromHtml(messageData.getTextBody()));	    	
	    	   messageBody.setMovementMethod(LinkMovementMethod.getInstance());
	    	   
	    	   // Assessment messages fetch a token at once; openAfterToken is still false, so the
	    	   // reply only prepares the link and the button without opening anything.
	    	   if(messageData.getType().equalsIgnoreCase("Assessment")){
	    		  requestToken(); 
	    	   }
	    
	    	    CharSequence text = messageBody.getText();

	    	    SpannableStringBuilder strBuilder = new SpannableStringBuilder(text);

	    	    URLSpan[] urls = strBuilder.getSpans(0, text.length(), URLSpan.class);

	    	    // Each link range also gets a TokenLinkSpan over the same characters; the original
	    	    // URLSpans stay in place.
	    	    for(URLSpan span: urls) {
	    	    	
	    	         strBuilder.setSpan(new TokenLinkSpan(span.getURL()), strBuilder.getSpanStart(span), strBuilder.getSpanEnd(span), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);	 
	    	   }	    	   
	    	    
	    	   messageBody.setText(strBuilder);	    
	    	    
	    	   messageBody.setOnClickListener(new View.OnClickListener() {							
					@Override
					public void onClick(View view) {				
						int startIndex = messageBody.getSelectionStart();				
						if (startIndex == -1) {					
							int endIndex = messageBody.getSelectionEnd();
						}				
					}
			   });
	   }else{
		   messageBody.setText("");
	   }
		
	    webView = (WebView)findViewById(ResourceIds.messageWebView);	
	    openLinkButton = (Button)findViewById(ResourceIds.webViewButton);
        // 0 is fully transparent ARGB, so the layout background shows through the WebView.
        webView.setBackgroundColor(0);
	   
		// Cached web content is shown directly. Without it, the body is fetched only when a person
		// guid exists; otherwise the WebView stays empty.
		if(messageData.getWebContent().length() > 0){
		   AppGlobals.loadHtmlPage(MessagesDetailsActivity.this ,webView,  messageData.getWebContent()); 
		}else{
	       if(messageData.getPersonGuid() != null && messageData.getPersonGuid().length() > 0){
	          loadMessageData();
	       }
		}
		
		// The button shows for assessment messages before any token arrives; tokenHandler may hide
		// it later if it finds no link.
		if(messageData.getType().equalsIgnoreCase("Assessment")){ 
              openLinkButton.setVisibility(View.VISIBLE);
		}else{
			  openLinkButton.setVisibility(View.INVISIBLE);
		}
		
		// Every tap requests a fresh token and opens the link when that reply arrives.
		openLinkButton.setOnClickListener(new View.OnClickListener() {
		   	public void onClick(View v) {
		   		openAfterToken = true;
		   	    requestToken();			
		    }
		});
		
		backButton.setOnClickListener(new View.OnClickListener() {
		   	public void onClick(View v) {		   		
		   		resultIntent = new Intent();
		   		setResult(Activity.RESULT_CANCELED,resultIntent);
		   		finish();							
		    }
	    });
		
		if(messageData.isDeletable()){
			deleteIcon.setVisibility(View.VISIBLE);
			deleteIcon.setOnClickListener(new View.OnClickListener() {
		      	public void onClick(View v) {		   		
		      		 showDeleteDialog();
		        }
	         });
		}else{
			deleteIcon.setVisibility(View.INVISIBLE);
		}
		
		// Email needs to be online and have a non-empty address; otherwise the mail icon is hidden
		// and the layout gets no listener.
		if(!AppGlobals.isOffline() && messageData.getEmail() != null && !messageData.getEmail().isEmpty()){	    
			      sendMailLayout.setOnClickListener(new View.OnClickListener() {
		      	      public void onClick(View v) {	
		    	   	     MailSender.sendMail(MessagesDetailsActivity.this,MailAction.MailTo,messageData.getEmail());
		            }
	              });
	    }else{
        	       expandAttachment.setVisibility(View.INVISIBLE);
        }
		
		if(messageData.getAttachments() != null && !messageData.getAttachments().isEmpty()){			    	
			 Attachment attachment = (Attachment)messageData.getAttachments().get(0);
			 if(attachment != null){				 
				 String attachmentName = "";
				 // With more than one attachment the label counts the others, e.g. three
				 // attachments whose first is a.pdf show a.pdf + 2.
				 if(messageData.getAttachments().size() > 1){
				    attachmentName = attachment.getName() +" + " + (messageData.getAttachments().size() -1);
				 }else{
				    attachmentName = attachment.getName();
				 }
				 attachmentView.setText(attachmentName);				 
			 }
		}else{
			  // With no attachments the row's height is set to 0, which collapses it.
			  ViewGroup.LayoutParams attachmentsLayoutParams = attachmentsLayout.getLayoutParams();
	          attachmentsLayoutParams.height = 0;		          
		}
		
        attachmentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { 
        
             Point size = new Point();
             	 	
	      	 AttachmentsDialog dialog = new AttachmentsDialog(MessagesDetailsActivity.this,messageData.getAttachments());
	      	 dialog.setContentView(LayoutIds.attachmentsDialog);		 
	      	 Display display = getWindowManager().getDefaultDisplay(); 
             display.getSize(size);
       
             int width = size.x;
             // The dialog takes 70 percent of the screen width, e.g. 1080 px gives 1080 - 324 =
             // 756 px.
             int dialogWidth = (int)(width - (width * 0.3) );
			 dialog.getWindow().setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
			 dialog.show();
			 
            }
        });

	}
	
	/**
	 * Shows the loading dialog, builds the request XML for one attachment guid and downloads it on
	 * a worker thread. The reply goes to downloadHandler, which saves and opens the file.
	 */
	protected void fetchAttachment(String guid) {
		
		loadingDialog = ProgressDialog.show(MessagesDetailsActivity.this, loadingText, "", true,false);	
		loadingDialog.show();	
		String xmlXtra ="&lt;Parms&gt;&lt;childIntID&gt;";
		xmlXtra+="&lt;/childIntID&gt;";
		xmlXtra+="&lt;SmAttachmentGU&gt;";
		xmlXtra+=guid;
		xmlXtra+="&lt;/SmAttachmentGU&gt;";		
		xmlXtra+="&lt;/Parms&gt;";	
		// The parameters are assembled as entity-escaped text and passed through
		// AppGlobals.unescapeXml before being sent.
		attachmentRequest = AppGlobals.unescapeXml(xmlXtra);
		
		new Thread(new Runnable() {		        	
	        @Override
		    public void run() {
	        	attachmentXml = connection.callNamedMethod(username, password, attachmentRequest,"SynergyMailGetAttachment");  	
	        	downloadHandler.sendEmptyMessage(0);
		     }
	    }).start();
	}
	
	/**
	 * Assigned in onCreate; the click listeners built there read them later.
	 */
	TextView attachmentView;
    RelativeLayout attachmentsLayout;	
	
	/**
	 * Opens tokenLink in a browser; with no app able to view it, a long toast (duration 1) is
	 * shown instead.
	 */
	void openLink(){			
		Intent browserIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(tokenLink));
		try {
		    startActivity(browserIntent);
		}catch (ActivityNotFoundException e) {
			Toast toast = Toast.makeText(this,"No application can handle this request,"+ " Please install a web browser" , 1);
			toast.show();
		    e.printStackTrace();
		}
	}
	
	@Override
	protected void onDestroy() {
		// Each of the three progress dialogs is still null if its request never started; all are
		// handed to AppGlobals.dismissSafely before the superclass teardown.
		AppGlobals.dismissSafely(loadingDialog);
		AppGlobals.dismissSafely(detailsDialog);
		AppGlobals.dismissSafely(tokenDialog);
		super.onDestroy();
	}
}
