/*
 * Lets the user pick a country, province, city and district on four linked wheels, starting from
 * the ids passed in the launching intent, and returns the choice as the activity result. onCreate
 * starts a request chain: getCountry loads the countries, then getArea runs once per level, each
 * time with the saved id of the level above, to load that level's child list. When the city
 * response arrives, the handler fills all four wheels at the saved positions. Later, a finished
 * province or city scroll reloads only the levels below it. Save is hidden while a reload is
 * pending and shown again when the district list arrives.
 */
package com.jalridor.hmsh.myaddress;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalridor.hmsh.R;
import com.jalridor.hmsh.SessionManager;
import com.jalridor.hmsh.WPService;
import com.jalridor.hmsh.collect.util.CollectUtil;
import com.jalridor.hmsh.common.WaitDialog;

import java.util.ArrayList;
import java.util.List;

import com.jalridor.hmsh.widget.wheelview.OnWheelChangedListener;
import com.jalridor.hmsh.widget.wheelview.OnWheelScrollListener;
import com.jalridor.hmsh.widget.wheelview.WheelView;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Uses shared fields as the selection state: the region lists, the selected id strings, the wheel
 * indexes and the change flags, all read by the Save handler.
 */
public class UpdateMyCityActivity extends Activity implements View.OnClickListener, OnWheelChangedListener, OnWheelScrollListener {

    /**
     * Tells getArea which level's children the response carries, which decides the lists and ids
     * it fills and the next step it takes.
     */
    private static final int TYPE_COUNTRY = 11;
    private static final int TYPE_PROVINCE = 12;
    private static final int TYPE_CITY = 13;
    private static final int TYPE_DISTRICT = 14;

