/*
 * Base AsyncTask for uploads holding an id, an opaque tag and byte counters; as shown,
 * doInBackground does nothing and returns null, and abortUploadRequest always returns false.
 */
package com.briberix.bean;

import android.os.AsyncTask;

public class ParentAsyncUploadTask extends AsyncTask<String, Void, Void> {
    protected int id;
    private Object mTag;

    /**
     * No setters exist, so only this class, subclasses or package code can advance these counters.
     */
    protected long totalBytes;
    protected long soFarBytes;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Object getTag() {
        return mTag;
    }

    public void setTag(Object tag) {
        this.mTag = tag;
    }

    public long getSoFarBytes() {
        return soFarBytes;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public boolean abortUploadRequest(){
        return false;
    }

    @Override
    protected Void doInBackground(String... params) {
        return null;
    }
}
