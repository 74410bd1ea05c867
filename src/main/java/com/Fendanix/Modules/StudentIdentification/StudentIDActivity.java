/*
 * Shows a student ID card and lets the user swipe between a QR code and a Code 128 bar code of the
 * student's ID. onCreate reads the student data from the intent extras and fills the views. It
 * sizes the code image from the code view's layout and draws it through createCodeBitmap. When a
 * last-notified date is passed, the screen becomes a hall pass: it shows the sent time and a live
 * clock driven by clockTimer. The close button and onDestroy both call stopClock. onFling flips
 * codeType, redraws the code at the same size and slides the image across the screen.
 */
package com.Fendanix.Modules.StudentIdentification;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.GestureDetectorCompat;

import com.google.zxing.BarcodeFormat;
import barcode.encoder.MultiFormatWriter;
import com.google.zxing.WriterException;

import com.google.zxing.common.BitMatrix;

import app.data.AppGlobals;
import app.data.AppSettings;
import app.data.NameValueRecord;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;

//*=================================================================
//*
//* This class is for student ID activity screen
//*
//*=================================================================
public class StudentIDActivity extends Activity implements GestureDetector.OnGestureListener {
	
	TextView velneRexTitle;
	Button closeButton;
	TextView sentText;
	TextView sentHeader;
	TextView timeView;
	private GestureDetectorCompat gestureHelper;
	ImageView photoView;
	ImageView codeView;
	TextView idView;
	TextView childNameView;
	TextView orgNameView;
	TextView idLabel;
	TextView gradeView;
	TextView enrollmentView;
	/**
	 * ID text that is encoded into the code image and shown on the card; it comes from the
	 * "ChildPermID" extra.
	 */
	String permId;
	Bitmap codeBitmap;
	/**
	 * Pixel size of the code image, computed once in onCreate and reused by every redraw in
	 * onFling.
	 */
	int codeWidth;
	int codeHeight;
	Bundle extras;
	String lastNotified;
	/**
	 * Non-null only while the clock runs; stopClock resets it, so the clock can be stopped more
	 * than once without harm.
	 */
	private CountDownTimer clockTimer = null;
	/**
	 * Holds only the literals "QRCode" or "BarCode"; onFling toggles it and createCodeBitmap
	 * branches on it.
	 */
	String codeType = "QRCode";
	
	//*=================================================================
	//*
	//* This method is used to get bar code/Qr Code image from Id number
	//*
	//* @param contents 			text to encode
 	//* @param dimension			requested width in pixels
 	//* @param dimension2			requested height in pixels
 	//* @param format				"QRCode" or "BarCode"
	//*
	//* @return bitmap, or null if no code could be created
	//*
	//*=================================================================
	private Bitmap createCodeBitmap(String contents, int dimension, int dimension2, String format) 
	{
		BitMatrix result;
		try 
		{
			// This is a reference comparison. It matches because the only value passed in is
			// codeType, which only ever holds these same string literals.
			if(format == "QRCode")
				result = new MultiFormatWriter().encode(contents, BarcodeFormat.QR_CODE, dimension, dimension2, null);
			else if(format == "BarCode")
			{
				// A bar code gets a larger canvas than the view. For example, a 300 by 300 pixel
				// request becomes 1000 by 500 for Code 128.
				dimension +=700;
				dimension2 +=200;
				result = new MultiFormatWriter().encode(contents, BarcodeFormat.CODE_128, dimension, dimension2, null);
			}
			else
			{
				// An unknown format leaves result null, so the method returns null and the view
				// ends up with no image.
				result = null;
			}
		} 
		catch (IllegalArgumentException iae) 
		{
			return null;
		} 
		catch (WriterException e) 
		{
			return null;
		}
		if(result == null)
		{
			return null;
		}
		
		// The bitmap size is read back from the matrix, not taken from the requested dimensions.
		int width = result.getWidth();
		int height = result.getHeight();
		
		// Pixels are stored row by row at index y * width + x. With width 300, the module at x 5,
		// y 2 lands at index 605.
		int[] pixels = new int[width * height];
	    for (int y = 0; y < height; y++) {
	      int offset = y * width;
	      for (int x = 0; x < width; x++) {
	        pixels[offset + x] = result.get(x, y) ? Color.BLACK : Color.WHITE;
	      }
	    }
		
		// ARGB_4444 uses less memory than ARGB_8888 and still holds pure black and white exactly.
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
	    bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}
	
