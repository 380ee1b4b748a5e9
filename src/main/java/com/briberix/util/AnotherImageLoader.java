package com.briberix.util;

import com.briberix.manager.GlobalContext;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

/**
 * Singleton ImageLoader subclass with its own configuration, created on first use.
 */
public class AnotherImageLoader extends  ImageLoader {
	private static volatile AnotherImageLoader instance;

	public static AnotherImageLoader getInstance() {
		if (instance == null) {
			// Double-checked locking; the volatile field lets the first check run without taking
			// the lock.
			synchronized (ImageLoader.class) {
				if (instance == null) {
					// Heap size in KB; for example, a 256 MB heap gives 262144, and a quarter of
					// that is 65536.
					int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);  //Max heap size in KB
					int cacheSize = maxMemory / 4 * 1024;  //A quarter of the heap, in bytes, for the picture memory cache
					// The application context (GlobalContext) must be set before the first call,
					// or the configuration cannot be built.
					File cacheDir = StorageUtils.getCacheDirectory(GlobalContext.getInstance());
					ImageLoaderConfiguration config  = new ImageLoaderConfiguration.Builder(GlobalContext.getInstance())
			        .memoryCacheExtraOptions(480, 800)
			        .diskCacheExtraOptions(480, 800, null)
			        .threadPoolSize(2) // Thread pool size of the image download.   
			        .threadPriority(Thread.NORM_PRIORITY - 1)
			        .tasksProcessingOrder(QueueProcessingType.FIFO)
			        .denyCacheImageMultipleSizesInMemory()
			        .memoryCache(new LruMemoryCache(cacheSize))
			        .memoryCacheSize(cacheSize)
			        .memoryCacheSizePercentage(13)
    	            .diskCache(new UnlimitedDiskCache(cacheDir))
			        .diskCacheSize(50 * 1024 * 1024)
			        .diskCacheFileCount(200)  
			        .diskCacheFileNameGenerator(new HashCodeFileNameGenerator()) // The name of cache generator
			        .imageDownloader(new BaseImageDownloader(GlobalContext.getInstance(),30000,30000))
			        .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
			        .writeDebugLogs() // Remove for release app
			        .build();
					AnotherImageLoader loader = new AnotherImageLoader();
					loader.init(config);
					instance = loader;
				}
			}
		}
		return instance;
	}
}
