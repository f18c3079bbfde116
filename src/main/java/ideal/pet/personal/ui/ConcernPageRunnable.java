/*
 * Runs one fetchConcerns call on the FriendsActivity's manager with the text, start and count
 * captured at construction, so the request can run elsewhere.
 */
package ideal.pet.personal.ui;

// Runnable class for Concern Task
class ConcernPageRunnable implements Runnable {
	final String text;
    final int count;
    final int start;

    ConcernPageRunnable(FriendsActivity friendsactivity, String s, int i, int j)
    {
        activity = friendsactivity;
        text = s;
        start = i;
        count = j;
    }

    @Override
    public void run()
    {
        activity.manager.fetchConcerns(text, start, count);
    }

    final FriendsActivity activity;
}
