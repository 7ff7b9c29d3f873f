package com.jalridor.hmsh;

import android.os.Bundle;

import com.jalridor.hmsh.myaddress.LocationActivity;

/**
 * Picks a place to send into a chat. LocationActivity does this in its send mode (extra "chatmap"
 * and no saved point): it returns a SendEntity under "sendEntity", which ChatActivity reads for
 * request 3.
 */
public class SendMapActivity extends LocationActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getIntent().putExtra("chatmap", "chatmap");
		super.onCreate(savedInstanceState);
	}
}
