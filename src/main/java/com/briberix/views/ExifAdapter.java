/*
 * Turns one photo's EXIF record into a list of label/value rows for a list view: a fixed series of
 * text rows, then, when the record has an image URL, four histogram rows (luminance, R, G and B).
 * The constructor builds every row up front and starts the bitmap work the histograms need: an
 * asynchronous Picasso load whose Target shrinks the result and refreshes the list, plus, for Sony
 * or Fuji RAW files, a synchronous thumbnail decode. getView then draws text rows directly and
 * feeds histogram rows whichever bitmap matches the file, showing a progress bar until that bitmap
 * exists. Camera type and model come from the CameraManager singleton on every check.
 */
package com.briberix.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.briberix.R;
import com.briberix.bean.ClientInfo;
import com.briberix.config.ExifInfo;
import com.briberix.config.PairString;
import com.briberix.manager.CameraManager;
import com.briberix.manager.CameraManager.CameraType;
import com.briberix.manager.BriberixClientManager;
import com.briberix.util.BaseUtils;
import com.briberix.util.ImageUtils;
import com.briberix.util.ViewHolder;
import com.squareup.okhttp.Authenticator;
import com.squareup.okhttp.Credentials;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.OkHttpDownloader;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.IOException;
import java.net.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Rows are fixed once the constructor returns, so positions double as stable item ids.
 */
public class ExifAdapter extends BaseAdapter{
    /**
     * Row order is set by the add calls, which come before each value is filled in; later
     * assignments change the row already in the list.
     */
    private List<PairString> exifs;
    private LayoutInflater inflater;

