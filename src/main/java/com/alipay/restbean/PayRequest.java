package com.alipay.restbean;

/**
 * Tells the app's own server the pay status of order order_sn ("1" = paid).
 */
public class PayRequest {
	public String order_sn;
	public String pay_status;
}
