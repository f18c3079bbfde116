/*
 * Application entry point that sets up app-wide services, but only in the main process. In that
 * process onCreate fills the static context, instance and user fields, configures the image
 * loader, and applies the stored wifi, sound and vibrate settings to the loader and to chat. It
 * then binds a push alias that depends on login state and starts the video and ad SDKs. Other
 * classes reach the shared state through the static getters, which return the initial empty
 * UserInfo and LocationItem until a setter or login replaces them.
 */
package ideal.pet;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import com.welvaNex.SessionManager;
import com.welvaNex.TokenStore;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.igexin.sdk.PushManager;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.evnotor.ubk.sdk.util.NetworkUtils;

import java.util.Iterator;
import java.util.List;

import ideal.pet.activity.MainActivity;
import ideal.pet.api.AbstractOssUploader;
import ideal.pet.api.MediaPathManager;
import ideal.pet.api.PetInfoStore;
import ideal.pet.model2.LocationItem;
import ideal.pet.model2.UserInfo;

import org.lasque.tusdk.core.TuSdk;

public class BaseApplication extends MultiDexApplication{
	
    public static boolean debuggable = true;
	
	/**
	 * Set only in a main-process onCreate, so getInstance returns null in any other process.
	 */
	private static BaseApplication instance;
	
	 private   EMChatOptions chatOptions;

	private  SharedPreferences settings;
	
	public static Context appContext;
	
	/**
	 * Replaced by loadCurrentUser when a session is logged in at startup, or later through
	 * setCurrentUser.
	 */
	private static UserInfo currentUser=new UserInfo();
	
	public static int maxCount=9;
	
	public static String userId="";

	private static LocationItem currentAccount=new LocationItem();
	
    public static UserInfo getCurrentUser(){
        return currentUser;
    }
    
