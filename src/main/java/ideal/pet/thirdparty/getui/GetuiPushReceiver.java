/*
 * Hands each received broadcast to the shared GetuiNotifier, which acts on it according to its
 * action extra.
 */
package ideal.pet.thirdparty.getui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GetuiPushReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		GetuiNotifier.getInstance().handleIntent(context, intent);
	}
}
