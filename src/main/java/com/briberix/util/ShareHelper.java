/*
 * Both public methods pass the file and a target screen to shareImage, which copies the image into
 * the MediaStore and starts that screen directly with an ACTION_SEND carrying the new content URI.
 * Every failure is only logged.
 */
package com.briberix.util;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.briberix.manager.GlobalContext;

import java.io.File;

/**
 * Shares one image file through WeChat's own share screens: to a single chat or to the timeline
 * (Moments). The file is handed over as a MediaStore content URI, as file URIs may not leave the
 * app.
 */
public class ShareHelper {

    private static final String WECHAT_PACKAGE = "com.tencent.mm";
    private static final String WECHAT_SESSION_UI = "com.tencent.mm.ui.tools.ShareImgUI";
    private static final String WECHAT_TIMELINE_UI = "com.tencent.mm.ui.tools.ShareToTimeLineUI";

    public static void shareTicketToWXSession(File file) {
        shareImage(file, WECHAT_SESSION_UI);
    }

    public static void shareTicketToWXTimeLine(File file) {
        shareImage(file, WECHAT_TIMELINE_UI);
    }

    private static void shareImage(File file, String activityName) {
        Context context = GlobalContext.getInstance();
        Uri uri;
        try {
            // Decodes the whole file and adds it to the gallery as a new entry, so each share adds
            // another copy; a null result means the insert failed and nothing is shared.
            String inserted = MediaStore.Images.Media.insertImage(context.getContentResolver(), BitmapFactory.decodeFile(file.getAbsolutePath()), file.getName(), null);
            if (inserted == null) {
                return;
            }
            uri = Uri.parse(inserted);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        // An explicit component skips the system chooser; if no such activity exists,
        // startActivity throws ActivityNotFoundException, caught below.
        intent.setComponent(new ComponentName(WECHAT_PACKAGE, activityName));
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // NEW_TASK lets the start work from a context that is not an activity, and the grant lets
        // the target read the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // WeChat is not installed
            e.printStackTrace();
        }
    }
}
