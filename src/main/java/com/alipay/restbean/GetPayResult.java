package com.alipay.restbean;

/**
 * The reply of setUserOrderPayStatus.php; its body is not read.
 */
public class GetPayResult {
}
