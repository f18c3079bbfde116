/*
 * Adds map markers for at most the first 40 hospitals in the activity's list, passing each
 * hospital's index with its coordinates.
 */
package ideal.pet.discovery.ui;

import com.baidu.mapapi.model.LatLng;

import ideal.pet.discovery.ui.a.LocationInfo;

class NearHospitalMarkerTask implements Runnable {
    private final NearHospitalMapActivity activity;

    NearHospitalMarkerTask(NearHospitalMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // flag is set before the loop and cleared after the first marker, so it stays true only
        // when the list is empty.
        activity.flag = true;
        // Caps the loop at 40: 55 hospitals give 40 markers, and 12 give 12.
        int count = activity.hospitals.size() > 40 ? 40 : activity.hospitals.size();
        for (int i = 0; i < count; i++) {
            activity.baiduMap.getMapStatus();
            LocationInfo info = activity.hospitals.get(i);
            activity.addHospitalMarker(new LatLng(info.getLatitude(), info.getLongitude()), i);
            activity.flag = false;
        }
    }
}
