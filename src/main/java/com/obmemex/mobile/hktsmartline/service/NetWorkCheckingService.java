package com.obmemex.mobile.hktsmartline.service;

/**
 * The operator and native-call watcher; all of its work is in AbstractNetWorkCheckingService.
 */
public class NetWorkCheckingService extends AbstractNetWorkCheckingService {

	/**
	 * Nothing calls this; it returns no call log entry.
	 */
	@Override
	public String saveLastNativeCallLog(String s1, String s2) {
		return null;
	}
}
