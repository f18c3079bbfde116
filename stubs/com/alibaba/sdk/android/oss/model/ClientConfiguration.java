/*
 * Stand-in for the storage SDK's connection settings (no served package).
 */
package com.alibaba.sdk.android.oss.model;

/**
 * Holds connection settings as plain values; OSSService sizes its upload thread pool from the task
 * count at the first upload.
 */
public class ClientConfiguration {
	private int connectTimeout = 30000;
	private int socketTimeout = 30000;
	private int maxConcurrentTaskNum = 5;
	private boolean securityTunnelRequired;

	public void setConnectTimeout(int connectTimeout) {
		this.connectTimeout = connectTimeout;
	}

	public void setSocketTimeout(int socketTimeout) {
		this.socketTimeout = socketTimeout;
	}

	public void setMaxConcurrentTaskNum(int maxConcurrentTaskNum) {
		this.maxConcurrentTaskNum = maxConcurrentTaskNum;
	}

	public void setIsSecurityTunnelRequired(boolean required) {
		this.securityTunnelRequired = required;
	}

	public int getConnectTimeout() {
		return connectTimeout;
	}

	public int getSocketTimeout() {
		return socketTimeout;
	}

	public int getMaxConcurrentTaskNum() {
		return maxConcurrentTaskNum;
	}

	public boolean isSecurityTunnelRequired() {
		return securityTunnelRequired;
	}
}
