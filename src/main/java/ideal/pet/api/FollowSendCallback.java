/*
 * Listener that CmdMessageSender.sendFollowCmd hands to the chat SDK with each follow command; it
 * keeps that sender as owner.
 */
package ideal.pet.api;

import com.easemob.EMCallBack;

class FollowSendCallback implements EMCallBack {

    final CmdMessageSender owner;

    FollowSendCallback(CmdMessageSender owner) {
        this.owner = owner;
    }

    @Override
    public void onError(int code, String message) {

    }

    @Override
    public void onProgress(int progress, String status) {

    }

    @Override
    public void onSuccess() {

    }
}
