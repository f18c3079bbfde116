/*
 * Runnable that calls CommunityApi.getDoctorReplies with the key and the two int arguments
 * unchanged. Nothing is returned or sent back from here.
 */
package ideal.pet.community.ui;

import ideal.pet.community.api.CommunityApi;

class LoadQuestionsTask implements Runnable {
  final DoctorDetailActivity doctorDetailActivity;
  final String key;
  final int first;
  final int second;

  LoadQuestionsTask(DoctorDetailActivity doctorDetailActivity, String key, int first,
      int second) {
    this.doctorDetailActivity = doctorDetailActivity;
    this.key = key;
    this.first = first;
    this.second = second;
  }

  @Override
  public void run() {
    CommunityApi.getInstance().
        getDoctorReplies(key, first, second);
  }
}
