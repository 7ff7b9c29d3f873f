/*
 * Lets the user choose between the localized Male and Female strings on a single wheel and returns
 * the choice as the "result" extra with RESULT_OK. onCreate sets the starting position from the
 * "sex" extra, and both the wheel's change listener and the submit button call updateSex to copy
 * the wheel position into result. Index 0 on the wheel is Male and index 1 is Female.
 */
package com.jalridor.hmsh.setup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ViewFlipper;

import com.jalridor.hmsh.R;
import com.jalridor.hmsh.widget.wheelview.ArrayWheelAdapter;
import com.jalridor.hmsh.widget.wheelview.OnWheelChangedListener;
import com.jalridor.hmsh.widget.wheelview.WheelView;

public class SelectSexActivity extends Activity {

	private WheelView sex;

	private View mMenuView;
	private ArrayWheelAdapter<String> sexAdapter;
	private Button btn_cancel;
	private Button btn_submit;
	private ViewFlipper viewfipper;
	private String result;
	private Activity mContext;

	private Intent intent;
	private String[] sexNames;
	private int currentIndex;
	
	private Boolean wheelChageFlag=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selectsex);
		
		intent=getIntent();
		result = intent.getStringExtra("sex");
		// A null or blank value, or Male, gives index 0, and Female gives 1. Any other string
		// leaves the default of 0.
		if(result==null||result.trim().length()==0){
			currentIndex=0;
		}else if(result.equals(getString(R.string.Male))){
			currentIndex=0;
		}else if(result.equals(getString(R.string.Female))){
			currentIndex=1;
		}

		LayoutInflater inflater = (LayoutInflater) this.getApplicationContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);

		// The wheel and the submit button come from this inflated copy, which becomes the content
		// view later in onCreate.
		mMenuView = inflater.inflate(R.layout.activity_selectsex, null);
		
		WindowManager.LayoutParams params = getWindow().getAttributes();
		DisplayMetrics dm = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(dm);
	    params.width=dm.widthPixels;
        params.y=500;
		getWindow().setAttributes(params);
		
		sex = (WheelView) mMenuView.findViewById(R.id.sex);
		
		btn_submit = (Button) mMenuView.findViewById(R.id.submit);

		btn_submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				intent =new Intent();
				// Reads the wheel again at submit. Without this, an unchanged wheel would return
				// the original extra, which may be null or unmatched.
				updateSex(sex);
				intent.putExtra("result", result);
				setResult(RESULT_OK,intent);
				finish();
			}

		});

		OnWheelChangedListener listener = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				wheelChageFlag=true;
				updateSex(sex);
			}
		};

		viewfipper = new ViewFlipper(this);
		
		viewfipper.setLayoutParams(new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT));
		
		WheelView.flag = 1;

		// This order defines the indices that currentIndex and updateSex rely on.
		sexNames=new String[]{getString(R.string.Male), getString(R.string.Female)};
		// sex
		sexAdapter = new ArrayWheelAdapter<String>(this, sexNames);
		sexAdapter.setTextColor(Color.rgb(91, 91, 91));
		sexAdapter.setTextSize(17);
		sex.setViewAdapter(sexAdapter);
		sex.setCurrentItem(currentIndex);
		sex.addChangingListener(listener);
		
		viewfipper.addView(mMenuView);
		viewfipper.setFlipInterval(6000000);
		setContentView(viewfipper);
	
		mMenuView.setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0x00000000);
		mMenuView.setBackgroundDrawable(dw);
		
	}

	/**
	 * Sets the result to the sex selected on the wheel
	 */
	private void updateSex(WheelView sex) {
		// Any index other than 0 maps to Female.
		int currentIndex=sex.getCurrentItem();
		if(currentIndex==0){
			result=sexNames[0];
		}else{
			result=sexNames[1];
		}
		
	}

}
