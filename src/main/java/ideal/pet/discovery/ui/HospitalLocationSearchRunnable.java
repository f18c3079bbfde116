/*
 * Runs a bounded hospital search through the CommunityApi singleton. It splits the captured LatLng
 * into latitude and longitude and passes radius, page index, distance and keyword in that order.
 * run dereferences location, so it must be non-null.
 */
package ideal.pet.discovery.ui;

import com.baidu.mapapi.model.LatLng;

import ideal.pet.community.api.CommunityApi;

class HospitalLocationSearchRunnable implements Runnable {
    final BdSearchHospitalsActivity activity;
    final LatLng location;
    final int radius;
    final int pageIndex;
    final double distance;
    final String keyword;

    HospitalLocationSearchRunnable(BdSearchHospitalsActivity activity, LatLng location, int radius, int pageIndex, double distance, String keyword) {
        this.activity = activity;
        this.location = location;
        this.radius = radius;
        this.pageIndex = pageIndex;
        this.distance = distance;
        this.keyword = keyword;
    }

    @Override
    public void run() {
        CommunityApi.getInstance()
                .fetchLimitHospitals(location.latitude, location.longitude, radius, pageIndex, distance, keyword);
    }
}
