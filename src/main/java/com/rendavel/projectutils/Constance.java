/*
 * Holds app-wide constants: cache lifetime, network timeout and an encryption key.
 */
package com.rendavel.projectutils;

public final class Constance {
	
	/**
	 * CACHE_FAIL_TIME is 86,400,000 ms (one day); NET_TIMEOUT is 10,000 ms.
	 */
	public static final class TimeInApplication{
	    /**
	     * 缓存过期时间 (ms) 1s = 1000ms = 1*1000
	     */
	    public static final long CACHE_FAIL_TIME = 24L * 60L * 60L * 1000L;
	    
		/**
		 * 网络超时时间(超时没数据返回)
		 */
		public static final int NET_TIMEOUT = 1 * 10 * 1000;
	}
	
	public static final class Encryption {
		
		/**
		 * AES 加解密密钥
		 */
		public static final String AES_UTILS_CLIENT_KEY = "";
	}
}
