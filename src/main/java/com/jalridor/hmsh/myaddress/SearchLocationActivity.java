/*
 * Turns typed text into a pickable list of places with coordinates and returns the chosen one to
 * the calling screen. Each text change asks AMap input tips for suggestions. When they arrive, a
 * fresh GeocodeSearch replaces the shared geocoderSearch, new empty result lists are made, and one
 * geocode lookup is fired per tip. Results from a superseded search are dropped, because each
 * callback checks that its search is still the current one. Tapping a row returns its adcode and a
 * latitude-longitude pair as an OK result and finishes.
 */
package com.jalridor.hmsh.myaddress;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.Tip;
import com.jalridor.hmsh.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 通过地址名称获取地址经纬度
 * 
 */
public class SearchLocationActivity extends Activity implements
		GeocodeSearch.OnGeocodeSearchListener, AdapterView.OnItemClickListener,
		View.OnClickListener {

	/**
	 * One geocoder serves every tip of the current tip list, and only its lookups report back to
	 * onGeocodeSearched.
	 */
	private GeocodeSearch geocoderSearch;
	private EditText search_content;
	private ListView listView;
	/**
	 * Parallel lists: index i in each refers to the same geocoded tip, filled in the order results
	 * arrive rather than tip order.
	 */
	private List<String> listNames, listAdCodes, listDistricts;
	/**
	 * Each entry is {latitude, longitude}.
	 */
	private List<double[]> listPoints;
	private SearchAdapter adapter;
	private GeocodeQuery query;
	/**
	 * district is the second argument of every GeocodeQuery; it is changed only when a row is
	 * picked, just before the activity finishes.
	 */
	private String name = "", adCode = "", district = "";
	/**
	 * Reset to false when new tips arrive, then set true once the last lookup of the batch has
	 * been sent; a null or empty tip list leaves it false, so no list is shown.
	 */
	private boolean isLast = false;
	private TextView search_cancel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_location);
		// This first instance is replaced on every tips callback, and each replacement forwards
		// only its own results to this activity.
		geocoderSearch = new GeocodeSearch(this);
		geocoderSearch.setOnGeocodeSearchListener(this);
		search_content = (EditText) findViewById(R.id.search_content);
		search_cancel = (TextView) findViewById(R.id.search_cancel);
		search_cancel.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.search_listView);
		setActionBar();
		search_content.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					final int count) {
				String newText = s.toString();
				// Each text change starts its own tips request, so responses to earlier text can
				// still arrive later.
				Inputtips inputTips = new Inputtips(
						SearchLocationActivity.this,
						new Inputtips.InputtipsListener() {

							@Override
							public void onGetInputtips(List<Tip> tipList,
									int rCode) {
								isLast = false;
								final GeocodeSearch search = new GeocodeSearch(
										SearchLocationActivity.this);
								search.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {

									@Override
									public void onGeocodeSearched(GeocodeResult result, int code) {
										// Compared against the field when the result lands: if
										// newer tips have since installed another search, this
										// result is discarded, so lists from different queries
										// never mix.
										if (search == geocoderSearch) {
											SearchLocationActivity.this.onGeocodeSearched(result, code);
										}
									}

									@Override
									public void onRegeocodeSearched(RegeocodeResult result, int code) {
									}
								});
								// Installed before the lists are replaced and lookups fired, so
								// only lookups from this batch pass the check above.
								geocoderSearch = search;
								listNames = new ArrayList<String>();
								listAdCodes = new ArrayList<String>();
								listDistricts = new ArrayList<String>();
								listPoints = new ArrayList<double[]>();
								if (tipList != null) {
									for (int i = 0; i < tipList.size(); i++) {
										query = new GeocodeQuery(tipList
												.get(i).getName(), district);
										geocoderSearch
												.getFromLocationNameAsyn(query);
										if (i == tipList.size() - 1) {
											isLast = true;
										}
									}
								}
							}
						});
				try {
					// A failed request is only printed, and the current list stays as it was.
					inputTips.requestInputtips(newText, "");
				} catch (AMapException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		listView.setOnItemClickListener(this);
	}

	@Override
	public void onGeocodeSearched(GeocodeResult result, int i) {
		// Only code 0 with at least one address is handled; any other outcome adds nothing, so
		// that tip never appears.
		if (i == 0) {
			if (result != null && result.getGeocodeAddressList() != null
					&& result.getGeocodeAddressList().size() > 0) {
				GeocodeAddress address = result.getGeocodeAddressList().get(0);
				double[] doubles = new double[] {
						address.getLatLonPoint().getLatitude(),
						address.getLatLonPoint().getLongitude() };
				// The row name is the tip text sent in the query, while the district line shows
				// the geocoder's formatted address.
				listNames.add(result.getGeocodeQuery().getLocationName());
				listAdCodes.add(address.getAdcode());
				listPoints.add(doubles);
				listDistricts.add(address.getFormatAddress());
				// The adapter is rebuilt on every result handled after the last lookup was sent;
				// with 3 tips whose results all arrive after the loop, the list is redrawn with 1,
				// 2 and then 3 rows.
				if (isLast) {
					adapter = new SearchAdapter(getApplicationContext(),
							listNames, listDistricts);
					listView.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
	}

	/**
	 * Puts a custom action bar with the search title, makes its back area finish the activity, and
	 * hides title_linner.
	 */
	public void setActionBar() {
		final ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.actionbar_common9);
		TextView title = (TextView) actionBar.getCustomView().findViewById(
				R.id.textView_title);
		title.setText(getString(R.string.search_location));
		back_actionBar = (LinearLayout) actionBar.getCustomView().findViewById(
				R.id.back_actionBar);
		back_actionBar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.back_actionBar:
					finish();
					break;
				}
			}
		});
		title_linner = (LinearLayout) actionBar.getCustomView()
				.findViewById(R.id.title_linner);
		title_linner.setVisibility(View.INVISIBLE);

	}

	private LinearLayout back_actionBar, title_linner;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_cancel:
			finish();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity; false is returned for every key, back included.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// A position maps straight into the parallel lists, since the adapter's getItem gives
		// nothing.
		if (listNames.size() > position) {
			name = listNames.get(position);
			adCode = listAdCodes.get(position);
			district = listDistricts.get(position);
			Intent data = new Intent();
			// The caller reads "adCode" and "doubles", the latter being the {latitude, longitude}
			// pair for the picked row.
			data.putExtra("adCode", adCode);
			data.putExtra("doubles", listPoints.get(position));
			setResult(RESULT_OK, data);
			finish();
		}
	}

}
