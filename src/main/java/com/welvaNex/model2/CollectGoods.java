package com.welvaNex.model2;

import java.io.Serializable;

/**
 * A goods item of a list (collected goods, related goods, goods lists).
 */
public class CollectGoods implements Serializable {

	public String goodsBrief;
	public String goodsId;
	public String goodsImg;
	public String goodsName;
	public int goodsNumber;
	public String goodsThumb;
	public String isBest;
	public String isHot;
	public String isNew;
	public String marketPrice;
	public String promoteEndDate;
	public String promotePrice;
	public String promoteStartDate;
	public String recId;
	public String salesNum;
	public String shopPrice;
}
