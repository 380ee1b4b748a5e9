/*
 * Downloads images over HTTP on background threads and stores them under a Briberix folder on
 * external storage, reporting results through the default EventBus. A single download posts 200 on
 * success or -3 on failure. A batch download posts a DownloadInfo before each item, then one at
 * 100% and then a finish one, or a single cancel one once the shared cancelDownload flag is set by
 * the progress dialog's button. Each item passes through downloadAndSaveImg, which falls back to
 * retry, and then through the stream saveImage. For the SD variant, that method hands off to the
 * Bitmap saveImage, which writes a downscaled JPEG and deletes the raw file.
 */
package com.briberix.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.briberix.R;
import com.briberix.config.DownloadInfo;
import com.briberix.config.PhotoInfo;
import com.briberix.views.ProgressStripe;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Random;

public class ImageTools {

	/**
	 * Set by the progress dialog's cancel button and read by the batch loops before each item; a
	 * loop clears it when it stops, whether by cancel or at the end.
	 */
	public static boolean cancelDownload = false;

    /**
     * Target longest edge, in pixels, that compressBitmap receives when an image is saved in the
     * SD variant.
     */
    static final int largeSize = 2048;
	/**
	 * Counts retries for the current download. It is reset to 0 on a 200 response or once retries
	 * run out, and being static, every download thread reads and updates this same counter.
	 */
	static int retryNum = 0;
	/**
	 * Size of the copy buffer (1 MiB) allocated on each stream save.
	 */
	static int BUF_SIZE = 1048576;
	/**
	 * The one progress dialog, created on first show and set back to null when it is cancelled or
	 * hidden.
	 */
	private static Dialog progressDialog;

