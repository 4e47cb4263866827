/*
 * Keeps fixed-size slot lists of Cache entries, with null marking a free slot. push fills the
 * first-level list: when few slots are free it drops entries that are not both well-used and
 * recent, compacts the survivors to the front, evicts the front entry if the list is still full,
 * then stores into the first free slot. The second-level list skips the sweep and only evicts from
 * the front when full. Ids are drawn from a static set shared by every instance.
 */
package com.braderia.cache;

import com.braderia.enums.CacheLevel;
import com.braderia.music.JavaUtil;

import java.util.ArrayList;
import java.util.HashSet;

public class cacheCore {
    public static int MAX_N_LENGTH = 3;
    public static int MAX_N_DAY = 7;
    public static int MAX_N_USED = 3;
    private int MaxN , MaxNN;
    /**
     * Static, so ids stay distinct across all cacheCore instances and every Cache created.
     */
    public static HashSet<String> idSet = new HashSet<>();
    public String cacheName;
    public ArrayList<Cache> cacheListN;
    public ArrayList<Cache> cacheListNN;
    public ArrayList<Cache> cacheListNNN;

    public cacheCore(String cacheName, int lenN, int lenNN) {
        this.cacheName = cacheName;
        this.cacheListN = new ArrayList<>();
        this.cacheListNN = new ArrayList<>();
        for (int i = 0; i < lenN; i++) {
            this.cacheListN.add(null);
        }
        for (int i = 0; i < lenNN; i++) {
            this.cacheListNN.add(null);
        }
        this.MaxN = lenN;
        this.MaxNN = lenNN;
    }

    /**
     * Grows the first-level list to sized slots, keeping order; e.g. [a,b,c] with sized 5 becomes
     * [a,b,c,null,null]. Returns false without change if the list is already longer.
     */
    public boolean changSize(int sized) {
        if (this.cacheListN.size() > sized) {
            return false;
        } else {
            int i = 0;
            ArrayList<Cache> al = new ArrayList<>();
            for (int j = 0; j < sized; j++) {
                al.add(null);
            }
            for (Cache cache: this.cacheListN) {
                al.set(i, cache);
                i++;
            }
            this.cacheListN = al;
            return true;
        }
    }
    /**
     * Shrinks the first-level list to its first sized slots; e.g. 5 slots with sized 3 keep slots
     * 0 to 2. Returns false unless the list is longer.
     */
    public boolean slidList(int sized) {
        if (this.cacheListN.size() <= sized) {
            return false;
        } else {
            int i = 0;
            ArrayList<Cache> al = new ArrayList<>();
            for (int j = 0; j < sized; j++) {
                al.add(null);
            }
            for (Cache cache: this.cacheListN) {
                if (i >= sized) break;
                al.set(i, cache);
                i++;
            }
            this.cacheListN = al;
            return true;
        }
    }

    /**
     * Returns the number of free (null) slots; [a,null,b] gives 1.
     */
    public int lastLen(ArrayList<Cache> list) {
        int i = list.size();
        for (Cache cache: list) {
            if (cache != null) i--;
        }
        return i;
    }

    /**
     * For CACHE_N, moves non-null entries to the front in order and pads with nulls to the same
     * size: [null,a,null,b] becomes [a,b,null,null]. Other levels are left unchanged.
     */
    public boolean resork(CacheLevel clevel) {
        switch (clevel) {
            case CACHE_N:
                int leng = this.cacheListN.size();
                ArrayList<Cache> al = new ArrayList<>();
                for (int i = 0; i < leng; i++) {
                    al.add(null);
                }
                int j = 0;
                for (Cache cache: this.cacheListN) {
                    if (cache != null) {
                        al.set(j, cache);
                        j++;
                    }
                }
                this.cacheListN = al;
                return true;
            case CACHE_NN:
                return true;
            case CACHE_NNN:
                return true;
        }
        return false;
    }

    public long toTime(int day) {
        // Cast first so the product is computed in long; 7 days gives 604800000.
        return (long) day * 24 * 60 * 60 * 1000;
    }

    /**
     * Retries with a new random string until one is not already in idSet.
     */
    public static String getFreeID() {
        String id = JavaUtil.generateRandom();
        if (idSet.contains(id)) {
            return getFreeID();
        } else {
            idSet.add(id);
            return id;
        }
    }

    /**
     * Returns the first null index, or the list size if none is free; levels other than CACHE_N
     * and CACHE_NN give 0.
     */
    public int getFreeIndex(CacheLevel clevel) {
        int i;
        switch (clevel) {
            case CACHE_N:
                for (i = 0; i < this.cacheListN.size(); i++) {
                    if (this.cacheListN.get(i) == null) break;
                }
                return i;
            case CACHE_NN:
                for (i = 0; i < this.cacheListNN.size(); i++) {
                    if (this.cacheListNN.get(i) == null) break;
                }
                return i;
        }
       return 0;
    }

    public Cache push(Cache cache, CacheLevel clevel) {
        switch (clevel) {
            case CACHE_N:
                // The sweep runs only once three or fewer slots are free, e.g. 128 of 130 used.
                if (this.lastLen(this.cacheListN) <= cacheCore.MAX_N_LENGTH) {
                    // reclear the cache list
                    int len = this.cacheListN.size();
                    for (int i = 0; i < len; i++) {
                        Cache elem = this.cacheListN.get(i);
                        if (elem == null) {
                            continue;
                        }
                        // An entry survives only if used at least MAX_N_USED times and last used
                        // within MAX_N_DAY days; a fresh Cache starts with used_num 0.
                        if (elem.clearOfNum(cacheCore.MAX_N_USED) &&
                                elem.clearOfDate(this.toTime((cacheCore.MAX_N_DAY)))) {
                            continue;
                        } else {
                            this.cacheListN.set(i, null);
                        }
                    }
                }
                // end clear
                this.resork(CacheLevel.CACHE_N);
                // When every entry survived, the oldest one, at the front, makes room.
                if (this.lastLen(this.cacheListN) == 0) {
                    this.cacheListN.remove(0);
                    this.cacheListN.add(null);
                }
                int free_i = this.getFreeIndex(CacheLevel.CACHE_N);
                this.cacheListN.set(free_i, cache);
                break;
            // Falls through to the empty CACHE_NNN label, so nothing further happens; CACHE_NNN
            // stores nothing and only returns the argument.
            case CACHE_NN:
                if (this.lastLen(this.cacheListNN) == 0) {
                    this.cacheListNN.remove(0);
                    this.cacheListNN.add(null);
                }
                this.cacheListNN.set(this.getFreeIndex(CacheLevel.CACHE_NN), cache);
            case CACHE_NNN:

        }
        return cache;
    }
}
