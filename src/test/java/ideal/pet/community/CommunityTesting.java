package ideal.pet.community;

import com.welvaNex.Fresh;
import com.welvaNex.SessionManager;
import com.welvaNex.ShopApiBase;

import ideal.pet.BaseApplication;
import ideal.pet.api.AbstractOssUploader;
import ideal.pet.api.ResultCallback;
import ideal.pet.api.TaskHolder;
import ideal.pet.community.api.CommunityApi;
import ideal.pet.community.api.FosterPetFetcher;
import ideal.pet.model2.UserInfo;

import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

/**
 * What the community tests share: accounts on the stand-in server, signing in as one of them,
 * questions asked through the app's own API, and waiting for the app's background work.
 */
final class CommunityTesting {

    private CommunityTesting() {
    }

    /**
     * Starts the server with a fresh state. The app's API singletons outlive a test's activities,
     * so the listeners earlier tests' screens left there are dropped first.
     */
    static void startServer() throws Exception {
        StandInServer.start();
        Fresh.resetServer();
        Field listeners = ShopApiBase.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        ((List<?>) listeners.get(CommunityApi.getInstance())).clear();
        Field uploaders = AbstractOssUploader.class.getDeclaredField("listeners");
        uploaders.setAccessible(true);
        ((List<?>) uploaders.get(FosterPetFetcher.getInstance())).clear();
    }

    /** An account the server knows, as a registration leaves it. */
    static void addUser(String userid, String name) throws Exception {
        StandInServer.state().insert("users", new JSONObject().put("userid", userid).put("user_name", userid)
                .put("name", name).put("avatarsmall", "/avatar/" + userid + "s.jpg").put("pet_password", "secret")
                .put("city", "Hangzhou").put("province", "Zhejiang"));
    }

    /** The app's session after a login as this account. */
    static void signIn(String userid, String name) {
        BaseApplication.setUserId(userid);
        UserInfo user = new UserInfo();
        user.setPlaceName(userid);
        user.setAddress(name);
        BaseApplication.setCurrentUser(user);
        SessionManager.getInstance(RuntimeEnvironment.getApplication()).setToken("token-" + userid);
        SessionManager.getInstance(RuntimeEnvironment.getApplication()).setUserId(userid);
    }

    /** Asks a question as userid through the app's API and gives its id. */
    static String ask(String userid, String type, String title, String info) throws Exception {
        final TaskHolder[] reply = new TaskHolder[1];
        ResultCallback listener = new ResultCallback() {
            @Override
            public void onResult(int code, TaskHolder holder) {
                if (8193 == code) {
                    reply[0] = holder;
                }
            }
        };
        CommunityApi.getInstance().addListener(listener);
        try {
            CommunityApi.getInstance().addInfo(userid, type, title, info, null, null, 0);
        } finally {
            CommunityApi.getInstance().removeListener(listener);
        }
        return new JSONObject(reply[0].name).getJSONObject("content").getString("id");
    }
}
