package com.welvaNex.model;

import java.io.Serializable;

/**
 * A top-level goods category on the shop home: id, name and icon.
 */
public class Category implements Serializable {
	public int id;
	public String name = "";
	public String icon = "";
}
