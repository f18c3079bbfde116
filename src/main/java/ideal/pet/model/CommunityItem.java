/*
 * Serializable community entry; the chat list reads its userName, nick and avatarSmall. Media and
 * text fields start null, status starts at -1, nick starts as placeholder text and stats starts as
 * a new Hospital.
 */
package ideal.pet.model;

import java.io.Serializable;

import ideal.pet.community.model.Hospital;

public class CommunityItem implements Serializable {

	private static final long serialVersionUID = 1L;
	public String userName = ""; 
	public String imageUrl;
	public String thumbUrl;
	public int width;
	public int height;
	public String content;
	public String title;
	public int status = -1;
	public String nick = "加载中...";
	public int pageIndex = 0;
	public String avatarUrl = "";
	public Hospital stats = new Hospital(); 
	public String contact = "";
	public String location = "";
	public String avatarSmall = "";
	public String tag = "";
}
