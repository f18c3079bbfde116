/*
 * Runs one fetchFans call on the FriendsActivity's manager with the text, start and count captured
 * at construction, so the request can run elsewhere.
 */
package ideal.pet.personal.ui;

/*
** Runnable class for Fan Task
*/
class FanPageRunnable implements Runnable {
    final String text;
    final int count;
    final int start;

    FanPageRunnable(FriendsActivity friendsactivity, String s, int i, int j)
    {
        activity = friendsactivity;
        text = s;
        start = i;
        count = j;
    }

    @Override
    public void run()
    {
        activity.manager.fetchFans(text, start, count);
    }

    final FriendsActivity activity;
}
