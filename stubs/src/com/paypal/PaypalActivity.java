/*
 * Stand-in for the PayPal payment screen (com.paypal), a billing service that no registry serves.
 * It is the Alipay stand-in's screen under PayPal's name: the order and that it stays unpaid.
 * PayPal isn't here, so payListener / payListener1, which the callers set to hear of a payment,
 * are never told of one.
 */
package com.paypal;

import com.alipay.PayActivity;
import com.jalridor.hmsh.inter_face.DoneListener;

public class PaypalActivity extends PayActivity {
	/** Set by WeiYingGouFragment, to hear of a payment. */
	public static DoneListener payListener;
	/** Set by WebActivity, to hear of a payment. */
	public static DoneListener payListener1;

	@Override
	protected String serviceName() {
		return "PayPal";
	}
}
