package com.welvaNex.model2;

import java.io.Serializable;

/**
 * A shop coupon (bonus) of the user, as user/bonus_list lists it.
 */
public class Bonus implements Serializable {

	public String bonusSn;
	public String formattedMinGoodsAmount;
	public String formattedTypeMoney;
	public String formattedUseEndDate;
	public String formattedUseStartDate;
	public String minGoodsAmount;
	public String orderId;
	public String status;
	public String typeMoney;
	public String typeName;
	public String useEndDate;
	public String useStartDate;
}
