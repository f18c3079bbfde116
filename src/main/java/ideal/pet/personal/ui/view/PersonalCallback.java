package ideal.pet.personal.ui.view;

import ideal.pet.personal.ui.signin.NewbieInfo;

/**
 * The newbie screen as SignInPresenter drives it.
 */
public interface PersonalCallback {
	void showLoading();

	void hideLoading();

	void showFailView();

	void showEmptyView();

	void onInfoLoaded(NewbieInfo newbieInfo);
}
