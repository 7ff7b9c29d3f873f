/*
 * Shows a map, locates the device over the network, and lets the user pick a place by panning the
 * map, tapping a nearby point of interest or using a search screen. onCreate reads the saved
 * coordinates, zoom and address from the intent, starts location updates and posts run() as a
 * timeout check. The first fix centres the map and draws markers. Camera moves then drive a POI
 * search and a reverse geocode, and both keep the centre in myCode. A waiter thread polls the
 * volatile going flag until the search listener clears it, then posts to the handler, which fills
 * the list. The title button either returns the chosen address as result extras or sends a map
 * screenshot through a SendEntity.
 */
package com.jalridor.hmsh.myaddress;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.LocationProviderProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMap.InfoWindowAdapter;
import com.amap.api.maps.AMap.OnCameraChangeListener;
import com.amap.api.maps.AMap.OnInfoWindowClickListener;
import com.amap.api.maps.AMap.OnMapClickListener;
import com.amap.api.maps.AMap.OnMapLoadedListener;
import com.amap.api.maps.AMap.OnMapScreenShotListener;
import com.amap.api.maps.AMap.OnMarkerClickListener;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.GeocodeSearch.OnGeocodeSearchListener;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.jalridor.hmsh.R;
import com.jalridor.hmsh.collect.util.CollectUtil;
import com.jalridor.hmsh.common.CustomListView;
import com.jalridor.hmsh.common.CustomListView.OnLoadMoreListener;
import com.jalridor.hmsh.common.CustomListView.OnRefreshListener;
import com.jalridor.hmsh.common.WaitDialog;
import com.jalridor.hmsh.inter_face.DoneListener;
import com.jalridor.hmsh.model.GaodePositionListItem;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The activity itself is registered as every callback: location, map, camera, geocode, screenshot
 * and list clicks. As a Runnable, run() is the location timeout check that the handler posts.
 */
