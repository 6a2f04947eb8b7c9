/*
 * Describes one formatting choice as a style type plus a table of keyed arguments, where the type
 * supplies the key under which its main argument is stored. Instances come only from the nested
 * builder or the shared UNKNOWN constant, and gain further arguments through chained setters that
 * return the same style. Two styles are equal when their types match and their tables hold the
 * same keys with equal values. The hash mixes the same two parts, so equal styles hash alike.
 */
package com.velberia.email.widget.text;

import java.util.Hashtable;
import java.util.Map;

/**
 * @Description 格式标志。
 */
public class Style {

    public static final String KEY_IS_DEFAULT = "is_default";

    public static final Style UNKNOWN = new Style();

    private IStyleable.StyleType mType = IStyleable.StyleType.UNKNOWN;
    /**
     * Holds the main argument under the type's main key, plus any extra keyed arguments; Hashtable
     * allows no null keys or values, so the setters remove an entry instead of storing null.
     */
    private Hashtable<Object,Object> mArguments = new Hashtable<Object, Object>();

    private Style(){
    }

    private Style(IStyleable.StyleType type){
        mType = type;
    }

    public IStyleable.StyleType getType(){
        return mType;
    }

    /**
     * 主体参数。
     */
    @SuppressWarnings("unchecked")
    public <T> T getMainArgument(){
        // Returns null when nothing is stored under the type's main key; the cast is unchecked, so
        // a wrong T fails only where the caller uses the value.
        final String argumentName = mType.getMainArgumentName();
        return (T)mArguments.get(argumentName);
    }
    public <T> Style setMainArgument(T arg){
        final String argumentName = mType.getMainArgumentName();
        if(arg == null){
            mArguments.remove(argumentName);
        }else{
            mArguments.put(argumentName, arg);
        }
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T> T getArgument(Object key){
        return (T)mArguments.get(key);
    }

    public <T> Style setArgument(Object key,T arg){
        if(arg == null){
            mArguments.remove(key);
        }else{
            mArguments.put(key, arg);
        }
        return this;
    }

    @Override
    public int hashCode() {
        // A null type, which the builder accepts, falls back to identity hashing.
        if(mType == null || mArguments == null){
            return super.hashCode();
        }
        return mType.hashCode() ^ mArguments.hashCode();
    }
    @Override
    public boolean equals(Object o) {
        if(this == o){
            return true;
        }

        if(!(o instanceof Style)){
            return false;
        }

        final Style oStyle = (Style)o;
        if(!mType.equals(oStyle.getType())){
            return false;
        }

        // Equal sizes, plus every entry being found with an equal value in the other table, mean
        // both tables hold exactly the same keys; since no null values are stored, a missing key
        // shows up as null.
        if(mArguments.size() != oStyle.mArguments.size()){
            return false;
        }
        for(Map.Entry<Object, Object> mArgEntry:mArguments.entrySet()){
            final Object oValue = oStyle.mArguments.get(mArgEntry.getKey());
            if(oValue == null || !oValue.equals(mArgEntry.getValue())){
                return false;
            }
        }

        return true;
    }


    /**
     * Collects a type and a main argument. create then builds a fresh Style whose main argument is
     * stored under that type's main key, so a null main argument leaves the table empty.
     */
    public static class StyleBuilder{

        private IStyleable.StyleType mType = IStyleable.StyleType.UNKNOWN;
        private Object mMainArgument;

        public StyleBuilder(){

        }

        public StyleBuilder setType(IStyleable.StyleType type){
            mType = type;
            return this;
        }

        public <T> StyleBuilder setMainArgument(T argument){
            mMainArgument = argument;
            return this;
        }

        public Style create(){
            final Style newStyle = new Style(mType);
            newStyle.setMainArgument(mMainArgument);
            return newStyle;
        }

    }

}
