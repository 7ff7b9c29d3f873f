package com.jalridor.hmsh.inter_face;

/**
 * Takes a value another screen edited: type says what it is (the request code of the edit),
 * object holds the new value.
 */
public interface TakeObject {
	void takeObject(int type, Object object);
}
