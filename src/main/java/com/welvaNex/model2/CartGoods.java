package com.welvaNex.model2;

import java.io.Serializable;

/**
 * A goods row of an order or of the checkout, as flow/checkout and user/order_goods list it.
 */
public class CartGoods implements Serializable {

	public String extensionCode;
	public String formatedGoodsPrice;
	public String formatedMarketPrice;
	public String formatedSubtotal;
	public String spec;
	public int goodsId;
	public String name;
	public String goodsNumber;
	public String goodsPrice;
	public String goodsSn;
	public String imageUrl;
	public int commented;
	public int isGift;
	public int isReal;
	public int isShipping;
	public String marketPrice;
	public int parentId;
	public int recId;
	public String subtotal;
	public int userId;
}
