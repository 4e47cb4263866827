/*
 * Builds one cacheCore with 130 first-level and 40 second-level slots, returned by getCacheCore.
 */
package com.braderia.cache;

public class cacheEngins {
    public static int LENG_N = 130;
    public static int LENG_NN = 40;
    public cacheCore CCORE;
    public cacheEngins(String cacheName) {
        this.CCORE = new cacheCore(cacheName, cacheEngins.LENG_N, cacheEngins.LENG_NN);
    }
    public cacheCore getCacheCore() {
        return this.CCORE;
    }
}
