/*
 * Holds one goods item's details as plain public fields; numbers and flags alike are kept as
 * strings, and only labels and specs are lists.
 */
package com.welvaNex.model2;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The details of one goods item, as goods/get_info returns them.
 */
public class GoodDetail implements Serializable {

	public String addTime;
	/**
	 * attrList, goodsGallery and volumePriceList are single strings; this class does not split
	 * them.
	 */
	public String attrList;
	public String bonusMoney;
	public String bonusTypeId;
	public String brandId;
	public String catId;
	public String catName;
	public String clickCount;
	public String collectId;
	public String commentRank;
	public String giveIntegral;
	public String gmtEndTime;
	public String goodsBrand;
	public String goodsBrief;
	public String goodsDesc;
	public String goodsDescUrl;
	public String goodsGallery;
	public String goodsId;
	public String goodsImg;
	public String goodsName;
	public String goodsNumber;
	public String goodsSn;
	public String goodsThumb;
	public String goodsWeight;
	public String integral;
	public String isBest;
	public String isCheck;
	public String isDelete;
	public String isHot;
	public String isNew;
	public String isOnSale;
	public String isPromote;
	public String isShipping;
	public String keywords;
	/**
	 * labels and specs start as empty lists rather than null, so a reply without them still leaves
	 * lists that can be iterated.
	 */
	public ArrayList<ResultInfo> labels = new ArrayList<ResultInfo>();
	public String lastUpdate;
	public String marketPrice;
	public String measureUnit;
	public String originalImg;
	public String promoteEndDate;
	public String promotePrice;
	public String promotePriceOrg;
	public String promoteStartDate;
	public String rankIntegral;
	public String rankPrice;
	public String salesNum;
	public String shopPrice;
	public String shopPriceFormatted;
	public String sortOrder;
	public ArrayList<GoodSpec> specs = new ArrayList<GoodSpec>();
	public String volumePriceList;
	public String warnNumber;
}
