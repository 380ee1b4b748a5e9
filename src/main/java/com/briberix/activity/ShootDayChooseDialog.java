/*
 * Builds and shows a full-screen AlertDialog for choosing the weekdays on which shooting happens.
 * It uses a caller-supplied days array, where index 0 is day 1 and a value of 1 means selected,
 * and writes the result into a TitleDetailCell. The constructor first decodes daysStr into days
 * and the row of seven ChooseMarkCells. It then wires the back button, the every-day switch and
 * each cell's toggle, which all read and write the same array. The constructor never shows the
 * enclosing Dialog; it only supplies the theme and the window manager used for sizing.
 */
package com.briberix.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.briberix.R;
import com.briberix.views.ChooseMarkCell;
import com.briberix.views.NavigationBar;
import com.briberix.views.TitleDetailCell;

public class ShootDayChooseDialog extends Dialog
 {

     protected ShootDayChooseDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener)
     {
         super(context, cancelable, cancelListener);
     }

     public ShootDayChooseDialog(@NonNull Context context) {
         super(context);
     }
     /**
      * days needs seven slots and is changed in place, so the caller's array holds the final
      * selection. daysStr must be non-null and is either the every-day label, empty, or a
      * comma-separated list of day numbers 1 to 7.
      */
     public ShootDayChooseDialog(@NonNull Context context, int themeResId, int[] days, TitleDetailCell setDays,String daysStr) {
         super(context, themeResId);
         AlertDialog.Builder dialog = new AlertDialog.Builder(context,R.style.MainDialog);

         View view = LayoutInflater.from(context).inflate(R.layout.briberix_choose_day,null);
         dialog.setView(view);
         NavigationBar navigationBar = (NavigationBar) view.findViewById(R.id.navigation_bar);
         SwitchCompat switchCompat = (SwitchCompat) view.findViewById(R.id.switch_auto);
         LinearLayout Linear_week = (LinearLayout) view.findViewById(R.id.linear_Week);
         // dlg is the dialog that is actually shown; the back listener dismisses it, not this
         // Dialog.
         final AlertDialog dlg = dialog.create();

         //初始化
         if (daysStr.equals("每天拍摄"))
         {
             for (int i = 0; i < 7; i++)
             {
                 days[i] = 1;
             }
             Linear_week.setVisibility(View.GONE);
             switchCompat.setChecked(true);
         }
         else if (daysStr.equals(""))
         {
             Linear_week.setVisibility(View.VISIBLE);
             switchCompat.setChecked(false);
         }
         else
         {
             // Each entry sets days[n-1] and marks child i, its position in the list. Example:
             // "1,3" sets days[0] and days[2] and marks children 0 and 1. The per-cell loop below
             // later resets every mark from days. A non-numeric entry throws
             // NumberFormatException.
             String[] daysSplit =daysStr.split(",");
             for(int i=0;i<daysSplit.length;i++)
             {
                 if (!daysSplit[i].equals("7"))
                 {
                     days[Integer.parseInt(daysSplit[i]) - 1] = 1;
                     ChooseMarkCell markCell = (ChooseMarkCell) Linear_week.getChildAt(i);
                     markCell.setMarkVisible(true);
                 }
                 else
                 {
                     days[6] = 1;
                     ChooseMarkCell markCell = (ChooseMarkCell) Linear_week.getChildAt(6);
                     markCell.setMarkVisible(true);
                 }
             }
         }
         navigationBar.setBackViewOnclickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 // Example: days {1,0,1,0,0,0,1} builds "1,3,7," and becomes "1,3,7" once the
                 // trailing comma is cut. All seven slots become the every-day label. With nothing
                 // selected, setDays is left unchanged and the dialog stays open.
                 String temp="";
                 for (int i=0; i<7;i++)
                 {
                     if (days[i]==1)
                     {
                         temp=temp.concat((i+1)+",");
                     }

                 }
                 Log.d("Briberix", "temptemp: "+temp);
                 if(temp.length()>=1)
                 {
                     temp=temp.substring(0,temp.length()-1);
                 }
                 if (temp.equals("1,2,3,4,5,6,7"))
                 {
                     temp="每天拍摄";
                 }
                 if (temp.equals(""))
                 {
                     Log.d("Briberix", "onClick: empty!!!!");
                 }
                 else
                 {
                     setDays.setDetailStr(temp);
                     dlg.dismiss();
                 }
             }
         });

         // Runs after the daysStr decoding, so themeResId 2, not daysStr, decides the row
         // visibility and switch state. The switch listener is attached only afterwards, so these
         // setChecked calls leave days untouched.
         if (themeResId == 2)
         {
             Linear_week.setVisibility(View.GONE);
             switchCompat.setChecked(true);
         }
         else
         {
             Linear_week.setVisibility(View.VISIBLE);
             switchCompat.setChecked(false);
         }
         switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
             @Override
             public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                 // Checking selects all seven days and hides the row. Unchecking keeps only day 1
                 // selected and marks just that cell, since the last updateList call decides the
                 // marks.
                 if (isChecked)
                 {
                     Linear_week.setVisibility(View.GONE);
                     for(int i=0;i<7;i++)
                     {
                         days[i]=1;
                         updateList(Linear_week,days,1);
                     }
                 }
                 else
                 {
                     Linear_week.setVisibility(View.VISIBLE);
                     days[0]=1;
                     updateList(Linear_week,days,0);
                     for (int i =1;i<7;i++)
                     {
                         days[i]=0;
                         updateList(Linear_week,days,0);
                     }
                 }
             }
         });


         // Sets each mark from days; tapping a cell flips both its slot and its mark. finali gives
         // each listener its own index.
         for (int i =0;i<7;i++)
         {
             final int finali=i;
             final ChooseMarkCell week = (ChooseMarkCell)Linear_week.getChildAt(finali);
             if (days[finali]==0)
             {
                 week.setMarkVisible(false);
             }
             else
             {
                 week.setMarkVisible(true);
             }
             week.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View v) {
                     if (days[finali]==0)
                     {
                         week.setMarkVisible(true);
                         days[finali]=1;
                     }
                     else
                     {
                         week.setMarkVisible(false);
                         days[finali]=0;
                     }
                 }
             });
         }
         dlg.getWindow().setGravity(Gravity.CENTER);
         dlg.show();
         //设置宽高为屏幕大小


         Window dialogWindow = dlg.getWindow();
         WindowManager.LayoutParams p = dlg.getWindow().getAttributes();
         // This Dialog's window only supplies the default display; dlg is stretched to the full
         // screen after it has been shown.
         Display d = getWindow().getWindowManager().getDefaultDisplay();
         p.width = (int) (d.getWidth());
         p.height =(int) (d.getHeight());
         dialogWindow.setAttributes(p);
     }
     /**
      * Hides the mark of every cell whose slot equals status and shows the rest. So status 0 marks
      * the selected days and status 1 marks the unselected ones.
      */
     private void updateList(LinearLayout Linear_week,int[] days,int status)
     {
         for(int i=0;i<7;i++)
         {
             ChooseMarkCell updateWeek = (ChooseMarkCell)Linear_week.getChildAt(i);
             if(days[i]==status)
             {
                 updateWeek.setMarkVisible(false);
             }
             else
                 updateWeek.setMarkVisible(true);
         }
     }

 }
