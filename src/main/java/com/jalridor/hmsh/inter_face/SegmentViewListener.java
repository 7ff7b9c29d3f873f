package com.jalridor.hmsh.inter_face;

/**
 * Told which tab of a segment view was chosen (0 is the first tab).
 */
public interface SegmentViewListener {
	void onSegmentViewClick(int position);
}