	public static void showOrUpdateDownloadProgress(DownloadInfo downloadInfo,
			final Context context) {
		// Each call refreshes the bar, the message and the cancel listener on the same dialog and
		// calls show again; any exception is logged and swallowed.
		if (context != null && downloadInfo != null && context != null) {
			try {
				// Reusing the dialog means repeated progress events update one window instead of
				// stacking new ones.
				if (progressDialog == null) {
					progressDialog = new Dialog(context,
							R.style.progress_dialog);
					progressDialog.setCancelable(false);
					progressDialog.setContentView(R.layout.progress_dialog);
					progressDialog.getWindow().setBackgroundDrawableResource(
							android.R.color.transparent);
				}
				ProgressStripe progressBar = (ProgressStripe) progressDialog
						.findViewById(R.id.progress_bar);
				progressBar.setProgress(downloadInfo.progress);
				TextView message = (TextView) progressDialog
						.findViewById(R.id.progress_message);
				// The tip string is formatted with the item number and the total, so current 3 and
				// sum 10 shows the third of ten.
				String downloaded = String.format(context.getResources()
						.getString(R.string.progress_dialog_tip),
						downloadInfo.current, downloadInfo.sum);
				message.setText(downloaded);
				TextView cancelBtn = (TextView) progressDialog
						.findViewById(R.id.progress_btn);
				cancelBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Cancelling only raises the flag; a running batch notices it before its
						// next item, so the current download still finishes.
						cancelDownload = true;
						UITools.showWaitDialog(
								context.getResources().getString(
										R.string.progress_dailog_cancel),
								context);
						progressDialog.dismiss();
						// Clearing the field makes the next progress event build a fresh dialog.
						progressDialog = null;
					}
				});
				progressDialog.show();
			} catch (Exception e) {
				Log.e("Briberix", "show progress" + e.toString());
			}
		}
	}

	/**
	 * Dismiss errors are ignored; the field is cleared only when dismiss succeeds.
	 */
	public static void hideDownloadProgress() {
		try {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Returns at once; the SD-variant download runs on a new thread and its outcome arrives only
	 * as an EventBus post of 200 or -3.
	 */
	public static void downloadAndSaveSDImage(final String fromUrl,
			final String name, final Context context) {

		if (fromUrl == null || name == null || context == null
				|| name.isEmpty() || fromUrl.isEmpty()) {
			Log.e("Briberix",
					"at ImageTools downloadAndSaveSDImage fail,unavailable param");
			return;
		}
		new Thread(new Runnable() {

			@Override
			public void run() {
				if (downloadAndSaveImg(fromUrl, name, context, true)) {
					EventBus.getDefault().post(200);
				} else {
					EventBus.getDefault().post(-3);
				}
			}
		}).start();
	}

	/**
	 * Same flow as the SD variant, but the downloaded bytes are kept as they are, with no
	 * resizing.
	 */
	public static void downloadAndSaveImage(final String fromUrl,
			final String name, final Context context) {

		if (fromUrl == null || name == null || context == null
				|| name.isEmpty() || fromUrl.isEmpty()) {
			Log.e("Briberix",
					"at ImageTools downloadAndSaveImage fail,unavailable param");
			return;
		}
		new Thread(new Runnable() {

			@Override
			public void run() {
				if (downloadAndSaveImg(fromUrl, name, context, false)) {
					EventBus.getDefault().post(200);
				} else {
					EventBus.getDefault().post(-3);
				}
			}
		}).start();
	}

	/**
	 * Downloads the list one item at a time on a new thread, counting successes and failures, and
	 * clears the caller's list when it stops, whether finished or cancelled.
	 */
	public static void downloadAndSaveImages(final List<PhotoInfo> infos,
			final Context context) {
		if (infos == null || context == null) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				DownloadInfo downloadInfo;
				int success = 0, failed = 0;
				String name;
				for (int i = 0; i < infos.size(); i++) {
					if (cancelDownload) {
						cancelDownload = false;
						downloadInfo = new DownloadInfo();
						downloadInfo.cancel = true;
						downloadInfo.success = success;
						downloadInfo.failed = failed;
						downloadInfo.sum = infos.size();
						// Here current is the number of items already attempted, since item i was
						// never started.
						downloadInfo.current = i;
						EventBus.getDefault().post(downloadInfo);
						infos.clear();
						return;
					}
					downloadInfo = new DownloadInfo();
					downloadInfo.current = i + 1;
					downloadInfo.success = success;
					downloadInfo.failed = failed;
					downloadInfo.sum = infos.size();
					// Progress is taken before the item, so the first post shows 0; for example,
					// i=2 of 8 gives 25.
					downloadInfo.progress = (int) (((float) i / infos.size()) * 100);
					EventBus.getDefault().post(downloadInfo);
					if (infos.get(i).name != null) {
						name = infos.get(i).name + infos.get(i).form;
					} else {
						Random random = new Random();
						// Without a name, the file name joins the app name, the index, the Random
						// object's string form and the item's form.
						name = context.getResources().getString(R.string.app_name)
								+ i + random + infos.get(i).form;
					}
					// JPEG forms are fetched from imageurl; every other form comes from RawUrl and
					// keeps its own extension.
					if (infos.get(i).form.equalsIgnoreCase(".jpg")
							|| infos.get(i).form.equalsIgnoreCase(".jpeg")) {
						if (downloadAndSaveImg(infos.get(i).imageurl, name,
								context, false)) {
							success++;
						} else {
							failed++;
						}
					} else {
						if (downloadAndSaveImg(infos.get(i).RawUrl, name,
								context, false)) {
							success++;
						} else {
							failed++;
						}
					}

				}
				// Two closing posts follow: a 100% progress update, then a finish event carrying
				// only the counts.
				downloadInfo = new DownloadInfo();
				downloadInfo.current = infos.size();
				downloadInfo.success = success;
				downloadInfo.failed = failed;
				downloadInfo.sum = infos.size();
				downloadInfo.progress = 100;
				EventBus.getDefault().post(downloadInfo);
				cancelDownload = false;
				downloadInfo = new DownloadInfo();
				downloadInfo.finish = true;
				downloadInfo.success = success;
				downloadInfo.failed = failed;
				infos.clear();
				EventBus.getDefault().post(downloadInfo);

			}
		}).start();
	}

	/**
	 * Like downloadAndSaveImages, but every item is fetched from imageurl, named with ".jpg" and
	 * saved with resizing.
	 */
	public static void downloadAndSaveSDImages(final List<PhotoInfo> infos,
			final Context context) {
		if (infos == null || context == null) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				DownloadInfo downloadInfo;
				int success = 0, failed = 0;
				String name;
				for (int i = 0; i < infos.size(); i++) {
					if (cancelDownload) {
						cancelDownload = false;
						downloadInfo = new DownloadInfo();
						downloadInfo.cancel = true;
						downloadInfo.success = success;
						downloadInfo.failed = failed;
						downloadInfo.sum = infos.size();
						downloadInfo.current = i;
						EventBus.getDefault().post(downloadInfo);
						infos.clear();
						return;
					}
					downloadInfo = new DownloadInfo();
					downloadInfo.current = i + 1;
					downloadInfo.success = success;
					downloadInfo.failed = failed;
					downloadInfo.sum = infos.size();
					downloadInfo.progress = (int) (((float) i / infos.size()) * 100);
					EventBus.getDefault().post(downloadInfo);
					if (infos.get(i).name != null) {
						name = infos.get(i).name + ".jpg";
					} else {
						Random random = new Random();
						name = context.getResources().getString(R.string.app_name)
								+ i + random + ".jpg";
					}
					// The prefix records the source form; for example, name IMG1 with form .cr2
					// becomes RAWIMG1.jpg, which is finally stored as SDRAWIMG1.jpg.
					if (infos.get(i).form.equalsIgnoreCase(".jpg")
							|| infos.get(i).form.equalsIgnoreCase(".jpeg")) {
						name = "JPG" + name;
					} else {
						name = "RAW" + name;
					}
					if (downloadAndSaveImg(infos.get(i).imageurl, name,
							context, true)) {
						success++;
					} else {
						failed++;
					}

				}
				downloadInfo = new DownloadInfo();
				downloadInfo.current = infos.size();
				downloadInfo.success = success;
				downloadInfo.failed = failed;
				downloadInfo.sum = infos.size();
				downloadInfo.progress = 100;
				EventBus.getDefault().post(downloadInfo);
				cancelDownload = false;
				downloadInfo = new DownloadInfo();
				downloadInfo.success = success;
				downloadInfo.failed = failed;
				downloadInfo.finish = true;
				infos.clear();
				EventBus.getDefault().post(downloadInfo);

			}
		}).start();
	}

	/**
	 * Uses a 60-second connect timeout. A non-200 code, a null stream or any exception goes to
	 * retry, which calls back here; a save that fails after a 200 response is returned as false
	 * without a retry.
	 */
	private static boolean downloadAndSaveImg(String fromUrl, String name,
			Context context, boolean inSDCard) {
		boolean res = false;
		if (fromUrl == null || name == null || context == null) {
			return res;
		}
		try {
			URL url = new URL(fromUrl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(60 * 1000);
			if (conn.getResponseCode() == 200) {
				// A good response ends any retry run, so the next failure starts counting from
				// zero.
				retryNum = 0;
				InputStream inputStream = conn.getInputStream();
				if (inputStream == null) {
					return retry(fromUrl, name, context, inSDCard);
				} else {
					if (saveImage(name, inputStream, context, inSDCard)) {
						conn.disconnect();
						res = true;
					} else {
						conn.disconnect();
						res = false;
					}
				}
			} else {
				return retry(fromUrl, name, context, inSDCard);
			}
		} catch (Exception e) {
			Log.e("Briberix",
					"at download and save image Exception " + e.toString());
			return retry(fromUrl, name, context, inSDCard);
		}
		return res;

	}

	/**
	 * Recurses while retryNum is below 3, so a fresh download gets one attempt plus three retries;
	 * after that the counter is reset and false is returned.
	 */
	private static boolean retry(String fromUrl, String name, Context context,
			boolean inSDCard) {
		boolean res = false;
		if (retryNum < 3) {
			Log.e("Briberix", "download fail,retry " + name);
			retryNum++;
			res = downloadAndSaveImg(fromUrl, name, context, inSDCard);
		} else {
			Log.e("Briberix", "download Image really fail \n url: "
					+ name);
			retryNum = 0;
		}
		return res;
	}

	/**
	 * Streams the response into the Briberix folder. A name that clashes with an existing file
	 * gets a time prefix and is tried again with the same open stream, and in the SD variant the
	 * result is passed on for resizing.
	 */
	private static boolean saveImage(String name, InputStream inputStream,
			Context context, boolean inSDCard) {
		Log.e("Briberix", "start save " + name);
		File sdCardFile = Environment.getExternalStorageDirectory();
		File folder = new File(sdCardFile.getAbsolutePath()
				+ "/Briberix");
		// A plain file named Briberix is deleted so the directory can be created in its place.
		if (!folder.exists()) {
			folder.mkdirs();
		} else if (!folder.isDirectory()) {
			folder.delete();
			folder.mkdirs();
		}
		FileOutputStream out = null;
		String fileName = folder.getAbsolutePath() + "/" + name;
		File file = new File(fileName);
		// A name that resolves outside the folder, such as one holding "../", is refused, and its
		// stream is closed here because no later step will close it.
		if (!isInsideFolder(folder, file)) {
			Log.e("Briberix", "invalid file name " + name);
			try {
				inputStream.close();
			} catch (IOException e) {
			}
			return false;
		}
		if (file.exists()) {
			Log.e("Briberix", "file exist " + name);
			// The pattern is day of month, 12-hour hour, minutes and seconds, so two saves of the
			// same name within one second produce the same new name.
			SimpleDateFormat sdf = new SimpleDateFormat("ddhhmmss");
			String time = sdf.format(System.currentTimeMillis());
			String newName = time + name;
			return saveImage(newName, inputStream, context, inSDCard);
		} else {
			try {
				out = new FileOutputStream(fileName);
				byte[] buf = new byte[BUF_SIZE];
				int count = -1;
				try {
					while ((count = inputStream.read(buf)) != -1) {
						out.write(buf, 0, count);
					}
				} catch (Exception e) {
					Log.e("Briberix",
							"at BaseTools downloadImage: read inputStream Exception "
									+ e.toString());
					return false;
				}
			} catch (FileNotFoundException e) {
				Log.e("Briberix",
						"at BaseTools downloadImage " + e.toString());
				return false;
			} finally {
				try {
					if (out != null) {
						out.flush();
						out.close();
					}
					inputStream.close();
				} catch (IOException e) {
					Log.e("Briberix",
							"at PhotoDetailsActivity close photo outputStream Exception"
									+ e.toString());
					return false;
				}
			}
			Log.e("Briberix", "write finish,saving " + inSDCard);
			if (inSDCard) {
				Log.e("Briberix", "start compress ");
				// compressBitmap yields null if the file cannot be decoded; the Bitmap saveImage
				// then returns false and the raw file stays on disk.
				Bitmap bitmap = compressBitmap(fileName, largeSize);
				return saveImage(bitmap, fileName, name, context);
			}else{
				Log.e("Briberix", "saved ");
				scanPhotos(fileName, context);
				return true;
			}
		}
	}

	/**
	 * Writes the bitmap as a quality-100 JPEG named "SD" plus the name, deletes the raw file given
	 * as deleteFileName, and has the result scanned. A name clash adds a time prefix and recurses
	 * with the same raw file.
	 */
	private static boolean saveImage(Bitmap bitmap, String deleteFileName,
			String name, Context context) {
		if (bitmap == null || context == null || name == null) {
			return false;
		}
		File sdCardFile = Environment.getExternalStorageDirectory();
		File folder = new File(sdCardFile.getAbsolutePath()
				+ "/Briberix");
		if (!folder.exists()) {
			folder.mkdirs();
		} else if (!folder.isDirectory()) {
			folder.delete();
			folder.mkdirs();
		}
		FileOutputStream out = null;
		String fileName = folder.getAbsolutePath() + "/SD" + name;
		File file = new File(fileName);
		if (!isInsideFolder(folder, file)) {
			Log.e("Briberix", "invalid file name " + name);
			return false;
		}
		if (file.exists()) {
			SimpleDateFormat sdf = new SimpleDateFormat("ddhhmmss");
			String time = sdf.format(System.currentTimeMillis());
			String newName = time + name;
			return saveImage(bitmap, deleteFileName, newName, context);
		} else {
			try {
				out = new FileOutputStream(fileName);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			} catch (FileNotFoundException e) {
				Log.e("Briberix",
						"at BaseTools saveImage write to file Exception"
								+ e.toString());
				return false;
			} finally {
				if (out != null) {
					try {
						out.flush();
						out.close();
					} catch (IOException e) {
						Log.e("Briberix",
								"at BaseTools saveImage close photo outputStream Exception"
										+ e.toString());
						return false;
					}
				}
			}
			File deleteFile = new File(deleteFileName);
			if (deleteFile.exists()) {
				deleteFile.delete();
			}
			scanPhotos(fileName, context);
			return true;
		}
	}

	/**
	 * Canonical paths resolve ".." and symlinks. The trailing separator stops a sibling such as
	 * Briberix2 from passing as inside Briberix, and it also makes the folder itself count as
	 * outside. An IOException counts as outside.
	 */
	private static boolean isInsideFolder(File folder, File file) {
		try {
			String base = folder.getCanonicalPath();
			String path = file.getCanonicalPath();
			return path.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * A bounds-only decode reads the size, target dimensions keep the aspect ratio, and a second
	 * decode subsamples. For example, 4000 wide by 3000 high sets ts to 1536 and tw to 2048,
	 * giving a sample size of 2 and a 2000 by 1500 result. A square image over the limit keeps
	 * both targets at largeSize.
	 */
	public static final Bitmap compressBitmap(String path, int largeSize) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);

		int bh = opts.outHeight;
		int bw = opts.outWidth;
		int ts = largeSize;
		int tw = largeSize;
		if (bh > 0 && bw > 0) {
			// An image smaller than the limit on both sides targets its own size, which leaves the
			// sample size at 1.
			if (bh < ts && bw < ts) {
				tw = bw;
				ts = bh;
			} else if (bh > bw) {
				tw = (int) (((float) largeSize / bh) * bw);
			} else if (bw > bh) {
				ts = (int) (((float) largeSize / bw) * bh);
			}
		}
		opts.inSampleSize = caculateInSampleSize(opts, tw, ts);

		opts.inJustDecodeBounds = false;
		Bitmap bm = BitmapFactory.decodeFile(path, opts);
		return bm;
	}

	/**
	 * Returns the smaller of the two rounded ratios between source and target size. For 3000/1536
	 * and 4000/2048, both ratios round to 2. A zero target, or a source that is already within
	 * bounds, gives 1.
	 */
	public static final int caculateInSampleSize(BitmapFactory.Options opts,
			int tw, int ts) {
		int bh = opts.outHeight;
		int bw = opts.outWidth;
		int inSampleSize = 1;

		if (tw != 0 && ts != 0) {
			if (bh > ts || bw > tw) {
				final int heightRadio = Math.round((float) bh / (float) ts);
				final int widthRadio = Math.round((float) bw / (float) tw);
				inSampleSize = heightRadio < widthRadio ? heightRadio
						: widthRadio;
			}
		}
		return inSampleSize;
	}

	/**
	 * Asks the media scanner to index the file and returns its file Uri. An empty path still sends
	 * the broadcast, but with no data, and returns null.
	 */
	public static Uri scanPhotos(String filePath, Context context) {
		if (filePath == null || context == null) {
			return null;
		}
		Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		Uri imgUri = null;
		if (filePath != null && !filePath.isEmpty()) {
			imgUri = Uri.fromFile(new File(filePath));
			scanIntent.setData(imgUri);
		}
		context.sendBroadcast(scanIntent);
		return imgUri;
	}

}
