/*
 * A named value held by a Node, where isExt false marks the placeholder returned by failed
 * lookups. The constructor stores the value as given and leaves tropType null; setValue sets the
 * type from TropType.from and converts the stored object to match it. The typed getters return the
 * value only when tropType matches and otherwise return 0 or false, while getTropValue always
 * returns text.
 */
package com.braderia.ossServer;

import com.braderia.enums.TropType;

public class Trop {
    public TropType tropType;
    public String tropName;
    public Object tropValue;
    public boolean isExt;

    public Trop(){
        this.tropName="";
        this.tropValue=null;
        this.isExt=false;
    }
    public Trop(String key, Object value){
        this.tropName=key;
        this.tropValue=value;
        this.isExt=true;
    }
    public void setValue(Object value) {
        // The switch takes its branch from the type that TropType.from reports for the value.
        this.tropType = TropType.from(value);
        switch (tropType) {
            case INTEGER:
                // A Number is narrowed with intValue; any other object stores 0.
                this.tropValue = value instanceof Number ? ((Number)value).intValue() : 0;
                break;
            case LONG:
                this.tropValue = value instanceof Number ? ((Number)value).longValue() : 0L;
                break;
            case DOUBLE:
                this.tropValue = value instanceof Number ? ((Number)value).doubleValue() : 0.0;
                break;
            case BOOLEAN:
                // A non-Boolean is parsed from its text, where only "true" in any letter case
                // gives true.
                this.tropValue = value instanceof Boolean ?
                        (Boolean)value : Boolean.parseBoolean(String.valueOf(value));
                break;
            case NULL:
                this.tropValue = null;
                break;
            default:
                // Every other type, STRING included, stores the value's text form.
                this.tropValue = String.valueOf(value);
                break;
        }
    }
    public boolean Exted(){
        return this.isExt;
    }
    public String getTropName(){
        return this.tropName;
    }
    public int getAsInt(){
        // The type tag is checked, not the object, so new Trop("n", 5).getAsInt() returns 0
        // because that constructor sets no type.
        return this.tropType== TropType.INTEGER? (int)this.tropValue:0;
    }
    public long getAsLong(){
        return this.tropType== TropType.LONG ? (long)this.tropValue : 0L;
    }
    public double getAsDouble(){
        return this.tropType== TropType.DOUBLE ? (double)this.tropValue : 0.0;
    }
    public boolean getAsBool(){
        return this.tropType== TropType.BOOLEAN ? (boolean)this.tropValue : false;
    }
    public String getAsString(){
        // A null value gives the text "null".
        return String.valueOf(this.tropValue);
    }
    public Object getRaw(){
        return this.tropValue;
    }
    public Object toJSONValue() {
        return this.tropValue;
    }
    public String getTropValue(){
        return this.getAsString();
    }
    public boolean changeValue(String newvalue){
        // The value is always passed as a String, so its type is whatever TropType.from reports
        // for a String; the method always returns true.
        this.setValue(newvalue);
        return true;
    }
}
