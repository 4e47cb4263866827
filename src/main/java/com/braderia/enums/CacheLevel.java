package com.braderia.enums;

//缓存热度等级
public enum CacheLevel{
    //一般
    CACHE_N,
    //热门
    CACHE_NN,
    //火爆
    CACHE_NNN,
}