	//*=================================================================
	//*
	//* This method is used to start a clock which displays 
	//*	current time
	//*
	//* @param timeView			view which shows the time
	//*
	//*=================================================================
	public void startClock(final TextView timeView)
	{
		// Runs for 43200000 ms, which is 12 hours, ticking once a second. After that onFinish does
		// nothing, so the time text stops changing.
		clockTimer = new CountDownTimer(43200000,1000)
		{
			@Override
			   public void onTick(long msec) 
			   {
			    
			       final Date today = Calendar.getInstance().getTime();        
			       // 12-hour pattern with an AM/PM marker. For example, 15:07:09 is shown as
			       // 03:07:09 PM.
			       DateFormat hoursDate = new SimpleDateFormat("hh:mm:ss a");
			         
			       timeView.setText(hoursDate.format(today));
			    
			   }   
			  
			   @Override
			   public void onFinish() 
			   {
		       }
		 }.start();
	}

	//*=================================================================
	//*
	//* This method is used to stop the clock
	//*
	//*=================================================================
	public void stopClock()
	{
		if(clockTimer != null)
		{
			clockTimer.cancel();
			clockTimer = null;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// Android only accepts requestWindowFeature before the content view is set, so this call
		// must stay above setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(LayoutIds.student_id);
	    
	    velneRexTitle = (TextView)findViewById (ResourceIds.hall_pass_title);
		closeButton = (Button)findViewById(ResourceIds.close_button);
		sentHeader = (TextView)findViewById(ResourceIds.sent_header);
		sentText = (TextView)findViewById(ResourceIds.sent_text);
		timeView = (TextView)findViewById(ResourceIds.time_text);
	    photoView = (ImageView)findViewById(ResourceIds.photo_image);
	    codeView = (ImageView)findViewById(ResourceIds.code_image);
	    idView = (TextView)findViewById(ResourceIds.id_text);
	    childNameView = (TextView)findViewById(ResourceIds.child_name_text);
	    orgNameView = (TextView)findViewById(ResourceIds.org_name_text);
	    idLabel = (TextView)findViewById(ResourceIds.id_label);
	    gradeView = (TextView)findViewById(ResourceIds.grade_text);
	    enrollmentView = (TextView)findViewById(ResourceIds.enrollment_text);
	    gestureHelper = new GestureDetectorCompat(this, this);
	    
	    extras = getIntent().getExtras();
	    // getExtras returns null when the launching intent has no extras, so this screen must be
	    // started with its extras bundle.
	    permId = extras.getString("ChildPermID");
	    lastNotified = extras.getString("LastNotifiedDate");
	    sentHeader = (TextView)findViewById(ResourceIds.sent_header);
		sentText = (TextView)findViewById(ResourceIds.sent_text);
		
		if(lastNotified!= null && lastNotified.length()>0)
		{
			String dateInString = lastNotified;
			velneRexTitle.setText("Hall Pass");
	
			// The incoming date is expected in 24-hour form. A time of 14:05:09 is rewritten as
			// 02:05:09 PM. If parsing fails, the raw string is shown unchanged.
			DateFormat form = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
	        try 
	        {
	            Date date = form.parse(lastNotified);
	            SimpleDateFormat postFormater = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a"); 
	            dateInString = postFormater.format(date);
	        } catch (ParseException e) 
	        {
	            e.printStackTrace();
	        }
	        
	           // The value 0 is View.VISIBLE, so the "sent" header appears only for a hall pass.
	           sentHeader.setVisibility(0);
	           sentText.setText("Sent:" + dateInString);
	           
			   final Date today = Calendar.getInstance().getTime();        
		       // This first text has no AM/PM marker. The timer's ticks overwrite it with the full
		       // format.
		       DateFormat hoursDate = new SimpleDateFormat("hh:mm:ss");
		         
		       timeView.setText(hoursDate.format(today));
		       startClock(timeView);
		}
	    
	    String base64 = extras.getString("Image");
		// A missing or empty "Image" extra falls back to the bundled default photo. Both paths are
		// cropped to a circle.
		if(base64 != null && base64.equalsIgnoreCase("")==false)
		{
			// Flag 0 is Base64.DEFAULT. The decoded bytes must be an image format that
			// BitmapFactory can read.
			byte[] bytes = Base64.decode(base64, 0);
		    Bitmap bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
			photoView.setImageBitmap(AppGlobals.circleCrop(bmp));
		}
		else
		{
			Bitmap bmp = ((BitmapDrawable)ContextCompat.getDrawable(getBaseContext(), DrawableIds.default_student_photo)).getBitmap();
			photoView.setImageBitmap(AppGlobals.circleCrop(bmp));
		}
		
		// Converts the layout size from dp to pixels and rounds to nearest. For example, 150 dp at
		// density 2.0 gives 300.5, which truncates to 300.
		codeWidth = (int) (codeView.getLayoutParams().width * getApplicationContext().getResources().getDisplayMetrics().density + 0.5f);
		codeHeight = (int) (codeView.getLayoutParams().height * getApplicationContext().getResources().getDisplayMetrics().density + 0.5f);
		
		codeBitmap = createCodeBitmap(permId,codeWidth,codeHeight,codeType);																
		codeView.setImageBitmap(codeBitmap);   
		
		idView.setText(permId);
		
		childNameView.setText(extras.getString("ChildName"));
		orgNameView.setText(extras.getString("OrgzName"));						
		idLabel.setText("ID: "+permId);
		
		gradeView.setText("Grade: "+extras.getString("Grade"));
		
		AppSettings settings = AppGlobals.getSettings();
		
		// Joins every concurrent school label, each followed by ", ". The regex then trims the
		// last separator: "Concurrently Enrolled: A, B, " becomes "Concurrently Enrolled: A, B".
		if(settings != null && settings.getConcurrentSchools() != null && settings.getConcurrentSchools().size() > 0)
		{
			String enrollment = "Concurrently Enrolled: ";
			for(NameValueRecord record : settings.getConcurrentSchools())
			{
				enrollment += record.getLabel() + ", ";
			}
			enrollment = enrollment.replaceAll(", $", "");
			
			enrollmentView.setText(enrollment);
		}
		else
		{
			// INVISIBLE keeps the view's space in the layout, so the rest of the card does not
			// move.
			enrollmentView.setVisibility(View.INVISIBLE);
		}
		
		closeButton.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				stopClock();
				finish();
			}
		});
	}
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		stopClock();
	}
	
	
	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
		// Every touch goes to the gesture detector first, which calls onFling and the other
		// listener methods below.
		if (this.gestureHelper.onTouchEvent(event)) 
		{
			return true;
		}

		return super.onTouchEvent(event);
	}
	
	@Override
	public boolean onDown(MotionEvent event) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		
		DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
        
        RelativeLayout rl = (RelativeLayout) findViewById(ResourceIds.code_container);
		
		// Positions for the slide animation. On a 1080-pixel-wide screen with a 600-pixel
		// container: left = -300, centre = 600, right = 480.
		int left = -(rl.getMeasuredWidth()/2);
		float right = (displaymetrics.widthPixels - rl.getMeasuredWidth());		
		int centre= rl.getMeasuredWidth();
		
		final int SWIPE_MIN_DISTANCE = 120;
        final int SWIPE_THRESHOLD_VELOCITY = 100;
        final int MAX_Y=250;
        
        float dy = Math.abs(e1.getY()-e2.getY());
    	
    	// More than 250 pixels of vertical travel is not treated as a horizontal swipe, and the
    	// event is not consumed.
    	if(dy>MAX_Y)
    		return false;
    	
    	// A horizontal move of 120 pixels or less, or a speed of 100 or less, is consumed but
    	// changes nothing.
    	if(Math.abs(e1.getX()-e2.getX()) <= SWIPE_MIN_DISTANCE || Math.abs(velocityX) <= SWIPE_THRESHOLD_VELOCITY)
    		return true;
    	
    	// A fling that passes these checks switches the type between QR code and bar code.
    	if(codeType.equals("QRCode"))
    	{
    		codeType="BarCode";
    	}
    	else if(codeType.equals("BarCode"))
    	   codeType="QRCode";
    	
    		
        // Right-to-left swipe: the image starts at x = centre and slides to right in 350 ms. The
        // new bitmap is drawn at the same size as in onCreate.
        if(e1.getX()- e2.getX()> SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) 
        {
        	codeBitmap = createCodeBitmap(permId,codeWidth,codeHeight,codeType);
	    	codeView.setX(centre);
	    	codeView.animate().translationX(right).setDuration(350).setInterpolator(new LinearInterpolator()).start();
	    	codeView.setImageBitmap(codeBitmap);
			return true;	                       
        }       
        else if (e2.getX()-e1.getX()>SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY)
        {
        	// Left-to-right swipe: the image starts off the left edge at x = left and slides to
        	// right in 500 ms.
        	codeBitmap = createCodeBitmap(permId,codeWidth,codeHeight,codeType);
        	codeView.setX(left);
        	codeView.animate().translationX(right).setDuration(500).setInterpolator(new LinearInterpolator()).start();
        	codeView.setImageBitmap(codeBitmap);
		}
        
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2,
			float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
}
