package ideal.pet.discovery.ui;

import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;

/**
 * Only detail results are used. Plain POI search results are ignored.
 */
class HospitalPoiSearchListener implements OnGetPoiSearchResultListener {
    private final HospitalDetailActivity activity;

    HospitalPoiSearchListener(HospitalDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGetPoiResult(PoiResult result) {
    }

    @Override
    public void onGetPoiDetailResult(PoiDetailResult result) {
        // The opening hours are stored on the shared hospital before the detail view is
        // redrawn with it.
        activity.hospital.shopHours = (result.getShopHours());
        activity.bindHospital(activity.hospital);
    }
}
