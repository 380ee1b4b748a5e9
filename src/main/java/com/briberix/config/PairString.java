/*
 * Holds a public name and value pair plus an arbitrary tag object.
 */
package com.briberix.config;

/**
 * 名称与值的配对
 */
public class PairString {

    public String value;
    public String name;

    private Object Tag;

    public Object getTag() {
        return Tag;
    }

    public void setTag(Object tag) {
        Tag = tag;
    }
}
