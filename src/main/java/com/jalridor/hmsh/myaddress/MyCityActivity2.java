/*
 * Loads one saved address record, shows it in an editable form, and saves changes back through
 * Retrofit. onCreate wires the views and calls getAddress; its callback stores the record in
 * entity and posts message 1 to handler0, which fills the form through setMessage and later closes
 * the wait dialog. The location and area rows open LocationActivity and UpdateMyCityActivity, and
 * onActivityResult copies their results into the form and the region id fields, sometimes through
 * an async getAreaByAdcode lookup. Leaving by the action bar or a key press compares the form with
 * entity in isDataUpdated and may offer to save; save validates, update posts the form, and back
 * returns the trimmed address and geoloc ids as the result.
 */
package com.jalridor.hmsh.myaddress;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalridor.hmsh.CartListWebActivity;
import com.jalridor.hmsh.R;
import com.jalridor.hmsh.SessionManager;
import com.jalridor.hmsh.WPService;
import com.jalridor.hmsh.collect.util.CollectUtil;
import com.jalridor.hmsh.common.WaitDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MyCityActivity2 extends Activity implements
		View.OnClickListener {

	private RestAdapter restAdapter;
	private WPService service;
	private LinearLayout back_actionBar;
	private EditText particular_address;
	private LinearLayout ll_location;

	/**
	 * Last server copy of the address, null until getAddress succeeds. Every path to save first
	 * passes isDataUpdated, which is false while entity or its item is null, so update can read
	 * entity.item without a check.
	 */
	private GetAddressResult entity;
	private EditText linkman;
	private EditText phonenumber;
	private EditText zipcode;
	private EditText remark;
	private TextView area;

	private SessionManager session;
	private String sessionId;
	private String domain;
	private WaitDialog waitDialog;
	private LinearLayout title_linner;
	/**
	 * These four names are filled by setMessage, with null replaced by "", and are shown joined
	 * together in the area view.
	 */
	private String countryname;
	private String provincename;
	private String cityname;
	private String districtname;

	private EditText email;
	private EditText countrycode;
	private EditText areacode;
	private EditText telnumber;
	private EditText ext;
	private EditText input;
	/**
	 * Coordinates as "longitude latitude" with one space, or "" when unknown; update sends them as
	 * request.xy.
	 */
	private String xy = "";
	/**
	 * Set from the LocationActivity result; handler message 1 reads it at handling time to look up
	 * the region.
	 */
	private String adCode;
	private String text;
	private String rmk;
	/**
	 * The four region ids sent by update. They stay null until an area is picked or an adcode
	 * lookup succeeds, and become "0" when the location result carries adCode "900000".
	 */
	private String countryID;
	private String provinceId;
	private String cityId;
	private String districtId;
	private LinearLayout ll_more;
	private LinearLayout ll_hide;
	private ImageView ll_more_img;
	/**
	 * 1 means the advanced block ll_hide is hidden (down arrow) and 0 means it is shown (up
	 * arrow); ll_more toggles it.
	 */
	private int isHide = 0;
	/**
	 * id and uuid are the geoloc ids handed back by back(); they come from the loaded record or
	 * from the update response.
	 */
	private String id;
	private String uuid;
	/**
	 * Intent values that choose which address getAddress asks for; when either is null, no id is
	 * sent.
	 */
	private String geoloc_id;
	private String geoloc_uuid;
	private TextView tv1;
	private TextView tv2;
	private TextView tv3;
	private TextView tv4;
	/**
	 * When this equals "CartListWebActivity", the four tv views are shown, save requires four
	 * fields, and back triggers jsChange.
	 */
	private String activityName;
	private CartListWebActivity.JSChange jsChange;
	private LinearLayout ll_area2;

	/**
	 * The three request codes must stay distinct, because onActivityResult routes each result by
	 * them.
	 */
	private static final int GO_MODIFY_CODE = 12; // 跳转到我的位置
	private static final int XX_ADDRESS = 11;
	private static final int GO_GET_AREA_CODE = 13;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_city2);
		tv1 = (TextView) findViewById(R.id.tv1);
		tv2 = (TextView) findViewById(R.id.tv2);
		tv3 = (TextView) findViewById(R.id.tv3);
		tv4 = (TextView) findViewById(R.id.tv4);

		Intent intent = getIntent();
		jsChange = new CartListWebActivity.JSChange();
		geoloc_id = intent.getStringExtra("geoloc_id");
		geoloc_uuid = intent.getStringExtra("geoloc_uuid");
		activityName = intent.getStringExtra("activityName");
		text = intent.getStringExtra("text");
		waitDialog = new WaitDialog(this);

		if ("CartListWebActivity".equals(activityName)) {
			tv1.setVisibility(View.VISIBLE);
			tv2.setVisibility(View.VISIBLE);
			tv3.setVisibility(View.VISIBLE);
			tv4.setVisibility(View.VISIBLE);
		}

		ll_location = (LinearLayout) findViewById(R.id.ll_location);
		ll_location.setOnClickListener(this);

		ll_area2 = (LinearLayout) findViewById(R.id.ll_area2);
		ll_area2.setOnClickListener(this);

		ll_more = (LinearLayout) findViewById(R.id.ll_more);
		ll_more.setOnClickListener(this);
		ll_hide = (LinearLayout) findViewById(R.id.ll_hide);

		ll_more_img = (ImageView) findViewById(R.id.ll_more_img);

		linkman = (EditText) findViewById(R.id.editText_linkman);
		phonenumber = (EditText) findViewById(R.id.editText_phonenumber);
		zipcode = (EditText) findViewById(R.id.editText_zipcode);
		particular_address = (EditText) findViewById(R.id.edittext_particular_address);
		area = (TextView) findViewById(R.id.textView_area);
		remark = (EditText) findViewById(R.id.edittext_remark);

		email = (EditText) findViewById(R.id.editText_email);
		countrycode = (EditText) findViewById(R.id.editText_countrycode);
		areacode = (EditText) findViewById(R.id.editText_areacode);
		telnumber = (EditText) findViewById(R.id.editText_telnumber);
		ext = (EditText) findViewById(R.id.editText_ext);
		input = (EditText) findViewById(R.id.editText_input);
		// Must run before getAddress, because the success callback makes title_linner visible and
		// setActionBar is what assigns it.
		setActionBar();
		// Without a network no request is made, so entity stays null, isDataUpdated stays false,
		// and leaving just calls back(0).
		if (CollectUtil.isNetworkConnected(MyCityActivity2.this)) {
			// Stopped by handler0 message -1 after setMessage, or in the getAddress failure
			// callback.
			waitDialog.startProgressDialog(getString(R.string.loading_now));
			getAddress();
		} else {
			Toast.makeText(MyCityActivity2.this,
					getString(R.string.bad_net), Toast.LENGTH_SHORT).show();
		}
	}

	public void setActionBar() {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.actionbar_common9);
		TextView title = (TextView) actionBar.getCustomView().findViewById(
				R.id.textView_title);
		title.setText(getString(R.string.My_address));
		back_actionBar = (LinearLayout) actionBar.getCustomView().findViewById(
				R.id.back_actionBar);
		// When the form differs from the record, the dialog offers Save, which leaves only after
		// update succeeds via back(1), or Cancel, which leaves with back(0).
		back_actionBar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.back_actionBar:
					if (isDataUpdated()) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								MyCityActivity2.this);
						builder.setMessage(getString(R.string.is_save_address));
						builder.setPositiveButton(getString(R.string.Save),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// If validation fails, the dialog closes and the user
										// stays on the screen to correct the field shown in the
										// toast.
										save();
									}
								});
						builder.setNegativeButton(getString(R.string.Cancel),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										back(0);
									}
								});
						builder.create().show();
					} else {
						back(0);
					}
					break;
				default:
					break;
				}

			}
		});

		TextView textView_title11 = (TextView) actionBar.getCustomView()
				.findViewById(R.id.textView_title11);
		textView_title11.setText(getString(R.string.Save));

		title_linner = (LinearLayout) actionBar.getCustomView().findViewById(
				R.id.title_linner);
		// The Save button stays hidden until the address has loaded; the getAddress success
		// callback shows it.
		title_linner.setVisibility(View.GONE);

		title_linner.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An unchanged form skips the request entirely and leaves with flag 0.
				if (isDataUpdated()) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							MyCityActivity2.this);
					builder.setMessage(getString(R.string.is_cover_address));
					builder.setPositiveButton(getString(R.string.sure),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Only this path checks the network before saving; the
									// back-button and key-press prompts call save directly.
									if (CollectUtil
											.isNetworkConnected(MyCityActivity2.this)) {
										save();
									} else {
										Toast.makeText(
												MyCityActivity2.this,
												getString(R.string.bad_net),
												Toast.LENGTH_SHORT).show();
									}
								}
							});
					builder.setNegativeButton(getString(R.string.Cancel),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									back(0);
								}
							});
					builder.create().show();
				} else {
					back(0);
				}
			}
		});
	}

	// 保存数据
	public void save() {
		// For the cart caller these four fields are required. Values are trimmed first, so input
		// made only of spaces counts as empty.
		if ("CartListWebActivity".equals(activityName)) {
			if (linkman.getText() == null
					|| linkman.getText().toString().trim().length() == 0) {
				Toast.makeText(MyCityActivity2.this,
						getString(R.string.linkman_not_null),
						Toast.LENGTH_SHORT).show();
				return;
			}
			if (phonenumber.getText() == null
					|| phonenumber.getText().toString().trim().length() == 0) {
				Toast.makeText(MyCityActivity2.this,
						getString(R.string.phone_not_null),
						Toast.LENGTH_SHORT).show();
				return;
			}
			if (area.getText() == null
					|| area.getText().toString().trim().length() == 0) {
				Toast.makeText(MyCityActivity2.this,
						getString(R.string.area_not_null), Toast.LENGTH_SHORT)
						.show();
				return;
			}
			if (particular_address.getText() == null
					|| particular_address.getText().toString().trim().length() == 0) {
				Toast.makeText(MyCityActivity2.this,
						getString(R.string.address_not_null),
						Toast.LENGTH_SHORT).show();
				return;
			}
		}

		// The checks run in order and stop at the first failure, so only one toast appears. An
		// empty value passes every format check: a zip of "" is accepted, but "12345" fails
		// because its length is 5, not 6.
		if (!checkPhoneNumber(phonenumber.getText().toString())
				&& phonenumber.getText().toString().length() != 0) {
			Toast.makeText(MyCityActivity2.this,
					getString(R.string.phone_format_wrong), Toast.LENGTH_SHORT)
					.show();
		} else if (zipcode.getText().toString().length() != 6
				&& zipcode.getText().toString().length() != 0) {
			Toast.makeText(MyCityActivity2.this,
					getString(R.string.post_format_wrong), Toast.LENGTH_SHORT)
					.show();
		} else if (!checkEmail(email.getText().toString())
				&& email.getText().toString().length() != 0) {
			Toast.makeText(MyCityActivity2.this,
					getString(R.string.email_format_wrong), Toast.LENGTH_SHORT)
					.show();
		} else {
			// The dialog is stopped in either update callback.
			waitDialog.startProgressDialog(getString(R.string.Saving));
			update();
		}
	}

	private boolean checkEmail(String email) {
		String check = "^([a-z0-9A-Z]+[-|_|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
		Pattern regex = Pattern.compile(check);
		Matcher matcher = regex.matcher(email);
		return matcher.matches();
	}

	private boolean checkPhoneNumber(String number) {
		// matches() tests the whole string, so only 0 to 19 digits pass: "" and "13800000000"
		// match, while "138-0000" fails on the dash.
		Pattern p = Pattern.compile("\\d{0,19}");
		Matcher m = p.matcher(number);
		return m.matches();
	}

	// page content
	public void setMessage() {
		// Each field is set to the server value or "", the same rule orEmpty applies, so an
		// untouched form compares equal in isDataUpdated.
		if (entity != null && entity.item != null) {
			if (entity.item.contact_name != null) {
				linkman.setText(entity.item.contact_name + "");
			} else {
				linkman.setText("");
			}

			if (entity.item.m_number != null) {
				phonenumber.setText(entity.item.m_number + "");
			} else {
				phonenumber.setText("");
			}

			if (entity.item.zip_code != null) {
				zipcode.setText(entity.item.zip_code + "");
			} else {
				zipcode.setText("");
			}

			countryname = entity.item.countryname;
			provincename = entity.item.provincename;
			cityname = entity.item.cityname;
			districtname = entity.item.districtname;
			if (countryname == null) {
				countryname = "";
			}
			if (provincename == null) {
				provincename = "";
			}
			if (cityname == null) {
				cityname = "";
			}
			if (districtname == null) {
				districtname = "";
			}

			// Names are joined with no separators; isDataUpdated rebuilds the same string to
			// detect an area change.
			area.setText(countryname + provincename + cityname
					+ districtname);

			if (entity.item.street_name != null) {
				particular_address.setText(entity.item.street_name + "");

			} else {
				particular_address.setText("");
			}

			if (entity.item.rmk != null) {
				remark.setText(entity.item.rmk + "");
			} else {
				remark.setText("");
			}

			// The advanced block is hidden only when all six values are null, or all six are ""; a
			// mix of null and "" falls to the last branch and shows the block.
			if (entity.item.e_mail == null && entity.item.l_countrycode == null
					&& entity.item.l_areacode == null
					&& entity.item.l_number == null
					&& entity.item.l_ext == null
					&& entity.item.locfullname == null) {

				isHide = 1;
				ll_hide.setVisibility(View.GONE);
				ll_more_img.setImageResource(R.drawable.arrow_down);

			} else if ("".equals(entity.item.e_mail)
					&& "".equals(entity.item.l_countrycode)
					&& "".equals(entity.item.l_areacode)
					&& "".equals(entity.item.l_number)
					&& "".equals(entity.item.l_ext)
					&& "".equals(entity.item.locfullname)) {

				isHide = 1;
				ll_hide.setVisibility(View.GONE);
				ll_more_img.setImageResource(R.drawable.arrow_down);

			} else {
				isHide = 0;
				ll_hide.setVisibility(View.VISIBLE);
				ll_more_img.setImageResource(R.drawable.arrow_up);

				if (entity.item.e_mail != null) {
					email.setText(entity.item.e_mail + "");
				} else {
					email.setText("");
				}

				if (entity.item.l_countrycode != null) {
					countrycode.setText(entity.item.l_countrycode + "");
				} else {
					countrycode.setText("");
				}

				if (entity.item.l_areacode != null) {
					areacode.setText(entity.item.l_areacode + "");
				} else {
					areacode.setText("");
				}

				if (entity.item.l_number != null) {
					telnumber.setText(entity.item.l_number + "");
				} else {
					telnumber.setText("");
				}

				if (entity.item.l_ext != null) {
					ext.setText(entity.item.l_ext + "");
				} else {
					ext.setText("");
				}

				if (entity.item.locfullname != null) {
					input.setText(entity.item.locfullname + "");
				} else {
					input.setText("");
				}
			}

			// The ids are stored only when both are present; otherwise id and uuid keep their
			// earlier values.
			if (entity.item.geoloc_id != null && entity.item.uuid != null) {
				id = entity.item.geoloc_id;
				uuid = entity.item.uuid;
				SessionManager session = new SessionManager(this);
				session.putGeoIdToSession(id, uuid);
			}

		}

		// Closes the loading dialog after 200 ms, even when entity or its item was null and
		// nothing was filled.
		handler0.sendEmptyMessageDelayed(-1, 200);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.ll_location: // 跳转我的位置
			// The xy and address extras are sent only when the saved coordinates include a
			// latitude; otherwise LocationActivity starts with no extras.
			if (entity != null && entity.item != null
					&& entity.item.locgeo_baidu != null
					&& !"".equals(entity.item.locgeo_baidu)
					&& entity.item.locgeo_baidu.latitude != null) {
				intent.putExtra("xy", entity.item.locgeo_baidu.longitude + " "
						+ entity.item.locgeo_baidu.latitude);
				if (particular_address.getText().toString() != null) {
					intent.putExtra("address", particular_address.getText()
							.toString());
				} else {
					intent.putExtra("address", "");
				}
			}
			intent.setClass(this, LocationActivity.class);
			startActivityForResult(intent, GO_MODIFY_CODE);
			break;

		case R.id.ll_area2: // 地区
			intent.setClass(this, UpdateMyCityActivity.class);
			// Each id passes through when it is non-null, non-empty and not "0"; otherwise the
			// fixed value in the else branch is sent, and with no record all four fixed values are
			// used.
			if (entity != null && entity.item != null) {
				if (entity.item.country_id != null
						&& !"".equals(entity.item.country_id)
						&& !"0".equals(entity.item.country_id)) {
					intent.putExtra("country_id", entity.item.country_id);
				} else {
					intent.putExtra("country_id", "1");
				}
				if (entity.item.province_id != null
						&& !"".equals(entity.item.province_id)
						&& !"0".equals(entity.item.province_id)) {
					intent.putExtra("province_id", entity.item.province_id);
				} else {
					intent.putExtra("province_id", "2");
				}
				if (entity.item.city_id != null
						&& !"".equals(entity.item.city_id)
						&& !"0".equals(entity.item.city_id)) {
					intent.putExtra("city_id", entity.item.city_id);
				} else {
					intent.putExtra("city_id", "52");
				}
				if (entity.item.district_id != null
						&& !"".equals(entity.item.district_id)
						&& !"0".equals(entity.item.district_id)) {
					intent.putExtra("district_id", entity.item.district_id);
				} else {
					intent.putExtra("district_id", "500");
				}
			} else {
				intent.putExtra("country_id", "1");
				intent.putExtra("province_id", "2");
				intent.putExtra("city_id", "52");
				intent.putExtra("district_id", "500");
			}
			startActivityForResult(intent, GO_GET_AREA_CODE);
			break;

		case R.id.ll_more: // 高级选项
			// Flips isHide and the block's visibility together, so the arrow always matches the
			// state.
			if (isHide == 0) {
				isHide = 1;
				ll_hide.setVisibility(View.GONE);
				ll_more_img.setImageResource(R.drawable.arrow_down);
			} else {
				isHide = 0;
				ll_hide.setVisibility(View.VISIBLE);
				ll_more_img.setImageResource(R.drawable.arrow_up);
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 传了信息回来
		if (data != null) {
			// Results are used only when data is non-null and the result code is RESULT_OK; a
			// cancelled pick leaves the form unchanged.
			if (requestCode == GO_MODIFY_CODE && resultCode == RESULT_OK) { // 从详细地址界面跳转回来
				text = data.getStringExtra("address");
				rmk = data.getStringExtra("rmk");
				adCode = data.getStringExtra("adCode");
				xy = data.getStringExtra("xy");
				// This adCode clears area, address and remark and sets all four ids to "0", but it
				// keeps the xy that was just received.
				if ("900000".equals(adCode)) {
					area.setText("");
					particular_address.setText("");
					remark.setText("");
					countryID = "0";
					provinceId = "0";
					cityId = "0";
					districtId = "0";
				} else {
					// The region lookup runs asynchronously through the handler, while address and
					// remark are filled at once from the result.
					handler.sendEmptyMessage(1); // 获取地址
					particular_address.setText(text);
					remark.setText(rmk);
				}
			}
			if (requestCode == GO_GET_AREA_CODE && resultCode == RESULT_OK) {
				countryID = data.getStringExtra("countryId");
				provinceId = data.getStringExtra("provinceId");
				cityId = data.getStringExtra("cityId");
				districtId = data.getStringExtra("districtId");
				String country = data.getStringExtra("country");
				String province = data.getStringExtra("province");
				String city = data.getStringExtra("city");
				String district = data.getStringExtra("district");
				// A district of "0" is left out: country "A", province "B", city "C" and district
				// "0" give "ABC".
				String addr = "0".equals(district) ? country + province + city
						: country + province + city + district;
				// If the new area matches what is shown, address, remark and xy are kept;
				// otherwise all three are cleared, although the new ids are stored either way.
				if (!area.getText().toString().equals(addr)) { // 地区发生改变，详细地址置空
					if ("0".equals(district)) {
						area.setText(country + province + city);
					} else {
						area.setText(country + province + city + district);
					}
					particular_address.setText("");
					remark.setText("");
					xy = "";
				}
			}
		}
	}

	// 获取地址
	public void getAreaByAdcode(String adCode) {
		// Builds its own adapter from the session Domain and SessionId, in the same way as init.
		session = new SessionManager(getApplicationContext());
		domain = session.getUserDetails().get("Domain");
		sessionId = session.getUserDetails().get("SessionId");
		restAdapter = new RestAdapter.Builder()
				.setLogLevel(RestAdapter.LogLevel.FULL).setEndpoint(domain)
				.build();
		service = restAdapter.create(WPService.class);
		AdCodeRequest request = new AdCodeRequest();
		request.adcode = adCode;
		service.getAreaByAdcode(sessionId, request,
				new Callback<AdCodeResult>() {

					@Override
					public void success(AdCodeResult result, Response response) {
						// Only the first match is used. The parent ids are read in reverse: for
						// region_parent_ids {30, 3, 1} and region_id 301, cityId becomes "30",
						// provinceId "3", countryID "1" and districtId "301".
						if (result.item != null && result.item.size() > 0) {
							area.setText(result.item.get(0).region_full_name);
							countryID = result.item.get(0).region_parent_ids[2]
									+ "";
							provinceId = result.item.get(0).region_parent_ids[1]
									+ "";
							cityId = result.item.get(0).region_parent_ids[0]
									+ "";
							districtId = result.item.get(0).region_id + "";
						}
					}

					@Override
					public void failure(RetrofitError error) {
						// On failure the area text and the ids keep their previous values.
						Toast.makeText(MyCityActivity2.this, "failure",
								Toast.LENGTH_SHORT).show();
					}
				});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Key code 4 gets the same save prompt as the action bar back button; the method returns
		// false for every key, including 4.
		if (keyCode == 4) {
			if (isDataUpdated()) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						MyCityActivity2.this);
				builder.setMessage(getString(R.string.is_save_address));
				builder.setPositiveButton(getString(R.string.Save),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								save();
							}
						});
				builder.setNegativeButton(getString(R.string.Cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								back(0);
							}
						});
				builder.create().show();
			} else {
				back(0);
			}
		}
		return false;
	}

	// 返回主页面
	public void back(int flag) {
		// flag is 1 only when update succeeds and 0 otherwise. id and uuid can be null if no
		// record was loaded and none was created.
		Intent intent = new Intent();
		String text = particular_address.getText().toString().trim();
		intent.putExtra("flag", flag); // flag--1保存地址成功
		intent.putExtra("result", text);
		intent.putExtra("geoloc_id", id);
		intent.putExtra("geoloc_uuid", uuid);
		setResult(Activity.RESULT_OK, intent);
		if ("CartListWebActivity".equals(activityName)) {
			// Runs before finish, and only when the cart screen opened this one.
			jsChange.doJSChange();
		}
		MyCityActivity2.this.finish();
	}

	/**
	 * Sets session, domain, sessionId and restAdapter; getAddress and update call it before
	 * creating their service.
	 */
	public void init() {
		session = new SessionManager(getApplicationContext());
		domain = session.getUserDetails().get("Domain");
		sessionId = session.getUserDetails().get("SessionId");
		restAdapter = new RestAdapter.Builder()
				.setLogLevel(RestAdapter.LogLevel.FULL).setEndpoint(domain)
				.build();
	}

	// 修改我的地址
	private void update() {
		// All fields are read as plain strings, so empty fields are sent as "" rather than null.
		String str_linkman = linkman.getText().toString();
		String str_phonenumber = phonenumber.getText().toString();
		String str_zipcode = zipcode.getText().toString();
		String str_particular_address = particular_address.getText().toString();
		String str_remark = remark.getText().toString();
		String str_email = email.getText().toString();
		String str_countrycode = countrycode.getText().toString();
		String str_areacode = areacode.getText().toString();
		String str_telnumber = telnumber.getText().toString();
		String str_ext = ext.getText().toString();
		String str_input = input.getText().toString();

		init();
		final UpdateLocationEntity request = new UpdateLocationEntity();
		// When the loaded record has no geoloc_id, the success callback takes the ids from the
		// response instead.
		request.geoloc_id = entity.item.geoloc_id;
		request.uuid = entity.item.uuid;
		request.item.m_number = str_phonenumber;
		request.item.zip_code = str_zipcode;
		request.item.contact_name = str_linkman;
		request.item.street_name = str_particular_address;
		// These may still be null if no area was picked and no adcode lookup succeeded; they are
		// sent as they are.
		request.item.country_id = countryID;
		request.item.province_id = provinceId;
		request.item.city_id = cityId;
		request.item.district_id = districtId;
		request.item.rmk = str_remark;
		request.item.e_mail = str_email;
		request.item.l_countrycode = str_countrycode;
		request.item.l_areacode = str_areacode;
		request.item.l_number = str_telnumber;
		request.item.l_ext = str_ext;
		request.item.locfullname = str_input;
		request.xy = xy;
		service = restAdapter.create(WPService.class);
		service.updateMyAddress(sessionId, request,
				new Callback<UpdateLocationEntityResult>() {
					@Override
					public void success(UpdateLocationEntityResult result,
							Response response) {
						// Ids from the response are adopted only when the request had no
						// geoloc_id, so an existing record keeps the ids it loaded with; back(1)
						// then returns them.
						if (request.geoloc_id == null && result != null
								&& result.item != null) {
							MyCityActivity2.this.id = result.item.geoloc_id;
							MyCityActivity2.this.uuid = result.item.uuid;
						}
						waitDialog.stopProgressDialog();
						MyCityActivity2.this.back(1);
					}

					@Override
					public void failure(RetrofitError error) {
						// A failed save only stops the dialog and logs, so the user stays on the
						// form with no toast.
						Log.e("text", "update failure");
						waitDialog.stopProgressDialog();
					}
				});
	}

	// 更新
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Calls getAreaByAdcode with the adCode field as it is when the message is handled.
			if (msg.what == 1) {
				getAreaByAdcode(adCode);
			}
		}
	};

	/**
	 * Message 1 fills the form and then sets xy from the saved coordinates; -1 closes the dialog.
	 * setMessage posts -1 itself, so each load closes its own dialog.
	 */
	public Handler handler0 = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -1:
				waitDialog.stopProgressDialog();
				break;
			case 1:
				setMessage();
				if (entity != null && entity.item != null
						&& entity.item.locgeo_baidu != null
						&& !"".equals(entity.item.locgeo_baidu)) {
					// Set after setMessage, giving for example "116.4 39.9" for longitude 116.4
					// and latitude 39.9.
					xy = entity.item.locgeo_baidu.longitude + " "
							+ entity.item.locgeo_baidu.latitude;
				}
				break;
			}
		}
	};

	// 判断是否修改过
	public boolean isDataUpdated() {
		// With no loaded entity or item nothing counts as changed. Otherwise every field is
		// compared with the value the server sent, a missing value counting as empty.
		if (entity == null || entity.item == null) {
			return false;
		} else {
			String fullArea = orEmpty(entity.item.countryname)
					+ orEmpty(entity.item.provincename) + orEmpty(entity.item.cityname)
					+ orEmpty(entity.item.districtname);
			if (linkman.getText().toString().equals(orEmpty(entity.item.contact_name))
					&& phonenumber.getText().toString()
							.equals(orEmpty(entity.item.m_number))
					&& zipcode.getText().toString()
							.equals(orEmpty(entity.item.zip_code))
					&& area.getText().toString().equals(fullArea)
					&& particular_address.getText().toString()
							.equals(orEmpty(entity.item.street_name))
					&& remark.getText().toString().equals(orEmpty(entity.item.rmk))
					&& email.getText().toString().equals(orEmpty(entity.item.e_mail))
					&& countrycode.getText().toString()
							.equals(orEmpty(entity.item.l_countrycode))
					&& areacode.getText().toString()
							.equals(orEmpty(entity.item.l_areacode))
					&& telnumber.getText().toString()
							.equals(orEmpty(entity.item.l_number))
					&& ext.getText().toString().equals(orEmpty(entity.item.l_ext))
					&& input.getText().toString()
							.equals(orEmpty(entity.item.locfullname))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Maps null to "" and any other value to its string form, matching how setMessage fills the
	 * fields.
	 */
	private String orEmpty(Object value) {
		return value == null ? "" : value + "";
	}

	// 获取地址数据
	public void getAddress() {
		init();
		AddressRequest request = new AddressRequest();
		// Both ids must be present to ask for a specific record; Integer.parseInt throws
		// NumberFormatException when geoloc_id is not a decimal integer.
		if (geoloc_id != null && geoloc_uuid != null) {
			request.setGeoloc_id(Integer.parseInt(geoloc_id));
			request.setUuid(geoloc_uuid);
		}
		WPService service = restAdapter.create(WPService.class);
		service.getAddress(sessionId, request,
				new Callback<GetAddressResult>() {
					@Override
					public void success(GetAddressResult result,
							Response response) {
						// The callback only stores the result and posts to handler0; setMessage
						// does the form filling from there.
						entity = result;
						title_linner.setVisibility(View.VISIBLE);
						handler0.sendEmptyMessage(1);
					}

					@Override
					public void failure(RetrofitError error) {
						// On failure entity stays null and the Save button stays hidden, so
						// leaving never prompts.
						waitDialog.stopProgressDialog();
						Toast.makeText(MyCityActivity2.this, "failure",
								Toast.LENGTH_SHORT).show();
					}
				});
	}
}
