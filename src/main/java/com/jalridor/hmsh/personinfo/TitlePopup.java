package com.jalridor.hmsh.personinfo;

/**
 * The country code menu of EditMobileActivity: the register TitlePopup under this package.
 */
public class TitlePopup extends com.jalridor.hmsh.register.TitlePopup {

	public TitlePopup(EditMobileActivity activity, int width, int height, int type) {
		super(activity, width, height, type);
	}
}
