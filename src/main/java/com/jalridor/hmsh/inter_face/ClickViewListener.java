package com.jalridor.hmsh.inter_face;

import android.view.View;

/**
 * Receives the clicks of the rows that an adapter builds for its host screen.
 */
public interface ClickViewListener {
	void onViewClick(View view);
}
