/*
 * Binds camera media to a grid of thumbnails that can be selected, with a ring that shows download
 * progress. The thumbnail source depends on the camera type and model. Non-raw images and images
 * from other cameras load through a Picasso instance that sends HTTP Basic credentials, or come
 * from the MediaStore thumbnail for certain models. Raw files from Sony or Fuji cameras show their
 * embedded JPEG preview, scaled down and rotated by EXIF. Selection and progress live on each
 * CameraMedia. setSelected clears the progress of the row last passed to setProgress.
 */
package com.briberix.adapter;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.briberix.R;
import com.briberix.bean.CameraMedia;
import com.briberix.bean.ClientInfo;
import com.briberix.config.ExifInfo;
import com.briberix.manager.CameraManager;
import com.briberix.manager.BriberixClientManager;
import com.briberix.util.BaseUtils;
import com.briberix.util.ImageUtils;
import com.briberix.util.StrengthTransform;
import com.briberix.views.CircleProgressBar;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.squareup.okhttp.Authenticator;
import com.squareup.okhttp.Credentials;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.OkHttpDownloader;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.net.Proxy;
import java.util.List;

public class AutoViewPhotoPickerAdapter extends RecyclerArrayAdapter<CameraMedia> {


  /**
   * Index of the row that last received setProgress. setSelected uses it to reset that row's
   * progress.
   */
  private int mPosition = 0;

  private Context mContext;
  /**
   * Index of the row most recently passed to setSelected, after clamping.
   */
  private int selectPositon = 0;

  private Picasso picasso;

  public AutoViewPhotoPickerAdapter(Context context, List<CameraMedia> objects) {
    super(context, objects);
    this.mContext = context;
    // The client is read once here, so the credentials used later come from whichever client was
    // current when the adapter was built.
    final ClientInfo info = BriberixClientManager.getInstance().getCurrentClient();
    OkHttpClient client = new OkHttpClient();
    // OkHttp calls authenticate when a server answers with an auth challenge. The retried request
    // carries a Basic Authorization header built from the client's user name and password.
    client.setAuthenticator(new Authenticator() {
      @Override
      public Request authenticate(Proxy proxy, Response response) throws IOException {
        String credential = Credentials.basic(info.getUserName(), info.getPassword());
        return response.request().newBuilder().header("Authorization", credential).build();
      }

      @Override
      public Request authenticateProxy(Proxy proxy, Response response) throws IOException {
        // Returning null declines proxy authentication, so a proxy challenge is not retried.
        return null;
      }
    });
    OkHttpDownloader downloader = new OkHttpDownloader(client);
    picasso = new Picasso.Builder(mContext).downloader(downloader).build();
  }

