/*
 * Holds a pay request: payCode plus params typed as Object, so a reader must test params with
 * instanceof before casting it to AliPayParams or WeChatPayInfo to avoid a ClassCastException.
 */
package com.welvaNex.model2;

import java.io.Serializable;

/**
 * The pay request of an order, as flow/order_pay returns it: the Alipay or the WeChat parameters.
 */
public class PayInfo implements Serializable {

	public String payCode;
	public Object params;

	/**
	 * Both parameter classes are non-static inner classes, so each instance needs an enclosing
	 * PayInfo.
	 */
	public class AliPayParams implements Serializable {
		public String body;
		public String orderInfo;
		public String notifyUrl;
		public String outTradeNo;
		public String sign;
		public String subject;
		public String totalFee;
	}

	public class WeChatPayInfo implements Serializable {
		public String appId;
		public String attach;
		public String body;
		public String goodsTag;
		public String nonceStr;
		public String notifyUrl;
		public String outTradeNo;
		public String packageValue;
		public String partnerId;
		public String prepayId;
		public String sign;
		public String timeStamp;
		public String totalFee;
	}
}
