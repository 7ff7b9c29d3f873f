/*
 * Loads the province names and, for each province, an array of city names from resources, then
 * shows them on two linked wheels. On OK it stores the choice in static fields of AndroidMethod
 * before closing. Moving the province wheel swaps the city wheel's adapter and resets it to the
 * first city.
 */
package com.jalridor.hmsh.setup;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.jalridor.hmsh.R;
import com.jalridor.hmsh.common.AndroidMethod;
import com.jalridor.hmsh.widget.wheelview.ArrayWheelAdapter;
import com.jalridor.hmsh.widget.wheelview.OnWheelChangedListener;
import com.jalridor.hmsh.widget.wheelview.WheelView;

/**
 * Province and city wheels. They start at AndroidMethod.mCurrentProviceName and
 * mCurrentCityName; OK writes the picked names back there and returns RESULT_OK. Municipalities
 * and special regions sit under the group names "直辖市" and "特别行政区".
 */
public class SelectCityActivity extends Activity {
	private WheelView province;
	private WheelView city;
	private String[] provinceNames;
	private String[][] cityNames;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_city);
		// A sheet along the bottom edge, as wide as the screen.
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.gravity = Gravity.BOTTOM;
		getWindow().setAttributes(params);

		provinceNames = getResources().getStringArray(R.array.select_city_provinces);
		// Each entry of select_city_cities refers to a string array, and entry i holds the cities
		// of province i. The two resource arrays must therefore have the same order and length.
		TypedArray cityArrays = getResources().obtainTypedArray(R.array.select_city_cities);
		cityNames = new String[provinceNames.length][];
		for (int i = 0; i < provinceNames.length; i++) {
			cityNames[i] = getResources().getStringArray(cityArrays.getResourceId(i, 0));
		}
		// Frees the TypedArray once every city array has been copied out.
		cityArrays.recycle();

		WheelView.flag = 1;
		province = (WheelView) findViewById(R.id.province);
		city = (WheelView) findViewById(R.id.city);
		province.setViewAdapter(textAdapter(provinceNames));
		// indexOf returns -1 when the saved name is missing, for example on first use. Math.max
		// turns that into 0, so the wheel starts at the first province.
		int provinceIndex = Math.max(0, indexOf(provinceNames, AndroidMethod.mCurrentProviceName));
		province.setCurrentItem(provinceIndex);
		city.setViewAdapter(textAdapter(cityNames[provinceIndex]));
		city.setCurrentItem(Math.max(0, indexOf(cityNames[provinceIndex], AndroidMethod.mCurrentCityName)));
		province.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				city.setViewAdapter(textAdapter(cityNames[newValue]));
				// Without this reset, the old city index could point past the end of a shorter
				// city list in the newly chosen province.
				city.setCurrentItem(0);
			}
		});

		Button submit = (Button) findViewById(R.id.submit);
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int provinceIndex = province.getCurrentItem();
				AndroidMethod.mCurrentProviceName = provinceNames[provinceIndex];
				AndroidMethod.mCurrentCityName = cityNames[provinceIndex][city.getCurrentItem()];
				// The district is cleared because this screen picks no district.
				AndroidMethod.mCurrentDistrictName = "";
				Intent intent = new Intent();
				intent.putExtra("flag", 1);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	private ArrayWheelAdapter<String> textAdapter(String[] names) {
		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(this, names);
		adapter.setTextColor(Color.rgb(91, 91, 91));
		adapter.setTextSize(17);
		return adapter;
	}

	/**
	 * A linear search that calls equals on the array entry, so a null name matches nothing and
	 * gives -1.
	 */
	private static int indexOf(String[] names, String name) {
		for (int i = 0; i < names.length; i++) {
			if (names[i].equals(name)) {
				return i;
			}
		}
		return -1;
	}
}
