/*
 * Lets the user pick a year, month and day on scrolling wheels, seeded from the "dateTime" extra,
 * and returns the pick as the "result" extra with RESULT_OK. onCreate parses the input date, turns
 * it into wheel indices and configures the wheels. The hour and minute wheels exist but are
 * hidden. Each wheel change calls updateDays, which resizes the day wheel to the chosen month and
 * rebuilds the age string in "yyyy-MM-dd HH:mm" form. Index i of the year wheel means current year
 * − 100 + i, and updateDays uses that same mapping.
 */
package com.jalridor.hmsh.setup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.jalridor.hmsh.R;
import com.jalridor.hmsh.widget.wheelview.NumericWheelAdapter;
import com.jalridor.hmsh.widget.wheelview.OnWheelChangedListener;
import com.jalridor.hmsh.widget.wheelview.WheelView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class SelectDateActivity extends Activity {

	private WheelView year;
	private WheelView month;
	private WheelView day;
	private WheelView hour;
	private WheelView minute;

	private String[] dateType;// 用于显示年月日类型
	// 初使化
	private int mCurYear = 80;
	private int mCurMonth = 5;
	private int mCurDay = 14;
	
	/**
	 * Not assigned anywhere in this class, so it stays 0. Along with mCurMinute, it gives the
	 * "00:00" time until a wheel moves.
	 */
	private int mCurHour;// 时
	
	private int mCurMinute;// 分
	private View mMenuView;

	private DateNumericAdapter yearAdapter;
	private DateNumericAdapter monthAdapter;
	private DateNumericAdapter dayAdapter;
	private DateNumericAdapter hourAdapter;
	private DateNumericAdapter minuteAdapter;

	private Button btn_cancel;
	private Button btn_submit;

	private ViewFlipper viewfipper;

	private String age;
	private Activity mContext;

	private Intent intent;

	/**
	 * Stays false until any wheel changes. While false, updateDays takes the hour and minute from
	 * the fields rather than the wheels.
	 */
	private Boolean wheelChageFlag=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_selectdatetime_new);
		
		WindowManager.LayoutParams params = getWindow().getAttributes();
		DisplayMetrics dm = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(dm);
	    // Stretches the window to the full screen width and offsets it 500 px vertically.
	    params.width=dm.widthPixels;
        params.y=500;
		getWindow().setAttributes(params);
		
		intent=getIntent();
		String dateTime=intent.getStringExtra("dateTime");
		
		DateFormat df=new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String strCurrentTime=df.format(new Date());
		Calendar dateCal=Calendar.getInstance();
		// A null or blank extra falls back to the current time in the same pattern.
		if(dateTime==null||dateTime.trim().length()==0){
			dateTime=strCurrentTime;
		}
		try {
			// A date-only value such as "yyyy-MM-dd" is 10 characters long and gets " 00:00"
			// appended so the pattern can parse it. On ParseException, dateCal keeps the current
			// time.
			if(dateTime.length()==10){
				dateTime=dateTime+" 00:00";
			}
			dateCal.setTime(df.parse(dateTime));
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// Adds 1 because Calendar.MONTH is 0-based. The parts are not zero-padded, and the split
		// below reads them back.
		age=dateCal.get(Calendar.YEAR)+"-"+(dateCal.get(Calendar.MONTH)+1)+"-"+dateCal.get(Calendar.DAY_OF_MONTH);
		
		LayoutInflater inflater = (LayoutInflater) this.getApplicationContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);

		// The wheels and the submit button are looked up in this inflated copy, which becomes the
		// content view at the end of onCreate.
		mMenuView = inflater.inflate(R.layout.activity_selectdatetime_new, null);
		
		View hourView=mMenuView.findViewById(R.id.hour);
		hourView.setVisibility(View.GONE);
		View minuteView=mMenuView.findViewById(R.id.minute);
		minuteView.setVisibility(View.GONE);
		
		viewfipper = new ViewFlipper(this);
		
		viewfipper.setLayoutParams(new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT));
		
		WheelView.flag = 1;
		year = (WheelView) mMenuView.findViewById(R.id.year);
		

		month = (WheelView) mMenuView.findViewById(R.id.month);

		day = (WheelView) mMenuView.findViewById(R.id.day);
		
		hour = (WheelView) mMenuView.findViewById(R.id.hour);
		
		minute = (WheelView) mMenuView.findViewById(R.id.minute);

		// month
		month.setCyclic(true);

		day.setCyclic(true);
		hour.setCyclic(true);
		minute.setCyclic(true);
		
		btn_submit = (Button) mMenuView.findViewById(R.id.submit);

		btn_submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				intent =new Intent();
				// Returns age as last rebuilt by updateDays. Even if nothing moved, it already
				// holds the padded form from the calls in onCreate.
				intent.putExtra("result", age);
				setResult(RESULT_OK,intent);
				finish();
			}

		});

		Calendar calendar = Calendar.getInstance();

		OnWheelChangedListener listener = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				
				// Set before updateDays so the hour and minute come from the wheels from now on.
				wheelChageFlag=true;
				updateDays(year, month, day);
			}
		};

		
		int curYear = calendar.get(Calendar.YEAR);
		if (age !=null && age.contains("-")) {
			String[] dates=age.split("-");
			// Example: a year 30 before the current one gives index 100 − 30 = 70. The result is a
			// valid index only for years within 100 of the current year.
			mCurYear=100-(curYear - Integer.parseInt(dates[0]));
			// Converts to 0-based indices, for example month "3" becomes 2 and day "5" becomes 4.
			mCurMonth=Integer.parseInt(dates[1])-1;
			mCurDay=Integer.parseInt(dates[2])-1;
		}

		// Entries 0 to 4 are used as the year, month, day, hour and minute text types, so the
		// array needs at least five entries.
		dateType = getResources().getStringArray(R.array.date);

		// month
		monthAdapter = new DateNumericAdapter(this, 1, 12, 5);
		monthAdapter.setTextType(dateType[1]);
		monthAdapter.setTextColor(Color.rgb(91, 91, 91));
		monthAdapter.setTextSize(17);
		month.setViewAdapter(monthAdapter);
		month.setCurrentItem(mCurMonth);
		month.addChangingListener(listener);

		// year
		yearAdapter = new DateNumericAdapter(this, curYear - 100, curYear + 100, 80);
		yearAdapter.setTextType(dateType[0]);
		yearAdapter.setTextColor(Color.rgb(91, 91, 91));
		yearAdapter.setTextSize(17);
		year.setViewAdapter(yearAdapter);
		year.setCurrentItem(mCurYear);
		year.addChangingListener(listener);

		// day
		updateDays(year, month, day);
		day.setCurrentItem(mCurDay);
		updateDays(year, month, day);
		day.addChangingListener(listener);
		
		// hour
		hourAdapter = new DateNumericAdapter(this, 0,23, 12);
		hourAdapter.setTextType(dateType[3]);
		hourAdapter.setTextColor(Color.rgb(175, 165, 163));
		hourAdapter.setTextSize(17);
		hour.setViewAdapter(hourAdapter);
		hour.setCurrentItem(mCurHour);
		hour.addChangingListener(listener);
		
		// minute
		minuteAdapter = new DateNumericAdapter(this, 0,59, 35);
		minuteAdapter.setTextType(dateType[4]);
		minuteAdapter.setTextColor(Color.rgb(175, 165, 163));
		minuteAdapter.setTextSize(17);
		minute.setViewAdapter(minuteAdapter);
		minute.setCurrentItem(mCurMinute);
		minute.addChangingListener(listener);
		
		
		viewfipper.addView(mMenuView);
		viewfipper.setFlipInterval(6000000);
		setContentView(viewfipper);
	
		mMenuView.setFocusable(true);
		// Fully transparent background.
		ColorDrawable dw = new ColorDrawable(0x00000000);
		mMenuView.setBackgroundDrawable(dw);
		
	}

	/**
	 * Updates day wheel. Sets max days according to selected month and year
	 */
	private void updateDays(WheelView year, WheelView month, WheelView day) {
		// Sets day 1 before the month so the current day of month cannot roll the date into the
		// next month. For example, the 31st plus a February month index would otherwise land in
		// March.
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) - 100
				+ year.getCurrentItem());
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.MONTH, month.getCurrentItem());

		// Gives 28, 29, 30 or 31 for the chosen year and month.
		int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		dayAdapter = new DateNumericAdapter(this, 1, maxDays, calendar.get(Calendar.DAY_OF_MONTH) - 1);

		dayAdapter.setTextColor(Color.rgb(91, 91, 91));
		dayAdapter.setTextSize(17);
		dayAdapter.setTextType(dateType[2]);

		day.setViewAdapter(dayAdapter);
		// Clamps the day when the month shrinks, for example index 30 in a 30-day month gives
		// min(30, 31) = 30, then index 29.
		int curDay = Math.min(maxDays, day.getCurrentItem() + 1);
		day.setCurrentItem(curDay - 1, true);
		int years = calendar.get(Calendar.YEAR);
		
		// Zero-pads to two digits, so month index 2 becomes "03".
		String str_month = String.valueOf(month.getCurrentItem()+ 1);
		if (str_month.length() == 1) {
			str_month = "0" + str_month;
		}
		String str_day = String.valueOf(day.getCurrentItem() + 1);
		if (str_day.length() == 1) {
			str_day = "0" + str_day;
		}
		
		String hourAge = String.valueOf(hour.getCurrentItem() );
		if(!wheelChageFlag){
			hourAge = String.valueOf(mCurHour );
		}
		if (hourAge.length() == 1) {
			hourAge = "0" + hourAge;
		}
		
		String minuteAge = String.valueOf(minute.getCurrentItem() );
		if(!wheelChageFlag){
			minuteAge = String.valueOf(mCurMinute );
		}
		if (minuteAge.length() == 1) {
			minuteAge = "0" + minuteAge;
		}
		// Produces "yyyy-MM-dd HH:mm", which the submit button returns.
		age=years+"-"+str_month+"-"+str_day+" "+hourAge+":"+minuteAge;
		System.out.println("age = "+age);
	}

	/**
	 * A numeric wheel adapter drawn in sans-serif with a default text size of 16, which the
	 * callers here change to 17. It records the last index it rendered.
	 */
	private class DateNumericAdapter extends NumericWheelAdapter {
		// Index of current item
		int currentItem;
		int currentValue;

		/**
		 * Constructor
		 */
		public DateNumericAdapter(Context context, int minValue, int maxValue, int current) {
			super(context, minValue, maxValue);
			this.currentValue = current;
			setTextSize(16);
		}

		@Override
		protected void configureTextView(TextView view) {
			super.configureTextView(view);
			view.setTypeface(Typeface.SANS_SERIF);
		}

		@Override
		public CharSequence getItemText(int index) {
			currentItem = index;
			return super.getItemText(index);
		}
	}
	
	
}
