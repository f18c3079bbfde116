/*
 * Holds one match notice as a Serializable bean with the same fields as an adoption notice. Text
 * fields default to empty strings and numbers to zero, so unset fields are not null. setTime
 * stores the long that DateTimeUtils.parseToMillis gives for the server's text, and every other
 * setter stores its argument unchanged.
 */
package ideal.pet.petService.api;

import ideal.pet.api.DateTimeUtils;

import java.io.Serializable;

/**
 * A match notice (a pet looking for a mate) as PetParser reads it from the pet API: the poster, the pet, the text, the
 * pictures (picId_0.jpg ... for imageCount pictures) and where it was posted.
 */
public class PetMatch implements Serializable {
	/**
	 * A fixed serial version keeps stored notices compatible while fields are added in compatible
	 * ways.
	 */
	private static final long serialVersionUID = 1L;

	public String id = "";
	public String userId = "";
	public String userName = "";
	public String avatar = "";
	public String distance = "";
	public int level;
	public String petId = "";
	public String petAvatar = "";
	public String petName = "";
	public String variety = "";
	public int sex;
	public String age = "";
	public String detail = "";
	public String picId = "";
	public int imageCount;
	public int readNum;
	public long time;
	public String province = "";
	public String city = "";

	/**
	 * Fills id; the setter names follow the server's keys rather than the field names.
	 */
	public void setPetMatchId(String id) {
		this.id = id;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setUserAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public void setRankLevel(int level) {
		this.level = level;
	}

	public void setPetId(String petId) {
		this.petId = petId;
	}

	public void setPetAvatar(String petAvatar) {
		this.petAvatar = petAvatar;
	}

	public void setPetName(String petName) {
		this.petName = petName;
	}

	public void setVarieties(String variety) {
		this.variety = variety;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public void setBirthday(String age) {
		this.age = age;
	}

	/**
	 * Fills the shared detail field, as setAdoptDetail does for adoption notices.
	 */
	public void setMatchDetail(String detail) {
		this.detail = detail;
	}

	public void setPicurl(String picId) {
		this.picId = picId;
	}

	public void setPicnum(int imageCount) {
		this.imageCount = imageCount;
	}

	public void setReadnum(int readNum) {
		this.readNum = readNum;
	}

	/** The server's time, yyyy-MM-dd HH:mm:ss. */
	public void setTime(String time) {
		// The parsed value replaces any earlier time, so the last call wins.
		this.time = DateTimeUtils.parseToMillis(time);
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public void setCity(String city) {
		this.city = city;
	}
}
