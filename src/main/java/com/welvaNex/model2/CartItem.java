package com.welvaNex.model2;

import java.io.Serializable;

/**
 * A row of the shopping cart, as flow/get_list lists it and the local cart database keeps it.
 */
public class CartItem implements Serializable {

	public String extensionCode;
	public String goodsAttr;
	public String goodsAttrId;
	public String goodsId;
	public String goodsName;
	public int goodsNumber;
	public String goodsPrice;
	public String goodsSn;
	public int goodsStore;
	public String goodsThumb;
	public String isGift;
	public int isOnSale;
	public String isShipping;
	public String marketPrice;
	public String parentId;
	public int productId;
	public int recId;
	public String recType;
	public String subtotal;
	public int userId;
}
