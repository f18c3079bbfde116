/*
 * Holds one row of the order list: the order's ids and amounts as strings, its order, pay and
 * shipping states as ints, and its goods thumbnail.
 */
package com.welvaNex.model2;

import java.io.Serializable;

/**
 * An order of the user's order list, as user/order_list lists it.
 */
public class OrderItem implements Serializable {

	public String action;
	public String addTime;
	public int commentStatus;
	public String formattedAddTime;
	public String formattedOrderAmount;
	public String formattedTotalFee;
	public String goodsThumb;
	public String invoiceCode;
	public String invoiceNo;
	public String orderAmount;
	public String orderId;
	public String orderSn;
	/**
	 * The three state codes are ints, 0 when unset.
	 */
	public int orderStatus;
	public String payId;
	public int payStatus;
	public int shippingStatus;
	public String orderStatusName;
	public String totalFee;
	public String userId;
}
