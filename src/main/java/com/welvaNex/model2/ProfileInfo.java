/*
 * Serializable holder for one profile entry: type, label, content and remark text, plus optional
 * image fields.
 */
package com.welvaNex.model2;

import java.io.Serializable;

public class ProfileInfo implements Serializable {
	
	public int type = 0;
	public String label = ""; //标签
	public String content = "";
	public String remark = "";
	public int imgId;
	public String url;
	public String thumbUrl;
	public String imgDesc;
	
	
}