  @Override
  public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
    View parentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.one_receive_photo,
        parent, false);
    return new PhotoPickerViewHolder(parentView);
  }

  public class PhotoPickerViewHolder extends BaseViewHolder<CameraMedia> {

    ImageView checkedMarker;
    ImageView imageView;
    TextView textView;
    ImageView rawFlag;
    CircleProgressBar progress;


    public PhotoPickerViewHolder(View itemView) {
      super(itemView);
      checkedMarker = (ImageView) itemView.findViewById(R.id.receive_flag);
      imageView = (ImageView) itemView.findViewById(R.id.receive_view);
      textView = (TextView) itemView.findViewById(R.id.text_for_debug);
      rawFlag = (ImageView) itemView.findViewById(R.id.receive_raw);
      progress = (CircleProgressBar) itemView.findViewById(R.id.receive_progress);

    }

    @Override
    public void setData(CameraMedia item) {
      // Rows are recycled, so a rotation set for a raw preview on an earlier bind is cleared
      // first.
      imageView.setRotation(0f);

      if (item.isSelected()) {
        checkedMarker.setVisibility(View.VISIBLE);
      } else {
        checkedMarker.setVisibility(View.GONE);
      }

      boolean isSonyCamera =
          CameraManager.getInstance().getCameraType() == CameraManager.CameraType.Sony ? true
              : false;
      boolean isFujiCamera =
          CameraManager.getInstance().getCameraType() == CameraManager.CameraType.Fuji ? true
              : false;

      // Other cameras serve thumbnails by URL. For Sony and Fuji the media is already a local
      // file, and Picasso loads it through the file: scheme.
      String path = "";
      if (!isSonyCamera && !isFujiCamera) {
        path = item.getMediaThumbURL();
      } else {
        path = "file:" + item.getMediaPath();
      }

      if (BaseUtils.isRawFormat(item)) {
        rawFlag.setVisibility(View.VISIBLE);
      } else {
        rawFlag.setVisibility(View.GONE);
      }

      // Runs a MediaStore lookup on every bind. It gives 0 when the path is not indexed.
      long dbId = getDbId(item.getMediaPath());

      // This branch runs for every item from a non-Sony, non-Fuji camera and for every non-raw
      // item. Only raw files from Sony or Fuji take the else branch.
      if (!isSonyCamera && !isFujiCamera
          || !BaseUtils.isRawFormat(item)) {

        // These Sony models and Fuji cameras use the local MediaStore thumbnail
        if(CameraManager.getInstance().getCameraConfig()
            .getCameraModel().equalsIgnoreCase("ILCE-7RM3")
            || CameraManager.getInstance().getCameraConfig()
            .getCameraModel().equalsIgnoreCase("ILCE-7M3")
            || CameraManager.getInstance().getCameraConfig()
                .getCameraModel().equalsIgnoreCase("ILCE-6400")
            || CameraManager.getInstance().getCameraConfig()
                .getCameraModel().equalsIgnoreCase("ILCE-6600")
            || CameraManager.getInstance().getCameraConfig()
                .getCameraModel().equalsIgnoreCase("ILCE-6100")
            || CameraManager.getInstance().getCameraConfig()
                .getCameraModel().equalsIgnoreCase("ILCE-7RM4")
            || CameraManager.getInstance().getCameraConfig()
                .getCameraModel().equalsIgnoreCase("ILCE-7C")
            || CameraManager.getInstance().getCameraConfig()
                .getCameraModel().equalsIgnoreCase("ILCE-9")
            || isFujiCamera){
          imageView.setImageBitmap(
                  MediaStore.Images.Thumbnails.getThumbnail(mContext.getContentResolver(), dbId,
                          MediaStore.Images.Thumbnails.MICRO_KIND, null));
        } else {
          // The ring is hidden at 0 and at 99. For example, progress 0 hides it and progress 45
          // shows it.
          if (item.getProgress() != 0 && item.getProgress() != 99) {
            progress.setVisibility(View.VISIBLE);
          } else {
            progress.setVisibility(View.GONE);
          }
          progress.setProgress(item.getProgress());
          // Scales the image to fit within 200 by 200 pixels. NO_CACHE makes Picasso skip its
          // cache lookup and fetch the image again each time.
          picasso.load(path)
              .transform(new StrengthTransform())
              .placeholder(R.drawable.img_default)
              .resize(200, 200)
              .centerInside()
              .error(R.drawable.img_default)
              .networkPolicy(NetworkPolicy.NO_CACHE)
              .into(imageView);
        }
      } else {
        // Nothing is drawn when the file is missing. The view then keeps whatever bitmap the
        // recycled row last showed.
        File file = new File(item.getMediaPath());
        if (file.exists()) {
          byte[] jpData = ImageUtils.getThumbnailFromFile(file.getAbsolutePath());
          Bitmap jpBitmap = BitmapFactory.decodeByteArray(jpData, 0, jpData.length);
          // A factor of 0.1 shrinks the preview to a tenth of its size, for example 1600 by 1200
          // to 160 by 120.
          Bitmap originBitmap = ImageUtils.scaleBitmap(jpBitmap, 0.1f);
          imageView.setImageBitmap(originBitmap);
          new ImageUtils();
          ExifInfo sonyInfo = ImageUtils.createSonyExifFromFilePath(file.getAbsolutePath());
          // EXIF orientation 3, 8 and 6 map to 180, 270 and 90 degree rotations. Other values
          // leave the image unrotated.
          if (sonyInfo.getOrientation().equalsIgnoreCase("3")) {
            imageView.setRotation(180f);
          } else if (sonyInfo.getOrientation().equalsIgnoreCase("8")) {
            imageView.setRotation(270f);
          } else if (sonyInfo.getOrientation().equalsIgnoreCase("6")) {
            imageView.setRotation(90f);
          }

        }
      }
    }


    /**
     * Looks up the MediaStore _ID of the image whose DATA column equals the path. Returns 0 when
     * the query gives no cursor or no row. When several rows match, the first one wins.
     */
    public long getDbId(String path) {
      long dbId = 0;
      Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
      String[] selector = new String[] { path };
      String[] projectors = new String[] { MediaStore.Images.ImageColumns._ID,
          MediaStore.Images.ImageColumns.DATA };
      ContentResolver resolver = mContext.getContentResolver();
      Cursor cursor =
          resolver.query(uri, projectors, MediaStore.Images.ImageColumns.DATA + "=?", selector,
              null);
      if (cursor == null) {
        return 0;
      }
      if (cursor.moveToNext()) {
        dbId = cursor.getLong(0);
      }
      // The cursor is closed only on the path that got one. A null cursor returns early.
      cursor.close();
      return dbId;
    }

  }




  /**
   * Clears every selected flag and redraws only the rows that changed.
   */
  private void cancelChoose() {
    int count = getCount();
    for (int i = 0; i < count; i++) {
      if (getItem(i).isSelected()) {
        getItem(i).setSelected(false);
        notifyItemChanged(i);
      }
    }
  }

  public void setSelected(int position) {
    // Clamps the position into range. Past the end becomes the last index, for example 7 with 5
    // items becomes 4. The break skips the lower check, and a negative value becomes 0.
    st: {
      if (position >= getCount()) {
        position = getCount() - 1;
        break st;
      }
      if (position < 0) {
        position = 0;
      }
    }
    cancelChoose();
    // Resets the progress of the row last given progress before the new row is marked. No redraw
    // is requested for that row here.
    setProgressGone(mPosition);
    getItem(position).setSelected(true);
    selectPositon = position;
    notifyItemChanged(position);
  }

  public int getSelected() {
    return selectPositon;
  }

  public void setProgressGone(int position) {
    getItem(position).setProgress(0);
  }

  public void setLastProgressGone(int position) {
    getItem(position).setProgress(0);
  }

  /**
   * Records the row as the current progress row without notifying, so the ring updates only when
   * the caller refreshes the row.
   */
  public void setProgress(int position, int progress) {
    mPosition = position;
    getItem(position).setProgress(progress);
  }

}