	private WheelView                  wheelView_country;
	private WheelView                  wheelView_province;
	private WheelView                  wheelView_city;
	private WheelView                  wheelView_district;
	private LinearLayout               back_actionBar;
	private WaitDialog                 waitDialog;
	/**
	 * Each list is replaced whole by a network response, and the wheel adapters are rebuilt from
	 * it.
	 */
	List<RegionResult.item>            countryItems=new ArrayList<RegionResult.item>();
	List<RegionResult.item>            provinceItems=new ArrayList<RegionResult.item>();
	List<RegionResult.item>            cityItems=new ArrayList<RegionResult.item>();
	List<RegionResult.item>            districtItems=new ArrayList<RegionResult.item>();
	/**
	 * Region ids of the current selection, returned on Save; districtId becomes "0" when a city
	 * has no districts.
	 */
	private String                     countryId="";
	private String                     provinceId="";
	private String                     cityId="";
	private String                     districtId="";
	/**
	 * Set in onChanged and read in onScrollingFinished, so a request is sent only once a scroll
	 * has come to rest.
	 */
	private boolean                    isCountry_Changed=false;
	private boolean                    isProvince_Changed=false;
    private boolean                    isCity_Changed=false;
    private boolean                    isDistrict_Changed=false;
    /**
     * Wheel positions kept in step with the ids above, used on Save to look up region names.
     */
    private int                        countryIndex;
    private int                        provinceIndex;
    private int                        cityIndex;
	private int                        districtIndex;
	/**
	 * Saved ids parsed from the intent extras, matched against each loaded list on the first pass.
	 */
	private int		                   province_id;
    private int			               country_id;
	private int		                   city_id;
	private int 		               district_id;
	/**
	 * Positions of the saved ids in the loaded lists; they stay 0 when a saved id is not found, so
	 * that wheel starts on its first row.
	 */
	private int			               p_id;
	private int			               co_id;
	private int			               ci_id;
	private int			               d_id;
	private LinearLayout               title_linner;
    /**
     * True until the saved position has been applied to that level; after that, a reloaded wheel
     * resets to row 0.
     */
    private boolean                    is_country_First=true;
    private boolean                    is_province_First=true;
    private boolean                    is_city_First=true;
    private boolean                    is_district_First=true;
    /**
     * Set while a province change is being reloaded; updateCities then requests the districts of
     * the first city, and onScrollingFinished skips its own city request.
     */
    private boolean                    change_province=false;

    
    /**
     * Callbacks post messages here instead of touching the wheels directly, so each update runs
     * from the message queue after the callback returns: 0 fills all wheels, 1 to 3 refresh one
     * level each.
     */
    private Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                   UpdateMyCityActivity.this.setData();
                   break;
                case 1:
                	UpdateMyCityActivity.this.updateProvinces();
                   break;
                case 2:
                	UpdateMyCityActivity.this.updateCities();
                   break;
                case 3:
                	UpdateMyCityActivity.this.updateAreas();
                    break;
            }
        }
    };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_my_city);
		setActionBar();
		waitDialog=new WaitDialog(UpdateMyCityActivity.this);
		setListener();
		Intent intent = getIntent();
		// Each extra must be a decimal string; a missing or non-numeric value makes parseInt
		// throw, and the activity does not start.
		country_id=Integer.parseInt(intent.getStringExtra("country_id"));
		province_id = Integer.parseInt(intent.getStringExtra("province_id"));
		city_id=Integer.parseInt(intent.getStringExtra("city_id"));
		district_id=Integer.parseInt(intent.getStringExtra("district_id"));

		// With no network, no request is sent, the wheels stay empty and Save stays hidden.
		if (CollectUtil.isNetworkConnected(UpdateMyCityActivity.this)) {
			waitDialog
					.startProgressDialog(getString(R.string.loading));
			getCountry(0);
		} else {
			Toast.makeText(UpdateMyCityActivity.this,
					getString(R.string.bad_net), Toast.LENGTH_SHORT)
					.show();
		}
		
		
	}

	/**
	 * Runs for each position change, including changes made by setCurrentItem in code, so it only
	 * records state; requests wait for onScrollingFinished.
	 */
	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		
		if (wheel == wheelView_country) {
            isCountry_Changed=true;
            countryId= countryItems.get(newValue).region_id;
            countryIndex=newValue;
        }
		else
        if (wheel == wheelView_province) {
            isProvince_Changed=true;
            provinceId= provinceItems.get(newValue).region_id;
            provinceIndex=newValue;
        } else if (wheel == wheelView_city) {
            isCity_Changed=true;
            cityId= cityItems.get(newValue).region_id;
            cityIndex=newValue;
        } else if (wheel == wheelView_district) {
            isDistrict_Changed=true;
            districtId= districtItems.get(newValue).region_id;
            districtIndex=newValue;
        }
	}

	public void loading() {
	}

	/**
	 * Only the province, city and district wheels register this listener. One call handles every
	 * pending flag, whichever wheel stopped.
	 */
	@Override
	public void onScrollingFinished(WheelView wheel) {
		 if (isCountry_Changed) {
	           isCountry_Changed=false;
	           getCountry(Integer.parseInt(countryId));
		 }
		 
		 if (isProvince_Changed) {
			 if (CollectUtil.isNetworkConnected(UpdateMyCityActivity.this)) {
		           isProvince_Changed=false;
                   // Marks this request chain as a province change, so updateCities goes on to
                   // request the first city's districts.
                   change_province=true;
                   // Hidden so Save cannot read city and district lists that no longer match the
                   // new province.
                   title_linner.setVisibility(View.INVISIBLE);
		           waitDialog.setMessage(getString(R.string.loading));
		           getArea(TYPE_PROVINCE,Integer.parseInt(provinceId));
			 } else {
				    title_linner.setVisibility(View.INVISIBLE);
					Toast.makeText(UpdateMyCityActivity.this,
							getString(R.string.bad_net), Toast.LENGTH_SHORT)
							.show();
			  }
		 }
		 if (isCity_Changed) {
			 if (CollectUtil.isNetworkConnected(UpdateMyCityActivity.this)) {
		           isCity_Changed=false;
		           title_linner.setVisibility(View.INVISIBLE);
		           waitDialog.setMessage(getString(R.string.loading));
		           // a province change reloads the districts itself once the city list arrives
		           if(!change_province)
		           getArea(TYPE_CITY,Integer.parseInt(cityId));
		           // A district change needs no request: onChanged has already recorded its index
		           // and id for Save.
		           if (isDistrict_Changed) {
		           	isDistrict_Changed=false;
		           }
			 } else {
				    title_linner.setVisibility(View.INVISIBLE);
					Toast.makeText(UpdateMyCityActivity.this,
							getString(R.string.bad_net), Toast.LENGTH_SHORT)
							.show();
			  }
		 }
		 
	}

	/**
	 * Looks up the wheels and registers this activity as their listener; must run before any
	 * response reaches the handler.
	 */
	public void setListener() {
		wheelView_country = (WheelView) findViewById(R.id.id_country);
		wheelView_province = (WheelView) findViewById(R.id.id_province);
		wheelView_city = (WheelView) findViewById(R.id.id_city);
		wheelView_district = (WheelView) findViewById(R.id.id_district);
		
        wheelView_province.addChangingListener(this);
        wheelView_city.addChangingListener(this);
        wheelView_district.addChangingListener(this);
		
        wheelView_province.addScrollingListener(this);
        wheelView_city.addScrollingListener(this);
        wheelView_district.addScrollingListener(this);
        
        // The country wheel shows one row; the other three show seven.
        wheelView_country.setVisibleItems(1);
        wheelView_province.setVisibleItems(7);
        wheelView_city.setVisibleItems(7);
        wheelView_district.setVisibleItems(7);
 
	}
	/**
	 * Runs once, after the first city response, when all four lists and saved positions are known;
	 * updateProvinces then cascades down to the district wheel.
	 */
	public void setData(){
		wheelView_country.setViewAdapter(new ListWheelAdapter(this,countryItems));
		wheelView_country.setCurrentItem(co_id);
		countryIndex=co_id;
        updateProvinces();
        // the saved items set on the wheels are no change of the user
        isProvince_Changed=isCity_Changed=false;
	}
	
	/**
     * Updates the province wheel
     */
    private void updateProvinces() {
        // Rebuilt from provinceItems on every call, because each response replaces that list.
        wheelView_province.setViewAdapter(new ListWheelAdapter(UpdateMyCityActivity.this,provinceItems));
	   // First pass: show the saved province and fill the lower wheels. Later passes: start at row
	   // 0 and let the city response fill the lower wheels.
	   if(is_province_First){
    	  wheelView_province.setCurrentItem(p_id);
    	  is_province_First=false;
    	  updateCities();
	   }
	   else{
      	  wheelView_province.setCurrentItem(0);
       }
    }
    
    /**
     * Updates the city wheel
     */
    private void updateCities( ) {
        // On later passes, setCurrentItem(0) can fire onChanged and set isCity_Changed; clearing
        // it stops the next scroll end from sending a second city request.
        wheelView_city.setViewAdapter(new ListWheelAdapter(UpdateMyCityActivity.this,cityItems));
        if(is_city_First){
         wheelView_city.setCurrentItem(ci_id);
    	 is_city_First=false;
    	 updateAreas();
	    }
	    else{
	     wheelView_city.setCurrentItem(0);
	     isCity_Changed=false;
	     // After a province change, loads the districts of the city now on row 0. With no cities,
	     // no request is sent and Save stays hidden.
	     if(change_province){
	      	 if(cityItems.size()!=0)
	      	 getArea(TYPE_CITY,Integer.parseInt(cityItems.get(wheelView_city.getCurrentItem()).region_id));
	      	 change_province=false;
	     }
	    }
    }
    
    /**
     * Updates the area wheel
     */
    private void updateAreas() {
        // Shows the saved district the first time; after that, starts at the first district,
        // matching districtId set in the city response.
        wheelView_district.setViewAdapter(new ListWheelAdapter(UpdateMyCityActivity.this,districtItems));
       if(is_district_First){
		wheelView_district.setCurrentItem(d_id);
    	is_district_First=false;
       }
	    else{
       wheelView_district.setCurrentItem(0);
       }
    }

	@Override
	public void onClick(View v) {
		
	}
	
	/**
	 * Back closes the activity without setting a result, so the caller gets no selection.
	 */
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
		    finish();
		}
        // Returns false for every key, so no key event is reported as handled here.
        return false;
    }
	
	/**
	 * Reads the server address and session id from SessionManager for every call and builds a new
	 * RestAdapter each time; getArea works the same way.
	 */
	public void getCountry(int region_type){
    	SessionManager session = new SessionManager(
				getApplicationContext());
		String domain = session.getUserDetails().get(
				"Domain");
		String sesionId= session.getUserDetails().get(
				"SessionId");
		RestAdapter restAdapter = new RestAdapter.Builder()
				.setLogLevel(RestAdapter.LogLevel.FULL).setEndpoint(domain)
				.build();
		RegionRequest request = new RegionRequest();
		String system_default = new String();
		request.setRegion_type(String.valueOf(region_type));
		WPService service = restAdapter.create(WPService.class);
		
		service.getCountry(sesionId,request, new Callback<RegionResult2>() {

			@Override
			public void success(RegionResult2 arg0, Response arg1) {
				// On the first pass, finds the saved country's position, for example saved id 86
				// at row 3 gives co_id 3.
				countryItems=arg0.item;
				if (is_country_First) {
					for (int i = 0; i < countryItems.size(); i++) {
						if (countryItems.get(i).region_id
								.equals(country_id+"")) {
							co_id=i;
							break;
						}
					}
				}
				// The chain goes on with the saved country_id, whatever region_type was requested.
				getArea(TYPE_COUNTRY,country_id);
				waitDialog.setMessage(getString(R.string.loading));
			}

			@Override
			public void failure(RetrofitError arg0) {
				Log.e("result", "failure");
				waitDialog.stopProgressDialog();
				Toast.makeText(UpdateMyCityActivity.this,
						getString(R.string.bad_net), Toast.LENGTH_SHORT)
						.show();

			}
		});
    }
	
	/**
	 * Sends region_id and receives that region as item plus its children in child_items; type
	 * decides which level the children fill.
	 */
	public void getArea(final int type,int region_id){
    	SessionManager session = new SessionManager(
				getApplicationContext());
		String domain = session.getUserDetails().get(
				"Domain");
		String sesionId= session.getUserDetails().get(
				"SessionId");
		RestAdapter restAdapter = new RestAdapter.Builder()
				.setLogLevel(RestAdapter.LogLevel.FULL).setEndpoint(domain)
				.build();
		RegionRequest request = new RegionRequest();
		String system_default = new String();
		request.setRegion_id(String.valueOf(region_id));
		WPService service = restAdapter.create(WPService.class);
		
		service.getArea(sesionId,request, new Callback<RegionResult>() {

			@Override
			public void success(RegionResult arg0, Response arg1) {
				if(type==TYPE_COUNTRY){
					countryId=arg0.item.region_id;
					provinceItems=arg0.child_items;
					// First pass: find the saved province, then request its cities with the saved
					// province_id. Later passes: only refresh the province wheel.
					if(is_province_First){
	                	for (int i = 0; i < provinceItems.size(); i++) {
	       					if (provinceItems.get(i).region_id
	       							.equals(province_id+"")) {
	       						p_id=i;
	       						break;
	       					}
	       				}
	                	getArea(TYPE_PROVINCE,province_id);
	                }
	                else{
	                	handler.sendEmptyMessage(1);
	                }
					waitDialog.setMessage(getString(R.string.loading));
				}else if(type==TYPE_PROVINCE)
				{
					provinceId=arg0.item.region_id;
					cityItems=arg0.child_items;
	                // Same as the country case one level down: the saved city_id continues the
	                // chain on the first pass.
	                if(is_city_First){
	                	for (int i = 0; i < cityItems.size(); i++) {
	       					if (cityItems.get(i).region_id
	       							.equals(city_id+"")) {
	       						ci_id=i;
	       						break;
	       					}
	       				}
	                	getArea(TYPE_CITY,city_id);
	                }
	                else{
	                	handler.sendEmptyMessage(2);
	                }
					waitDialog.setMessage(getString(R.string.loading));
				}
			    else if(type==TYPE_CITY)
			    {
			    	// The city response ends every chain, so Save is shown and the wait dialog
			    	// stopped here.
			    	title_linner.setVisibility(View.VISIBLE);
					cityId=arg0.item.region_id;
	                districtItems=arg0.child_items;
	                if(is_district_First){
	                	for (int i = 0; i < districtItems.size(); i++) {
	       					if (districtItems.get(i).region_id
	       							.equals(district_id+"")) {
	       						d_id=i;
	       						break;
	       					}
	       				}
	                	// Message 0 runs setData, which applies all four saved positions in one
	                	// pass.
	                	handler.sendEmptyMessage(0);
	                }
	                else{
	                	// Sets districtId to the first district, matching updateAreas resetting
	                	// the wheel to row 0, or to "0" when the city has none.
	                	if(districtItems.size()!=0){
	                	  districtId=districtItems.get(0).region_id;
	                	}
	                	else{
	                		districtId="0";
	                	}
	                	handler.sendEmptyMessage(3);
	                }
	                waitDialog.stopProgressDialog();
			    }
			}

			@Override
			public void failure(RetrofitError arg0) {
				Log.e("result", "failure");
				waitDialog.stopProgressDialog();
				change_province=false;
				title_linner.setVisibility(View.INVISIBLE);
				// Sets the province flag again so the next finished scroll retries the request;
				// the first load is not retried.
				if(type==TYPE_PROVINCE && !is_province_First){
					isProvince_Changed=true;
				}
				Toast.makeText(UpdateMyCityActivity.this,
						getString(R.string.bad_net), Toast.LENGTH_SHORT)
						.show();

			}
		});
    }

	@Override
	public void onScrollingStarted(WheelView wheel) {
		
	}
	
	/**
	 * Builds the custom action bar: a back area that closes the activity and the Save area
	 * title_linner.
	 */
	public void setActionBar(){
		ActionBar actionBar = UpdateMyCityActivity.this.getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.actionbar_common9);
		
		final TextView title = (TextView) actionBar.getCustomView().findViewById(
				R.id.textView_title);
		title.setText(getString(R.string.area));
		
		back_actionBar = (LinearLayout) actionBar.getCustomView()
				.findViewById(R.id.back_actionBar);
			back_actionBar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					switch (arg0.getId()) {
					case R.id.back_actionBar:
						UpdateMyCityActivity.this.finish();
						break;
	                default:
	                	break;
					}

				}
			});
			TextView textView_title11 = (TextView) actionBar.getCustomView()
					.findViewById(R.id.textView_title11);
			textView_title11.setText(getString(R.string.Save));

		// Save returns ids and names through the result intent. The names come from the lists at
		// the stored indexes, so Save is only visible once the lists and indexes belong to the
		// same load.
		title_linner = (LinearLayout) actionBar.getCustomView()
						.findViewById(R.id.title_linner);
				
		title_linner
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent=new Intent();
								intent.putExtra("countryId", countryId);
								intent.putExtra("provinceId", provinceId);
								intent.putExtra("cityId", cityId);
								intent.putExtra("country", countryItems.get(countryIndex).region_name);
								intent.putExtra("province", provinceItems.get(provinceIndex).region_name);
								intent.putExtra("city", cityItems.get(cityIndex).region_name);
								// With no districts, both districtId and district are returned as
								// "0".
								if(districtItems.size()!=0){
								 intent.putExtra("districtId", districtItems.get(districtIndex).region_id);
								 intent.putExtra("district",districtItems.get(districtIndex).region_name);
							    }
								else{
								 intent.putExtra("districtId","0");
								 intent.putExtra("district","0");
							    }
							     UpdateMyCityActivity.this.setResult(Activity.RESULT_OK, intent);
							     UpdateMyCityActivity.this.finish();
							}
						});
		        // Stays hidden until the first city response has filled every list.
		        title_linner.setVisibility(View.INVISIBLE);
	}
}
