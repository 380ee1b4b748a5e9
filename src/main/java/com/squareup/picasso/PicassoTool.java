/*
 * Empties a Picasso instance's in-memory cache by calling clear on its package-visible cache field
 * directly.
 */
package com.squareup.picasso;

/**
 * Project class placed in Picasso's package so it can reach Picasso's package-private memory
 * cache.
 */
public class PicassoTool {

    public static void clearCache(Picasso picasso) {
        picasso.cache.clear();
    }
}
