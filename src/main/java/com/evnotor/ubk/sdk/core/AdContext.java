/*
 * Central singleton of the SDK; it is built only in the app's main process, where it sets up
 * storage directories and a worker HandlerThread. Most of its work then runs as numbered messages
 * on that thread through AdHandler. Message 100 runs initialize, which fills device and request
 * data, queues 101 and starts the three modules. Message 101 loads server config into static
 * config classes and queues 102 when the network is up, and 102 registers the device under
 * requestLock, which 103 or 104 releases. The static appContext, token and deviceId are shared
 * with the callback and the modules, and activation state lives in activeUbits.
 */
package com.evnotor.ubk.sdk.core;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.evnotor.ubk.sdk.config.DownloadConfig;
import com.evnotor.ubk.sdk.config.ScheduleConfig;
import com.evnotor.ubk.sdk.config.SdkConfig;
import com.evnotor.ubk.sdk.config.TimerConfig;
import com.evnotor.ubk.sdk.core.ad.AdLoadModule;
import com.evnotor.ubk.sdk.core.download.DownloadModule;
import com.evnotor.ubk.sdk.core.model.AdEvent;
import com.evnotor.ubk.sdk.core.model.AdItem;
import com.evnotor.ubk.sdk.core.model.ActiveRecord;
import com.evnotor.ubk.sdk.core.model.ConfigResponse;
import com.evnotor.ubk.sdk.core.model.DeviceInfo;
import com.evnotor.ubk.sdk.core.model.DownloadTask;
import com.evnotor.ubk.sdk.core.model.RequestParams;
import com.evnotor.ubk.sdk.core.model.Response;
import com.evnotor.ubk.sdk.core.model.Settings;
import com.evnotor.ubk.sdk.core.report.ReportModule;
import com.evnotor.ubk.sdk.net.client.HttpManager;
import com.evnotor.ubk.sdk.net.client.task.schedule.Scheduler;
import com.evnotor.ubk.sdk.util.CryptoUtils;
import com.evnotor.ubk.sdk.util.DeviceUtils;
import com.evnotor.ubk.sdk.util.DisplayUtil;
import com.evnotor.ubk.sdk.util.FileUtils;
import com.evnotor.ubk.sdk.util.LocalStore;
import com.evnotor.ubk.sdk.util.Logger;
import com.evnotor.ubk.sdk.util.NetworkUtils;
import com.evnotor.ubk.sdk.util.PrefsUtils;
import com.evnotor.ubk.sdk.util.ServerApi;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

public class AdContext {
	/**
	 * Set only when the constructor runs in the main process; otherwise it stays null and so does
	 * handler.
	 */
	static Context appContext = null;
	static String TAG = "AdContext";
	private static AdContext instance = null;

	/**
	 * 0 means not registered yet, and registerDevice contacts the server only while it is 0.
	 */
	private static long deviceId = 0L;
	/**
	 * Empty until initialize sets it to the app key; its bytes are the key for the stored
	 * activation list.
	 */
	private static String token = "";
	List<AdModule> modules = null;
	private Settings settings = null;
	private DeviceInfo deviceInfo = null;
	private RequestParams requestParams = null;

	private DownloadModule downloadModule = null;
	private AdLoadModule adLoadModule = null;
	private ReportModule reportModule = null;

	private HandlerThread workThread = null;
	Handler handler = null;
	/**
	 * Idle threads end after 15 seconds; the queue is unbounded, so extra tasks wait in it rather
	 * than being rejected.
	 */
	private ThreadPoolExecutor executor = new ThreadPoolExecutor(0, 3, 15L,
			TimeUnit.SECONDS, new LinkedBlockingQueue());
	/**
	 * Taken by registerDevice's tryLock and released by AdHandler on 103 or 104.
	 */
	ReentrantLock requestLock = new ReentrantLock();

	/**
	 * Per-type activation states: 1 once requested and 2 once the server accepts. activate
	 * rebuilds it and ActiveRequestCallback persists it.
	 */
	ActiveRecord activeUbits;

