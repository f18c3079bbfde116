/*
 * Requests useful answers for the current user, ten per page. It reads activity.page when run, so
 * the page set just before execution is the one sent.
 */
package ideal.pet.community.ui;

import ideal.pet.BaseApplication;
import ideal.pet.community.api.CommunityApi;

class LoadAdmireTask implements Runnable {
    final AdmireAnswerActivity activity;
    LoadAdmireTask(AdmireAnswerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        CommunityApi.getInstance().getUsefulAnswers(
                BaseApplication.userId, activity.page, 10);
    }
}
