/*
 * Singleton front over PetInfoStore for consultation sessions, which are held as PetDetail
 * objects. It keeps only the application context. On each call it fetches the PetInfoStore
 * instance for that context and hands reading, saving, clearing and counting to it, so the
 * sessions live in that store and not here.
 */
package ideal.pet.api;

import android.content.Context;

import ideal.pet.model2.PetDetail;
import ideal.pet.model2.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class ConsultManager {

    private static ConsultManager instance;
    private static boolean initialized = false;
    private static ArrayList<UserInfo> observers = new ArrayList<UserInfo>();

    private Context context;
    
    private ConsultManager(Context context) {
        this.context = context;
    }
    
    /**
     * Only the first caller's context is used, reduced to its application context.
     */
    public static ConsultManager getInstance(Context context) {
        if (instance == null) {
            instance = new ConsultManager(context.getApplicationContext());
        }
        return instance;
    }
    
    public List<PetDetail> getSessions() {
        return PetInfoStore.getInstance(context).getNotiBlogs();
    }
    
    public void addSession(PetDetail session) {
        PetInfoStore.getInstance(context).saveBlog(session);
    }
    
    public void clearSessions() {
        PetInfoStore.getInstance(context).clearNotiBlogs();
    }
    
    public int getSessionCount() {
        return PetInfoStore.getInstance(context).getBlogCount();
    }
}
