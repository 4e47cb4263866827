/*
 * Maps a runtime Java value to one of the value-type tags. It checks null first and then each
 * boxed type in turn, and any unlisted type, such as Float or a list, falls back to STRING.
 */
package com.braderia.enums;

//属性值类型
public enum TropType {
    // 基本类型
    INTEGER,      // 整数
    LONG,         // 长整型
    DOUBLE,       // 浮点数
    BOOLEAN,      // 布尔值
    STRING,       // 字符串

    // 特殊类型
    NULL          // null值
    ;

    // 获取Java对象的类型
    public static TropType from(Object v) {
        if(v == null) return NULL;

        // 基本类型判断
        if(v instanceof Integer)    return INTEGER;
        if(v instanceof Long)       return LONG;
        if(v instanceof Double)     return DOUBLE;
        if(v instanceof Boolean)    return BOOLEAN;
        if(v instanceof String)     return STRING;

        // 默认返回STRING（兼容其他类型）
        return STRING;
    }

}
