/*
 * Listener that CmdMessageSender.sendAnswerCmd hands to the chat SDK with each answer command; it
 * keeps that sender as owner.
 */
package ideal.pet.api;

import com.easemob.EMCallBack;

class AnswerSendCallback implements EMCallBack {

    final CmdMessageSender owner;

    AnswerSendCallback(CmdMessageSender owner) {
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
