/*
 * Holds one cached song record (name, singer, cover, link, lyrics) plus the bookkeeping cacheCore
 * reads when sweeping: creation time, last use, size and use count. cacheCore keeps an entry only
 * while both clearOf checks return true.
 */
package com.braderia.cache;

import com.braderia.enums.CacheLevel;

import java.io.IOException;
import java.util.Date;

public class Cache {
    /**
     * Runs before the constructor body, so each instance draws a new id that is also recorded in
     * cacheCore's shared id set.
     */
    public String id = cacheCore.getFreeID();
    public CacheLevel CLevel;
    public String mus_name;
    public String mus_singer;
    public String mus_cover;
    public String mus_url;
    public String mus_lrc;
    public long temp_time;
    public long last_use;
    public long temp_size;
    public int used_num;
    public Cache(
            String mus_name,
            String mus_singer,
            String mus_cover,
            String mus_url,
            String mus_lrc,
            CacheLevel clevel) throws IOException {

        this.CLevel = clevel;
        this.mus_name   = mus_name;
        this.mus_singer = mus_singer;
        this.mus_cover  = mus_cover ;
        this.mus_url    = mus_url   ;
        this.mus_lrc    = mus_lrc   ;
        this.temp_time = new Date().getTime();
        this.last_use = temp_time + 1;
        // Counts characters of link plus cover. A null link or cover throws NullPointerException
        // here.
        this.temp_size = this.mus_url.length() + this.mus_cover.length();
        this.used_num = 0;
    }

    public boolean clearOfNum(int num) {
        return (this.used_num >= num);
    }
    /**
     * True when at most send milliseconds have passed since last_use.
     */
    public boolean clearOfDate(long send) {
        long now = (new Date()).getTime();
        long lastTime = now - this.last_use;
        return (lastTime <= send);
    }

    @Override
    public String toString() {
        return "Cache{" +
                "id='" + id + '\'' +
                ", CLevel=" + CLevel +
                ", mus_name='" + mus_name + '\'' +
                ", mus_singer='" + mus_singer + '\'' +
                ", mus_cover='" + mus_cover + '\'' +
                ", mus_url='" + mus_url + '\'' +
                ", mus_lrc='" + mus_lrc + '\'' +
                ", temp_time=" + temp_time +
                ", used_num=" + used_num +
                ", temp_size=" + temp_size +
                ", last_use=" + last_use +
                '}';
    }
}
