/*
 * Wraps one answer submission so it can run off the calling thread: run obtains a TreatmentManager
 * from the helper's context and calls submitAnswer with the three stored values.
 */
package ideal.pet;

import ideal.pet.api.TreatmentManager;

class AnswerSubmitRunnable implements Runnable {
    
    final ChatHelper helper;
    final String userId;
    final String nick;
	final int code;

    AnswerSubmitRunnable(ChatHelper ch, String id, String desc ,  int _code ) {
        helper = ch;
        userId = id;
        nick = desc ;
		code = _code;
    }
    
    @Override
    public void run() {
        TreatmentManager tm = TreatmentManager.createOssService(helper.appContext);
        tm.submitAnswer(userId, nick ,  code );
    }
}
