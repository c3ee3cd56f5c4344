/*
 * Static helpers shared across the app. They cover media path lookup, touch tinting, id-list
 * deduplication, service and network checks, input checks, keyboard control, contact queries,
 * bitmap rounding, a GPS settings prompt, and date and version handling. The helpers keep no
 * shared state. The keyboard and contact helpers reach the system through AppRennonor's
 * application context instead of a passed Context. The date helpers form a chain: getValidDate
 * normalizes a UTC timestamp, GMTtoLocal parses it, getDuration turns it into relative text, and
 * localToGMT writes the same pattern back.
 */
package com.rennonor.schooldiarytracker.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.ParseException;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.format.DateUtils;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.rennonor.schooldiarytracker.AppRennonor;
import com.rennonor.schooldiarytracker.listeners.CustomListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IOUtils {
	
	/**
	 * Queries the content URI for its file-path column. Any exception during the query, such as a
	 * null cursor or a missing column, falls back to the URI's own path.
	 */
	public static String getRealPathFromURI(final Uri contentUri, Activity context) {
        String result = "";
        try {
            String [] proj={MediaStore.Images.Media.DATA};
            Cursor cursor = context.managedQuery( contentUri,proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            result= cursor.getString(column_index);
        } catch (Exception e) {
            result = contentUri.getPath();
        }
        return result;
    }
	
	public static void buttonEffect(View button){
  	    // Tints the background while a finger is down and clears the tint on up or cancel.
  	    // Returning false leaves the event unconsumed, so the view's click handling still runs.
  	    button.setOnTouchListener(new View.OnTouchListener() {
  	        public boolean onTouch(View v, MotionEvent event) {
  	            switch (event.getAction()) {
  	                case MotionEvent.ACTION_DOWN: {
  	                    v.getBackground().setColorFilter(0xE0f47521,PorterDuff.Mode.SRC_ATOP);
  	                    v.invalidate();
  	                    break;
  	                }
  	                case MotionEvent.ACTION_UP:
  	                case MotionEvent.ACTION_CANCEL: {
  	                    v.getBackground().clearColorFilter();
  	                    v.invalidate();
  	                    break;
  	                }
  	            }
  	            return false;
  	        }
  	    }); 	    	
	 }
	
	/**
	 * Deduplicates through a HashSet, sorts, and rewrites the caller's list in place. The ids are
	 * joined with no separator, so [3, 12, 1, 3] becomes [1, 3, 12] and then "1312".
	 */
	public static String joinSortedUniqueIds(ArrayList<Long> membersId) {
		String arrId = "";
		
		Set<Long> set = new HashSet<Long>();		
		
		set.addAll(membersId);
		membersId.clear();
		membersId.addAll(set);
		Collections.sort(membersId);		
		for (int i = 0; i < membersId.size(); i++) {
			arrId = arrId + String.valueOf(membersId.get(i));
		}
		
		return arrId;
	}
	public static boolean isMyServiceRunning(Context context) {
	    ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	    // Matches running services by fully qualified class name. Integer.MAX_VALUE asks for every
	    // running service rather than a capped number.
	    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
	        if ("com.rennonor.schooldiarytracker.LocationService".equals(service.service.getClassName())) {
	            return true;
	        }
	    }
	    return false;
	}
		   
	  public static boolean isPhoneNo(CharSequence phoneNo) {
		 return Patterns.PHONE.matcher(phoneNo).matches();
	  }
	  
	  public static boolean isEmail(CharSequence emailId) {
		  boolean isValid = false;
		  if ( Patterns.EMAIL_ADDRESS.matcher(emailId).matches()) {
			Pattern p = Pattern.compile("[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}");
			Matcher m = p.matcher(emailId);
			 isValid = m.matches();
		} 
		return isValid;
		 
	 }
	  
	public static int[] convertIntegers(ArrayList<Integer> integerAList) {
		int[] ints = new int[integerAList.size()];
		for (int i = 0; i < integerAList.size(); i++) {
			// Each element is unboxed, so a null entry throws NullPointerException.
			ints[i] = integerAList.get(i);
		}
		return ints;
	}

	/**
	 * Also removes duplicates from the caller's list in place. Unlike joinSortedUniqueIds, the resulting order
	 * follows the HashSet and is not sorted.
	 */
	public static long[] getLongArrayFromArrayList(ArrayList<Long> membersId) {
		
		Set<Long> set = new HashSet<Long>();
		set.addAll(membersId);
		membersId.clear();
		membersId.addAll(set);
		
		// The array is filled in the list's new HashSet order, so its length equals the number of
		// distinct ids.
		long[] arrId = new long[membersId.size()];
		for (int i = 0; i < membersId.size(); i++) {
			arrId[i] = membersId.get(i);
		}
		return arrId;
	}
	
	/**
	 * Dashes and one leading zero are stripped first. Exactly 10 digits means a local number, so
	 * the current user's stored country code is returned. A longer value keeps everything before
	 * the last 10 characters, so "+1" followed by ten digits gives "+1". Shorter input, or any
	 * exception, gives "0".
	 */
	public static String getFormatedCountryCode(Context context, String phoneNumber) {
		try {
			phoneNumber = phoneNumber.replace("-", "").trim();
			if (phoneNumber.length() > 1 && phoneNumber.charAt(0) == '0')
					phoneNumber = phoneNumber.substring(1);
			
			if (phoneNumber.length() == 10) {
				return "" + PreferenceManager.getCurrentUser(context).getPhone().getCountryCode();
			} else if(phoneNumber.length() > 10) {
				return phoneNumber.substring(0, phoneNumber.length() - 10);
			} 
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "0";
	}
	
	public static boolean isConnectingToInternet(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo[] info = connectivity.getAllNetworkInfo();
		boolean isWIFIConnected = false;
		boolean isMobileConnected = false;
		// Only connected networks whose type name is WIFI or MOBILE count; any other type is
		// ignored.
		for (NetworkInfo networkInfo : info) {
			if (networkInfo.getTypeName()
					.equalsIgnoreCase("WIFI")) {
				if (networkInfo.isConnected())
					isWIFIConnected = true;
			}
			if (networkInfo.getTypeName()
					.equalsIgnoreCase("MOBILE")) {
				if (networkInfo.isConnected())
					isMobileConnected = true;
			}
		}
		if (isWIFIConnected || isMobileConnected)
			return true;
		else
			return false;
	}
	public static String getDeviceId(Context ctx) {
		return Settings.Secure.getString(ctx.getContentResolver(),
				Settings.Secure.ANDROID_ID);
	}

	public static String getDeviceOSVersion() {
		return Build.VERSION.SDK_INT + "";
	}

	public static void hideKeyBoard(IBinder token) {
		InputMethodManager inputMethodManager = (InputMethodManager) AppRennonor
				.getAppContext().getSystemService(
						Activity.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(token, 0);
	}

	public static void openKeyBoard(IBinder token) {
		InputMethodManager inputMethodManager = (InputMethodManager) AppRennonor
				.getAppContext().getSystemService(
						Activity.INPUT_METHOD_SERVICE);
		// Toggles the keyboard: it is shown forced if hidden, and the HIDE_IMPLICIT_ONLY flag
		// covers the other direction.
		inputMethodManager.toggleSoftInputFromWindow(token,
				InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
	}

	public static void showKeyBoard(View view) {
		InputMethodManager inputMethodManager = (InputMethodManager) AppRennonor
				.getAppContext().getSystemService(
						Activity.INPUT_METHOD_SERVICE);
		inputMethodManager.showSoftInput(view, 0);
	}
	
	/**
	 * Returns an open cursor of contact ids and display names, sorted by localized name. The
	 * caller owns the cursor and must close it.
	 */
	public static Cursor getContacts() {
		Uri uri = ContactsContract.Contacts.CONTENT_URI;
		String[] projection = new String[] {
				ContactsContract.Contacts._ID,
				ContactsContract.Contacts.DISPLAY_NAME, };
		String selection = null;
		String[] selectionArgs = null;
		String sortOrder = ContactsContract.Contacts.DISPLAY_NAME
				+ " COLLATE LOCALIZED ASC";

		return AppRennonor.getAppContext().getContentResolver()
				.query(uri, projection, selection, selectionArgs, sortOrder);
	}
	
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int pixels) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		
		int color = 0xff424242;
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		RectF rectF = new RectF(rect);
		

		paint.setAntiAlias(true);
		// Clears the output to fully transparent, so pixels outside the rounded shape stay
		// transparent.
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		// The rounded rectangle acts as a mask. Only its opaque alpha matters, not the grey
		// colour.
		canvas.drawRoundRect(rectF, pixels, pixels, paint);

		// SRC_IN keeps the source bitmap's pixels only where the mask was drawn, which cuts the
		// corners with radius pixels.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);

		return output;
	}
    public static void showSettingsAlert(final Context context, final CustomListener.GPSListener gpsListener){
    	AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
    	// Setting Dialog Title
    	alertDialog.setTitle("GPS is settings");
    	// Setting Dialog Message
    	alertDialog.setMessage("GPS is not enabled. Do you want to go to settings menu?");
    	// On pressing Settings button
    	alertDialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
    	// onSuccess fires when the user taps Settings, before anything is known about whether GPS
    	// gets turned on.
    	public void onClick(DialogInterface dialog,int which) {
    	Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
    	context.startActivity(intent);
    	gpsListener.onSuccess();
    	}
    	});
    	// on pressing cancel button
    	alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
    	// Cancel reports onError. No cancel listener is set, so dismissing the dialog any other
    	// way calls neither callback.
    	public void onClick(DialogInterface dialog, int which) {
    	dialog.cancel();
    	gpsListener.onError();
    	}
    	});
    	
    	// Showing Alert Message
    	alertDialog.show();
    }

	public static String getDuration(String date) {
		Date date1 = IOUtils.GMTtoLocal(getValidDate(date));
		Calendar c = Calendar.getInstance(TimeZone.getDefault());
		Date date2 = c.getTime();
		// The plural units must be replaced before the singular ones; otherwise "minutes" would
		// become "min.s". The last replace turns the "in 0 sec." form into "1 sec. ago".
		return ((String) DateUtils.getRelativeTimeSpanString(
				date1.getTime(), date2.getTime(), DateUtils.SECOND_IN_MILLIS))
				.replace("minutes", "min.").replace("minute", "min.")
				.replace("seconds", "sec.").replace("second", "sec.")
				.replace("hours", "hrs.").replace("hour", "hrs.").replace("in 0 sec.","1 sec. ago");

	}
	public static String getValidDate(String date){
		String validDate=date;
		// Any fraction is cut and replaced with ".00Z", so "12:30:45.678Z" becomes "12:30:45.00Z".
		// With no fraction, "Z" becomes ".00Z". Running this twice gives the same result, which
		// matters because getDuration and GMTtoLocal both apply it.
		if(validDate.indexOf(".")!=-1){
			validDate=validDate.substring(0, validDate.indexOf("."))+".00Z";
		}else{
		validDate=validDate.replace("Z",".00Z");
		}
		return validDate;
	}
	public static Date GMTtoLocal(String dateStr) {
		String valid=getValidDate(dateStr);
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ss.SS'Z'");
		// The string is read as GMT, and the resulting instant is then reported in the device's
		// zone.
		formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
		Calendar tempCalendar = Calendar.getInstance();
		tempCalendar.setTimeZone(TimeZone.getDefault());

		try {
			tempCalendar.setTime(formatter.parse(valid));
		} catch (ParseException e) {

			e.printStackTrace();
		} catch (java.text.ParseException e) {

			e.printStackTrace();
		}
		// If parsing fails, the calendar still holds its construction time, so the current moment
		// is returned instead of an error.
		return tempCalendar.getTime();
	}

	public static String localToGMT(Date date) {

		// Writes the same pattern that GMTtoLocal reads. Milliseconds print with at least two
		// digits, and getValidDate zeroes them if the string is read back.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SS'Z'");
		formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
		return formatter.format(date);
	}

	/*
	 * @return  : 
	 *            1 :if major update is available (*.*.*)
	 *            2 :if minor_type1,minor_type2  version available (*.*.*) 
	 *            3: if version same 
	 */
	
	public static int isMajor(String appVersion,String availableVersion) {

		String[] appVersionArray = appVersion.split("\\.");
		String[] availableVersionArray = availableVersion.split("\\.");

		Logger.logger("appVersion=" + appVersionArray.toString() + "  availableVersion=" + availableVersionArray.toString());

		// Any segment that is not digits throws NumberFormatException.
		appVersion = appVersion.replaceAll("\\.", "");
		long oldV = Long.parseLong(appVersion);

		availableVersion = availableVersion.replaceAll("\\.", "");

		Logger.logger("appVersion=" + appVersion + "  availableVersion="
				+ availableVersion);

		// Segments are compared in order, a missing one counting as 0, so "1.10.0" is newer
		// than "1.9.0" and older than "2.0.0".
		int newer = 0;
		// Stops at the first segment that differs. newer is positive only when the available
		// version is ahead.
		for (int i = 0; newer == 0 && i < Math.max(appVersionArray.length, availableVersionArray.length); i++) {
			newer = Long.compare(i < availableVersionArray.length ? Long.parseLong(availableVersionArray[i]) : 0,
					i < appVersionArray.length ? Long.parseLong(appVersionArray[i]) : 0);
		}
		if (newer > 0) {

			// With at least two segments on each side, a bump in the first segment is major and
			// any later bump is minor. For example, "1.9.0" to "2.0" is major, while "1.9" to
			// "1.10" is minor. A single-segment version counts as minor.
			if (appVersionArray != null && appVersionArray.length > 1
					&& availableVersionArray != null
					&& availableVersionArray.length > 1) {
				if (Integer.parseInt(availableVersionArray[0]) > Integer.parseInt(appVersionArray[0])){
					return Constants.VERSION_MAJOR;
				}else{
					return Constants.VERSION_MINOR;
				}
			}
			return Constants.VERSION_MINOR;
		}

		return Constants.VERSION_NONE;
	}
	
	public static int getCurrentTime() {
		 Calendar cal = Calendar.getInstance();
		  int second = cal.get(Calendar.SECOND);
		  int minute = cal.get(Calendar.MINUTE);
		  // Minute and second digits are joined as text, not as a time value. For example, 12:30
		  // gives 1230 and 5:07 gives 57.
		  return Integer.parseInt(""+minute+second); 
	}
	
	public static String getTimeStamp(Calendar calendar) {
        Date date = calendar.getTime();
        String timeStamp=null;
        // The timestamp uses the default local zone and carries no zone suffix, unlike localToGMT.
        // The result stays null only if formatting throws.
        SimpleDateFormat formatter = new SimpleDateFormat(
                "yyyy-MM-dd'T'HH:mm:ss");
        try {
            timeStamp = formatter.format(date);
        } catch (Exception e) {       
            e.printStackTrace();
        }
        return timeStamp;
    }
	
	/**
	 * With ignoreYear set, the year is ignored. If either date is null, the result is true.
	 */
	public static boolean isSameDay(Date first, Date second, boolean ignoreYear){
		boolean isSame=true;
		if(first!=null && second!=null){
			if(ignoreYear){
				// The deprecated Date getters read the fields in the device's default time zone.
				if(first.getMonth()!=second.getMonth() || first.getDate()!=second.getDate()){
					isSame=false;
				}
			}else{
				if(first.getYear()!=second.getYear() || first.getMonth()!=second.getMonth() || first.getDate()!=second.getDate()){
					isSame=false;
				}
			}
		}
		
		return isSame;
	}
	
	public static TextView createCustomTextView(Context context, String text){
		
		TextView textView = new TextView(context);
		textView.setAllCaps(false);
		textView.setTextColor(Color.WHITE);
		textView.setPadding(2, 2, 2, 2);
		textView.setText(text);
		// Font face and size come from FontUtils and are applied after the text is set.
		FontUtils.setFont(context, textView, FontUtils.MYRIADPRO_SEMIBOLD, FontUtils.FONT_SIZE_LARGE);
		
		return textView;
		
	}
}
