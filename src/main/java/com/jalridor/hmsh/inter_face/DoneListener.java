package com.jalridor.hmsh.inter_face;

/**
 * Told when a job another screen ran for it is done: a plain reload, a result object, or a
 * position with two strings that say what was done and where.
 */
public interface DoneListener {
	void jobDone();

	void jobDone(Object object);

	void jobDone(int postion, String type, String from);
}
