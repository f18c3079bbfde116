/*
 * Holds the user's account fields. Nearly all of them, including money, points and flags, are
 * strings; only hasPassword, rankLevel and userId are typed.
 */
package com.welvaNex.model2;

import java.io.Serializable;

/**
 * The shop account of the user, as user/info and user/edit_info return it.
 */
public class UserInfo implements Serializable {

	public String addressId;
	public String birthday;
	public String bonusNumber;
	public String email;
	public String formattedFrozenMoney;
	public String formattedLastLogin;
	public String formattedRegTime;
	public String formattedUserMoney;
	public String frozenMoney;
	/**
	 * hasPassword is false when the reply leaves it unset.
	 */
	public boolean hasPassword;
	public String homePhone;
	public String inviter;
	public String isBindQq;
	public String isBindWx;
	public String isValidated;
	public String lastIp;
	public String lastLogin;
	public String phone;
	public String msn;
	public String officePhone;
	public String parentId;
	public String payPoints;
	public String qq;
	public int rankLevel;
	public String rankName;
	public String rankPoints;
	public String regTime;
	public String sex;
	public int userId;
	public String userMoney;
	public String userName;
	public String userRank;
	public String visitCount;
}
