/*
 * Drives a time-lapse screen for a remote camera that runs in one of two modes: a fixed count of
 * shots at an interval after a start delay, or a schedule built as a five-field cron-style string.
 * On creation it reads both saved configurations from the server asynchronously and fills the form
 * through a main-thread Handler. A once-per-second poll of the server keeps the start/stop label
 * in step with whether either mode is running. Button clicks read the form, convert seconds to
 * milliseconds and call the start or stop methods on BriberixServerUtils. Callbacks write the
 * shared fields timer, bulb and count, and the poll and the buttons later read them.
 */
package com.briberix.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briberix.R;
import com.briberix.bean.BribeRixCallBack;
import com.briberix.manager.CameraManager;
import com.briberix.manager.BriberixServerUtils;
import com.briberix.manager.HttpUtil;
import com.briberix.views.NavigationBar;
import com.briberix.views.TitleDetailCell;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Response;

import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Both modes live on one layout: Start1/Start once hold the interval-mode controls, and
 * Start2/startShoot with linear_more hold the schedule-mode controls; update1 and update2 switch
 * between them.
 */
public class DelayShootActivity extends AppCompatActivity implements View.OnClickListener {
    private NavigationBar titleBar;
    private static String TAG="DelayShootActivity";
    private EditText startDelay,shootNumber,interval_time,BShootTime;    //延迟拍摄
    private TitleDetailCell shootMode,notShoot;                                  //拍摄模式
    private TitleDetailCell min,hours,day;//时间间隔、具体时间
    private RelativeLayout shootInterval,Start1,Start2,bShoot,rl_startDelay;
    private LinearLayout linear_more,linear_once;
    private TextView startShoot,Start,interval_danwei;
    private String[]temp;
    private String [] temp2;
    private String []timerList;
    private Timer mtimer;
    private SwitchCompat switchBtn;
    private int Week=0;
    private int danwei=-1;
    private Timer Timelapse2timer;
    /**
     * interval and period hold the server's raw millisecond values; bulb holds the bulb exposure
     * in seconds and is multiplied by 1000 whenever it is sent back.
     */
    private int interval,period,bulb;
    private int shootinterval=0;
    private int shootnumber=0;
    private double noshootInterval=0.0;
    private TimerTask timerTask,GetTimelapse2LogTask;
    private String responseData;
    private String resultt;
    public List<HashMap<String, Object>> hashMapList = new ArrayList<HashMap<String, Object>>();
    /**
     * Receives one map per log entry from GetTimelapseLOG's callback, with the keys file, action
     * and time.
     */
    public List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
    /**
     * Shot count reported by the interval-mode query; the schedule-mode poll treats any nonzero
     * value as "running".
     */
    private int count=0;
    private int click=1;
    /**
     * Schedule string from the server; empty means no schedule, and both the poll and initViews
     * branch on that.
     */
    private String timer="";
    /**
     * Handed unchanged to ShootDayChooseDialog each time the day cell is clicked.
     */
    private int[] mInts = new int[]{1, 0,0,0,0,0,0,0};
    private Handler handler1=new Handler();
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.briberix_ycpz);
        initViews();
        initTextView();
        // Replaces the Handler made at field initialisation, so every background callback posting
        // to handler1 after this point lands in this callback on the main thread.
        handler1=new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                    if (msg.what==1){
                        startShoot.setText("停止拍摄");
                    }
                    if (msg.what==2){
                        startShoot.setText("开始拍摄");
                    }
                    if (msg.what==3){
                        Start.setText("开始");
                    }
                    // 888 carries the interval-mode settings, already converted from milliseconds
                    // to seconds by GetTimelapse, into the three text fields.
                    if (msg.what==888){
                        interval_time.setText(""+msg.getData().getInt("interval"));
                        startDelay.setText(""+msg.getData().getInt("period"));
                        BShootTime.setText(""+msg.getData().getInt("bulb"));
                    }
                    // 999 carries the schedule query result; only the bulb field is written, and
                    // the schedule string itself is only logged.
                    if (msg.what==999){
                        String t=msg.getData().getString("timer");
                        Log.d(TAG, "timmertimmertimmertimmertimmertimmertimmertimmertimmertimmer: "+t);
                        BShootTime.setText(""+msg.getData().getInt("bulb"));
                    }
                    Log.d(TAG, "initViews: "+interval+"   "+period);
                return true;
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Both timers are cancelled so their ticks stop launching network threads after the
        // activity is gone; cancelling a timer that was never started has no effect.
        countDownTimer2.cancel();
        countDownTimer.cancel();
        super.onDestroy();
    }

    /**
     * Binds the views and click listeners, starts the server queries, picks the initial mode
     * layout and starts the status poll.
     */
    private void initViews() {
        titleBar=findViewById(R.id.navigation_bar);
        if (titleBar!=null){
            titleBar.setBackViewOnclickListener(v -> {
                if (countDownTimer!=null){
                    countDownTimer.cancel();
                }
                finish();
            });
        }
        startDelay=findViewById(R.id.start_delay);
        shootMode=findViewById(R.id.shoot_mode);
        shootInterval=findViewById(R.id.shoot_interval);
        Start1=findViewById(R.id.Start1);
        Start2=findViewById(R.id.Start2);
        shootNumber=findViewById(R.id.shoot_number);
        notShoot=findViewById(R.id.notshoot);
        bShoot=findViewById(R.id.b_shoot_mode);
        rl_startDelay=findViewById(R.id.start_delay_relout);
        switchBtn=findViewById(R.id.switch_auto);
        BShootTime=findViewById(R.id.b_tv_detail);
        min=findViewById(R.id.shoot_min);
        hours=findViewById(R.id.shoot_hours);
        day=findViewById(R.id.shoot_day);
        interval_time=findViewById(R.id.interval_time);
        interval_danwei=findViewById(R.id.interval_danwei);
        startShoot=findViewById(R.id.clock_start_shot);
        Start=findViewById(R.id.start_shot);
        linear_once=findViewById(R.id.linear_once);
        linear_more=findViewById(R.id.linear_more);
        shootMode.setOnClickListener(this);
        shootInterval.setOnClickListener(this);
        notShoot.setOnClickListener(this);
        bShoot.setOnClickListener(this);
        startShoot.setOnClickListener(this);
        Start.setOnClickListener(this);
        min.setOnClickListener(this);
        hours.setOnClickListener(this);
        day.setOnClickListener(this);
        // Starts the asynchronous schedule query; its callback sets timer and bulb later, so the
        // check below sees whatever timer holds at this moment.
        GetTimelapse2();
        Log.d(TAG, "zxcxzxzc: "+timer);
        // A non-empty schedule selects schedule mode ("按时间拍摄", shoot by time); otherwise the
        // interval settings are fetched and interval mode ("按间隔拍摄", shoot by interval) is shown.
        if (!"".equals(timer)) {
            GetTimelapse2();
            Start1.setVisibility(View.GONE);
            Start2.setVisibility(View.VISIBLE);
            shootMode.setDetailStr("按时间拍摄");
            update1();
        } else{
            GetTimelapse();
            Start1.setVisibility(View.VISIBLE);
            Start2.setVisibility(View.GONE);
            shootMode.setDetailStr("按间隔拍摄");
            update2();
        }
        //每秒刷新
        countDownTimer2.start();
        // The returned list is a local one that the callback never fills; parsed log entries reach
        // the activity's list field instead.
        hashMapList=GetTimelapseLOG();

        // The switch can stay on only when CameraManager reports bulb exposure as available; in
        // every other case bulb is reset to 0 so later start calls send no bulb time.
        switchBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // When the bulb program is active and the switch is turned on, the typed seconds
                // become bulb; text that is not a number gives 0.
                if (CameraManager.getInstance().isBulbExpprogram()) {
                    if (isChecked) {
                        try {
                            bulb=Integer.parseInt(BShootTime.getText().toString());
                        } catch (NumberFormatException e) {
                            bulb=0;
                        }
                        // setChecked with the value the switch already has triggers no second
                        // callback, so this does not loop.
                        switchBtn.setChecked(true);
                    } else {
                        bulb=0;
                        switchBtn.setChecked(false);
                    }
                } else {
                    bulb=0;
                    switchBtn.setChecked(false);
                }

            }
        });
    }

    @Override
    public void onClick(View v) {

        // The mode dialog opens with the current mode: 1 when the cell shows interval mode, 2
        // otherwise.
        if (v==shootMode){
            Log.d(TAG, "onClick: "+shootMode.getDetailTextView().getText().toString());
            // The comparison uses the exact Chinese label, so any change to the label text
            // elsewhere must also be made here.
            if (shootMode.getDetailTextView().getText().toString().equals("按间隔拍摄")){
                new ShootModeDialog(this,1,shootMode);
            }else {
                new ShootModeDialog(this,2,shootMode);
            }
        }
        if (v==Start){
            // The button's own text serves as its state: "开始" (start) starts a run, and "停止拍摄"
            // (stop shooting) stops both modes.
            if (Start.getText().equals("开始")){
                try {
             shootnumber=Integer.parseInt(shootNumber.getText().toString());   //张数
                    // The form holds seconds while the server expects milliseconds, so interval,
                    // bulb and start delay are each multiplied by 1000; if a field does not parse,
                    // the catch below skips the start and leaves the label unchanged.
                    BriberixServerUtils.startTimelapse(shootnumber,Integer.parseInt(interval_time.getText().toString())*1000,bulb*1000,Integer.parseInt(startDelay.getText().toString())*1000);
                    Log.d(TAG, "onClick: zxzczczxczcxzzxcxzc"+shootnumber+"::::::"+Integer.parseInt(interval_time.getText().toString())+"::::::"+bulb+"::::::"+Integer.parseInt(startDelay.getText().toString())*1000+"::::::");
                Start.setText("停止拍摄");
                    Log.d(TAG, "onClick: ttttototo"+(Integer.parseInt(startDelay.getText().toString())*1000+Integer.parseInt(interval_time.getText().toString())*1000*(shootnumber-1)));
                    // A one-shot timer resets the label to "开始" once the run should be over, at
                    // delay + interval × (shots − 1). For example, a 10 s delay, 5 s interval and
                    // 20 shots give 10000 + 5000 × 19 = 105000 ms.
                    Timer t=new Timer();
                    // This runs on the Timer's background thread, so it posts message 3 to
                    // handler1 rather than touching the view, then cancels its own Timer thread.
                    t.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            Message message=new Message();
                            message.what=3;
                            handler1.sendMessage(message);
                            t.cancel();
                        }
                    },Integer.parseInt(startDelay.getText().toString())*1000+Integer.parseInt(interval_time.getText().toString())*1000*(shootnumber-1));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else {
            if (Start.getText().equals("停止拍摄")){
                try {
                    Start.setText("开始");
                    // Stop is sent for both modes, so a run in either mode ends whichever button
                    // was pressed.
                    BriberixServerUtils.stopTimelapse(null);
                    BriberixServerUtils.stopTimelapse2(null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            }
        }
        if (v==startShoot){
            // Fields are minute, hour, day of month, month and day of week; only minute, hour and
            // weekday come from the form, and the other two stay "*".
            String[] timer = {"*","*", "*", "*", "*"};
            String newtimer="";

            // "每分钟" (every minute) maps to "*"; any other text in the cell is copied into the
            // field as typed.
            if (min.getDetailStr().equals("每分钟")){
              timer[0]="*";
            }else {
                timer[0]=min.getDetailStr();
            }
            // "每小时" (every hour) is written as the explicit range "0-23" rather than "*".
            if (hours.getDetailStr().equals("每小时")){
                timer[1]="0-23";
            }else {
                timer[1]=hours.getDetailStr();
            }

            // "每天拍摄" (shoot every day) leaves the weekday field as "*"; otherwise the cell's
            // weekday text is used.
            if (day.getDetailTextView().getText().toString().equals("每天拍摄")){
                timer[4]="*";
            }else {
                timer[4]=day.getDetailStr();
            }
            // For example, minute "5,10,15", hour "每小时" and every day give "5,10,15 0-23 * * *".
            newtimer=timer[0]+" "+timer[1]+" "+timer[2]+" "+timer[3]+" "+timer[4];
            Log.d(TAG, "newtimer :"+timer[0]+" "+timer[1]+" "+timer[2]+" "+timer[3]+" "+timer[4]);
            // Starting depends on the label the poll last set: "开始拍摄" (start shooting) sends the
            // schedule with bulb in milliseconds, and the other label stops both modes.
            if (startShoot.getText().toString().equals("开始拍摄")){
                try {
                    BriberixServerUtils.startTimelapse2(newtimer, bulb * 1000);
                    Log.d(TAG, "finalTimer: " + newtimer + "bulb:" + bulb);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else {
                if (startShoot.getText().toString().equals("停止拍摄")){
                    try {
                        BriberixServerUtils.stopTimelapse2(null);
                        BriberixServerUtils.stopTimelapse(null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // The day dialog opens in variant 2 for "every day" and in variant 1 for a specific
        // weekday selection; both variants get the same mInts array and the current text.
        if (v==day) {
            if (day.getDetailTextView().getText().toString().equals("每天拍摄")){
                new ShootDayChooseDialog(this, 2, mInts, day,day.getDetailTextView().getText().toString());
            }else {
                // This split result is never passed to the dialog, so the dialog gets only the raw
                // text.
                String[] temp = day.getDetailStr().split(",");
                new ShootDayChooseDialog(this, 1, mInts, day,day.getDetailTextView().getText().toString());
            }
        }
        // Maps the hour cell's text to a preset index (1 every hour, 2 "1", 3 "5,10,15", 4
        // "10-20") and uses 5 with the text passed as the custom value for anything else.
        if (v==hours) {
            int i = 1;
            String custome = "";
            if (hours.getDetailStr().equals("每小时")) {
                i = 1;
            } else if (hours.getDetailStr().equals("1")) {
                i = 2;
            } else if (hours.getDetailStr().equals("5,10,15")) {
                i = 3;
            } else if (hours.getDetailStr().equals("10-20")) {
                i = 4;
            } else {
                i = 5;
                custome = hours.getDetailStr();
            }
            // Argument 2 opens the shared chooser for hours, and the minute branch below passes 1
            // for minutes.
            new ShootHourChooseDialog(this, 2, i, custome, hours);
        }
                // Uses the same preset mapping as the hour branch, with "每分钟" as the every-minute
                // preset.
                if (v==min){
                    int i=1;
                    String custome="";
                    if (min.getDetailStr().equals("每分钟")){
                        i=1;
                    }else if (min.getDetailStr().equals("1")){
                        i=2;
                    }else if (min.getDetailStr().equals("5,10,15")){
                        i=3;
                    }else if (min.getDetailStr().equals("10-20")){
                        i=4;
                    }else{
                        i=5;
                        custome=min.getDetailStr();
                    }
                    new ShootHourChooseDialog(this,1,i,custome,min);
                }
            }


    /**
     * Posts to the UI thread only to issue the request; the result arrives in the callback, which
     * stores timer and bulb and then sends message 999.
     */
    private void GetTimelapse2(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // onFinish here logs a failure message, and a JSON parse error in onSuccess is
                // printed and leaves timer and bulb unchanged.
                BriberixServerUtils.queryTimeLapse2FromServer(new BribeRixCallBack() {
                    @Override
                    public void onFinish() {
                        Log.d(TAG, "GetTimelapse2Task: 失败");
                    }
                    @Override
                    public void onSuccess(byte[] result) {
                        String timeLapse2Info = new String(result);
                        try {
                            JSONObject jsonObject = new JSONObject(timeLapse2Info);
                            timer = jsonObject.optString("timer");
                            // The server reports the bulb time in milliseconds; integer division
                            // by 1000 drops any fraction, so 2500 becomes 2.
                            bulb=jsonObject.optInt("bulb")/1000;
                            Message message=new Message();
                            message.what=999;
                            Bundle data=new Bundle();
                            data.putString("timer",timer);
                            data.putInt("bulb",bulb);
                            message.setData(data);
                            handler1.sendMessage(message);
                            Log.d(TAG, "GetTimelapse2Task: "+"timer:    "+timer+"bulb:    "+bulb);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }
    /**
     * Fetches the interval-mode settings and stores them in count, bulb, interval and period;
     * their second values go to the form through message 888.
     */
    private void GetTimelapse(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BriberixServerUtils.queryTimeLapseFromServer(new BribeRixCallBack() {
                    @Override
                    public void onSuccess(byte[] result) {
                        String ResponseText=new String (result);
                        try {
                            JSONObject jsonObject=new JSONObject(ResponseText);
                            count=jsonObject.optInt("count");
                            // The key here is "bulbTime", unlike "bulb" in the schedule query, and
                            // the value is again divided from milliseconds to seconds.
                            bulb=jsonObject.optInt("bulbTime")/1000;
                            interval=jsonObject.optInt("interval");
                            period=jsonObject.optInt("period");
                            Message message=new Message();
                            message.what=888;
                            Bundle data=new Bundle();
                            // interval and period keep their millisecond values in the fields;
                            // only the copies sent to the handler are converted to seconds.
                            data.putInt("interval",interval/1000);
                            data.putInt("period",period/1000);
                            data.putInt("bulb",bulb);
                            message.setData(data);
                            handler1.sendMessage(message);
                            Log.d(TAG, "GetTimelapse2Task2: "+"interval:    "+interval+"period:    "+period+"bulb:   "+bulb);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFinish() {

                    }
                });
            }
        });
    }
    /**
     * Polls the schedule endpoint once a second for 60 s: a blank timer while count is 0 means
     * idle, and anything else means running.
     */
    CountDownTimer countDownTimer=new CountDownTimer(1000*60,1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Each tick starts a new Thread for the request, and the OkHttp callback then runs off
            // the main thread, so the label is only updated through showResponse.
            new Thread(()->HttpUtil.sendRequestWithOkhttp("https://remote.camera.example/timelapse2", new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {

                    Log.d(TAG, "onFailure: ");
                }
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    responseData=response.body().string();
                    try {
                        JSONObject jsonObject=new JSONObject(responseData);
                        String s=jsonObject.optString("timer");
                        // Idle needs both the schedule to be empty and the interval count from the
                        // last interval query to be 0.
                        if (s.equals("")&&count==0) {
                            showResponse("开始拍摄");
                            Log.d(TAG, "onResponse: 暂停");
                        }
                        else {
                            showResponse("停止拍摄");
                            Log.d(TAG, "onResponse: 正在运行中");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Log.d(TAG, "onResponse: ");
                }
            })).start();
        }
        @Override
        public void onFinish() {//倒计时结束
            // Restarting from onFinish makes this poll repeat in 60-second cycles until onDestroy
            // or the back button cancels it.
            countDownTimer.start();
        }
    };
    /**
     * Started in initViews; it polls the interval endpoint and treats a nonzero count or a
     * non-empty stored timer as running.
     */
    CountDownTimer countDownTimer2=new CountDownTimer(1000*60,1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            new Thread(()->HttpUtil.sendRequestWithOkhttp("https://remote.camera.example/timelapse", new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {

                    Log.d(TAG, "onFailure: ");
                }
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    responseData=response.body().string();
                    try {
                        JSONObject jsonObject=new JSONObject(responseData);
                        int s=jsonObject.optInt("count");
                        // The count read here is local and is not written back to the count field
                        // used by the other poll.
                        if (s==0&&timer.equals("")) {
                            showResponse("开始拍摄");
                            Log.d(TAG, "onResponse: 暂停");
                        }
                        else {
                            showResponse("停止拍摄");
                            Log.d(TAG, "onResponse: 正在运行中");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Log.d(TAG, "onResponse: ");
                }
            })).start();
        }
        @Override
        public void onFinish() {//倒计时结束
            // At the end of its first 60 s this timer does not restart itself; it starts
            // countDownTimer instead, which then keeps polling the schedule endpoint.
            countDownTimer.start();
        }
    };
    /**
     * Posts the label change to the UI thread and writes only when the text differs, so a poll
     * result that has not changed costs no redraw.
     */
    private void showResponse(final String result){
        runOnUiThread(()-> {
            // 在这里进行UI操作，将结果显示到界面上

            if (!result.equals(startShoot.getText().toString())){
                startShoot.setText(""+result);
        }});
    }
    /**
     * Receives one message per parsed log entry and only logs the file of the first entry in list.
     */
    public Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (list.size()!=0){
                Log.d(TAG, "benhandleMessagehandleMessage: "+list.get(0).get("file").toString());
            }
        }
    };

    /**
     * The log body is a sequence of JSON objects with no separators, turned into an array by text
     * edits before it is parsed.
     */
    private List<HashMap<String, Object>> GetTimelapseLOG() {
        List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BriberixServerUtils.getTimelapse2Log(new BribeRixCallBack() {
                    @Override
                    public void onSuccess(byte[] result) {
                        String ResponseText = null;
                        if (result != null) {

                            try {
                                ResponseText = new String(result);
                                // Every closing brace gets a trailing comma, so "{a}\n{b}\n"
                                // becomes "{a},\n{b},\n".
                                ResponseText = ResponseText.replaceAll("\\}", "\\},");
                                int length = ResponseText.length();
                                String JsonStr = "[ ]";
                                // Dropping the last two characters removes the final ",\n" in that
                                // example, which gives "{a},\n{b}"; this assumes exactly one
                                // character follows the last brace.
                                if (length > 2) {
                                    ResponseText = ResponseText.substring(0, ResponseText.length() - 2);
                                }
                                // The one space in "[ ]" is replaced by the joined text, which
                                // gives "[{a},\n{b}]".
                                JsonStr = JsonStr.replace(" ", ResponseText);
                                Log.d(TAG, "ben_onSuccess: " + JsonStr);
                                JSONArray jsonArray = new JSONArray(JsonStr);
                                System.out.println("benben" + jsonArray.length());
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                                    // Entries with an empty or absent file are skipped.
                                    if (!jsonObject.optString("file").equals("")) {
                                        Log.d(TAG, "ben_onSuccess: " + jsonObject.optString("file") + "   " + jsonObject.optString("time"));
                                        Map<String, Object> map = new HashMap<String, Object>();
                                        // 将数据添加到Map
                                        map.put("file", jsonObject.optString("file"));
                                        map.put("action", jsonObject.optString("action"));
                                        map.put("time", jsonObject.optString("time"));
                                        // DelayShootActivity.this is needed here because the local
                                        // variable named list hides the field.
                                        DelayShootActivity.this.list.add(map);
                                        Message message = new Message();
                                        message.what = 1;
                                        handler.sendMessage(message);

                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }

                    @Override
                    public void onFinish() {

                    }
                });
            }
        });

        // Returns straight away, before the request completes, so the caller never gets the parsed
        // entries through this value.
        return list;
    }

    /**
     * Attaches a watcher to the bulb field whose three callbacks all do nothing, so typing changes
     * no state until the switch is toggled.
     */
    private void initTextView(){
        TextWatcher watcher=new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        BShootTime.addTextChangedListener(watcher);

    }


    //隐藏键盘
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        // 点击空白处隐藏键盘
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Runs before the touch reaches any child, so an outside tap hides the keyboard and is
            // still delivered normally by the super call below.
            View v = getCurrentFocus();
            if (isShouldHideKeyboard(v, event)) {
                hideKeyboard(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Returns true only when the focused view is an EditText and the touch falls outside its
     * window bounds; a null view or any other kind of view returns false.
     */
    private boolean isShouldHideKeyboard(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0];
            int top = l[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            // The comparisons are strict, so a touch exactly on an edge counts as outside and
            // hides the keyboard.
            return !(event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom);
        }
        return false;
    }

    // 获取InputMethodManager，隐藏软键盘
    private void hideKeyboard(IBinder token) {
        // A null token means the view is not attached to a window, so no hide is attempted.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Schedule-mode layout: hides the start delay and the one-off controls and shows the schedule
     * controls and their button row.
     */
    public void update1(){
        rl_startDelay.setVisibility(View.GONE);
        linear_once.setVisibility(View.GONE);
        linear_more.setVisibility(View.VISIBLE);
        Start2.setVisibility(View.VISIBLE);
        Start1.setVisibility(View.GONE);
    }
    /**
     * Interval-mode layout, the exact inverse of update1 for the same five views.
     */
    public void update2(){
        rl_startDelay.setVisibility(View.VISIBLE);
        linear_once.setVisibility(View.VISIBLE);
        linear_more.setVisibility(View.GONE);
        Start2.setVisibility(View.GONE);
        Start1.setVisibility(View.VISIBLE);
    }


}
