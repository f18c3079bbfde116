package ideal.pet.discovery;

import com.welvaNex.Fresh;
import com.welvaNex.IntegralApi;
import com.welvaNex.SessionManager;

import ideal.pet.BaseApplication;
import ideal.pet.api.ApiClient;
import ideal.pet.api.PetHouseApi;
import ideal.pet.api.RankApi;
import ideal.pet.api.UserApi2;
import ideal.pet.community.api.CommunityApi;
import ideal.pet.community.api.FosterPetFetcher;
import ideal.pet.model2.UserInfo;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

/**
 * What the discovery tests share: accounts and posts on the stand-in server, signing in as one
 * account, a picture file, and waiting for the app's background work.
 */
final class DiscoveryTesting {

    private DiscoveryTesting() {
    }

    /** The server, empty, and the app's API clients and session as a new install has them. */
    static void startServer() throws Exception {
        StandInServer.start();
        // an earlier test's background work ends before the server forgets it
        Fresh.process(PetHouseApi.class, UserApi2.class, RankApi.class, ApiClient.class, CommunityApi.class,
                FosterPetFetcher.class, IntegralApi.class, SessionManager.class);
        StandInServer.reset();
        BaseApplication.setUserId("");
        BaseApplication.setCurrentUser(new UserInfo());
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

    /** A post the server holds, as another device sent it; gives its id. */
    static String addPost(String userid, String content, String label) throws Exception {
        String id = String.valueOf(StandInServer.state().nextId("blogs"));
        StandInServer.state().insert("blogs", new JSONObject().put("blogid", id).put("userid", userid).put("petid", "")
                .put("content", content).put("picnum", 0).put("picurl", "").put("type", "image").put("time", "2024-05-01 10:00:00")
                .put("update_time", "2024-05-01 10:00:00").put("top", 0).put("label", label));
        return id;
    }

    /** A small picture file, as the album holds one. */
    static String picture(String name) throws Exception {
        return Fresh.photo(name).getAbsolutePath();
    }
}
