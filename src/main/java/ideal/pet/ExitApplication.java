/*
 * Keeps a shared list of activities so they can be finished together: addActivity drops entries
 * already finishing or destroyed, then appends, and finishAll finishes each listed entry.
 */
package ideal.pet;

import android.app.Activity;
import android.app.Application;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * 程序退出时用的，记录Activity，使其统统能够退出
 */
public class ExitApplication extends Application {
    private static ExitApplication instance;
    private List<Activity> activities = new LinkedList<>();

    private ExitApplication() {
    }

    /**
     * Creates the single instance lazily on the first call; later calls return that same object.
     */
    public static ExitApplication getInstance() {
        if (instance == null) {
            instance = new ExitApplication();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        Iterator<Activity> it = activities.iterator();
        while (it.hasNext()) {
            Activity old = it.next();
            if (old.isFinishing() || old.isDestroyed()) {
                // Removing through the iterator avoids a ConcurrentModificationException mid-loop.
                it.remove();
            }
        }
        activities.add(activity);
    }

    /**
     * Finished activities stay in the list until the next add, so a later call may finish them again.
     */
    public void finishAll() {
        for (Activity activity : activities) {
            activity.finish();
        }
    }
}
