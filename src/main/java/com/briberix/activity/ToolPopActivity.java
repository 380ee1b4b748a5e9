/*
 * Popup chooser, opened for a result, that offers to save the original or to save to the SD card.
 * onCreate reads the "from" extra first, then inflates the layout and picks an init method by that
 * value. The details, receive and wall variants all set the same two options and listeners.
 * Callers get RESULT_OK with a "data" extra of "SD" or "original", or RESULT_CANCELED from the
 * bottom item.
 */
package com.briberix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.briberix.R;
import com.briberix.activity.PopupActivity.PopupActivity;

public class ToolPopActivity extends PopupActivity {

    /**
     * Set once from the intent extras, and stays null when the intent has no extras.
     */
    private String from;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initFrom();

        setContentView(R.layout.tool_pop_layout);

        // A missing or unknown value matches no branch. The option rows then keep the visibility
        // the layout gives them and get no click listeners, so only a touch outside them or back
        // closes the popup.
        if("details".equals(from)) initDetailsViews();
        else if("receive".equals(from)) initReceiveViews();
        else if("wall".equals(from)) initWallViews();
    }

    private void initFrom(){
        // getExtras() returns null when the intent carries no extras, and the resulting
        // NullPointerException is caught and logged, which leaves from null.
        try{
            Bundle data = getIntent().getExtras();
            from  = data.getString("from");
        }catch (Exception e){
            Log.e("Briberix","at ToolPopActivity ,init form fail "+e.toString());
        }
    }

    private void initDetailsViews(){
        TextView tv_bottom = (TextView) findViewById(R.id.tool_bottom);
        TextView tv_first  = (TextView) findViewById(R.id.tool_first);
        TextView tv_second  = (TextView) findViewById(R.id.tool_second);

        tv_first.setVisibility(View.VISIBLE);
        tv_second.setVisibility(View.VISIBLE);

        tv_first.setText(getResources().getString(R.string.setting_save_original));
        tv_second.setText(getResources().getString(R.string.setting_pic_save_sd));
        tv_second.setBackgroundResource(R.drawable.corner_bg_white_transparent_90_up);
        tv_bottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel sends no data, so the caller must check the result code before reading
                // the "data" extra.
                setResult(RESULT_CANCELED);
                ToolPopActivity.this.finish();
            }
        });

        tv_second.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The "data" value is the contract with the caller: "SD" here and "original" for
                // the first item.
                intent.putExtra("data", "SD");
                setResult(RESULT_OK, intent);
                ToolPopActivity.this.finish();
            }
        });

        tv_first.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("data", "original");
                setResult(RESULT_OK, intent);
                ToolPopActivity.this.finish();
            }
        });
    }

    /**
     * Uses the same views, texts and results as initDetailsViews, so the caller sees no difference
     * between these two sources.
     */
    private void initReceiveViews(){
        TextView tv_bottom = (TextView) findViewById(R.id.tool_bottom);
        TextView tv_first  = (TextView) findViewById(R.id.tool_first);
        TextView tv_second  = (TextView) findViewById(R.id.tool_second);

        tv_first.setVisibility(View.VISIBLE);
        tv_second.setVisibility(View.VISIBLE);

        tv_first.setText(getResources().getString(R.string.setting_save_original));
        tv_second.setText(getResources().getString(R.string.setting_pic_save_sd));
        tv_second.setBackgroundResource(R.drawable.corner_bg_white_transparent_90_up);
        tv_bottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                ToolPopActivity.this.finish();
            }
        });

        tv_second.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("data", "SD");
                setResult(RESULT_OK, intent);
                ToolPopActivity.this.finish();
            }
        });

        tv_first.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("data", "original");
                setResult(RESULT_OK, intent);
                ToolPopActivity.this.finish();
            }
        });
    }

    /**
     * Also identical to initDetailsViews, so all three must change together if the result contract
     * changes.
     */
    private void initWallViews(){
        TextView tv_bottom = (TextView) findViewById(R.id.tool_bottom);
        TextView tv_first  = (TextView) findViewById(R.id.tool_first);
        TextView tv_second  = (TextView) findViewById(R.id.tool_second);

        tv_first.setVisibility(View.VISIBLE);
        tv_second.setVisibility(View.VISIBLE);

        tv_first.setText(getResources().getString(R.string.setting_save_original));
        tv_second.setText(getResources().getString(R.string.setting_pic_save_sd));
        tv_second.setBackgroundResource(R.drawable.corner_bg_white_transparent_90_up);
        tv_bottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                ToolPopActivity.this.finish();
            }
        });

        tv_second.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("data", "SD");
                setResult(RESULT_OK, intent);
                ToolPopActivity.this.finish();
            }
        });

        tv_first.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("data", "original");
                setResult(RESULT_OK, intent);
                ToolPopActivity.this.finish();
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that no child view consumed close the popup. Finishing without setResult gives
        // the caller RESULT_CANCELED with no data.
        this.finish();
        return super.onTouchEvent(event);
    }

}
