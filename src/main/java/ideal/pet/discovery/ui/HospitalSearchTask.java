/*
 * Worker task that runs its base class's run first, then asks CommunityApi for map detail on the
 * captured keyword, passing itself along. The constructor's Integer goes to the WorkerThread base.
 */
package ideal.pet.discovery.ui;

import ideal.pet.community.api.CommunityApi;
import ideal.pet.community.api.WorkerThread;

class HospitalSearchTask extends WorkerThread<Integer> {
    final BdSearchHospitalsActivity activity;
    final String keyword;

    HospitalSearchTask(BdSearchHospitalsActivity activity, Integer value, String keyword) {
        super(value);
        this.activity = activity;
        this.keyword = keyword;
    }

    @Override
    public void run() {
        super.run();
        CommunityApi.getInstance().fetchMapDetail(keyword, this);
    }
}
