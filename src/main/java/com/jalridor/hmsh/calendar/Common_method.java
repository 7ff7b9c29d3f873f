/*
 * Static helpers for action-bar styling, date strings, HTML entity repair and Base64 decoding. The
 * date methods share two text layouts, "yyyy-MM-dd" and "yyyy-MM-dd HH:mm", chosen by
 * Common_field.DateTimeType's shortTime and normalTime. formatDateTimeStr parses with the chosen
 * layout and passes the Calendar to getDateTimeFormat, which prints it back zero-padded. Parse
 * failures are caught, so callers get false or an empty string instead of an exception.
 */
package com.jalridor.hmsh.calendar;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import it.sauronsoftware.base64.Base64;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Common_method {
	
@SuppressLint("NewApi") 
	public static void setActionBarTitleColor(Activity activity, int Color) {
	  // Resolves the framework's "action_bar_title" id by name at runtime, then looks that view up
	  // in the activity's window.
	  int titleId = Resources.getSystem().getIdentifier( "action_bar_title", "id", "android");
TextView yourTextView = (TextView) activity.findViewById(titleId);
// Applies the caller's colour, given as ARGB.
yourTextView.setTextColor(Color);
	}

@SuppressLint("NewApi") 
	public static void setActionBarLayout(Activity activity, int ResId){
       // getActionBar returns null when the theme has no action bar, and then nothing is changed.
       ActionBar actionBar=activity.getActionBar();  
       if(actionBar!=null){  
        actionBar.setDisplayShowHomeEnabled(false);  
        actionBar.setDisplayShowCustomEnabled(true);  
        LayoutInflater inflater=(LayoutInflater)activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);   
        // Inflating with a null parent drops the root's XML layout params, so the MATCH_PARENT
        // params built next set the custom view's size.
        View v=inflater.inflate(ResId, null);  
        ActionBar.LayoutParams layout=new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,ActionBar.LayoutParams.MATCH_PARENT);  
        actionBar.setCustomView(v, layout);  
       }
	}
	
	/**
	 * True when theDateTime falls on or between the start and end days. Only the "yyyy-MM-dd"
	 * prefix is parsed, and any parse failure yields false.
	 */
	public static Boolean inTimeZone(String theDateTime, String startDateTime, String endDateTime) {
		Boolean b = false;
		try {
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			Calendar startCal = Calendar.getInstance();
			Date date = df.parse (startDateTime);
			startCal.setTime(date);
			Calendar endCal = Calendar.getInstance();
			date = df.parse (endDateTime);
			endCal.setTime(date);
			Calendar theCal = Calendar.getInstance();
			date = df.parse (theDateTime);
			theCal.setTime(date);

			// Both ends are inclusive: a theDateTime equal to startDateTime gives compareTo == 0,
			// which passes the <= 0 test.
			if (startCal.compareTo(theCal) <= 0 && endCal.compareTo(theCal) >= 0) {
				 b = true;
			}
		} catch (Exception e) {
		}
		return b;
	}
	
	/**
	 * Parsing and then reprinting normalises the text: a parseable unpadded month "5" comes back
	 * as "05". Returns "" when parsing fails.
	 */
	public static String formatDateTimeStr(String datetime, Common_field.DateTimeType dateTimeType) {
		Date date;
		String retDateTime = "";
		try {
			Calendar calendar = Calendar.getInstance();
			DateFormat df;
			switch (dateTimeType) {
				case shortTime:
				
		  			df = new SimpleDateFormat("yyyy-MM-dd");
					date = df.parse (datetime);
					calendar.setTime(date);
					retDateTime = getDateTimeFormat(calendar, dateTimeType);
					break;
					
				case normalTime:
				
		  			df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
					date = df.parse (datetime);
					calendar.setTime(date);
					retDateTime = getDateTimeFormat(calendar, dateTimeType);
					break;
			}
		} catch (Exception e) {
	    }
		return retDateTime;
	}


	/**
	 * Calendar.MONTH is zero-based, so 1 is added, and %02d pads, e.g. month index 0 prints "01".
	 * A type matching neither case returns "".
	 */
	public static String getDateTimeFormat(Calendar c, Common_field.DateTimeType dateTimeType) {
		final StringBuilder strBuilder = new StringBuilder();
		
		switch (dateTimeType) {
			case shortTime:
				
	  			strBuilder.append(c.get(Calendar.YEAR) + "-"
	  					+ String.format("%02d", (c.get(Calendar.MONTH) + 1)) + "-"
	  					+ String.format("%02d", c.get(Calendar.DATE)));
				break;
				
			case normalTime:
			
	  			strBuilder.append(c.get(Calendar.YEAR) + "-"
	  					+ String.format("%02d", (c.get(Calendar.MONTH) + 1)) + "-"
	  					+ String.format("%02d", c.get(Calendar.DATE)));
				strBuilder.append(" " + String.format("%02d", c.get(Calendar.HOUR_OF_DAY))
				       + ":" + String.format("%02d", (c.get(Calendar.MINUTE))));
				break;
		}

		return strBuilder.toString();
	}


	/**
	 * Returns oldEndTime moved by the same gap that separates oldStartTime and newStartTime, all
	 * three in "yyyy-MM-dd HH:mm"; any parse failure returns "".
	 */
	public static String getTimeDifference(String oldStartTime, String newStartTime, String oldEndTime) {
  		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
  		String newEndTime = "";
  		try {
  			Date oldStart = df.parse(oldStartTime);
  			Date newStart = df.parse(newStartTime);
  			
  			long diff = newStart.getTime() - oldStart.getTime();
  			long time = diff / (1000 * 60 * 60 * 24);

  			// Splits the gap into whole days, hours and minutes, e.g. 90,000,000 ms gives 1 day, 1
  			// hour, 0 minutes. A negative gap gives negative parts, which move the end earlier.
  			long days = diff / (1000 * 60 * 60 * 24);  
  		    long hours = (diff - days * (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);  
  		    long minutes = (diff - days * (1000 * 60 * 60 * 24) - hours * (1000 * 60 * 60))  
  		            / (1000 * 60);  
  		    long seconds = (diff - days * (1000 * 60 * 60 * 24) - hours  
  		            * (1000 * 60 * 60) - minutes * (1000 * 60)) / 1000;  
 	          
 	    	  Calendar rightNow = Calendar.getInstance();
 	    	  String strdt = oldEndTime.toString();
 	    	  
 	    	  rightNow.setTime(df.parse(strdt));
 	    	  rightNow.add(Calendar.DAY_OF_YEAR, (int)days);
 	    	  rightNow.add(Calendar.HOUR, (int)hours);
 	    	  rightNow.add(Calendar.MINUTE, (int)minutes);

 			  int int_year = rightNow.get(Calendar.YEAR);
			  int int_month = rightNow.get(Calendar.MONTH) + 1;
			  int int_day = rightNow.get(Calendar.DATE);
			  int int_hour = rightNow.get(Calendar.HOUR_OF_DAY);
			  int int_min = rightNow.get(Calendar.MINUTE);
			  // Parts are printed without zero padding, unlike getDateTimeFormat's output.
			  newEndTime = String.valueOf(int_year) + "-"  + String.valueOf(int_month) + "-"
			     + String.valueOf(int_day) + " " + String.valueOf(int_hour) + ":"
				  + String.valueOf(int_min);
 			  System.out.println(newEndTime);
 		} catch (Exception e) {
 		}
 		return newEndTime;
    }	
	
	/**
	 * Keeps the first 10 or 16 characters, swaps '-' for '/', and drops the year when it is the
	 * current one, giving "MM/dd" or "MM/dd HH:mm". Shorter input makes substring throw.
	 */
	public static String makeDate(String datetime, Common_field.DateTimeType dateTimeType) {
		String currentYear = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
		switch (dateTimeType) {
			case shortTime:
				datetime = datetime.substring(0, 10);
				break;
			case normalTime:
				datetime = datetime.substring(0, 16);
				break;
		}

		datetime = datetime.replace('-', '/');

		// MM/dd

		if (currentYear.equals(datetime.substring(0,4))) {
			datetime = datetime.substring(datetime.indexOf("/") + 1);
		}
		return datetime;
	}
	
	public static String correctionErrorHtml(String htmlTxt) {
		// Puts back an '&' lost after a semicolon, e.g. "a;amp;b" becomes "a;&amp;b".
		htmlTxt = htmlTxt.replace(";amp", ";&amp");
		htmlTxt = htmlTxt.replace(";quot", ";&quot");
		return htmlTxt;
	}

	@SuppressLint("UseValueOf") 
	public static String Base64Decode(String value) {
		String strVlaue = "";
		strVlaue = Base64.decode(value);
		return strVlaue;
	}
 }