public class LocationActivity extends Activity implements LocationSource,
		AMapLocationListener, OnMapClickListener, Runnable,
		OnMarkerClickListener, OnInfoWindowClickListener, OnMapLoadedListener,
		OnClickListener, InfoWindowAdapter, DoneListener, OnCameraChangeListener, OnItemClickListener, OnGeocodeSearchListener, OnMapScreenShotListener {
       
    /**
     * Set by jobDone and onItemClick to the row now marked selected. Being public static, it holds
     * that row beyond this instance.
     */
    public static GaodePositionListItem selectedPostion = null;
    private int lastIndex = 0;
    private int topIndex = 0;
    private final static int FIRST_LOAD = 21;
    private final static int LOAD_MORE = 20;
    private final static int LOAD_REFRESH = 22;
    private final static int LOAD_FINISHED = 41;
    /**
     * Static and reset to FIRST_LOAD in onCreate. makeListItems switches it to LOAD_MORE after the
     * first fill, and jobDone marks the located row selected only while it is still FIRST_LOAD.
     */
    private static int loadMoreType;
    private static final int LOAD_DATA_FINISH = 10;
    private static final int REFRESH_DATA_FINISH = 11;
    private static final int SEARCH_REQUEST = 31;
    private MyThread thread;
    private AMap aMap;
    private MapView mapView;
    /**
     * Non-null once at least one location fix has arrived; run() checks this to decide whether to
     * retry.
     */
    private AMapLocation aMapLocation;// 用于判断定位超时
    private String selectString;
    private GaodePositionListItem load;
    private CustomListView listView;
    /**
     * 显示进度条
     */
    private WaitDialog waitDialog;
    private LinearLayout ll_loading;
    private GaodePositionListItem item;
    /** 自定义标记点 */
    private Marker marker1;
    private Marker marker2;
    private Marker marker3;
    /** 组件位置 */
    private LatLng latLng;

    private LocationManagerProxy mAMapLocManager = null;
    private MyCode myCode;
    private MyPosition myPosition;
    /**
     * Receives the finish messages sent by background threads and applies them to the adapter on
     * the main thread. Any message code not matched below stops location updates.
     */
    private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			
			case LOAD_DATA_FINISH:
				// Appends the page that the POI listener left in businesses_temp and re-opens
				// loadKey so another load-more can start.
				positionAdapter.addAll(businesses_temp);
				positionAdapter.notifyDataSetChanged();
				loadKey = true;
				listView.onLoadMoreComplete();
				break;
			case REFRESH_DATA_FINISH:
				positionAdapter.addAll(businesses_temp);
				positionAdapter.notifyDataSetChanged();
				listView.onRefreshComplete();
				break;
			// Sent by MyThread after a camera move's search ends. It swaps the loading view for
			// the list, appends the results and scrolls back to the top.
			case LOAD_FINISHED:
				waitDialog.stopProgressDialog();
				listView.setVisibility(View.VISIBLE);
				ll_loading.setVisibility(View.GONE);
				setListView(loadMoreType, businesses_temp);
				try{
					listView.setSelection(0);
				}catch (Exception e) {
				}
				break;
			default:
				stopLocation();
				break;
			}
		}
	};

    private ImageView iv;
    /** 拖动后的地理纬度坐标 */
    private double lat;
    /** 拖动后的地理经度坐标 */
    private double lon;
    /**
     * Guard for load-more. loadData(1) clears it, and the load-finished handler branch and
     * makeListItems set it back.
     */
    private Boolean loadKey = true;
    private String text = "";
    private String rmk = "";
    private String saved_addr = "";
	/** 定位得到的地址 */
    private String location_addr = "";
    private String[] strs;
    private PoiSearch poiSearch;
    /**
     * Zero-based result page passed to the POI query. Load-more increments it, while a refresh or
     * a camera move resets it to 0.
     */
    private int page = 0;
    private final int pageLimit = 20;
    private boolean hasNextPage = true;
    private PoiResult poiResult; // poi返回的结果
	private PoiSearch.Query query; // Poi查询条件类
	/** 临时数据集 */
	private ArrayList<GaodePositionListItem> businesses_temp = new ArrayList<GaodePositionListItem>();
	/** 列表数据集 */
	private ArrayList<GaodePositionListItem> businesses = new ArrayList<GaodePositionListItem>();
	/** 定位数据集 */
	private GaodePositionListItem position, noPosition;
	private LocationAdapter positionAdapter;
	private Boolean isCallback = false;
    private Double x0;
    private Double y0;
	private float zoom;
	private boolean isFirst = true;
	/**
	 * Volatile because it is written by the search callback and polled by waiting threads.
	 * doSearchPOI sets it true, and a matching POI result sets it false.
	 */
	private volatile boolean going = true;
	/**
	 * Index in businesses of the last picked row, or -1 when none has been picked; the next pick
	 * of the first list row clears its mark.
	 */
	private int selectIndex = -1;
	private LinearLayout back_actionBar;
	private GaodePositionListItem clickItem;
	/** 定义一个UiSettings对象 */
	private UiSettings uiSettings;
	private String district = "";
	/**
	 * Both hold "lon lat". xy is what save() returns, and x0y0 holds the coordinates that came in,
	 * so save() can tell whether the place changed.
	 */
	private String xy = "", x0y0 = "";
	private boolean headerAddedFlag = false;
	private String adCode;
	private boolean isFirstLocation = true;
	private boolean isSuccess = false;
	private boolean isChanged = false;
	/**
	 * Retry counter for run(): the timeout check restarts location updates at most twice.
	 */
	private int x = 0;
	private RegeocodeQuery query2;
	/** 地址转换搜索对象 */
	private GeocodeSearch geocoderSearch;
	/**
	 * Choose the icon in drawMarker: MY_ADDRESS draws the saved-place pin, and any other value
	 * draws the current-location pin.
	 */
	private final int MY_LOCATION = 41;
	private final int MY_ADDRESS = 42;
	private TextView textView_title11;
	private int itemCount;
	private boolean isSelect = false;
	private LinearLayout ll_search;
	/**
	 * Result of the search screen, read as [latitude, longitude] when moving the map.
	 */
	private double[] doubles = new double[2];
	private LinearLayout title_linner;
	private boolean isClick = false;
	private boolean isRefresh = false;

        
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_location);
		// Expected as "lon lat" separated by one space; anything else leaves strs null or of the
		// wrong length.
		String xy = getIntent().getStringExtra("xy");
		if (xy != null) {
			strs = xy.split(" ");
		}
		
		waitDialog = new WaitDialog(this);

		getIntent().getStringExtra("chatmap");

		// Absent, or the literal text "null", falls back to zoom 14.
		String str_zoom = getIntent().getStringExtra("zoom");
		if (str_zoom != null && !"null".equals(str_zoom)) {
			zoom = Float.parseFloat(str_zoom);
		} else
			zoom = 14f;

		/** 解析传入的保存坐标 */
		if (strs == null || strs.length != 2) {
			x0 = y0 = 0.0;
		} else {
			// The second part is the latitude (x0) and the first the longitude (y0). For example,
			// "116.4 39.9" gives x0 = 39.9 and y0 = 116.4, and x0y0 becomes "116.4 39.9" again.
			x0 = Double.parseDouble(strs[1]);
			y0 = Double.parseDouble(strs[0]);
		}
		x0y0 = y0 + " " + x0;
		iv = (ImageView) findViewById(R.id.iv);

		saved_addr = getIntent().getStringExtra("address");
		if (null == saved_addr)
			saved_addr = "";// 保存的初始地址
		mapView = (MapView) findViewById(R.id.mapView);
		listView = (CustomListView) findViewById(R.id.search_listView);
		ll_loading = (LinearLayout) findViewById(R.id.ll_loading);
		myCode = new MyCode();
		ll_search = (LinearLayout) findViewById(R.id.ll_search);
		ll_search.setOnClickListener(this);
		// Without a network, the pin overlay and search bar are hidden and the map, geocoder and
		// location updates are not set up.
		if (!CollectUtil.isNetworkConnected(this)) {
            iv.setVisibility(View.INVISIBLE);
			ll_search.setVisibility(View.INVISIBLE);
			Toast.makeText(this, getString(R.string.bad_net), Toast.LENGTH_SHORT).show();
		} else {
			/** 提示正在定位 */
			waitDialog.startProgressDialog(getString(R.string.Positioning));
			iv.setVisibility(View.VISIBLE);
			ll_search.setVisibility(View.VISIBLE);
			geocoderSearch = new GeocodeSearch(this);
			/** 显示地图 */
			mAMapLocManager = LocationManagerProxy.getInstance(LocationActivity.this);
			// The map view's own onCreate must run before init(), which fetches the map from this
			// view.
			mapView.onCreate(savedInstanceState);// 此方法必须重写
			init();
			/** 连续定位 */
			mAMapLocManager.requestLocationUpdates(LocationProviderProxy.AMapNetwork, 5000, 10, this);
			// Posts this activity's run() as a timeout check; onDestroy removes it again.
			handler.postDelayed(this, 5000); // 5秒后检查是否已定位成功
		}
		// Load-more asks for the next page of the current centre's POI search. When hasNextPage is
		// false, it just closes the footer.
		listView.setOnLoadListener(new OnLoadMoreListener() {
			public void onLoadMore() {
				// 加载更多
				if (hasNextPage) {
					page++;
					loadData(1);
				} else {
					listView.onLoadMoreComplete();
				}
				
			}
		});
		// Pull-to-refresh shrinks the list back to the saved-location row and searches page 0
		// again.
		listView.setOnRefreshListener(new OnRefreshListener() {
			public void onRefresh() {
				businesses.clear();
				if(item != null){
				businesses.add(0, item);
				}
				positionAdapter.notifyDataSetChanged();
				page = 0;
				loadData(0);
			}
		});
		listView.setOnItemClickListener(this);
		loadMoreType = FIRST_LOAD;
		// The adapter wraps businesses but is only attached to the list on the first fill in
		// makeListItems.
		positionAdapter = new LocationAdapter(LocationActivity.this, businesses);
		setActionBar();
	}
	
	/**
	 * 设置actionbar
	 */
	public void setActionBar() {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.actionbar_common9);
		TextView title = (TextView) actionBar.getCustomView().findViewById(R.id.textView_title);
		title.setText(getString(R.string.location_msg));
		back_actionBar = (LinearLayout) actionBar.getCustomView().findViewById(R.id.back_actionBar);
		back_actionBar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				switch (arg0.getId()) {
				case R.id.back_actionBar:
					back(0);
					break;
				default:
					break;
				}
			}
		});
		// The text of this label decides what a title tap does in onClick: Save calls save(), send
		// takes a screenshot, and back just finishes.
		textView_title11 = (TextView) actionBar.getCustomView().findViewById(R.id.textView_title11);
		String chatmap = getIntent().getStringExtra("chatmap");
		title_linner = (LinearLayout) actionBar.getCustomView().findViewById(R.id.title_linner);
		title_linner.setOnClickListener(this);
		// No chatmap extra means save mode. "chatmap" without saved coordinates means send mode.
		// Otherwise the screen only shows a place, so the title button and search are hidden.
		if (chatmap == null) {
			textView_title11.setText(getString(R.string.Save));
			if (!CollectUtil.isNetworkConnected(this)) {
				textView_title11.setVisibility(View.INVISIBLE);
			} else {
				textView_title11.setVisibility(View.VISIBLE);
			}
		} else if ("chatmap".equals(chatmap) && x0 == 0 && y0 == 0) {
					textView_title11.setText(getString(R.string.send));
					/** 用于存放地图截图 */
					String url = Environment.getExternalStorageDirectory() + File.separator + "hmc/map";
					File file = new File(url);
					if (!file.getParentFile().exists()) {
						file.mkdirs();
					}
					file.mkdir();

					if (!CollectUtil.isNetworkConnected(this)) {
						textView_title11.setVisibility(View.INVISIBLE);
					} else {
						textView_title11.setVisibility(View.VISIBLE);
					}
		} else {
			title_linner.setVisibility(View.GONE);
			ll_search.setVisibility(View.GONE);
		}
	}

	/**
	 * 初始化定位数据
	 */
	private void init() {
		// The map is fetched and configured once; later calls only re-register the listeners.
		if (aMap == null) {
			aMap = mapView.getMap();
			setUpMap();
		}
		aMap.setLocationSource(this);// 设置定位监听
		aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
		aMap.setOnCameraChangeListener(this);
		// 通过aMap对象设置定位数据源的监听
		uiSettings = aMap.getUiSettings();
		uiSettings.setCompassEnabled(false);
		uiSettings.setRotateGesturesEnabled(false);//指南针，旋转，3D角度
		uiSettings.setTiltGesturesEnabled(false);
		uiSettings.setMyLocationButtonEnabled(true);//我的位置按钮 
		uiSettings.setScaleControlsEnabled(true);//比例尺
		uiSettings.setZoomControlsEnabled(true);//缩放按钮
		uiSettings.setLogoPosition(0);//移动每个图标位置
		uiSettings.setScrollGesturesEnabled(true);
		// Relies on geocoderSearch, which onCreate creates just before calling init().
		geocoderSearch.setOnGeocodeSearchListener(this);
	}

	 /**
     * 设置一些amap的属性
     */
    private void setUpMap() {
		// x0 is the latitude and y0 the longitude here. Without a saved position, only the zoom is
		// applied until the first fix recentres the map.
		if (x0 != 0 && y0 != 0) {
			aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(x0, y0), zoom));
		}else{
			aMap.moveCamera(CameraUpdateFactory.zoomTo(zoom));
		}
        aMap.setMyLocationEnabled(true);
        aMap.setOnMapClickListener(this);// 对amap添加单击地图事件监听器
        aMap.setOnMapLoadedListener(this);// 对amap添加地图加载完成监听器
        aMap.setOnMarkerClickListener(this);
        aMap.setOnInfoWindowClickListener(this);// 对amap添加单击infoWindow事件监听器
        aMap.setInfoWindowAdapter(this);// 对amap添加设置自定义infoWindow样式的事件
    }

	/**
	 * 把listItem列表数据放入listView里
	 * 
	 * @param businesses_temp
	 */
	private void makeListItems(ArrayList<GaodePositionListItem> businesses_temp) {
		try {
			// The adapter is attached on the first fill only, so the list stays empty until
			// results arrive.
			if (isFirst) {
				listView.setAdapter(positionAdapter);
				isFirst = false;
			}
			// On the first fill, the placeholder row that jobDone appended is removed, and later
			// fills count as load-more.
			if (loadMoreType == FIRST_LOAD) {
				// 加载新数据之前删除load view
				topIndex = 0;
				positionAdapter.remove(load);
				loadMoreType = LOAD_MORE;
			}
			positionAdapter.addAll(businesses_temp);
			positionAdapter.notifyDataSetChanged();
			loadKey = true;
		} catch (Exception e) {
			e.getMessage();
		}

	}

    private void setListView(int mFlag, ArrayList<GaodePositionListItem> businesses_temp) {
		makeListItems(businesses_temp);
    }
   

    /**
     * 在地图上添加marker
     */
	public void drawMarker(int position, double aLongitude, double aLatitude) {
		// The first coordinate is used as the latitude and the second as the longitude. Callers
		// pass (x0, y0) or (latitude, longitude), matching that order.
		MarkerOptions markerOptions = new MarkerOptions();
		if (position == MY_ADDRESS) {
			 marker1 = aMap.addMarker(markerOptions
					.position(new LatLng(aLongitude , aLatitude))
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.datouzhen)));
		} else {
			 marker2 = aMap.addMarker(markerOptions.position(new LatLng(aLongitude, aLatitude))
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.mylocation)));
		}
	}
	public void drawCircle() {
	}
	/**
	 * 方法必须重写
	 */
	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();

	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();

	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any pending timeout check so run() cannot fire after the activity is gone.
		handler.removeCallbacks(this);
		stopLocation();
		mapView.onDestroy();
	}

	@Override
	public void onLocationChanged(Location arg0) {
	}

	@Override
	public void onProviderDisabled(String arg0) {
	}

	@Override
	public void onProviderEnabled(String arg0) {
	}

	@Override
	public void onStatusChanged(String arg0, int arg1, Bundle arg2) {
	}

	@Override
	public void onLocationChanged(AMapLocation aLocation) {
		// Once true, map taps move the camera, camera moves trigger searches, and save() may
		// return a result.
		isSuccess = true;
		if (x0 != 0 && y0 != 0) {
			// With saved coordinates, a list row for the saved place is built, holding the
			// incoming address and the coordinates x0/y0.
			item = new GaodePositionListItem();
			PoiItemDetail itemDetail = new PoiItemDetail("0", new LatLonPoint(x0, y0), "test", aLocation.getAddress());
			item.itemDetail = itemDetail;
			item.address = saved_addr;
			text = saved_addr;
			item.name = getString(R.string.saved_location);
			item.latitude = x0;
			item.lontitude = y0;
			item.select = false;
			location_addr = aLocation.getAddress();// 最好通过逆编码得到
		}
		// The saved-location row is inserted at the head only once, whichever fix arrives first.
		if(!headerAddedFlag){
			businesses.add(0, item);
			headerAddedFlag = true;
		}
		if (aLocation != null) {
			aMapLocation = aLocation;// 判断超时机制
			double geoLng = aLocation.getLongitude();
			double geoLat = aLocation.getLatitude();
			myPosition = new MyPosition(geoLat, geoLng);
			myCode.latitude = geoLat;
			myCode.lontitude = geoLng;
			// The first fix centres on the saved place when there is one; later fixes centre on
			// the device. The centring itself goes through onMapClick and triggers camera
			// callbacks.
			if (x0 != 0 && y0 != 0 && isFirstLocation) {
				onMapClick(new LatLng(x0, y0));
			} else {
				onMapClick(new LatLng(geoLat, geoLng));//mov camera to the center
			}
			// Clears old markers, stops further updates after this fix, and redraws the saved pin
			// (if any) and the device pin.
			aMap.clear();
			stopLocation();
			latLng = new LatLng(geoLat, geoLng);
			if (x0 == 0 || y0 == 0) {
			} else {
				drawMarker(MY_ADDRESS, x0, y0);
			}
			drawMarker(MY_LOCATION, myPosition.latitude, myPosition.lontitude);
			drawCircle();
		}
		isFirstLocation = false;
        /** 按当前坐标进行逆地理编码，获取地址 */
		query2 = new RegeocodeQuery(new LatLonPoint(myCode.latitude,
				myCode.lontitude), 200, GeocodeSearch.AMAP);// 第二参数表示范围多少米，第三个参数表示是火星坐标系还是GPS原生坐标系
		geocoderSearch.getFromLocationAsyn(query2);
	}

	/**
	 * 激活定位（自拟）
	 */
	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		if(myPosition != null){
			onMapClick(new LatLng(myPosition.latitude, myPosition.lontitude));
		}else {
			mAMapLocManager = LocationManagerProxy.getInstance(this);
			mAMapLocManager.requestLocationUpdates(LocationProviderProxy.AMapNetwork, 5000, 10, this);
		}
	}

	@Override
	public void deactivate() {
	}

	@Override
	public void onMapClick(LatLng point) {
		if (isSuccess) {
			lat = point.latitude;
			lon = point.longitude;
			AMapLocation aLocation = new AMapLocation("test");
			aLocation.setLatitude(lat);
			aLocation.setLongitude(lon);
			 latLng = new LatLng(lat, lon);
			/**
			 * adjust camera
			 */
			aMap.animateCamera(CameraUpdateFactory.changeLatLng(latLng), 300, null);
		} else {
			Toast.makeText(LocationActivity.this, getString(R.string.Positioning), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void run() {
		if (aMapLocation == null) { // 表示定位结果失败
			stopLocation();
			if (x < 2) {
				x++;
				/** 连续定位 */
				mAMapLocManager = LocationManagerProxy.getInstance(LocationActivity.this);
				mAMapLocManager.requestLocationUpdates(LocationProviderProxy.AMapNetwork, 5000, 10, this);
				handler.postDelayed(this, 3000); // 3秒后再次检查是否已定位成功
			} else {
				waitDialog.stopProgressDialog();
				Toast.makeText(LocationActivity.this, getString(R.string.position_failed), Toast.LENGTH_SHORT).show();
				stopLocation();// 销毁掉定位

			}
		}
	}

	/**
	 * 停止定位
	 */
	private void stopLocation() {
		if (mAMapLocManager != null) {
			mAMapLocManager.removeUpdates(this);
			mAMapLocManager.destory();
		}
		mAMapLocManager = null;
	}

	private void changeCamera(CameraUpdate update, AMap.CancelableCallback callback) {
		aMap.moveCamera(update);
	}

	@Override
	public void onMapLoaded() {

	}

	@Override
	public void onInfoWindowClick(Marker clkmarker) {
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
			if (marker1 != null && marker.getId().equals(marker1.getId())) {
				Toast.makeText(this,
						getString(R.string.saved_location) +":"+ saved_addr,
						Toast.LENGTH_SHORT).show();
			} else if (marker2 != null && marker.getId().equals(marker2.getId())) {
				Toast.makeText(
						this,
						getString(R.string.gps_location) +":"+ location_addr,
						Toast.LENGTH_SHORT).show();
			} 
			return true;
	}

	@Override
	public View getInfoContents(Marker arg0) {
		return null;
	}

	@Override
	public View getInfoWindow(Marker arg0) {
		return null;
	}
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		// The title button needs a network for every label, since save and send both rely on a
		// located, geocoded centre.
		case R.id.title_linner:
			if (!CollectUtil.isNetworkConnected(LocationActivity.this)) {
				Toast.makeText(this, getString(R.string.bad_net), Toast.LENGTH_SHORT).show();
				return;
			}
			if (textView_title11.getText().toString().equals(getString(R.string.send))) {
				waitDialog.startProgressDialog(getString(R.string.Sending));

			    // Puts a label marker at the map centre so it appears in the screenshot;
			    // onMapScreenShot removes it again.
			    marker3= aMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.label)));
				marker3.setPosition(new LatLng(myCode.latitude, myCode.lontitude));
				mapView.onPause();
				mapView.onSaveInstanceState(getIntent().getExtras());
				mapView.onResume();
				aMap.getMapScreenShot(this);
				
			}else if(textView_title11.getText().toString().equals(getString(R.string.back))){
				back(0);
			} else {
				save(intent);
			}
			break;
		// Opens the search screen; a picked place comes back in onActivityResult.
		case R.id.ll_search:
			intent.setClass(this, SearchLocationActivity.class);
			startActivityForResult(intent, SEARCH_REQUEST);
			break;
		default:
			break;
		}
	}

	public void save(Intent intent){
		// Without a fix or any change by the user, the screen just finishes and sets no result.
		if(isSuccess && isChanged){
			if("".equals(xy)){
				// Nothing was picked from the list, so the map centre is saved as "lon lat".
				xy = myCode.lontitude+" "+myCode.latitude;
			}
			intent.putExtra("adCode", adCode);
			intent.putExtra("rmk", rmk);
			intent.putExtra("xy", xy);
			// Drops everything up to and including the district name. For example, text
			// "CityDistRoad 5" with district "Dist" gives index 4 + 4 = 8, which leaves "Road 5".
			// An empty district leaves the text unchanged.
			if(text.contains(district)){
				int x = text.indexOf(district) + district.length();
				text = text.substring(x);
			}
			intent.putExtra("address", text);
			// Asks for confirmation only when the place differs from the one passed in. An
			// unchanged place finishes without a result, and cancelling also finishes without one.
			if(!x0y0.equals(xy)){
				Builder builder = new AlertDialog.Builder(LocationActivity.this);
				builder.setMessage(getString(R.string.is_save_new_address));
				builder.setPositiveButton(getString(R.string.sure),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								setResult(RESULT_OK, intent);
								back(0);
							}
						});
				builder.setNegativeButton(getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								back(0);
							}
						});
				Dialog alertDialog = builder.create();
				alertDialog.show();
				return;
			}
		}
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes through back(0) without setting a result.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back(0);
		}
		return false;
	}
	

	/**
	 * 异步加载数据
	 * @param type
	 *            0:刷新 1:加载更多
	 */
	public void loadData(final int type) {
		new Thread() {

			public void run() {
				switch (type) {
				case 0:
					// A refresh always searches, while load-more is skipped when loadKey shows one
					// is already running.
					loadMoreType = LOAD_REFRESH;
					doSearchPOI(myCode);
					break;
				case 1:
					// loadKey blocks overlapping load-more requests. It is set back to true when the
					// load finishes.
					if (loadKey == true) {
						loadMoreType = LOAD_MORE;
						loadKey = false;
						doSearchPOI(myCode);
					}
					break;
				default:
					break;
				}

				// Waits until the asynchronous POI search has filled businesses_temp before the
				// handler appends it to the adapter.
				while (going) {
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				if (type == 0) {
					handler.sendEmptyMessage(REFRESH_DATA_FINISH);
				} else if (type == 1) {
					handler.sendEmptyMessage(LOAD_DATA_FINISH);
				}
			}
		}.start();

	}

	/**
	 * Finishes without setting a result; callers that return data call setResult first.
	 */
	public void back(int resultCode) {
		finish();
	}

	@Override
	public void jobDone(Object settings) {
		try {

			myCode = (MyCode) settings;
			position = new GaodePositionListItem();
			position.name = position.address = myCode.addr;
			position.itemDetail = new PoiItemDetail("0", new LatLonPoint(myCode.latitude, myCode.lontitude), "test", myCode.addr);
			position.itemDetail.setAdCode(adCode);
			position.latitude = myCode.latitude;
			position.lontitude = myCode.lontitude;
			position.spec = true;
			selectedPostion = position;
			if (loadMoreType == FIRST_LOAD) {
				position.select = true;
				selectString = position.name;
			}
			 positionAdapter.add(position);// 把定位列表数据放在首位显示
			 load = new GaodePositionListItem();
			 load.load = true;
			 positionAdapter.add(load);
			positionAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.getMessage();
		}
	}

	/**
	 * 查找自拟定位坐标附近的兴趣点
	 */
	public void doSearchPOI(MyCode myCode) {
		// Setting going before the request makes waiting threads block until this query's result
		// arrives.
		going = true;
		try {
			String type = "餐饮|景区|酒店|影院|娱乐|购物|超市|医院|学校|电影院|商场|银行|地铁|KTV|美容|美发|养生|健身|场馆|会所|中心";
			// Empty keyword and city, filtered to the fixed category list. pageLimit rows per
			// page, starting at the page held in page.
			query = new PoiSearch.Query("", type, "");
			query.setPageSize(pageLimit);
			query.setPageNum(page);
			if (poiSearch == null) {
				// 检索参数为城市和检索内容
				poiSearch = new PoiSearch(this, query);
			} else {
				poiSearch.setQuery(query);
			}
			LatLonPoint lp = new LatLonPoint(myCode.latitude, myCode.lontitude);
			// Restricts results to a 1000 m circle around the given centre.
			poiSearch.setBound(new PoiSearch.SearchBound(lp, 1000));
			poiSearch.setOnPoiSearchListener(poiSearchListener);
			poiSearch.searchPOIAsyn();
		} catch (Exception e) {
			e.getMessage();
		}
	}
	@Override
	public void jobDone() {
	}

	@Override
	public void jobDone(int postion, String name, String address) {
	}

	/**
	 * Shared centre of the map: set by each fix and each finished camera move, and read by the
	 * searches, save() and the screenshot.
	 */
	class MyCode {
		public String addr;
		public double latitude;
		public double lontitude;
	}

	class MyPosition {
		public double latitude;
		public double lontitude;

		public MyPosition(double latitude, double lontitude) {
			this.latitude = latitude;
			this.lontitude = lontitude;
		}
	}
	
	/**
	 * Spins on going without sleeping, then asks the handler to show the finished search results.
	 */
	class MyThread extends Thread{
		@Override
		public void run() {
			while(going){
				
			}
			handler.sendEmptyMessage(LOAD_FINISHED);
		}
	}

	@Override
	public void onCameraChange(CameraPosition cameraPosition) {
		if(isSuccess){
			if (businesses != null) {
				businesses.clear();
				if (item != null) {
					item.select = false;
					businesses.add(0, item);
				}
				if(isClick && clickItem != null){
					isClick = false;
					businesses.add(clickItem);
				}
				positionAdapter.notifyDataSetChanged();
			}
			listView.setVisibility(View.GONE);
			ll_loading.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onCameraChangeFinish(CameraPosition cameraPosition) {
		
		if (!CollectUtil.isNetworkConnected(LocationActivity.this)) {
			listView.setVisibility(View.INVISIBLE);
			ll_loading.setVisibility(View.GONE);
			Toast.makeText(this, getString(R.string.bad_net), Toast.LENGTH_SHORT).show();
			return;
		}
		// The centre counts as new when either coordinate differs exactly from myCode.
		if (isSuccess) {
			// A new position is taken when latitude or longitude differs from myCode.
			if (myCode != null
					&& (myCode.latitude != cameraPosition.target.latitude
					|| myCode.lontitude != cameraPosition.target.longitude)) {
				if (businesses != null) {
					myCode.latitude = cameraPosition.target.latitude;
					myCode.lontitude = cameraPosition.target.longitude;
					// Searches only after the first fix has been handled; onLocationChanged clears
					// isFirstLocation before its camera animation ends.
					if (!isFirstLocation) {
						page = 0;
						doSearchPOI(myCode);
					}
				}
				isChanged = true;
				// The move to a place picked from the list keeps its address. Any later move drops
				// the pick, so the map centre is looked up and saved.
				if(!isSelect){
					xy = rmk = "";
					query2 = new RegeocodeQuery(new LatLonPoint(myCode.latitude,
							myCode.lontitude), 200, GeocodeSearch.AMAP);// 第二参数表示范围多少米，第三个参数表示是火星坐标系还是GPS原生坐标系
					geocoderSearch.getFromLocationAsyn(query2);
				}
			}
			// Cleared after one use, so only the single move caused by a list pick skips the
			// reverse geocode.
			isSelect = false;
			// At most one waiter thread runs at a time; it posts LOAD_FINISHED once going drops.
			if (thread == null || !thread.isAlive()) {
				thread = new MyThread();
				thread.start();
			}
		}
		
	}

	/** POI 检索监听回调,作为内部类实现相关方法 */
	PoiSearch.OnPoiSearchListener poiSearchListener = new PoiSearch.OnPoiSearchListener() {
		@Override
		public void onPoiSearched(PoiResult result, int rcode) {
			// A result code of 0 with a non-null query counts as success.
			if (rcode == 0 && result != null && result.getQuery() != null) {
				// Results for an older query are ignored, and going stays true until the current
				// query answers.
				if (result.getQuery().equals(query)) {// 是否是同一条，以便在回调时确认对异步返回的数据进行合法性处理。
					poiResult = result;
					poiResult.getPageCount();
					List<PoiItem> poiItems = poiResult.getPois();// 取得第一页的poiitem数据，页数从数字0开始
					poiResult.getSearchSuggestionCitys();
					businesses_temp.clear();
					if (poiItems != null) {
						for (Iterator<PoiItem> iterator = poiItems.iterator(); iterator.hasNext();) {
							position = new GaodePositionListItem();
							PoiItemDetail itemDetail = (PoiItemDetail) iterator.next();
							position.name = itemDetail.getTitle();
							position.address = itemDetail.getSnippet();
							// Rows without a snippet show the title as their address.
							if(null == itemDetail.getSnippet() ||
									"".equals(itemDetail.getSnippet())){
								position.address = itemDetail.getTitle();
							}
							position.itemDetail = itemDetail;
							position.latitude = itemDetail.getLatLonPoint().getLatitude();
							position.lontitude = itemDetail.getLatLonPoint().getLongitude();
							businesses_temp.add(position);
						}
					}
					// The picked row was already put back during the camera move, so a first
					// result with the same name and address is dropped to avoid showing it twice.
					if (clickItem != null && businesses_temp.size() > 0) {
						if (businesses_temp.get(0).name.equals(clickItem.name)
								&& businesses_temp.get(0).address
										.equals(clickItem.address)) {
							businesses_temp.remove(0);
						}
					}
					clickItem = null;
					// Releases the threads waiting in loadData and MyThread.
					going = false;
				}
			}
		}

		/**
		 * POI信息查询回调方法
		 */
		@Override
		public void onPoiItemDetailSearched(PoiItemDetail result, int rcode) {
		}
	};
	/**
	 * listview的单击事件
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int index,
			long id) {		
		// List positions are one ahead of businesses: position 1 maps to businesses[0].
		isChanged = true;
		if (businesses != null && businesses.size() > 0) {
			if (index != 0) {
				businesses.get(0).select = false;
			} else {
				if(selectIndex != -1){
					businesses.get(selectIndex).select = false;
				}
			} 
			if (businesses.size() > 0) {
				if (selectedPostion != null) {
					selectedPostion.select = false;
				}
			}
			
			// The picked row becomes the selection and supplies the name, address, area code and
			// "lon lat" that save() returns.
			GaodePositionListItem item = (GaodePositionListItem) businesses.get(index - 1);
			item.select = true;
			selectedPostion = item;						
			positionAdapter.updateListView(businesses);
			selectIndex = index - 1;
			selectString = item.name;
			rmk = item.name;
			text = item.address;
			adCode = item.itemDetail.getAdCode();
			xy = item.lontitude + " " + item.latitude;
			// isSelect keeps this row's address through the next camera finish, and clickItem lets
			// onCameraChange re-add the row to the list.
			isSelect = true;
			if(index != 0){
				clickItem = item;	
				isClick = true;
			}
			
			onMapClick(new LatLng(item.latitude, item.lontitude));
		}
	}
	/**
	 * 地址转换结果回调
	 */
	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {
		
	}

    /**
     * 逆地址转换结果回调
     */
    @SuppressWarnings("deprecation")
	@Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        // A code of 0 with an address counts as success. text, adCode and district become what
        // save() returns and trims.
        if (rCode == 0) {
            if (result != null && result.getRegeocodeAddress() != null) {
                adCode = result.getRegeocodeAddress().getAdCode(); 
                text = result.getRegeocodeAddress().getFormatAddress();
                result.getRegeocodeAddress().getFormatAddress();
                result.getRegeocodeAddress().getStreetNumber();
                district = result.getRegeocodeAddress().getDistrict();
                // The first address, that of the located position, heads the list.
                if (position == null) {
                    myCode.addr = text;
                    jobDone(myCode);
                }
            } 
        }

    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// A picked search result resets the list and moves the map to [latitude, longitude]; the
		// camera finish then searches around it.
		if(requestCode==SEARCH_REQUEST&&resultCode==RESULT_OK){
			businesses.clear();
			if(item != null){
				businesses.add(0, item);
			}
			positionAdapter.notifyDataSetChanged();
			listView.setVisibility(View.GONE);
			ll_loading.setVisibility(View.VISIBLE);
			doubles = data.getDoubleArrayExtra("doubles");
			adCode = data.getStringExtra("adCode");
			onMapClick(new LatLng(doubles[0], doubles[1]));
		}
	}
	/**
	 * 对地图进行截屏回调
	 */
	@Override
	public void onMapScreenShot(Bitmap bitmap) {
		// The label marker is only needed for the capture and is removed first.
		marker3.destroy();
		String fileName = "/map_" + System.currentTimeMillis() + ".JPEG";
		if (null != bitmap) {
			try {
				String img_location = Environment.getExternalStorageDirectory() + File.separator + "hmc/map/"
						+ fileName;

				File file = new File(img_location);
				if (!file.getParentFile().exists()) {
					file.getParentFile().mkdirs();
				}
				FileOutputStream fos = new FileOutputStream(img_location);

				// JPEG at quality 100. A successful write returns the centre's address, "lon lat",
				// image path and zoom as RESULT_OK; a failure stops the dialog and shows a toast.
				boolean flag = bitmap.compress(
						Bitmap.CompressFormat.JPEG, 100, fos);// 地图截屏本地存储
				try {
					fos.flush();
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (flag == true) {
					Intent intent = new Intent();
					SendEntity sendEntity = new SendEntity();
					sendEntity.setAddress(text);
					sendEntity.setXy(myCode.lontitude + " " + myCode.latitude);
					sendEntity.setImg_location(img_location);
					float zoom = aMap.getCameraPosition().zoom;
					sendEntity.setZoom(zoom);
					intent.putExtra("sendEntity", sendEntity);
					setResult(RESULT_OK, intent);
					finish();
				} else {
					if(waitDialog != null){
						waitDialog.stopProgressDialog();
					}
					Toast.makeText(this, getString(R.string.send_address_failed),
							Toast.LENGTH_SHORT).show();
				}

			} catch (FileNotFoundException e) {
				e.printStackTrace();
				if(waitDialog != null){
					waitDialog.stopProgressDialog();
				}
				Toast.makeText(this, getString(R.string.send_address_failed),
						Toast.LENGTH_SHORT).show();
			}
		}

	}
}
