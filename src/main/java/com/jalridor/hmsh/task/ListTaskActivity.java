/*
 * Screen that colours its action bar from the stored session details and builds a Retrofit client
 * against the session's domain. On first creation it adds PlaceholderFragment, passing it that
 * client and the session id. Between onStart and onStop the activity binds to MainService and
 * holds a reference to it while connected. The fragment inflates a list and, on a click, opens
 * TaskInfoActivity with the docId found at that position in CommonField.listTaskResult_temp.
 */
package com.jalridor.hmsh.task;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ShareActionProvider;

import com.jalridor.hmsh.MainService;
import com.jalridor.hmsh.R;
import com.jalridor.hmsh.SessionManager;
import com.jalridor.hmsh.WPService;
import com.jalridor.hmsh.common.CommonField;
import com.jalridor.hmsh.ui.adapter.MsgAdapter;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;

/**
 * Suppresses the lint check on PlaceholderFragment, which also has a constructor that takes arguments.
 */
@SuppressLint("ValidFragment")
public class ListTaskActivity extends Activity implements LocationListener {
	private static final String TAG = ListTaskActivity.class.getSimpleName();
    private String to;
    private SessionManager session;
    private String endpoint;
    private String sessionId;
	private MainService mainService;
	private WPService restService;
    private ShareActionProvider mShareActionProvider;

    @Override
    public void onStart(){
        super.onStart();
        // Setting the package turns this action intent into one aimed only at this app; newer
        // Android releases reject binding with a fully implicit service intent.
        Intent mainService = new Intent("com.jalridor.hmsh.action.CONNECT");
        mainService.setPackage(getPackageName());
        // BIND_AUTO_CREATE starts the service if needed. The binding completes asynchronously, so
        // mainService stays null until onServiceConnected runs.
        bindService(mainService, mMainServiceConnection,Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the single bindService call in onStart, so each start/stop cycle binds and
        // unbinds exactly once.
        unbindService(mMainServiceConnection);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_task);
        to = getIntent().getStringExtra("to");

        session = new SessionManager(getApplicationContext());
        // A missing or malformed TBBGColor value makes Color.parseColor throw, which aborts
        // onCreate.
        getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(
                session.getUserDetails().get("TBBGColor"))));
        getActionBar().setDisplayHomeAsUpEnabled(true);
        
        endpoint = session.getUserDetails().get("Domain");
        sessionId = session.getUserDetails().get("SessionId");

        // FULL logging writes the headers and bodies of every request and response made through
        // this client.
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setLogLevel(RestAdapter.LogLevel.FULL)
                .setEndpoint(endpoint)
                .build();
        restService = restAdapter.create(WPService.class);
        // On recreation the framework restores the existing fragment itself, through its
        // no-argument constructor, so adding another here would create a duplicate.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.container, new PlaceholderFragment(restService, sessionId))
                    .commit();
        }
    }
    
	private final ServiceConnection mMainServiceConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName className, IBinder service) {
            Log.d(TAG, "MainActivity: MainService connected");
            // The cast holds only because MainService runs in this process and hands back its
            // LocalBinder.
            MainService.LocalBinder binder = (MainService.LocalBinder) service;
        	mainService = binder.getService();
        }

        public void onServiceDisconnected(ComponentName className) {
            Log.d(TAG, "mainActivity: MainService disconnected");
        	mainService = null;
        }
    };
    
    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment implements
			View.OnTouchListener, LoaderManager.LoaderCallbacks<Cursor> {
		private String sessionId_fram;
		private WPService restService_fram;
		protected static final String TAG = null;
		private ListView msg_listView;
    	private MsgAdapter adapter;
	 	protected static final int LISTMSG = 0;
	 	
		GestureDetector mGesture = null;
		//菜单
		private MenuItem listTaskItem;
		private SessionManager session;
		Intent intent;
		Activity activity;
		View rootView;

        /**
         * The clicked position is used directly as an index into the shared static task list, so
         * that list must be in the same order as the rows shown; a position beyond its size
         * throws.
         */
        AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String docID = CommonField.listTaskResult_temp.list.get(position).docId;
                intent = new Intent();
                intent.setClass(activity, TaskInfoActivity.class);
                intent.putExtra("docID", docID);
                startActivity(intent);
            }
        };

        /**
         * Required for the framework to re-instantiate the fragment after a configuration change
         * or process restart.
         */
        public PlaceholderFragment() {
        }

        public PlaceholderFragment(WPService restService, String sessionId) {
        	sessionId_fram = sessionId;
        	restService_fram = restService;
		}

		@Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {

			// attachToRoot is false because the fragment manager adds the returned view to the
			// container itself.
			rootView = inflater.inflate(R.layout.frament_list_task, container,
                    false);

            activity = getActivity();
            initView();
            activity.getIntent();
            return rootView;
        }
        
        private void initView(){
        	msg_listView = (ListView) rootView.findViewById(R.id.msg_listView);
            msg_listView.setOnItemClickListener(onItemClickListener);
        	initList(msg_listView);
        }

        private void initList(ListView lv){
        }

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return false;
		}
		/**
		 * Builds an interceptor that logs the given prefix followed by the request facade's string
		 * form for each request made by a RestAdapter it is installed on.
		 */
		public RequestInterceptor getRequestInterceptor(final String msg){
			return new RequestInterceptor(){
				@Override
				public void intercept(RequestFacade arg0) {
					Log.d(TAG, msg+ arg0.toString());
				}
			};
		}
		
		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			return null;
		}
		
		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
			
		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {
		}
		
		
	}

	@Override
	public void onLocationChanged(Location location) {
		
	}

	@Override
	public void onProviderDisabled(String provider) {
		
	}

	@Override
	public void onProviderEnabled(String provider) {
		
	}
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}

}
