/*
 * Stand-in for the storage SDK's service (no served package): its settings (host, signer, clock,
 * connection) and its buckets and objects, which upload over HTTP (see storage.Upload).
 */
package com.alibaba.sdk.android.oss;

import android.content.Context;

import com.alibaba.sdk.android.oss.model.AccessControlList;
import com.alibaba.sdk.android.oss.model.AuthenticationType;
import com.alibaba.sdk.android.oss.model.ClientConfiguration;
import com.alibaba.sdk.android.oss.model.TokenGenerator;
import com.alibaba.sdk.android.oss.storage.OSSBucket;
import com.alibaba.sdk.android.oss.storage.OSSData;
import com.alibaba.sdk.android.oss.storage.OSSFile;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class OSSService {
	private String hostId;
	private TokenGenerator tokenGenerator;
	private long clockOffset;
	private ClientConfiguration clientConfiguration = new ClientConfiguration();
	private ExecutorService executor;

	OSSService() {
	}

	/** The app context is not needed by the stand-in. */
	public void setApplicationContext(Context context) {
	}

	public void setGlobalDefaultHostId(String hostId) {
		this.hostId = hostId;
	}

	/** Objects are stored without an access setting; the stand-in storage serves them to anyone. */
	public void setGlobalDefaultACL(AccessControlList acl) {
	}

	/** Requests are always signed by the token generator. */
	public void setAuthenticationType(AuthenticationType type) {
	}

	public void setGlobalDefaultTokenGenerator(TokenGenerator tokenGenerator) {
		this.tokenGenerator = tokenGenerator;
	}

	/** Signs requests with this time as now (the server's clock), moving on with the device clock. */
	public void setCustomStandardTimeWithEpochSec(long epochSeconds) {
		clockOffset = epochSeconds * 1000L - System.currentTimeMillis();
	}

	public void setClientConfiguration(ClientConfiguration configuration) {
		clientConfiguration = configuration;
	}

	public OSSBucket getOssBucket(String name) {
		return new OSSBucket(this, name);
	}

	public OSSData getOssData(OSSBucket bucket, String objectKey) {
		return new OSSData(bucket, objectKey);
	}

	public OSSFile getOssFile(OSSBucket bucket, String objectKey) {
		return new OSSFile(bucket, objectKey);
	}

	public String getHostId() {
		return hostId;
	}

	public TokenGenerator getTokenGenerator() {
		return tokenGenerator;
	}

	public ClientConfiguration getClientConfiguration() {
		return clientConfiguration;
	}

	public long now() {
		return System.currentTimeMillis() + clockOffset;
	}

	/** The upload threads, as many as the configuration's concurrent tasks at the first upload. */
	public synchronized ExecutorService executor() {
		if (executor == null) {
			executor = Executors.newFixedThreadPool(Math.max(1, clientConfiguration.getMaxConcurrentTaskNum()),
					new ThreadFactory() {
						@Override
						public Thread newThread(Runnable task) {
							Thread thread = new Thread(task, "OSSUpload");
							thread.setDaemon(true);
							return thread;
						}
					});
		}
		return executor;
	}
}
