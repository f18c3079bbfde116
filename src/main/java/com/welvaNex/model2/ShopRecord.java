/*
 * Serializable record of a status, an index and four text fields, all unset by default.
 */
package com.welvaNex.model2;

import java.io.Serializable;

public class ShopRecord implements Serializable {
	
	public int status;
	public int index;
	public String title;
	public String detail;
	public String note;
	
	public String extra;
}
