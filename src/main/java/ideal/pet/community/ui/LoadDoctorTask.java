/*
 * Runnable that asks CommunityApi for the doctor identified by key. It passes no callback and
 * returns nothing here.
 */
package ideal.pet.community.ui;

import ideal.pet.community.api.CommunityApi;

class LoadDoctorTask implements Runnable {
  final DoctorDetailActivity doctorDetailActivity;
  final String key;

  LoadDoctorTask(DoctorDetailActivity doctorDetailActivity, String key) {
    this.doctorDetailActivity = doctorDetailActivity;
    this.key = key;
  }

  @Override
  public void run() {
    CommunityApi.getInstance().getDoctor(key);
  }
}
