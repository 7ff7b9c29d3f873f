/*
 * Lists places a new post can be tagged with. onCreate seeds the rows with a fixed "no location"
 * row and a loading row, then asks the AMap network provider for location updates. The first
 * usable fix in onLocationChanged stops the updates, inserts the current address and starts an
 * asynchronous search for places within 1000 m; onPoiSearched drops the loading row and appends
 * what was found. A tap on any row but the loading one sets the static selectedPostion and returns
 * that row's name.
 */
package com.jalridor.hmsh.issuenews;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.LocationProviderProxy;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.jalridor.hmsh.R;
import com.jalridor.hmsh.model.GaodePositionListItem;

import java.util.ArrayList;

/**
 * Picks where a new post was written: "no location", the current address, or a place within 1000
 * m of the current position. The pick is kept in selectedPostion (null for "no location") and its
 * name comes back as "result".
 */
public class DianpingPositionListActivity extends Activity implements AMapLocationListener, PoiSearch.OnPoiSearchListener {
	/**
	 * Static, so it outlives this screen and the caller reads it after the result arrives; backing
	 * out without a tap leaves the previous pick in place.
	 */
	public static GaodePositionListItem selectedPostion;
	private ArrayList<GaodePositionListItem> businesses = new ArrayList<GaodePositionListItem>();
	private PositionAdapter positionAdapter;
	/**
	 * Kept as a field so onPoiSearched can remove this exact row, whatever was inserted before it.
	 */
	private GaodePositionListItem load;
	private LocationManagerProxy mAMapLocManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dianping_position_list);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.actionbar_common2);
		TextView title = (TextView) actionBar.getCustomView().findViewById(R.id.textView_title);
		title.setText(getString(R.string.select_position));
		actionBar.getCustomView().findViewById(R.id.back_actionBar).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// This row is always at index 0 because the address row is inserted at 1 and places are
		// appended; the click handler relies on that to map position 0 to a null selection.
		GaodePositionListItem noLocation = new GaodePositionListItem();
		noLocation.name = getString(R.string.no_location);
		noLocation.spec = true;
		businesses.add(noLocation);
		load = new GaodePositionListItem();
		load.load = true;
		businesses.add(load);
		positionAdapter = new PositionAdapter(this, businesses);
		ListView listView = (ListView) findViewById(R.id.listView_position);
		listView.setAdapter(positionAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				GaodePositionListItem item = businesses.get(position);
				// The loading row is not a place, so tapping it does nothing.
				if (item.load) {
					return;
				}
				// Every row but row 0 is kept as the selection, the address row included, although
				// that row has only a name and coordinates.
				selectedPostion = position == 0 ? null : item;
				Intent intent = new Intent();
				intent.putExtra("result", item.name);
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		mAMapLocManager = LocationManagerProxy.getInstance(this);
		// Updates come at most every 5000 ms and after 10 m of movement, but only the first good
		// fix is used.
		mAMapLocManager.requestLocationUpdates(LocationProviderProxy.AMapNetwork, 5000, 10, this);
	}

	@Override
	protected void onDestroy() {
		// Updates are removed here too, since the screen may close before any fix has arrived.
		mAMapLocManager.removeUpdates(this);
		super.onDestroy();
	}

	@Override
	public void onLocationChanged(AMapLocation aLocation) {
		// A null fix or one with a nonzero error code is skipped, and the next update is awaited.
		if (aLocation == null || aLocation.getAMapException().getErrorCode() != 0) {
			return;
		}
		// The first fix is enough: the places around it are searched once.
		mAMapLocManager.removeUpdates(this);
		if (aLocation.getAddress() != null && aLocation.getAddress().trim().length() > 0) {
			GaodePositionListItem address = new GaodePositionListItem();
			address.name = aLocation.getAddress();
			address.spec = true;
			address.latitude = aLocation.getLatitude();
			address.lontitude = aLocation.getLongitude();
			// Index 1 puts the address just after "no location": [no location, loading] becomes
			// [no location, address, loading].
			businesses.add(1, address);
			positionAdapter.notifyDataSetChanged();
		}
		String type = "餐饮|景区|酒店|影院|娱乐|购物|超市|医院|学校|电影院|商场|银行|地铁|KTV|美容|美发|养生|健身|场馆|会所|中心";
		// The keyword and city are empty, so the category filter and the 1000 m bound set below
		// decide what is found; the page size of 20 caps the places at 20.
		PoiSearch.Query query = new PoiSearch.Query("", type, "");
		query.setPageSize(20);
		PoiSearch poiSearch = new PoiSearch(this, query);
		poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(aLocation.getLatitude(), aLocation.getLongitude()), 1000));
		poiSearch.setOnPoiSearchListener(this);
		poiSearch.searchPOIAsyn();
	}

	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onPoiSearched(PoiResult result, int rCode) {
		// The loading row is removed whatever the outcome, so a failed search leaves no endless
		// loading row.
		businesses.remove(load);
		if (rCode == 0 && result != null && result.getPois() != null) {
			for (PoiItem poiItem : result.getPois()) {
				GaodePositionListItem position = new GaodePositionListItem();
				position.name = poiItem.getTitle();
				position.address = poiItem.getSnippet();
				// The detail is kept only when the search returned the detailed item type;
				// otherwise it stays unset.
				if (poiItem instanceof PoiItemDetail) {
					position.itemDetail = (PoiItemDetail) poiItem;
				}
				position.latitude = poiItem.getLatLonPoint().getLatitude();
				position.lontitude = poiItem.getLatLonPoint().getLongitude();
				businesses.add(position);
			}
		}
		positionAdapter.notifyDataSetChanged();
	}

	@Override
	public void onPoiItemDetailSearched(PoiItemDetail result, int rCode) {
	}
}
