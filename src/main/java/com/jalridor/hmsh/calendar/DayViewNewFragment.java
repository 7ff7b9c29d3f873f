/*
 * Shows one of two things, chosen by changci: a JavaScript-enabled WebView of urldn, or a
 * CalendarView above a ListView of the picked day's items. In the web mode a WebViewClient parses
 * each followed link with getBarInfoFromUrl and turns a collect link into an activity start,
 * keeping its collect_id in a static field. JSChange later reads that field and the static
 * WebView, so doJSChange works only after onCreateView has run in the web mode.
 */
package com.jalridor.hmsh.calendar;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CalendarView;
import android.widget.ListView;

import com.jalridor.hmsh.R;
import com.jalridor.hmsh.collect.CollectOnlyReadActivity;
import com.jalridor.hmsh.ui.adapter.MsgAdapter;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

/**
 * The day view of CalendarNewActivity. In the shift mode (changci "changci") it shows the page
 * urldn, whose collect links open CollectOnlyReadActivity; on return JSChange has the page show
 * that collection. Otherwise it is a calendar: the notices (Common_field.listTaskResult) of the
 * picked day are listed under it, today's at first.
 */
@SuppressLint("ValidFragment")
public class DayViewNewFragment extends Fragment {
	/**
	 * Static so that JSChange, which holds no fragment reference, can reach it; each onCreateView
	 * replaces it, so the view of the newest fragment is the one used.
	 */
	private static WebView webView_day;
	/**
	 * The collect_id of the last tapped collect link, shared by all instances for JSChange.
	 */
	private static String collect_id;
	private String changci, urldn;

	public DayViewNewFragment(String changci, String urldn) {
		this.changci = changci;
		this.urldn = urldn;
	}

	/**
	 * What a "beginappi&...&endappi" link of a page asks for: its key=value pairs (hmAction), its
	 * icons (alIco) and the bar type.
	 */
	public static class BarInfo {
		public String type;
		/**
		 * Filled by getBarInfoFromUrl; a repeated key keeps its last value.
		 */
		public HashMap<String, String> hmAction = new HashMap<String, String>();
		public ArrayList<String> alIco = new ArrayList<String>();
	}

	public static class JSChange {
		public void doJSChange() {
			// The id goes in unquoted: collect_id "12" gives javascript:showlist(12).
			webView_day.loadUrl("javascript:showlist(" + collect_id + ")");
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_day_view_new, container, false);
		CalendarView calendarView = (CalendarView) rootView.findViewById(R.id.calendarView_day);
		final ListView lv_dayTask = (ListView) rootView.findViewById(R.id.lv_dayTask);
		webView_day = (WebView) rootView.findViewById(R.id.webView_day);
		if ("changci".equals(changci)) {
			calendarView.setVisibility(View.GONE);
			lv_dayTask.setVisibility(View.GONE);
			webView_day.setVisibility(View.VISIBLE);
			webView_day.getSettings().setJavaScriptEnabled(true);
			webView_day.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					BarInfo barInfo = getBarInfoFromUrl(url);
					// Only action=collect is taken over, and returning true stops the WebView from
					// loading that link; any other link falls back to the default handling.
					if ("collect".equals(barInfo.hmAction.get("action"))) {
						collect_id = barInfo.hmAction.get("collect_id");
						Intent it = new Intent(getActivity(), CollectOnlyReadActivity.class);
						it.putExtra("mode", barInfo.hmAction.get("mode"));
						it.putExtra("collect_id", collect_id);
						it.putExtra("activityName", "DayViewNewFragment");
						startActivity(it);
						return true;
					}
					return super.shouldOverrideUrlLoading(view, url);
				}
			});
			webView_day.loadUrl(urldn);
		} else {
			calendarView.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
				@Override
				public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {
					showDay(lv_dayTask, year, month, dayOfMonth);
				}
			});
			Calendar today = Calendar.getInstance();
			// Lists today's items at once, since the listener fires only on later picks.
			showDay(lv_dayTask, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
		}
		return rootView;
	}

	private void showDay(ListView listView, int year, int month, int dayOfMonth) {
		// Months arrive 0-based, hence month + 1: 2015, 5, 1 gives 2015-06-01; Locale.US keeps the
		// digits ASCII.
		String day = String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, dayOfMonth);
		listView.setAdapter(new MsgAdapter(getActivity(), Common_field.listTaskResult, day));
	}

	private BarInfo getBarInfoFromUrl(String url) {
		try {
			// Decoding first means an encoded %26 also splits pairs below; on a decoding error the
			// raw url is parsed.
			url = URLDecoder.decode(url, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		BarInfo barInfo = new BarInfo();
		int beginIndex = url.indexOf("beginappi&");
		int endIndex = url.indexOf("&endappi");
		// Without both markers in this order the map stays empty, so the caller sees no action.
		// For example, ...beginappi&action=collect&collect_id=7&endappi gives action=collect and
		// collect_id=7, while a pair with no '=' or with two is dropped.
		if (beginIndex >= 0 && endIndex > beginIndex) {
			for (String s : url.substring(beginIndex + "beginappi&".length(), endIndex).split("&")) {
				String[] szLevel2 = s.split("=");
				if (szLevel2.length == 2) {
					barInfo.hmAction.put(szLevel2[0], szLevel2[1]);
				}
			}
		}
		return barInfo;
	}
}
