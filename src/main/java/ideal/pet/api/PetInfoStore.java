/*
 * Gives the app one shared access point to its local SQLite data through PetInfoDbHelper. That
 * data covers the current user, other users' profiles, blog entries under a name such as
 * "noti_blog", community notifications, account records and search history. Most methods lock on
 * the store, open a database from the helper, make one helper call and close it; others call
 * helper methods that take no database handle. insertBlog, deleteBlog and clearBlogs report
 * "insert", "delete" or "clean" to the OnDataChangedListener objects in the list while still
 * holding the lock.
 */
package ideal.pet.api;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import ideal.pet.community.model.CommunityMessageInfo;
import ideal.pet.model2.BlogItem;
import ideal.pet.model2.Contact;
import ideal.pet.model2.OtherUserInfo;
import ideal.pet.model2.PetDetail;
import ideal.pet.model2.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class PetInfoStore {
	/**
	 * Created once by getInstance; the static helper is set by the constructor.
	 */
	private static PetInfoStore instance;
    private static PetInfoDbHelper dbHelper;
    private ArrayList<OnDataChangedListener> listeners;
    private Context context;

    private PetInfoStore(Context context) {
        listeners = new ArrayList<OnDataChangedListener>();
    	
        this.context = context;
        dbHelper = new PetInfoDbHelper(context);
    }

    /**
     * Built lazily with the application context, so the singleton keeps no Activity alive.
     */
    public static PetInfoStore getInstance(Context context) {
        if (instance == null) {
        	instance = new PetInfoStore(context.getApplicationContext());
        }
        return instance;
    }

    // 获取当前用户信息
    public UserInfo getUserInfo() {
        // Holding the lock across open, query and close keeps threads from closing the helper's
        // database under one another.
        synchronized (this) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            UserInfo userInfo = dbHelper.getCurrentUser(db);
            db.close();

            return userInfo;
        }
    }
    
    /**
     * key picks the blog set; offset and limit page through it.
     */
    public List<PetDetail> getBlogs(String key, int offset, int limit) {
        synchronized (this) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            List<PetDetail> blogs = dbHelper.getNotiBlogPage(key, db, offset, limit);
            db.close();

            return blogs;
        }
    }
    
    public List<CommunityMessageInfo> getPosts(boolean b) {
        synchronized (this) {
            return dbHelper.getCommunityNotis(b);
        }
    }

	public void insertValues(ContentValues values) {
		dbHelper.insertCommunityNoti(values);
	}

    /**
     * Always writes to "noti_blog" and, unlike insertBlog, notifies no listener.
     */
    public void saveBlog(PetDetail blog) {
        synchronized (this) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            dbHelper.insertNotiBlog("noti_blog", db, blog);
            db.close();            
        }
    }

    /**
     * A null contact writes nothing and returns false.
     */
    public boolean saveAppRecord(Contact contact) {
        if (contact == null) {
            return false;
        }

        synchronized (this) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            boolean b = dbHelper.saveAccountInfo(db, contact);
            db.close();
            return b;
        }
    }
    
    public boolean saveOtherUserInfo(BlogItem blog, OtherUserInfo userInfo) {
        synchronized (this) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // Stores userInfo under "other_userinfo" and returns the helper's result.
            boolean b = dbHelper.saveOtherUser("other_userinfo", db, userInfo);
            return b;
        }
    }

    // 保存用户信息
    public boolean saveUserInfo(UserInfo userInfo) {
        if (userInfo == null) {
            return false;
        }

        synchronized (this) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            boolean b = dbHelper.saveCurrentUser(db, userInfo);
            db.close();
            return b;
        }
    }

    public boolean insertBlog(String key, PetDetail blog) {
    	if (blog == null) {
    		return false;
    	}

    	synchronized (this) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            boolean success = dbHelper.insertNotiBlog(key, db, blog);
            db.close();

            // Listeners hear "insert" even when the helper reports failure, and they run on the
            // caller's thread inside the lock.
            for (OnDataChangedListener listener : listeners) {
            	listener.onDataChanged("insert");
            }

            return success;
        }
    }
    
    /**
     * Removes the entry with this id under key, then announces "delete" whatever the outcome.
     */
    public boolean deleteBlog(String key, int id) {
        synchronized (this) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            boolean b = dbHelper.deleteNotiBlogById(key, db, id);

        	for (OnDataChangedListener listener : listeners) {
        		listener.onDataChanged("delete");
        	}

            return b;
        }
    }
 
    /**
     * Clears everything under key and announces "clean".
     */
    public boolean clearBlogs(String key) {
        synchronized (this) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            boolean b = dbHelper.clearNotiBlogs(key, db);

        	for (OnDataChangedListener listener : listeners) {
        		listener.onDataChanged("clean");
        	}

            return b;
        }
    }

    public List<PetDetail> getNotiBlogs() {
        synchronized (this) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            List<PetDetail> blogs = dbHelper.getNotiBlogs("noti_blog", db);
            db.close();
            return blogs;
        }
    }
    
    // 更新用户信息
    public boolean updateUserInfo(UserInfo userInfo) {
        synchronized (this) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            boolean b = dbHelper.updateCurrentUser(db, userInfo);
            return b;
        }
    }

    // 通知：删除一条记录
    public boolean removeByKey(String key) {
        // Deletes the community notification whose time matches key, without taking the lock.
        return dbHelper.deleteCommunityNotiByTime(key);
    }    

    /**
     * Marks every "noti_blog" entry read instead of deleting them.
     */
    public void clearNotiBlogs() {
        synchronized (this) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            dbHelper.markAllNotiBlogsRead("noti_blog", db);
            db.close();
        }
    }

    // 历史搜索
    public boolean containsKey(String name) {
        // Adds name to the search history and returns the helper's result.
        synchronized (this) {
        	return dbHelper.insertHistorySearch(name);
        }
    }
    
    /**
     * Counts unread "noti_blog" entries.
     */
    public int getBlogCount() {
        synchronized (this) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            int count = dbHelper.countUnreadNotiBlogs("noti_blog", db);
            db.close();
        	return count;
        }
    }

    /**
     * Marks the community notification for key as read.
     */
    public boolean deleteRecord(String key) {
        synchronized (this) {
            return dbHelper.markCommunityNotiRead(key);
        }
    }

    /**
     * Deletes the "PetInfo.db" file through the context and reports whether it was removed.
     */
    public boolean deleteDatabaseFile() {
    	synchronized (this) {
    		if (context.deleteDatabase("PetInfo.db")) {
    			return true;
    		}
    		
    		return false;
    	}
    }    

    /**
     * Removes all community notifications, without taking the lock.
     */
    public boolean clearCache() {
        return dbHelper.clearCommunityNotis();
    }

    public List<String> getAllKeys() {
        synchronized (this) {
        	return dbHelper.getHistorySearch();
        }
    }
    
    /**
     * Clears the search history and returns the helper's result.
     */
    public boolean hasAnyRecord() {
        synchronized (this) {
        	return dbHelper.clearHistorySearch();
        }
    }    

	/**
	 * Counts unread community notifications.
	 */
	public int getCount() {
        synchronized (this) {
        	return dbHelper.countUnreadCommunityNotis();
        }
	}
	
	public CommunityMessageInfo getLatestPost() {
        synchronized (this) {
        	return dbHelper.getLatestCommunityNoti();
        }
	}
    
	public OtherUserInfo getOtherUser(String petNo) {
        synchronized (this) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            OtherUserInfo userInfo = dbHelper.getOtherUser("other_userinfo", db, petNo);
            return userInfo;
        }
	}
	
    /**
     * Receives "insert", "delete" or "clean" after a blog change.
     */
    public interface OnDataChangedListener {
        void onDataChanged(String op);
    }
}
