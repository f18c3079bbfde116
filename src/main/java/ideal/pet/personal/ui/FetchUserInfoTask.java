/*
 * Runnable that asks SessionManager, obtained for the fragment's activity, to load user info.
 * PersonalFragment passes the current user id and runs it on TaskExecutor.
 */
package ideal.pet.personal.ui;

import com.welvaNex.SessionManager;

class FetchUserInfoTask implements Runnable {

    final PersonalFragment fragment;

    final String userName;

    FetchUserInfoTask(PersonalFragment fragment, String userName) {
        this.fragment = fragment;
        this.userName = userName;
    }

    @Override
    public void run() {
        SessionManager.getInstance(fragment.mActivity)
                .getUserInfo(userName);
    }

}