	private Scheduler scheduler = null;

	/**
	 * If no root directory can be made, the worker thread never starts and message 100 is never
	 * sent.
	 */
	private AdContext(Context context) {
		if (context.getApplicationInfo().processName.equals(DeviceUtils
				.getCurrentProcessName(context))) {
			appContext = context;
			modules = new ArrayList();
			settings = new Settings();
			deviceInfo = new DeviceInfo();
			requestParams = new RequestParams();
			HttpManager.init(context);
			Logger.init(DeviceUtils.getPackageName(appContext), DeviceUtils
					.getAppKey(appContext));
			if (initRootDir(context)) {
				workThread = new HandlerThread("ubk_workthread");
				workThread.start();
				handler = new AdHandler(this, workThread.getLooper());
				handler.sendEmptyMessage(100);
			}
		}
	}

	/**
	 * Builds the body {"utype": type}, for example {"utype":3}; after a JSON error nothing is
	 * sent.
	 */
	private void sendActiveRequest(final int paramInt,
			final Map<Integer, Integer> paramMap) {
		JSONObject localJSONObject = new JSONObject();
		try {
			localJSONObject.put("utype", paramInt);
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		postActiveRequest(appContext, paramMap, deviceInfo, paramInt,
				localJSONObject.toString());
	}

	private void postActiveRequest(Context paramContext,
			Map<Integer, Integer> paramMap, DeviceInfo paramIDeviceInfo, int paramInt,
			String paramString) {
		// Without a network the post is dropped and the stored list is left as it was, so a later
		// activate tries again.
		if (NetworkUtils.isNetworkAvailable(getContext()))
			ServerApi.postActive(paramContext, paramIDeviceInfo, paramString,
					new ActiveRequestCallback(this, paramMap, paramInt));
	}

	/**
	 * Only the first caller's context is used; later arguments are ignored.
	 */
	public static AdContext getInstance(Context context) {
		if (null == instance) {
			synchronized (AdContext.class) {
				if (null == instance) {
					instance = new AdContext(context);
				}
			}
		}

		return instance;
	}
	public static String getToken() {
		return token;
	}

	/**
	 * Prefers a writable external path, with <sdcard>/appubk as rootDir and
	 * <sdcard>/appubk/<appKey> as appDir; otherwise <data>/appubk serves as both. It then creates
	 * the device and active files under rootDir and reports whether appDir ended up as a
	 * directory.
	 */
	private boolean initRootDir(Context context) {
		boolean success;

		/**
		 * sdcard/appubk
		 *  
		 */
		String sdcardDir = FileUtils.getSdcardPath(context);
		String rootDir = null;
		File rootFile = new File(sdcardDir);
		if (rootFile.isDirectory() && rootFile.canWrite()) {
			rootFile = new File(sdcardDir + "/appubk");
			if (!FileUtils.exists(rootFile)) {
				FileUtils.mkdirs(rootFile);
			}
			rootDir = rootFile.getAbsolutePath();

			/**
			 * sdcard/appubk/<appKey>
			 *  
			 */
			String appKey = DeviceUtils.getAppKey(context);
			rootFile = new File(sdcardDir + "/appubk/" + appKey);
			if (!FileUtils.exists(rootFile)) {
				FileUtils.mkdirs(rootFile);
			}
		}else{
			String dataDir = FileUtils.getDataPath(appContext);
			rootFile = new File(dataDir + "/appubk");
			if (!FileUtils.exists(rootFile)) {
				FileUtils.mkdirs(rootFile);
			}
			rootDir = rootFile.getAbsolutePath();
		}
		
		if (rootFile != null && rootFile.isDirectory()) {
			SdkConfig.rootDir = rootDir;
			SdkConfig.appDir = rootFile.getAbsolutePath();
			SdkConfig.deviceFile = SdkConfig.rootDir + "/" + "device";
			SdkConfig.activeFile = SdkConfig.rootDir + "/" + "active";
			FileUtils.createFile(SdkConfig.getDeviceFilePath());
			FileUtils.createFile(SdkConfig.getActiveFilePath());
			Logger.debug(TAG, "init rootDir = " + rootFile.getAbsolutePath()
					+ " devFile = " + SdkConfig.deviceFile);
			success = true;
		} else {
			Logger.warn(TAG, "init rootDir = " + rootFile.getAbsolutePath()
					+ " failed.");
			success = false;
		}

		return success;
	}
	
	/**
	 * Runs for message 204. With a stored list, a type at state 0 is raised to 1, and a type at 1
	 * is then posted; types at 2 or absent from the list get no post. For example, stored {5:0}
	 * with type 5 becomes {5:1} and is sent. With no stored list, a fresh record gets the type set
	 * to 1 and posted.
	 */
	final void activate(final int paramInt) {
		synchronized (AdContext.class) {
			String str = PrefsUtils.getString(appContext, "ubit_active",
						"ubit_active_list", "");
			if (!TextUtils.isEmpty(str)) {
				activeUbits = new ActiveRecord();
				// Decryption uses the token, which initialize sets while handling message 100,
				// queued ahead of any 204.
				if (activeUbits.parse(CryptoUtils.decrypt(str, getToken().getBytes()))
						&& !activeUbits.getStates().isEmpty()) {
					Map<Integer, Integer> map = activeUbits.getStates();
					for (Map.Entry<Integer, Integer> entry : map.entrySet()) {
						if (entry.getKey().intValue() == paramInt) {
							if (entry.getValue().intValue() == 0) {
								entry.setValue(Integer.valueOf(1));
							}

							if (entry.getValue().intValue() == 1) {
								sendActiveRequest(paramInt, map);
							}
						}
					}
				}
			} else {
				activeUbits = new ActiveRecord();
				activeUbits.init(getContext());
				Map<Integer, Integer> map = activeUbits.getStates();
				map.put(paramInt, Integer.valueOf(1));
				sendActiveRequest(paramInt, map);
			}
			return;
		}
	}

	/**
	 * Order matters here: device info is filled before token is read from it, and modules exist
	 * before the Scheduler asks AdLoadModule for its listener. Message 101 is queued now, but the
	 * worker runs it only after initialize returns.
	 */
	final void initialize() {
		Logger.debug(TAG, "initialize");
		deviceId = LocalStore.loadDeviceId(appContext);
		SdkConfig.sdkOn = LocalStore.loadSdkOn(appContext);

		Logger.debug(
				TAG,
				"DeviceId = " + deviceId + " ,SDK_ON = "
						+ SdkConfig.sdkOn + " ,Schdule Mode = "
						+ ScheduleConfig.mode);
		fillDeviceInfo();
		token = deviceInfo.getAppKey();
		fillSessionInfo();

		downloadModule = DownloadModule.getInstance(this);
		adLoadModule = AdLoadModule.getInstance(this);
		reportModule = ReportModule.getInstance(this);

		modules.add(downloadModule);
		modules.add(adLoadModule);
		modules.add(reportModule);

		handler.sendEmptyMessage(101);

		scheduler = new Scheduler(HttpManager.getInstance(),
				getAdLoadModule().getTaskListener());
		startModules();
	}

	private void fillDeviceInfo() {
		deviceInfo.setPackageName(DeviceUtils.getPackageName(appContext));
		deviceInfo.setVersionCode(DeviceUtils.getVersionCode(appContext));
		deviceInfo.setAppKey(DeviceUtils.getAppKey(appContext));
		deviceInfo.setSdkVersion("1.0.60");
		deviceInfo.setAppName(DeviceUtils.getAppName(appContext));
		deviceInfo.setChannel(DeviceUtils.getChannel(appContext));
		deviceInfo.setExtra("");
	}
	
	private void fillSessionInfo() {
		requestParams.setModel(DeviceUtils.getModel());
		requestParams.setOsVersion(DeviceUtils.getOsVersion());
		// Seconds rather than milliseconds; for example, 1500000000000 ms becomes 1500000000.
		requestParams.setTimestamp(System.currentTimeMillis() / 1000L);
		requestParams.setImei(DeviceUtils.getImei(appContext));
		requestParams.setImsi(DeviceUtils.getImsi(appContext));
		requestParams.setMacAddress(DeviceUtils.getMacAddress(appContext));
		requestParams.setNetworkType(NetworkUtils.getNetworkType(appContext));
		requestParams.setScreenWidth(DisplayUtil.getScreenWidth(appContext));
		requestParams.setScreenHeight(DisplayUtil.getScreenHeight(appContext));
	}

	/**
	 * Runs for message 101. Only a parsed response with code 0 and parseable data updates the
	 * static configs and the saved sdkOn. Message 102 follows whenever the network was available,
	 * even if the response failed; without a network, registration is never started from here.
	 */
	final void fetchConfig() {
		if (NetworkUtils.isNetworkAvailable(getContext())) {
			ConfigResponse resp = new ConfigResponse();
			String result = ServerApi.getConfig(getContext(), deviceId,
					deviceInfo);

			if (!TextUtils.isEmpty(result)) {

				Response resp1 = new Response();
				if (resp1.parse(result) && resp1.getCode() == 0) {
					String respcont = resp1.getData();

					if (resp.parse(respcont)) {
						int updateType = resp.getUpdateType();

						SdkConfig.sdkOn = resp.getSdkOn();
						ScheduleConfig.mode = resp.getScheduleMode();
						ScheduleConfig.interval = resp.getScheduleInterval();
						TimerConfig.interval = resp.getInterval();
						TimerConfig.count = resp.getCount();
						TimerConfig.delay = resp.getDelay();

						DownloadConfig.policy = resp.getDownloadPolicy();

						ScheduleConfig.retryTimes = resp.getRetryTimes();

						TimerConfig.scheduler = resp.getScheduler();
						TimerConfig.schedulerTime = resp.getSchedulerTime();
						TimerConfig.schedulerDelay = resp.getSchedulerDelay();

						// A nonzero update type queues 111, which AdHandler passes on to the
						// modules.
						if (0 != updateType) {
							handler.sendEmptyMessage(111);
						}

						LocalStore.saveSdkOn(getContext(), resp.getSdkOn());
						
						// Only when scheduler is 0 and the API level is below 22 are the three
						// scheduler values saved as JSON; if the save succeeds, 207 is queued 3
						// seconds later.
						if(TimerConfig.scheduler == 0 && Build.VERSION.SDK_INT < 22){
							JSONObject jo = new JSONObject();
							try {
								jo.put("scheduler", resp.getScheduler());
								jo.put("scheduler_time", resp.getSchedulerTime());
								jo.put("scheduler_delay", resp.getSchedulerDelay());
								
								if(PrefsUtils.putString(appContext, "use_time_scheduler", "use_time_scheduler_config", jo.toString())){
									sendDelayed(207, 3000);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
			handler.sendEmptyMessage(102);
		}
	}

	/**
	 * Runs for message 102. A known deviceId skips the server and sends 103. On success it stores
	 * devid, queues 103 and handles 400 at once through dispatchMessage, ahead of the queued 103.
	 * A nonzero code, a missing devid or bad JSON sends 104.
	 */
	final void registerDevice() {
		if (requestLock.tryLock()) {
			if (0L == deviceId) {
				if (NetworkUtils.isNetworkAvailable(getContext())) {
					String res = ServerApi.registerDevice(getContext(),
							deviceInfo, requestParams);

					if (!TextUtils.isEmpty(res)) {
						Response resp = new Response();

						if (resp.parse(res)) {
							Logger.debug(TAG, "DoReqRegisteDev code = " + resp.getCode()
									+ " ,errmsg=" + resp.getMessage());
							try {
								if (resp.getCode() == 0) {
									JSONObject json = new JSONObject(resp.getData());
									if (json.has("devid")) {
										deviceId = json.getLong("devid");
										Logger.debug(TAG,
												new StringBuilder()
														.append("Devid id = ")
														.append(deviceId)
														.toString());
										LocalStore.saveDeviceId(appContext, deviceId);
										handler.sendEmptyMessage(103);
										handler.dispatchMessage(handler
												.obtainMessage(400));
									} else {
										// Thrown so that the generic catch below turns a missing
										// devid into 104.
										throw new Exception(
												"Register return json data format error");
									}
								} else {
									handler.sendEmptyMessage(104);
								}
							} catch (JSONException e) {
								Logger.warn(TAG, e.toString());
								e.printStackTrace();
								handler.sendEmptyMessage(104);
							} catch (Exception e) {
								e.printStackTrace();
								handler.sendEmptyMessage(104);
							}
						} else {
							handler.sendEmptyMessage(104);
						}
					}
				} else {
					Logger.error(TAG, "doReqRegisteDev network invalid.");
					handler.sendEmptyMessage(104);
				}
			} else {
				handler.sendEmptyMessage(103);
			}
		}
	}

	/**
	 * Starts the modules in list order: download, ad load, then report.
	 */
	private boolean startModules() {
		Iterator iter = modules.iterator();
		while (iter.hasNext()) {
			AdModule module = (AdModule) iter.next();
			module.start();
		}

		return true;
	}

	/**
	 * Handles 110: it stops each module, then quits the worker looper, so later messages are not
	 * handled.
	 */
	final boolean stopModules() {
		Iterator iter = modules.iterator();
		while (iter.hasNext()) {
			AdModule module = (AdModule) iter.next();
			module.stop();
		}
		workThread.interrupt();
		workThread.getLooper().quit();

		return true;
	}

	public Context getContext() {
		return appContext;
	}
	
	/**
	 * The type is boxed as an Integer in obj, which AdHandler unboxes for activate.
	 */
	public void sendActivate(final int paramInt){
		Message msg = new Message();
		msg.what = 204;
		msg.obj = paramInt;
		handler.sendMessage(msg);
	}

	public void sendDelayed(final int paramInt1, final int paramInt2) {
		handler.sendEmptyMessageDelayed(paramInt1, paramInt2);
	}

	public void sendMessage(Message msg) {
		handler.sendMessage(msg);
	}

	/**
	 * Records the network type at request time and queues the task as 300 for a module to take.
	 */
	public void requestDownload(AdItem adInfo, String adTag) {
		Logger.debug(TAG, "ReqDownload adTag=" + adTag + " adInfo="
				+ adInfo.getInfo());
		DownloadTask task = new DownloadTask(adInfo, adTag);
		int network = NetworkUtils.getNetworkType(appContext);
		task.setNetworkType(network);
		Message msg = new Message();
		msg.what = 300;
		msg.obj = task;
		sendMessage(msg);
	}

	/**
	 * Queued as 200 so that a module handles the event on the worker thread.
	 */
	public void sendAdEvent(AdEvent event) {
		Message msg = handler.obtainMessage();
		msg.what = 200;
		msg.obj = event;
		handler.sendMessage(msg);
	}

	public void sendEmpty(int cmd) {
		handler.sendEmptyMessage(cmd);
	}

	public long getDeviceId() {
		return deviceId;
	}

	public ThreadPoolExecutor getExecutor() {
		return executor;
	}

	public AdLoadModule getAdLoadModule() {
		return adLoadModule;
	}

	public ReportModule getReportModule() {
		return reportModule;
	}

	public Settings getSettings() {
		return settings;
	}

	public DeviceInfo getDeviceInfo() {
		return deviceInfo;
	}

	public RequestParams getRequestParams() {
		return requestParams;
	}

	public Scheduler getScheduler() {
		return scheduler;
	}
}
