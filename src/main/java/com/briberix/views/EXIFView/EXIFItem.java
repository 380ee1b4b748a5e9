/*
 * Holds one display row of EXIF information: a title, a description and an icon, each public and
 * set by either constructor.
 */
package com.briberix.views.EXIFView;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class EXIFItem {
    public CharSequence mTitle;
    public CharSequence mDescribe;
    public Drawable mDrawable;

    public EXIFItem(CharSequence mTitle, CharSequence mDescribe, Drawable mDrawable) {
        this.mTitle = mTitle;
        this.mDescribe = mDescribe;
        this.mDrawable = mDrawable;
    }

    public EXIFItem(Context context, int titleId,CharSequence mDescribe, Drawable mDrawable) {
        // Resolves the title from a string resource id through the context's resources.
        this.mTitle = context.getResources().getString(titleId);
        this.mDescribe = mDescribe;
        this.mDrawable = mDrawable;
    }
}
