package ideal.pet.personal.ui.view;

import ideal.pet.personal.ui.signin.NewbieInfo;
import ideal.pet.personal.ui.signin.SignInCalendar;
import ideal.pet.personal.ui.signin.SignInReward;
import ideal.view.TimeLine.PointList;

/**
 * The sign-in screen as CalendarPresenter drives it.
 */
public interface PersonalView {
	void clearItems();

	void onItemChanged(int code, SignInReward reward);

	void onActivityInfo(NewbieInfo info);

	void onSignInInfo(SignInCalendar calendar, PointList data);

	void onResult(Object o);

	void onRefreshDone();
}
