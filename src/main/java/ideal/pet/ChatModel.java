/*
 * Supplies the SDK model settings: the roster is kept by the SDK, debug mode is on, and the
 * package name serves as the app process name.
 */
package ideal.pet;

import android.content.Context;

import com.easemob.applib.model.DefaultHXSDKModel;

public class ChatModel extends DefaultHXSDKModel {

	public ChatModel(Context context) {
		super(context);
	}

	/**
	 * use Easemob IM to save application's contacts list
	 */
        @Override
	public boolean getUseHXRoster() {
		return true;
	}

	@Override
	public boolean isDebugMode() {
		return true;
	}

	@Override
	public String getAppProcessName() {
		return context.getPackageName();
	}
}