    /**
     * Field initializers, including target, run before this body, so target is ready by the time
     * the Picasso load below uses it.
     */
    public ExifAdapter(ExifInfo exifInfo, Context context){
        // The static field is overwritten on every construction, so the one shared authenticator
        // path always reads whichever client was current for the newest adapter.
        authInfo = BriberixClientManager.getInstance().getCurrentClient();
        OkHttpClient client = new OkHttpClient();
        client.setAuthenticator(new Authenticator() {

            @Override
            public Request authenticate(Proxy proxy, com.squareup.okhttp.Response response) throws IOException {
                // Answers an authentication challenge by resending the request with Basic
                // credentials of the client that was current when the latest adapter was built.
                ClientInfo info = authInfo;
                String credential = Credentials.basic( info.getUserName(), info.getPassword() );
                return response.request().newBuilder().header("Authorization", credential).build();
            }

            // Proxy challenges get no credentials; returning null lets OkHttp give up on them.
            @Override
            public Request authenticateProxy(Proxy proxy,
                                             com.squareup.okhttp.Response response) throws IOException {
                return null;
            }
        });

        OkHttpDownloader okHttpDownloader = new OkHttpDownloader(client);

        // The Picasso instance is built once per process with the first adapter's downloader and
        // application context; later adapters reuse it.
        if (sharedPicasso == null) {
            sharedPicasso = new Picasso.Builder(context.getApplicationContext())
                    .downloader(okHttpDownloader)
                    .build();
        }
        picasso = sharedPicasso;
        inflater = LayoutInflater.from(context);
        if (exifs == null) {
            exifs = new ArrayList<>();
        }
        // With no EXIF data the list stays empty, so getCount returns 0 and nothing is drawn.
        if (exifInfo == null){
            return;
        }
        // A missing field shows "N/A"; a present aperture such as 2.8 becomes "f2.8".
        PairString aperture =  new PairString();
        aperture.name = context.getString(R.string.exif_aperture);
        exifs.add(aperture);
        if (exifInfo.getAperture() != null) {
            aperture.value = "f" + exifInfo.getAperture();
        } else {
            aperture.value = "N/A";
        }

        PairString exposureTime = new PairString();
        exposureTime.name = context.getString(R.string.exif_exposure_time);
        exifs.add(exposureTime);
        if (exifInfo.getExposure_bias() != null) {
            exposureTime.value = exifInfo.getExposure_bias();
        }else {
            exposureTime.value = "N/A";
        }

        PairString iSO = new PairString();
        iSO.name = context.getString(R.string.exif_iso);
        exifs.add(iSO);
        if (exifInfo.getISO() != null) {
            iSO.value = exifInfo.getISO();
        }else {
            iSO.value = "N/A";
        }

        PairString shutterSpeed = new PairString();
        shutterSpeed.name = context.getString(R.string.exif_shutter_speed);
        exifs.add(shutterSpeed);
        if (exifInfo.getShutter() != null) {
            shutterSpeed.value = BaseUtils.toFraction(exifInfo.getShutter());
        }else {
            shutterSpeed.value = "N/A";
        }

        PairString focalLength = new PairString();
        focalLength.name = context.getString(R.string.exif_focal_length);
        exifs.add(focalLength);
        // Focal length gets a millimetre suffix, so 50 becomes "50mm".
        if (exifInfo.getFocal_len() != null) {
            focalLength.value = exifInfo.getFocal_len() + "mm";
        }else {
            focalLength.value = "N/A";
        }


        // The metering value is either forced to "N/A", looked up in a per-brand code table, or
        // "N/A" when the record has no metering mode.
        PairString meteringMode = new PairString();
        meteringMode.name = context.getString(R.string.exif_metering_mode);
        exifs.add(meteringMode);
        // Any of the listed model names, compared without case, skips the lookup and shows "N/A"
        // even if the record has a metering value.
        if(CameraManager.getInstance().getCameraConfig().getCameraModel().equalsIgnoreCase("ILCE-7RM3")
                || CameraManager.getInstance().getCameraConfig().getCameraModel().equalsIgnoreCase("ILCE-7M3")
                || CameraManager.getInstance().getCameraConfig().getCameraModel().equalsIgnoreCase("ILCE-6600")
                || CameraManager.getInstance().getCameraConfig().getCameraModel().equalsIgnoreCase("ILCE-6100")
                || CameraManager.getInstance().getCameraConfig().getCameraModel().equalsIgnoreCase("ILCE-6400")
                || CameraManager.getInstance().getCameraConfig().getCameraModel().equalsIgnoreCase("ILCE-7RM4")
                || CameraManager.getInstance().getCameraConfig().getCameraModel().equalsIgnoreCase("ILCE-7C")){
            meteringMode.value = "N/A";
        }else if (exifInfo.getMetering_mode() != null) {
            // Keys are the raw strings from the record; Sony's table accepts both numeric codes
            // and English names, so either form of that field resolves.
            Map<String, String> metering_mode_map = new HashMap<>();
            if (CameraManager.getInstance().getCameraType() == CameraType.Cannon) {
                metering_mode_map.put("1", context.getString(R.string.evaluative1_photometry));
                metering_mode_map.put("2", context.getString(R.string.center_weight_average));
                metering_mode_map.put("3", context.getString(R.string.spot_photometry));
                metering_mode_map.put("4", context.getString(R.string.multi_spot));
                metering_mode_map.put("5", context.getString(R.string.evaluative_photometry));
                metering_mode_map.put("6", context.getString(R.string.partial_photometry));
            } else if (CameraManager.getInstance().getCameraType() == CameraType.Nikon) {
                metering_mode_map.put("1", context.getString(R.string.evaluative1_photometry));
                metering_mode_map.put("2", context.getString(R.string.center_weight_average_nikon));
                metering_mode_map.put("3", context.getString(R.string.spot_photometry));
                metering_mode_map.put("4", context.getString(R.string.evaluative_photometry));
                metering_mode_map.put("5", context.getString(R.string.multi_spot));
                metering_mode_map.put("6", context.getString(R.string.partial_photometry));
                metering_mode_map.put("255", context.getString(R.string.light_spot_photometry));
            } else if (CameraManager.getInstance().getCameraType() == CameraType.Sony) {
                metering_mode_map.put("1", context.getString(R.string.Multi_photometry));
                metering_mode_map.put("2", context.getString(R.string.metering_center_weighted_average));
                metering_mode_map.put("3", context.getString(R.string.metering_spot));
                metering_mode_map.put("4", context.getString(R.string.Multi_photometry));
                metering_mode_map.put("Center weighted average", context.getString(R.string.center_weight));
                metering_mode_map.put("Multi-segment", context.getString(R.string.Multi_photometry));
                metering_mode_map.put("Spot", context.getString(R.string.spot_photometry));
            } else if (CameraManager.getInstance().getCameraType() == CameraType.Fuji) {
                metering_mode_map.put("1", context.getString(R.string.Multi_photometry));
                metering_mode_map.put("2", context.getString(R.string.center_weighted));
                metering_mode_map.put("3", context.getString(R.string.metering_center_spot));
                metering_mode_map.put("5", context.getString(R.string.average));
            }
            // A code absent from the table, or a camera type with no table, leaves the value null.
            meteringMode.value = metering_mode_map.get(exifInfo.getMetering_mode());
        }else {
            meteringMode.value = "N/A";
        }

        PairString size = new PairString();
        size.name = context.getString(R.string.exif_size);
        exifs.add(size);
        // Raw dimensions win over plain width and height; each pair is used only when both of its
        // sides are non-null.
        if (exifInfo.getRaw_height() != null && exifInfo.getRaw_width() != null) {
            size.value = BaseUtils.getExifSize(exifInfo.getRaw_width(), exifInfo.getRaw_height());
        } else if(exifInfo.getWidth() != null && exifInfo.getHeight() != null){
            size.value = BaseUtils.getExifSize(exifInfo.getWidth(), exifInfo.getHeight());
        } else {
            size.value = "N/A";
        }

        PairString dateTime = new PairString();
        dateTime.name = context.getString(R.string.exif_datetime);
        exifs.add(dateTime);
        if (exifInfo.getTimestamp() != null) {
            // Sony and Fuji timestamps are shown as received, while other brands go through
            // getPreciseData first.
            if (CameraManager.getInstance().getCameraType() == CameraType.Sony || CameraManager.getInstance().getCameraType() == CameraType.Fuji)
                dateTime.value = exifInfo.getTimestamp();
            else
                dateTime.value = BaseUtils.getPreciseData(exifInfo.getTimestamp());
        } else {
            dateTime.value = "N/A";
        }

        // All four histogram rows carry the image URL or path as their value and the image tag,
        // which getItemViewType uses to give them the histogram layout.
        if (exifInfo.getImageURL() != null) {
            PairString histogramLumi = new PairString();
            histogramLumi.name = context.getString(R.string.exif_histogram_luminance);
            histogramLumi.value = exifInfo.getImageURL();
            histogramLumi.setTag(EXIF_ITEM_STYLE_IMAGE);
            exifs.add(histogramLumi);

            // Sony and Fuji give a local file path, so the scheme is prefixed for Picasso; other
            // brands' URLs are loaded as given through the authenticating client.
            String URL = exifInfo.getImageURL();
            if(CameraManager.getInstance().getCameraType() == CameraType.Sony || CameraManager.getInstance().getCameraType() == CameraType.Fuji){
                URL = "file://"+exifInfo.getImageURL();
            }


            picasso.setLoggingEnabled(true);
            // Both cache policies are off, so every adapter fetches and decodes the image again
            // instead of reusing an earlier bitmap.
            picasso.load(URL)
                    .networkPolicy(NetworkPolicy.NO_CACHE)
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .into(target);
        }

        if (exifInfo.getImageURL() != null) {
            PairString histogramR = new PairString();
            histogramR.name = "R";
            histogramR.value = exifInfo.getImageURL();
            histogramR.setTag(EXIF_ITEM_STYLE_IMAGE);
            exifs.add(histogramR);
        }

        if (exifInfo.getImageURL() != null) {
            PairString histogramG = new PairString();
            histogramG.name = "G";
            histogramG.value = exifInfo.getImageURL();
            histogramG.setTag(EXIF_ITEM_STYLE_IMAGE);
            exifs.add(histogramG);
        }

        if (exifInfo.getImageURL() != null) {
            PairString histogramB = new PairString();
            histogramB.name = "B";
            histogramB.value = exifInfo.getImageURL();
            histogramB.setTag(EXIF_ITEM_STYLE_IMAGE);
            exifs.add(histogramB);
        }


        // Sony/Fuji RAW files: histogram is built from the embedded thumbnail
        if ((CameraManager.getInstance().getCameraType() == CameraType.Sony
                || CameraManager.getInstance().getCameraType() == CameraType.Fuji)
                && exifInfo.getImageURL() != null
                && BaseUtils.isRawFormat(new File(exifInfo.getImageURL()))
                && Build.VERSION.SDK_INT >= 21){

            // Runs on the calling thread, so the RAW thumbnail bitmap exists before the adapter is
            // first drawn.
            byte[] img = ImageUtils.getThumbnailFromFile(exifInfo.getImageURL());
            Bitmap bitmap =BitmapFactory.decodeByteArray(img, 0, img.length);
            // Integer division shrinks each side by 60, so a 1620×1080 thumbnail becomes 27×18.
            sonyRawBitmap =Bitmap.createScaledBitmap(bitmap,bitmap.getWidth()/60, bitmap.getHeight()/60, false);
        }
    }

