/*
 * Shows a full-screen AlertDialog for picking a shooting interval in minutes (themeResId 1) or
 * hours (any other value), with five mutually exclusive options. The pos field records the
 * selection: 1 every unit, 2 the text "1", 3 "5,10,15", 4 "10-20", 5 custom text. The four fixed
 * options write their text into the TitleDetailCell as soon as they are tapped. The custom text is
 * copied only when the back button closes the dialog with pos 5. The constructor never shows the
 * enclosing Dialog; it only supplies the theme and the window manager used for sizing.
 */
package com.briberix.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briberix.R;
import com.briberix.views.ChooseMarkCell;
import com.briberix.views.NavigationBar;
import com.briberix.views.TitleDetailCell;

public class ShootHourChooseDialog extends Dialog {
    protected ShootHourChooseDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public ShootHourChooseDialog(@NonNull Context context) {
        super(context);
    }
    /**
     * A starting value outside 1 to 4 shows the custom row, but only 5 makes the back button copy
     * the custom text.
     */
    private int pos;
    /**
     * themeResId is both the Dialog theme and the minute/hour switch. value seeds the custom
     * field, and concatenating with "" turns a null value into the text null.
     */
    public ShootHourChooseDialog(@NonNull Context context, int themeResId, int pos, String value, TitleDetailCell min)
    {
        super(context, themeResId);
        AlertDialog.Builder dialog = new AlertDialog.Builder(context,R.style.MainDialog);
        View view = LayoutInflater.from(context).inflate(R.layout.briberix_choose_min,null);
        dialog.setView(view);
        NavigationBar navigationBar = (NavigationBar) view.findViewById(R.id.navigation_bar);
        LinearLayout btnList = (LinearLayout) view.findViewById(R.id.btn_list);
        LinearLayout linear_diy = (LinearLayout) view.findViewById(R.id.linear_diy);
        final ChooseMarkCell every = (ChooseMarkCell) view.findViewById(R.id.btn_every);
        final ChooseMarkCell btn_one = (ChooseMarkCell) view.findViewById(R.id.btn_one);
        final ChooseMarkCell btn_two = (ChooseMarkCell) view.findViewById(R.id.btn_two);
        final ChooseMarkCell btn_three = (ChooseMarkCell) view.findViewById(R.id.btn_three);
        final ChooseMarkCell btn_diy = (ChooseMarkCell) view.findViewById(R.id.btn_DIY);
        final EditText tv_diy = (EditText) view.findViewById(R.id.tv_diy);
        final TextView tv_value = (TextView) view.findViewById(R.id.tv_value);
        final AlertDialog dlg = dialog.create();
        // Kept in the field so the option listeners can change it and the back listener reads the
        // latest choice.
        this.pos=pos;
        tv_diy.setText(""+value);
        // Only 1 selects the minute wording; every other value, 2 included, uses the hour wording.
        if (themeResId==1)
        {
            every.setTitleStr("每分钟");
            navigationBar.setTitleStr("设置拍摄分钟");
        }
        else
        {
            every.setTitleStr("每小时");
            navigationBar.setTitleStr("设置拍摄小时");
        }
        // Exactly one option shows its mark, and the custom input row is visible only in the final
        // branch.
        if (pos==1)
        {
            every.setMarkVisible(true);
            btn_one.setMarkVisible(false);
            btn_two.setMarkVisible(false);
            btn_three.setMarkVisible(false);
            btn_diy.setMarkVisible(false);
            linear_diy.setVisibility(View.GONE);
        }
        else if (pos==2)
        {
            every.setMarkVisible(false);
            btn_one.setMarkVisible(true);
            btn_two.setMarkVisible(false);
            btn_three.setMarkVisible(false);
            btn_diy.setMarkVisible(false);
            linear_diy.setVisibility(View.GONE);
        }
        else if (pos==3)
        {
            every.setMarkVisible(false);
            btn_one.setMarkVisible(false);
            btn_two.setMarkVisible(true);
            btn_three.setMarkVisible(false);
            btn_diy.setMarkVisible(false);
            linear_diy.setVisibility(View.GONE);
        }
        else if (pos==4)
        {
            every.setMarkVisible(false);
            btn_one.setMarkVisible(false);
            btn_two.setMarkVisible(false);
            btn_three.setMarkVisible(true);
            btn_diy.setMarkVisible(false);
            linear_diy.setVisibility(View.GONE);
        }
        else {
            every.setMarkVisible(false);
            btn_one.setMarkVisible(false);
            btn_two.setMarkVisible(false);
            btn_three.setMarkVisible(false);
            btn_diy.setMarkVisible(true);
            linear_diy.setVisibility(View.VISIBLE);
        }
        navigationBar.setBackViewOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fixed options were written on tap, so only the custom choice is copied here,
                // as typed and without checks.
                if (ShootHourChooseDialog.this.pos==5)
                {
                    min.setDetailStr(tv_diy.getText().toString());
                }
                dlg.dismiss();
            }
        });
        every.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                every.setMarkVisible(true);
                btn_one.setMarkVisible(false);
                btn_two.setMarkVisible(false);
                btn_three.setMarkVisible(false);
                btn_diy.setMarkVisible(false);
                linear_diy.setVisibility(View.GONE);
                // Unlike the title above, this tests 1 and 2 explicitly, so any other themeResId
                // leaves the cell text as it was while pos still becomes 1.
                if (themeResId==1)
                {
                    min.setDetailStr("每分钟");
                }
                else if(themeResId==2)
                {
                    min.setDetailStr("每小时");
                }
                ShootHourChooseDialog.this.pos=1;
            }
        });
        btn_one.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                every.setMarkVisible(false);
                btn_one.setMarkVisible(true);
                btn_two.setMarkVisible(false);
                btn_three.setMarkVisible(false);
                btn_diy.setMarkVisible(false);
                linear_diy.setVisibility(View.GONE);
                // Writing the literal here means the back button never has to touch min for this
                // option.
                min.setDetailStr("1");
                ShootHourChooseDialog.this.pos=2;
            }
        });
        btn_two.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                every.setMarkVisible(false);
                btn_one.setMarkVisible(false);
                btn_two.setMarkVisible(true);
                btn_three.setMarkVisible(false);
                btn_diy.setMarkVisible(false);
                linear_diy.setVisibility(View.GONE);
                min.setDetailStr("5,10,15");
                ShootHourChooseDialog.this.pos=3;
            }
        });
        btn_three.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                every.setMarkVisible(false);
                btn_one.setMarkVisible(false);
                btn_two.setMarkVisible(false);
                btn_three.setMarkVisible(true);
                btn_diy.setMarkVisible(false);
                linear_diy.setVisibility(View.GONE);
                min.setDetailStr("10-20");
                ShootHourChooseDialog.this.pos=4;
            }
        });
        btn_diy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                every.setMarkVisible(false);
                btn_one.setMarkVisible(false);
                btn_two.setMarkVisible(false);
                btn_three.setMarkVisible(false);
                btn_diy.setMarkVisible(true);
                // Only reveals the input row; min is filled from it when the back button is
                // pressed.
                linear_diy.setVisibility(View.VISIBLE);
                ShootHourChooseDialog.this.pos=5;
            }
        });
        dlg.getWindow().setGravity(Gravity.CENTER);
        dlg.show();
        //设置宽高为屏幕大小


        Window dialogWindow = dlg.getWindow();
        WindowManager.LayoutParams p = dlg.getWindow().getAttributes();
        // This Dialog's window only supplies the default display; dlg is resized to it after show.
        Display d = getWindow().getWindowManager().getDefaultDisplay();
        p.width = (int) (d.getWidth());
        p.height =(int) (d.getHeight());
        dialogWindow.setAttributes(p);

    }
}
