/*
 * Shows a full-screen choice between two shooting modes for the delayed-shooting activity and
 * reflects the pick in a TitleDetailCell. The activity constructor builds and shows a separate
 * AlertDialog. The isChoose field is shared by the two cell listeners and the back listener. The
 * cell listeners update the marks and the cell's detail text at once, and the back listener
 * reports the final mode to the activity as the dialog closes.
 */
package com.briberix.activity;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.briberix.R;
import com.briberix.views.ChooseMarkCell;
import com.briberix.views.NavigationBar;
import com.briberix.views.TitleDetailCell;

class ShootModeDialog extends Dialog {
    /**
     * 1 means the interval mode and 2 the timed mode; the value is 0 only until the constructor
     * runs its mode check.
     */
    private int isChoose = 0 ;
    public ShootModeDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected ShootModeDialog(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }
    public ShootModeDialog(@NonNull final DelayShootActivity context, int mode, final TitleDetailCell shootMode) {
        super(context);
        final AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MainDialog);
        View view = LayoutInflater.from(context).inflate(R.layout.briberix_shootmode,null);
        builder.setView(view);
        NavigationBar nav = (NavigationBar) view.findViewById(R.id.navigation_bar);
        final ChooseMarkCell friBtn = (ChooseMarkCell) view.findViewById(R.id.once_time);
        final ChooseMarkCell secBtn = (ChooseMarkCell) view.findViewById(R.id.more_time);
        final AlertDialog dlg = builder.create();
        // Any mode other than 1 is treated as mode 2, so the second cell gets the mark.
        if (mode == 1){
            friBtn.setMarkVisible(true);
            secBtn.setMarkVisible(false);
            isChoose = 1;
        }else {
            friBtn.setMarkVisible(false);
            secBtn.setMarkVisible(true);
            isChoose = 2;
        }
        nav.setBackViewOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // An isChoose of 1 calls update2 and any other value calls update1. Apart from the
               // detail text, these calls are the only way the pick reaches the activity.
               if (isChoose ==1){
                   context.update2();
               }else {
                   context.update1();
               }
                dlg.dismiss();
            }
        });
        friBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                friBtn.setMarkVisible(true);
                secBtn.setMarkVisible(false);
                isChoose = 1;
                // The detail text changes on tap rather than on close, so it already shows the
                // interval mode before back is pressed.
                shootMode.setDetailStr("按间隔拍摄");
            }
        });
        secBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                friBtn.setMarkVisible(false);
                secBtn.setMarkVisible(true);
                isChoose = 2;
                shootMode.setDetailStr("按时间拍摄");
            }
        });


        dlg.getWindow().setGravity(Gravity.CENTER);

        dlg.show();
        Window window = dlg.getWindow();
        WindowManager.LayoutParams localLayoutParams = dlg.getWindow().getAttributes();
        Display display = getWindow().getWindowManager().getDefaultDisplay();
        localLayoutParams.width = display.getWidth();
        localLayoutParams.height = display.getHeight();
        window.setAttributes(localLayoutParams);
    }
}
