/*
 * Lets the user choose a city, either on a separate city-picker screen or from the device's
 * current location, and returns the chosen text to the caller. onCreate builds the custom action
 * bar, fills the city field from the "text" extra and opens the picker at once. popSelectCity
 * seeds the shared AndroidMethod province, city and district fields from the displayed text before
 * launching the picker with request code 12, and onActivityResult reads those same shared fields
 * back when the picker returns. back puts the field text and a save flag into the result and
 * finishes: flag 0 from the back area or back key, 1 from the save area.
 */
package com.jalridor.hmsh.personinfo;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.baidumap.MyBaiduLocation;
import com.jalridor.hmsh.R;
import com.jalridor.hmsh.common.AndroidMethod;
import com.jalridor.hmsh.common.CommonField;
import com.jalridor.hmsh.setup.SelectCityActivity;

public class EditCityActivity extends Activity implements View.OnClickListener{
	private LinearLayout back_actionBar;// 左上角
	private LinearLayout title_linner;
	private TextView textView_city;
	private ImageView imageView_pos;
	private MyBaiduLocation myBaiduLocation;
	private Intent intent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_city);
		/** * 获取属性 */
		intent = getIntent();
		String text = intent.getStringExtra("text");
		// A missing or whitespace-only extra becomes an empty string, so the field starts blank
		// and popSelectCity splits an empty string.
		if (text == null || text.trim().length() == 0) {
			text = "";
		}

		String actionBarTitle = intent.getStringExtra("actionBarTitle");
		final ActionBar mActionBar = getActionBar();
		mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		mActionBar.setCustomView(R.layout.actionbar_common3);
		TextView tTitle = (TextView) mActionBar.getCustomView().findViewById(R.id.textView_title);
		if (actionBarTitle == null || actionBarTitle.trim().length() <= 0) {
			tTitle.setText("");
		} else {
			tTitle.setText(actionBarTitle);
		}
		back_actionBar = (LinearLayout) mActionBar.getCustomView().findViewById(R.id.back_actionBar);
		back_actionBar.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				switch (arg0.getId()) {
				case R.id.back_actionBar:
					back(0);
					break;
				}
			}
		});
		
		// The same custom action-bar layout holds a second text view, the save label; tTitle is
		// reused for it.
		tTitle=(TextView)mActionBar.getCustomView().findViewById(R.id.textView_title11);
		tTitle.setText("保存");
		title_linner=(LinearLayout)mActionBar.getCustomView().findViewById(R.id.title_linner);
		title_linner.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back(1);
			}
		});
		textView_city = (TextView) findViewById(R.id.textView_city);
		imageView_pos = (ImageView) findViewById(R.id.imageView_pos);
		textView_city.setText(text);
		// 监听事件
		textView_city.setOnClickListener(this);
		imageView_pos.setOnClickListener(this);
		// The picker opens immediately, so the field text must already be set, because
		// popSelectCity derives the shared province and city values from it.
		popSelectCity();
	}
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.textView_city:
			popSelectCity();
			break;
		case R.id.imageView_pos:
			try{
				//百度定位
				String addr=MyBaiduLocation.getBaiduLocation(EditCityActivity.this).locationInfo.addr;
				String proviceName = "";
				String cityName = "";
				// 截取到"市"为止
				if (addr.indexOf("省") > 0) {// 凡是存在省的
					proviceName = addr.substring(0, addr.indexOf("省") + 1);
					String addr2 = addr.substring(addr.indexOf("省") + 1);
					cityName=addr2.substring(0,addr2.indexOf("市") + 1);
				} else {
					if(addr.indexOf("市") > 0){//北京、上海、天津、重庆
						cityName = addr.substring(0, addr.indexOf("市") + 1);
					}
				}
				AndroidMethod.mCurrentProviceName=proviceName;
				AndroidMethod.mCurrentCityName=cityName;
				// For the four names checked, the province is replaced by a marker value and only
				// the city is shown, matching how popSelectCity and onActivityResult treat
				// single-name cities.
				if (addr.contains("北京市")
						|| addr.contains("上海市") 
						|| addr.contains("天津市") 
						|| addr.contains("重庆市")) {
					AndroidMethod.mCurrentProviceName="直辖市";
					textView_city.setText(cityName);
				} else {
					if(addr.contains("香港") || addr.contains("澳门")){
						AndroidMethod.mCurrentProviceName="特别行政区";
						cityName = addr.contains("香港") ? "香港" : "澳门";
						AndroidMethod.mCurrentCityName=cityName;
						textView_city.setText(cityName);
					}else{
						//保持选中当前城市
						AndroidMethod.mCurrentProviceName=proviceName;
						AndroidMethod.mCurrentCityName=cityName;
						// The "province city" text is space-separated so that popSelectCity can
						// split it back into the shared fields.
						textView_city.setText(proviceName + " " + cityName);
					}
				}
			}catch(Exception ex){}
			break;
		}
	}
	
	private void popSelectCity(){
		selectCityPop=true;
		Intent selectCityIntent = new Intent(this, SelectCityActivity.class);
		String text_cityText=textView_city.getText().toString();
		// The split depends on the number of parts: three parts set province, city and district;
		// two set province and city; one is treated as a bare city. An empty field splits to a
		// single empty part. For a single name outside the marker lists, the province field keeps
		// whatever value it held before.
		String[] sz=text_cityText.split(" ");
		if(sz.length==3){
			AndroidMethod.mCurrentProviceName=sz[0];
			AndroidMethod.mCurrentCityName=sz[1];
			AndroidMethod.mCurrentDistrictName=sz[2];
		}else if(sz.length==2){
			AndroidMethod.mCurrentProviceName=sz[0];
			AndroidMethod.mCurrentCityName=sz[1];
		}else if(sz.length==1){
			String cityName=sz[0];
			if(cityName.equals("北京市") 
					|| cityName.equals("上海市") 
					|| cityName.equals("天津市") 
					|| cityName.equals("重庆市")){//北京、上海、天津、重庆
				AndroidMethod.mCurrentProviceName="直辖市";
			}
			if(cityName.equals("香港") || cityName.equals("澳门")){
				AndroidMethod.mCurrentProviceName="特别行政区";	
			}
			AndroidMethod.mCurrentCityName=sz[0];
		}
		// Request code 12 must match the check in onActivityResult.
		startActivityForResult(selectCityIntent, 12);
	}
	
	private Boolean selectCityPop=false;
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// A result with no data Intent is ignored entirely, even when it is RESULT_OK.
		if(data!=null){
			int flag=data.getIntExtra("flag", 0);
			if(requestCode==12){
		        if (resultCode == RESULT_OK) {
		        	Toast.makeText(this, "city change", Toast.LENGTH_SHORT).show();
		        	// The text is rebuilt from the shared fields that the picker is expected to
		        	// have updated. For the marker provinces only the city name is kept. The
		        	// result is also published to CommonField.userCity.
		        	String userCity=AndroidMethod.mCurrentProviceName+" "+AndroidMethod.mCurrentCityName;
		        	String t1=AndroidMethod.mCurrentCityName.substring(AndroidMethod.mCurrentCityName.length()-1);
		        	if(AndroidMethod.mCurrentProviceName.equals("直辖市")
		        			||AndroidMethod.mCurrentProviceName.equals("特别行政区")
		        	){
		        		userCity=AndroidMethod.mCurrentCityName;
		        	}
		        	CommonField.userCity=userCity;
					textView_city.setText(userCity);
		        }
		    }
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	// 点击返回按钮
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back(0);
		}
		// The back key is routed through back(0), so the caller still gets a RESULT_OK result with
		// flag 0. Returning false reports every key as unhandled.
		return false;
	}

	/**
	 * Both outcomes use RESULT_OK, so the caller must read the "flag" extra to tell cancel (0)
	 * from save (1). The result text is the trimmed field content.
	 */
	public void back(int flag) {
		Intent intent = new Intent();
		String text = textView_city.getText().toString().trim();

		intent.putExtra("flag", flag);// 是否保存 0不保存 1保存
		intent.putExtra("result", text);
		setResult(RESULT_OK, intent);
		finish();
	}
}