    /**
     * Tag values that getItemViewType returns directly, so they also serve as the two view-type
     * indexes 0 and 1 counted by getViewTypeCount.
     */
    private final static Integer EXIF_ITEM_STYLE_TEXT = 0;
    private final static Integer EXIF_ITEM_STYLE_IMAGE = 1;

    /**
     * Static so one Picasso and its cache policies are shared by every adapter in the process.
     */
    private static Picasso sharedPicasso;
    /**
     * Volatile because the OkHttp authenticator reads it on a network thread while constructors
     * write it on the caller's thread.
     */
    private static volatile ClientInfo authInfo;
    private Picasso picasso;
    private Bitmap scaledBitmap;
    private Bitmap sonyRawBitmap;
    @Override
    public int getCount() {
        if(exifs == null)
            return 0;
        else
            return exifs.size();
    }

    @Override
    public Object getItem(int position) {
        return exifs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView是ListView的item view
        if(getItemViewType(position) == EXIF_ITEM_STYLE_TEXT){
            // A recycled view always has the layout for this row's type, because getViewTypeCount
            // and getItemViewType keep the two layouts in separate pools.
            if(convertView == null){
                convertView = inflater.inflate(R.layout.one_exif_item_text, null);
            }

            TextView exifName = ViewHolder.get(convertView, R.id.exifName);
            TextView exifValue = ViewHolder.get(convertView, R.id.exifValue);

            exifName.setText("" + exifs.get(position).name);
            exifValue.setText("" + exifs.get(position).value);
        }else{
            if(convertView == null){
                convertView = inflater.inflate(R.layout.one_exif_item_histogram, null);
            }

            TextView exifName = ViewHolder.get(convertView, R.id.exifName);
            HistogramView histogramView = ViewHolder.get(convertView, R.id.histogramView);
            ProgressBar progressBar = ViewHolder.get(convertView, R.id.waiting_progress);
            exifName.setText("" + exifs.get(position).name);

            // The row name chooses the histogram style: the localized luminance label, then "R",
            // "G" and "B" each select their own style number, and any other name keeps the view's
            // previous style.
            if (TextUtils.equals(exifName.getText(), parent.getContext().getString(R.string.exif_histogram_luminance))) {
                histogramView.setStyle(3);
            } else if (TextUtils.equals(exifName.getText(), "R")) {
                histogramView.setStyle(0);
            } else if (TextUtils.equals(exifName.getText(), "G")) {
                histogramView.setStyle(1);
            } else if (TextUtils.equals(exifName.getText(), "B")) {
                histogramView.setStyle(2);
            }

            // Sony/Fuji RAW files use the thumbnail bitmap
            if ((CameraManager.getInstance().getCameraType() == CameraType.Sony ||
                    CameraManager.getInstance().getCameraType() == CameraType.Fuji) &&
                    BaseUtils.isRawFormat(new File(exifs.get(position).value))){
                histogramView.setImage(sonyRawBitmap);
            }else{
                histogramView.setImage(scaledBitmap);
            }


            // Redrawn on every bind, so a row shows the new bitmap once notifyDataSetChanged fires
            // after the load.
            histogramView.draw();

            if ((CameraManager.getInstance().getCameraType() == CameraType.Sony || CameraManager.getInstance().getCameraType() == CameraType.Fuji)
                    && BaseUtils.isRawFormat(new File(exifs.get(position).value))){
                // The bar stays visible while the bitmap for this row's file is still null; a
                // failed or pending load keeps it showing.
                progressBar.setVisibility((sonyRawBitmap==null) ? View.VISIBLE : View.GONE);
            }else{
                progressBar.setVisibility((scaledBitmap==null) ? View.VISIBLE : View.GONE);
            }


        }

        return convertView;
    }

    /**
     * A row is a histogram only if its tag equals the image constant; untagged text rows fall
     * through to the text type.
     */
    @Override
    public int getItemViewType(int position) {
        PairString exif =exifs.get(position);
        return (exif.getTag() == EXIF_ITEM_STYLE_IMAGE) ? EXIF_ITEM_STYLE_IMAGE : EXIF_ITEM_STYLE_TEXT;
    }

    /**
     * Must match the two distinct values getItemViewType can return, or the list view's recycling
     * would mix layouts.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Held in a field so the Target stays reachable, as Picasso keeps only a weak reference to it
     * while the load runs.
     */
    private Target target = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            // Each side is divided by 40 with integer division, so a 4000×3000 image becomes
            // 100×75; the refresh then rebinds all histogram rows so they draw it and hide their
            // progress bars.
            scaledBitmap =Bitmap.createScaledBitmap(bitmap,bitmap.getWidth()/40, bitmap.getHeight ()/40, false);
            notifyDataSetChanged();
        }

        // Nothing is set on failure, so scaledBitmap stays null and non-RAW histogram rows keep
        // their progress bars.
        @Override
        public void onBitmapFailed(Drawable errorDrawable) {

        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {

        }
    };
}
