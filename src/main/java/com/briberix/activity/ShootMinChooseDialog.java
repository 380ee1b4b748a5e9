/*
 * Shows a full-screen interval picker for the delayed-shooting screen. The picker has a number
 * field and minute, hour and day cells, and one of the cells carries a check mark. The activity
 * constructor builds and shows a separate AlertDialog from the inflated layout; the Dialog object
 * itself is used only to reach a window manager for the screen size. The chosen unit lives in a
 * one-element array that the cell listeners and the confirm listener share. Only confirm writes
 * the number and the unit label back to the two TextViews passed in, so backing out leaves them
 * unchanged.
 */
package com.briberix.activity;

import android.app.Activity;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.briberix.R;
import com.briberix.views.ChooseMarkCell;
import com.briberix.views.NavigationBar;

public class ShootMinChooseDialog extends Dialog {
    public ShootMinChooseDialog(@NonNull Context context) {
        super(context);
    }

    protected ShootMinChooseDialog(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }
    /**
     * unit is 1 for minutes, 2 for hours and 3 for days, and number becomes the field's starting
     * text. themeResId goes only to the outer Dialog, while the AlertDialog that is shown uses the
     * MainDialog style.
     */
    public ShootMinChooseDialog(@NonNull final DelayShootActivity activity, int themeResId, final TextView shootInterval_tv, final TextView danwei_tv, int number, int unit) {
        super(activity, themeResId);

        final AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.MainDialog);
        View view = LayoutInflater.from(activity).inflate(R.layout.briberix_interval,null);
        builder.setView(view);
        NavigationBar nav = (NavigationBar) view.findViewById(R.id.navigation_bar);
        final EditText shoot_number = (EditText) view.findViewById(R.id.shoot_number);
        final ChooseMarkCell btn_min = (ChooseMarkCell) view.findViewById(R.id.btn_min);
        final ChooseMarkCell btn_hour = (ChooseMarkCell) view.findViewById(R.id.btn_hour);
        final ChooseMarkCell btn_day = (ChooseMarkCell) view.findViewById(R.id.btn_day);


        final AlertDialog dlg = builder.create();
        // The minute cell is marked before the unit switch, so a unit outside 1 to 3 leaves
        // minutes checked, and confirm then writes no unit label because temp still holds that
        // value.
        btn_min.setMarkVisible(true);
        shoot_number.setText(number+"");
        if (unit == 1){
            btn_min.setMarkVisible(true);
            btn_hour.setMarkVisible(false);
            btn_day.setMarkVisible(false);
        }else if (unit == 2){
            btn_min.setMarkVisible(false);
            btn_hour.setMarkVisible(true);
            btn_day.setMarkVisible(false);
        }else if (unit == 3){
            btn_min.setMarkVisible(false);
            btn_hour.setMarkVisible(false);
            btn_day.setMarkVisible(true);
        }

        // Anonymous listeners can capture only final locals, so the selected unit is kept in a
        // one-element array they can all change. For example, tapping hour sets it to 2, and
        // confirm then writes the hour label.
        final int[] temp = {unit};
        nav.setBackViewOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //返回什么都不做
                dlg.dismiss();
            }
        });

        nav.setRightViewOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (temp[0] == 1){
                    danwei_tv.setText("分钟");
                } else if (temp[0] == 2){
                    danwei_tv.setText("小时");
                }else if (temp[0] == 3){
                    danwei_tv.setText("天");
                }
                // Copies the field text as typed, with no parsing or range check, so an empty
                // field gives an empty interval text.
                shootInterval_tv.setText(shoot_number.getText().toString());
                dlg.dismiss();
            }
        });

        btn_min.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btn_min.setMarkVisible(true);
                btn_hour.setMarkVisible(false);
                btn_day.setMarkVisible(false);

                temp[0] = 1;
            }
        });

        btn_hour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btn_min.setMarkVisible(false);
                btn_hour.setMarkVisible(true);
                btn_day.setMarkVisible(false);

                temp[0] = 2;
            }
        });

        btn_day.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btn_min.setMarkVisible(false);
                btn_hour.setMarkVisible(false);
                btn_day.setMarkVisible(true);

                temp[0] = 3;
            }
        });

        dlg.getWindow().setGravity(Gravity.CENTER);

        // Size is applied after show(), and the width and height copy the default display's pixel
        // size so the dialog fills the screen.
        dlg.show();
        Window window = dlg.getWindow();
        WindowManager.LayoutParams localLayoutParams = dlg.getWindow().getAttributes();
        Display display = getWindow().getWindowManager().getDefaultDisplay();
        localLayoutParams.width = display.getWidth();
        localLayoutParams.height = display.getHeight();
        window.setAttributes(localLayoutParams);

    }
    /**
     * Toggles the soft keyboard through the activity's input method service with HIDE_NOT_ALWAYS.
     * Any exception, such as a null service, is swallowed, so callers never see a failure.
     */
    public static void HideSoftKeyBoardDialog(Activity activity) {
        try {
            InputMethodManager imm = (InputMethodManager) activity
                    .getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);
        } catch (Exception e) {
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}
