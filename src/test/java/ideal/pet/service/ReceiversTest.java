/*
 * Checks that MessageReceiver and TreatBrodcastReceiver, both registered for the chat library's
 * command-message broadcast action, each look up the message named by the "msgid" extra and pass
 * that same EMMessage on to their listener.
 */
package ideal.pet.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import standin.server.StandInServer;

/** The chat receivers: a broadcast names a message by "msgid", and the receiver hands that message on. */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

    @BeforeClass
    public static void server() {
        StandInServer.start();
    }

    @Test
    public void bothReceiversHandTheNamedChatMessageToTheirListener() throws Exception {
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
        message.addBody(new TextMessageBody("Please send a photo"));
        message.setReceipt("doctor_1");
        // The message goes into the doctor_1 conversation first because the broadcast carries only
        // its id, which the receivers must resolve.
        EMChatManager.getInstance().getConversation("doctor_1").addMessage(message);

        final List<EMMessage> heard = new ArrayList<EMMessage>();
        MessageReceiver messages = new MessageReceiver();
        messages.setListener(heard::add);
        TreatBrodcastReceiver treats = new TreatBrodcastReceiver();
        treats.setListener(heard::add);
        Context app = RuntimeEnvironment.getApplication();
        String action = EMChatManager.getInstance().getCmdMessageBroadcastAction();
        for (BroadcastReceiver receiver : new BroadcastReceiver[] { messages, treats }) {
            // Both receivers share one action; setPackage on the broadcast keeps it inside the
            // app, so the not-exported registrations still receive it.
            app.registerReceiver(receiver, new IntentFilter(action), Context.RECEIVER_NOT_EXPORTED);
        }
        app.sendBroadcast(new Intent(action).setPackage(app.getPackageName()).putExtra("msgid", message.getMsgId()));
        // Broadcasts are delivered on the main looper, so it is idled before the listeners' calls
        // are counted.
        ShadowLooper.idleMainLooper();

        assertEquals(2, heard.size());
        // == checks identity: each receiver must hand over the stored instance itself.
        assertTrue(heard.get(0) == message && heard.get(1) == message);
    }
}
