/*
 * Holds one order's detail fields. Amounts come in pairs of a raw string and a "formatted" string.
 * The order, pay, delivery and comment states and the region ids are ints, while the other ids are
 * strings. Because the class is Serializable, it can travel whole in a Bundle or Intent extra.
 */
package com.welvaNex.model2;

import java.io.Serializable;

/**
 * The details of one order, as user/order_info returns them.
 */
public class OrderDetail implements Serializable {

	public String action;
	public String addTime;
	public String address;
	public String bonus;
	public String bonusId;
	/**
	 * city, district and province are int ids, the same types that Address uses for these fields.
	 */
	public int city;
	public int commentStatus;
	public String confirmTime;
	public String consignee;
	public String discount;
	public int district;
	public String email;
	public String extensionCode;
	public String extensionId;
	public String formattedAddTime;
	public String formattedBonus;
	public String formattedConfirmTime;
	public String formattedDiscount;
	public String formattedGoodsAmount;
	public String formattedInsureFee;
	public String formattedIntegralMoney;
	public String formattedMoneyPaid;
	public String formattedOrderAmount;
	public String formattedPayFee;
	public String formattedPayTime;
	public String formattedShippingFee;
	public String formattedShippingTime;
	public String formattedSurplus;
	public String formattedTax;
	public String formattedTotalFee;
	public String goodsAmount;
	/**
	 * goodsList is one string; the goods rows are not parsed into this object.
	 */
	public String goodsList;
	public String insureFee;
	public String integral;
	public String integralMoney;
	public String invContent;
	public String invPayee;
	public String invType;
	public String invoiceCode;
	public String invoiceName;
	public String invoiceNo;
	public String mobile;
	public String moneyPaid;
	public String orderAmount;
	public String orderId;
	public String orderSn;
	/**
	 * The status codes are ints that default to 0 when unset; statusText is kept separately as
	 * text.
	 */
	public int orderStatus;
	public String parentId;
	public String payFee;
	public String payId;
	public String payName;
	public String payNote;
	public int payStatus;
	public String payTime;
	public String postscript;
	public int province;
	public String shippingFee;
	public String shippingId;
	public String shippingName;
	public int deliveryStatus;
	public String shippingTime;
	public String statusText;
	public String surplus;
	public String tax;
	public String tel;
	public String toBuyer;
	public String totalFee;
	public String userId;
	public String zipcode;
}
