package ideal.pet.community.model;

import java.io.Serializable;
import java.util.ArrayList;

import android.text.TextUtils;

import ideal.pet.discovery.ui.a.LocationInfo;

/**
 * A pet hospital, or the hospital a doctor works at. prepareDisplay shows the hospital's own
 * picture (hospitalPic) where no other picture (imageUrl) was found for it.
 */
public class Hospital implements Serializable, LocationInfo {
    private static final long serialVersionUID = 1L;

    public String id;
    public String name;
    public String subTitle;
    public double distance;
    public double latitude;
    public double longitude;
    public String address;
    public String phone;
    public String business;
    public String introduction;
    public String hospitalPic;
    public String imageUrl;
    public String doctorName;
    public String doctorAvatar;
    public String goodAt;
    public String managerId;
    public String managerIntroduction;
    /** The map search's id of the place (POI), for its detail page; empty for the server's hospitals. */
    public String uid;
    public String description;
    public ArrayList<String> imageUrls = new ArrayList<String>();
    public String shopHours;

    public void prepareDisplay() {
        if (TextUtils.isEmpty(imageUrl)) {
            imageUrl = hospitalPic;
        }
    }

    @Override
    public double getLatitude() {
        return latitude;
    }

    @Override
    public double getLongitude() {
        return longitude;
    }

    /** The name shown for the place on a map marker. */
    @Override
    public String getAddress() {
        return name;
    }

    @Override
    public double getRadius() {
        return distance;
    }
}
