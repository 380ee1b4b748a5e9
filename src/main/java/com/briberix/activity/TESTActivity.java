/*
 * Test screen that decodes a fixed RAW file from the Briberix folder on external storage with the
 * magick library and shows the result in a bare ImageView.
 */
package com.briberix.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ImageView;

import java.io.File;

import magick.ImageInfo;
import magick.MagickException;
import magick.MagickImage;
import magick.util.MagickBitmap;

public class TESTActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView imageView = new ImageView(this);
        setContentView(imageView);

        try {
            String path = Environment.getExternalStorageDirectory()+"/Briberix/DSC00778.ARW";
            File file = new File(path);
            file.exists();

            ImageInfo info = new ImageInfo(path);
            magick.MagickImage image = new MagickImage(info);

            // Only MagickException is caught, and the decode and bitmap conversion both run on the
            // main thread inside onCreate.
            imageView.setImageBitmap(MagickBitmap.ToBitmap(image));
        } catch (MagickException e) {
            e.printStackTrace();
        }
    }
}
