/*
 * Carries one nearby-user page request onto TaskExecutor. The fields hold the caller's values,
 * fixed at construction, and run passes them to the activity's userService.fetchDistance with a
 * page size of 15.
 */
package ideal.pet.contact.ui;

class LocationSearchTask implements Runnable {

    final LocationUserActivity activity;
    final String url;
    final int offset;
    final String longitude;
    final String latitude;
    final String province;
    final String city;
    final String district;

    LocationSearchTask(LocationUserActivity act, String uid, int off, String lgt, String lat, String province, String city, String district) {
        activity = act;
        url = uid;
        offset = off;
        longitude=lgt;
        latitude=lat;
        this.province=province;
        this.city=city;
        this.district=district;
    }

    @Override
    public void run() {
        activity.userService.fetchDistance(url, offset, 15,longitude,latitude,province,city,district);
    }

}
