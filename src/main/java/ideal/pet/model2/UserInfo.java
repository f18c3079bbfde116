/*
 * Holds a record of string fields plus a latitude and longitude, and exposes it through the
 * LocationInfo interface. The LocationInfo getters delegate to getLatitude2, getLongitude2 and
 * getAddress2, which return the raw fields, and getRadius reads the rating string as a number. The
 * strings default to empty and the coordinates to 0.0, and they change only through the setters.
 */
package ideal.pet.model2;

import ideal.pet.discovery.ui.a.LocationInfo;

import java.io.Serializable;

public class UserInfo implements LocationInfo, Serializable {
	private String placeName = "";
	private double longitude;
	private double latitude;
	private String address = "";
	private String city = "";
	private String phone = "";
	private String website = "";
	private String hours = "";
	private String photo = "";
	private String tags = "";
	private String category = "";
	private String rating = "";
	private String url = "";
	private String summary = "";

	/**
	 * Returns the same value as getLatitude2; both names read the one latitude field.
	 */
	@Override
	public double getLatitude() {
		return getLatitude2();
	}

	public void setLatitude(double newLat) {
		this.latitude = newLat;
	}

	public void setPlaceName(String newName) {
		this.placeName = newName;
	}

	@Override
	public double getLongitude() {
		return getLongitude2();
	}

	public void setLongitude(double newLong) {
		this.longitude = newLong;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	@Override
	public String getAddress() {
		return getAddress2();
	}

	public void setCity(String city) {
		this.city = city;
	}

	/**
	 * Parses rating again on every call, e.g. "2.5" yields 2.5; the empty default or any
	 * non-numeric text makes Double.valueOf throw NumberFormatException.
	 */
	@Override
	public double getRadius() {
		return Double.valueOf(rating);
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPlaceName() {
		return placeName;
	}

	public void setWebsite(String website) {
		this.website = website;
	}

	public String getAddress2() {
		return address;
	}

	public void setHours(String hours) {
		this.hours = hours;
	}

	public String getCity() {
		return city;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getPhone() {
		return phone;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}

	public String getWebsite() {
		return website;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getHours() {
		return hours;
	}

	public void setRating(String rating) {
		this.rating = rating;
	}

	public String getPhoto() {
		return photo;
	}

	public String getRating() {
		return rating;
	}

	public double getLongitude2() {
		return longitude;
	}

	public double getLatitude2() {
		return latitude;
	}

	/**
	 * The current user as the screens read it: the id, name and avatars are kept in placeName,
	 * address, phone and website.
	 */
	public String getUserId() {
		return placeName;
	}

	public String getNickname() {
		return address;
	}

	/**
	 * Reads the same field that setPhone writes and getPhone returns.
	 */
	public String getAvatar() {
		return phone;
	}

	/**
	 * Reads the same field that setWebsite writes and getWebsite returns.
	 */
	public String getAvatarSmall() {
		return website;
	}
}