    /**
     * Builds a loader that runs below normal thread priority, keeps one decoded size per image in
     * a weak memory cache, names disk cache files by MD5, and serves the newest request first
     * (LIFO).
     */
    public static void initImageLoader(Context context) {
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)//
              .threadPriority(Thread.NORM_PRIORITY - 2)//
              .denyCacheImageMultipleSizesInMemory()//
           .memoryCache(new WeakMemoryCache())
              .memoryCacheSize(2 * 1024 * 1024)
              .memoryCacheSizePercentage(13) // default
             .diskCacheFileNameGenerator(new Md5FileNameGenerator())
              .tasksProcessingOrder(QueueProcessingType.LIFO)
              .build();
            // An already initialised loader is destroyed first so that the new configuration
            // replaces the old one rather than being ignored.
            if (ImageLoader.getInstance().isInited()) {
                ImageLoader.getInstance().destroy();
            }
            ImageLoader.getInstance().init(config);
       }
       
    public static void setCurrentAccount(LocationItem currentAccount1){
        currentAccount=currentAccount1;
    }
    
    public static void setCurrentUser(UserInfo currentUser1){
        currentUser=currentUser1;
    }
    
    public static void setMaxCount(int mMaxCount1){
    }
    
    public static void setUserId(String userId1){
        userId=userId1;
    }
    

	    public static BaseApplication getInstance() {
	        return instance;
	    }


	    public static LocationItem getCurrentAccount(){
	        return currentAccount;
	    }

	    @Override
	    protected void attachBaseContext(Context base) {
	        super.attachBaseContext(base);
	        // Installs secondary dex files before onCreate runs, so classes outside the main dex
	        // can load.
	        MultiDex.install(this);
	    }

	    @Override
	    public void onCreate() {
	        super.onCreate();
	        // 首先判断当前进程是否为主进程
	        int pid = android.os.Process.myPid();
	        // Every step below, including setting appContext and instance, runs only when the
	        // process name is the package name, as isMainProcess checks.
	        if (isMainProcess(pid)) {
	        	TuSdk.init(this.getApplicationContext(), "YOUR_TUSDK_APP_KEY");
	            TuSdk.enableDebugLog(false);
	            // Set before ChatHelper.onInit and the other initialisers that receive or may read
	            // this context.
	            appContext = this;
	            instance = this;
	            ChatHelper.getChatHelper().onInit(appContext);
	            initImageLoader(this);
	            TokenStore.getInstance(this).refreshTokenIfMissing();
	            SessionManager.getInstance(this).initAreaData();
	            if(settings == null) {
	            	settings = getSharedPreferences("setting_info ", 0);
	            	}
	            // The wifi-only check runs once at startup; it blocks network image downloads when
	            // that option is on and the device is not on wifi.
	            ImageLoader.getInstance().denyNetworkDownloads(settings.getBoolean("display_pic_only_wifi", false) && !NetworkUtils.isWifi(this));
	            // Sound and vibrate both default to on. Both branches assign chatOptions, which
	            // the vibrate block below relies on.
	            if(settings.getBoolean("sound", true)) {
            		chatOptions=EMChatManager.getInstance().getChatOptions();
                	chatOptions.setNoticeBySound(true);
                	EMChatManager.getInstance().setChatOptions(chatOptions);
                	ChatHelper.getChatHelper().getChatModel().setSettingMsgSound(true);
            }else{
            	chatOptions=EMChatManager.getInstance().getChatOptions();
            	chatOptions.setNoticeBySound(false);
            	EMChatManager.getInstance().setChatOptions(chatOptions);
            	ChatHelper.getChatHelper().getChatModel().setSettingMsgSound(false);
            }
            
            // Changes the options object read above and stores it again, so chat ends up with both
            // the sound and the vibrate setting.
            if(settings.getBoolean("vibrate", true)) {
                chatOptions.setNoticedByVibrate(true);
                EMChatManager.getInstance().setChatOptions(chatOptions);
                ChatHelper.getChatHelper().getChatModel().setSettingMsgVibrate(true);
            }else{
                chatOptions.setNoticedByVibrate(false);
                EMChatManager.getInstance().setChatOptions(chatOptions);
                ChatHelper.getChatHelper().getChatModel().setSettingMsgVibrate(false);
            }
           
	            if (SessionManager.getInstance(this).isLoggedIn()) {
	                // The session's token is the user id that login stored with setToken. It must be
	                // set before bindPushAlias, which builds the alias from it.
	                userId = SessionManager.getInstance(this).getToken();
	                currentUser = loadCurrentUser();
	            }
	            // Runs whether or not a user is logged in, and always after userId has been
	            // assigned above.
	            bindPushAlias();
	            AbstractOssUploader.accessKeyId = MainActivity.getAccessIdFromNative();
	            AbstractOssUploader.accessKeySecret = MainActivity.getAccessKeyFromNative();
	            // Wrapped so that a video SDK failure only prints a stack trace and the ad SDK
	            // below still initialises.
	            try {
	                initVideoSdk();
	            } catch (Exception e) {
	                e.printStackTrace();
	            }
	            com.evnotor.ubk.sdk.ui.component.api.UbkAd.initialize(this);
	            // The ad SDK starts out paused right after initialisation.
	            com.evnotor.ubk.sdk.ui.component.api.UbkAd.setPaused(true);
	        }

	    }
	    private void initVideoSdk() {
	        // Video cache files go to a temp subfolder of the app's video directory, e.g.
	        // "<videoDir>/temp/".
	        com.yixia.camera.VCamera.setVideoCachePath(MediaPathManager.getInstance(this).getVideoDir()+ "/temp/");
	        com.yixia.camera.VCamera.setDebugMode(false);
	        com.yixia.camera.VCamera.initialize(this);
	    }

	    /**
	     * Starts the push client and binds one alias. For a logged-in user with userId "42" the
	     * alias is "examplepet_user_42"; otherwise every device shares "examplepet_system".
	     */
	    private void bindPushAlias() {
	        PushManager.getInstance().initialize(getApplicationContext());
	        if (SessionManager.getInstance(this).isLoggedIn())  {
	            String alias = "examplepet_user_" + userId;
	            if (alias != null && alias.length() > 0) {
	                PushManager.getInstance().bindAlias(this, alias);
	            }
	        } else  {
	            String alias = "examplepet_system";
	            if (alias != null && alias.length() > 0) {
	                PushManager.getInstance().bindAlias(this, alias);
	            }
	        }
	    }

	    private UserInfo loadCurrentUser() {
	        return PetInfoStore.getInstance(this).getUserInfo();
	    }

	    /**
	     * Delegates to ChatHelper, passing false as its first argument; the callback reports the
	     * result.
	     */
	    public void logout(final EMCallBack callback) {
	        ChatHelper.getChatHelper().logout(false, callback);
	    }

	    /**
	     * 检测当前进程是否是主进程
	     */
	    public boolean isMainProcess(int pid) {
	        // Scans the running processes for the given pid and compares that process's name with
	        // the package name. It returns false when the pid is not listed.
	        ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
	        List l = am.getRunningAppProcesses();
	        Iterator i = l.iterator();

	        while (i.hasNext()) {
	            ActivityManager.RunningAppProcessInfo info = ((ActivityManager.RunningAppProcessInfo) (i.next()));

	            if (info.pid == pid)
	                return info.processName.equals("ideal.pet");

	        }

	        return false;
	    }
}
