package com.welvaNex.model2;

import java.io.Serializable;

/**
 * A delivery address of the shop account, as the address and checkout replies carry it.
 */
public class Address implements Serializable {

	public String address;
	public int addressId;
	public int city;
	public String consignee;
	public int district;
	public String email;
	public String mobile;
	public int province;
	public String tel;
	public int userId;
	public String zipcode;
}
