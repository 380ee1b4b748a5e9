/*
 * Welcome guide screen with one image and a skip button. Clicking the image opens a product page
 * in an external viewer, choosing the page by ConnectBriberixActivity.isENLanguage; the English
 * branch also replaces the image drawable. The skip button opens the connection screen, records a
 * first-open preference and closes the guide.
 */
package com.briberix.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.briberix.R;
import com.briberix.util.SharePreferenceUtils;

public class WelcomeGuideActivity extends AppCompatActivity {

    private Button startBtn;
    private ImageView guideImage;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_guide);

        startBtn = (Button) findViewById(R.id.guide_skip);
        guideImage = (ImageView)findViewById(R.id.guide_image);

        // The language flag is read from a static field of ConnectBriberixActivity, so its value
        // at creation decides the image and link.
        if (ConnectBriberixActivity.isENLanguage) {
            guideImage.setImageDrawable(getResources().getDrawable(R.drawable.pic_guidepage_1));
            guideImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Uri uri = Uri.parse("http://www.product.example/pro.html?from=android");
                    // ACTION_VIEW hands the URI to whichever installed app handles it, usually a
                    // browser.
                    Intent it = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(it);
                }
            });
        } else {
            guideImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Uri uri = Uri.parse("http://www.product.example/cn/product/pro-plus.html");
                    Intent it = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(it);
                }
            });
        }

        startBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterConnetActivity();
            }
        });
    }

    private void enterConnetActivity() {
        startActivity(new Intent(this, ConnectBriberixActivity.class));
        // Stores ConnectBriberixActivity.IS_FIRST_OPEN under the "first_open3" key.
        SharePreferenceUtils.saveToSharedPreference("first_open3",
                ConnectBriberixActivity.IS_FIRST_OPEN);
        // Finishing removes the guide from the back stack, so pressing back on the connection
        // screen does not return here.
        finish();
    }
}
