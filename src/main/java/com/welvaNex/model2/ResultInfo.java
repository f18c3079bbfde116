/*
 * Serializable key/value pair whose two fields stay null until assigned.
 */
package com.welvaNex.model2;

import java.io.Serializable;

public class ResultInfo implements Serializable {
	 
		public String key = null;
		public String value = null;
	
}
