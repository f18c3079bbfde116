/*
 * Passes each logout result straight to the caller's callback, or does nothing when none was
 * supplied, so ChatHelper.logout accepts a null callback.
 */
package ideal.pet;

import com.easemob.EMCallBack;

class LogoutCallback implements EMCallBack {
    final ChatHelper helper;
    final EMCallBack callback;

    LogoutCallback(ChatHelper ch, EMCallBack eb) {
        helper = ch;
        callback = eb;
    }

    @Override
    public void onError(int code, String message) {
        if (callback != null) {
            callback.onError(code, message);
        }

    }

    @Override
    public void onProgress(int progress, String status) {
        if (callback != null) {
            callback.onProgress(progress, status);
        }

    }

    @Override
    public void onSuccess() {
        if (callback != null) {
            callback.onSuccess();
        }

    }
}
