package com.welvaNex.model2;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A specification of a goods item (colour, size ...) with the values the buyer picks from.
 */
public class GoodSpec implements Serializable {

	public String name;
	public String attrType;
	public ArrayList<SpecValue> values = new ArrayList<SpecValue>();

	public class SpecValue implements Serializable {
		public String formatPrice;
		public String id;
		public String label;
		public String price;
		public boolean selected;
	}
}
