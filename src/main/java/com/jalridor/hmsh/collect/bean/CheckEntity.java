package com.jalridor.hmsh.collect.bean;

/**
 * A row of the collection manager and whether it is checked. object is the row: a date header
 * (String), a picture (Element) or a row of pictures (ArrayList of CheckEntity).
 */
public class CheckEntity {
	private boolean checked;
	private Object object;

	public CheckEntity(boolean checked, Object object) {
		this.checked = checked;
		this.object = object;
	}
	public boolean isChecked() {
		return checked;
	}
	public void setChecked(boolean checked) {
		this.checked = checked;
	}
	public Object getObject() {
		return object;
	}
}
