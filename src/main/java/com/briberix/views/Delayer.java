/*
 * Runs a timed shooting session. A non-cancelable dialog counts down the seconds left and shows
 * the finished, failed and remaining photo counts, and a sound plays for each shot result. start()
 * checks the parameters, builds and shows the dialog, and starts a CountDowner for the delay. Each
 * tick redraws the dialog through setClockDialogData. Shot results come in through getShotResult,
 * which takepicture's HTTP callbacks call. When no photos remain, the stop button's label changes
 * to the finished text. The margin and size setters take effect only when the dialog is built, so
 * call them before start() or after the dialog has been hidden.
 */
package com.briberix.views;

import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briberix.BriberixActivity;
import com.briberix.R;
import com.briberix.manager.BriberixAPI;
import com.briberix.util.Backend;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.DecimalFormat;

import org.apache.http.Header;

public class Delayer {
	public static interface DelayFlagInterface {
		public void flagChange(boolean exit);
	}

	/**
	 * Tick period in milliseconds. CountDowner subtracts 50 from it, so ticks actually arrive
	 * about every 950 ms.
	 */
	private final int COUNTDOWN_INTERVAL = 1000;

	// 间隔时间 camera中单位是秒
	private long interval = 0;
	// 延时时间
	private long delay = -1;
	// 快门时间
	private long bulb = 0;
	// 拍摄张数
	private long num = -1;
	private long sum = 0;

	private int leftMargin;
	private int rightMargin;
	private int topMargin;
	private int bottomMargin;

	// 文本计时框的宽度
	private int topWidth;
	// 文本计时框的高度
	private int topHeight;

	/**
	 * -1 is MATCH_PARENT for WindowManager.LayoutParams. These values are copied into the dialog
	 * window only when the dialog is created.
	 */
	private int width = -1;
	private int height = -1;

	private Context context;

	/**
	 * Reset by start() and updated by getShotResult. finished + failed + remanent equals the num
	 * captured at start().
	 */
	private int finished;
	private int failed;
	private int remanent;

	private Dialog delayDialog;
	private CountDowner mCountDowner;

	SoundPool soundPool;
	int shootSucceedEffect;
	int shootFailedEffect;

	public Delayer(long delay, long num, long interval, long bulb,
			Context context) {
		this.delay = delay;
		this.num = num;
		this.interval = interval;
		this.bulb = bulb;

		init(context);

	}

	public Delayer(long delay, long num, Context context) {
		this.delay = delay;
		this.num = num;
		init(context);
	}

	/**
	 * delay and num keep their -1 defaults, so start() returns false until setDelay and setNum
	 * give valid values.
	 */
	public Delayer(Context context) {
		init(context);
	}

	public boolean start() {

		boolean flag = false;
		if (checkParam()) {
			// Narrows the long count to int. remanent is what getShotResult counts down to zero.
			remanent = (int) num;
			// 已经完成的，失败的张数为0
			finished = 0;
			failed = 0;

			// delay is in seconds. It becomes milliseconds here, and CountDowner adds one more
			// second.
			mCountDowner = new CountDowner(delay * 1000, COUNTDOWN_INTERVAL);
			// Builds the dialog when it is null and fills in the initial values; show() on the
			// next line depends on that.
			setClockDialogData((int) delay, 0, 0, (int) num);
			delayDialog.show();
			mCountDowner.start();
			flag = true;

		}

		return flag;
	}

	/**
	 * 由拍摄回调。成功则 finished+1 否 failed+1 不论成功失败remanent都要-1
	 * 当remanent小于等于零时，也即所有的照片已经拍摄完成
	 */
	public void getShotResult(boolean res) {

		// Every result, success or failure, decrements remanent exactly once. A late result after
		// zero just drives it negative and calls finishClock again.
		if (!res) {

			failed++;
			soundPool.play(shootFailedEffect, 1, 1, 0, 0, 1);

		} else {
			soundPool.play(shootSucceedEffect, 1, 1, 0, 0, 1);
			finished++;

		}

		remanent--;
		if (remanent <= 0) {
			finishClock();
		}

	}

	/**
	 * 重置延时拍摄张数 将上次剩余的拍摄张数，继续拍摄
	 */
	public void resetTimeLapse() {
		// Counts num down and starts an interval countdown only while photos remain. For example,
		// num 3 becomes 2 and the timer restarts; num 1 becomes 0 and nothing starts. remanent is
		// left unchanged here.
		num--;
		if (num > 0) {
			startIntetvalCountDowner();
		}
	}

	/**
	 * 检测各项参数的有效性
	 */
	private boolean checkParam() {
		boolean flag = false;
		// At least one photo, and a delay that may be zero.
		if (num >= 1 && delay >= 0) {
			flag = true;
		}
		return flag;
	}

	/**
	 * 开启间隔计时器
	 */
	private void startIntetvalCountDowner() {

		// Cancels the previous timer so two countdowns never write to the dialog at once.
		if (mCountDowner != null) {
			mCountDowner.cancel();

		}
		// interval is in seconds, like delay.
		mCountDowner = new CountDowner(interval * 1000, COUNTDOWN_INTERVAL);
		mCountDowner.start();

	}

	// 设置dialog的大小
	public void setLayoutWidth(int width) {
		this.width = width;
	}

	public void setLayoutHeight(int height) {
		this.height = height;
	}

	public void setTopLayoutHeight(int heigth) {
		this.topHeight = heigth;
	}

	public void setTopLayoutWidth(int width) {
		this.topWidth = width;
	}

	public void setTopMargin(int margin) {
		this.topMargin = margin;
	}

	public void setBottomMargin(int margin) {
		this.bottomMargin = margin;
	}

	public void setLeftMargin(int margin) {
		this.leftMargin = margin;
	}

	public void setRightMargin(int margin) {
		this.rightMargin = margin;
	}

	TextView timeText;
	TextView finishedText;
	TextView failText;
	TextView remanentText;
	TextView stop;

	public void setClockDialogData(int rest_time_num, int finish, int fail,
			int rest_photos) {

		// Any negative value or a missing context leaves the dialog untouched, and it is not built
		// either.
		if (context == null || rest_time_num < 0 || finish < 0 || fail < 0
				|| rest_photos < 0 || context == null) {
			return;
		}
		try {

			// 隐藏dialog时会将delayDialog置为空
			// 需要重建
			if (delayDialog == null) {
				// 实例化Dialog
				delayDialog = new Dialog(context, R.style.empty_style);
				// Shown from the main layout; R.id lookups below depend on this content view.
				delayDialog.setContentView(R.layout.test);
				// 不能直接取消
				delayDialog.setCancelable(false);
				// 默认无标题
				delayDialog.setTitle(null);
				delayDialog.getWindow().setBackgroundDrawableResource(
						android.R.color.transparent);

				Window window = delayDialog.getWindow();
				WindowManager.LayoutParams wpl = window.getAttributes();
				// 弹出框的大小可以自己控制
				wpl.width = width;
				wpl.height = height;
				// 取消内边距
				window.getDecorView().setPadding(0, 0, 0, 0);
				window.setAttributes(wpl);

				LinearLayout main = (LinearLayout) delayDialog
						.findViewById(R.id.clock_dialog_main);
				timeText = (TextView) delayDialog
						.findViewById(R.id.clock_rest_time);
				finishedText = (TextView) delayDialog
						.findViewById(R.id.clock_finish_photos);
				failText = (TextView) delayDialog
						.findViewById(R.id.clock_fail_photos);
				remanentText = (TextView) delayDialog
						.findViewById(R.id.clock_rest_photos);
				stop = (TextView) delayDialog.findViewById(R.id.finishClock);
				LinearLayout top = (LinearLayout) delayDialog
						.findViewById(R.id.clock_dialog_top);

				// The margin fields are applied as padding on the dialog's root layout, not as
				// layout margins.
				main.setPadding(leftMargin, topMargin, rightMargin,
						bottomMargin);

				// The defaults -1 and -2 from init are MATCH_PARENT and WRAP_CONTENT.
				top.setLayoutParams(new LinearLayout.LayoutParams(topWidth,
						topHeight));

			}

			// Only minutes and seconds are displayed, and minutes are not reduced modulo 60. For
			// example, 3725 s gives min 62 and sec 5, shown as "62 : 05 ".
			int hour = rest_time_num / 3600;
			int min = rest_time_num / 60;
			int sec = rest_time_num % 60;

			DecimalFormat df = new DecimalFormat("00");
			String restTime = df.format(min) + " : " + df.format(sec) + " ";

			timeText.setText(restTime);
			finishedText.setText(finish + "");
			failText.setText(fail + "");
			remanentText.setText(rest_photos + "");

			// Re-attached on every update, so a rebuilt dialog gets the listener again.
			stop.setOnClickListener(dismissListener);

		} catch (Exception e) {

		}

	}
	/**
	 * Pressing the stop text ends the session through cancelClock, whether or not it is still
	 * counting.
	 */
	View.OnClickListener dismissListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			cancelClock();
		}
	};

	// 隐藏dialog
	private void hideDialog() {
		try {
			if (delayDialog != null) {
				Log.e("Briberix", "hide clock dialog");
				delayDialog.dismiss();
				// Set to null so the next setClockDialogData builds a fresh dialog with the
				// current layout settings.
				delayDialog = null;
				System.gc();
			}

		} catch (Exception e) {
		}
	}

	/**
	 * 终止拍摄：停止延时拍摄，取消计时器并隐藏dialog
	 */
	public void cancelClock() {
		// Sends the stop request before cancelling the local timer and hiding the dialog.
		BriberixAPI.stopTimelapse(null);
		mCountDowner.cancel();
		hideDialog();
	}
	/**
	 * 定时拍摄完成后，将不能继续拍摄
	 */
	private void finishClock() {
		// After a cancel the dialog is gone, so late results do not bring it back.
		if (delayDialog == null) {
			return;
		}
		setClockDialogData(0, finished, failed, remanent);
		// Only the label changes. The click listener still calls cancelClock, which is the way to
		// close the finished dialog.
		TextView stop = (TextView) delayDialog.findViewById(R.id.finishClock);
		stop.setText(context.getResources().getString(R.string.clock_finished));
	}
	/**
	 * topWidth and topHeight default to match-parent width and wrap-content height for the top
	 * box.
	 */
	private void init(Context context) {
		this.context = context;
		leftMargin = 0;
		rightMargin = 0;
		topMargin = 0;
		bottomMargin = 0;
		topWidth = -1;
		topHeight = -2;

		// Up to 10 simultaneous streams on the music stream. Sounds load from the activity's
		// static context rather than the context parameter.
		soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 5);

		shootSucceedEffect = soundPool.load(BriberixActivity.context, R.raw.shoot_stop, 1);
		shootFailedEffect = soundPool.load(BriberixActivity.context, R.raw.shoot_failed, 1);
	}

	// 拍照并回调拍摄结果
		public void takepicture() throws Exception {
			// GETs Backend.takepicurl with no parameters and a 60 s timeout. HTTP 200 counts as
			// success; any other status or a transport failure counts as failure. Each request
			// reports exactly one result to getShotResult.
			AsyncHttpClient client = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			String urlstr = Backend.takepicurl;

			client.setTimeout(60 * 1000);
			client.get(urlstr, params, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					if (statusCode == 200) {
						getShotResult(true);
					} else {
						getShotResult(false);
					}

				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					Log.e("Briberix", "take picture failure ");
					getShotResult(false);
				}
			});

		}

	/**
	 * 每隔1秒进行一次计数 每一秒的倒计时显示 总时长额外加一秒
	 */
	public class CountDowner extends CountDownTimer {
		/**
		 * Adds one second to the total and shortens the period by 50 ms. For delay 5, the timer
		 * runs 6000 ms and its first tick arrives near 6000.
		 */
		public CountDowner(long millisInFuture, long countDownInterval) {
			super(millisInFuture + 1000, countDownInterval - 50);
		}

		@Override
		public void onFinish() {
			// Shows zero seconds but keeps the current counts.
			setClockDialogData(0, finished, failed, remanent);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Rounds to whole seconds, then subtracts the extra second added in the constructor.
			// For example, 5950 ms rounds to 6 and displays 5.
			int value = Math.round((float) millisUntilFinished / 1000);
			setClockDialogData(value - 1, finished, failed, remanent);
			System.out.println("value = " + value);
		}

	}

	public long getSum() {
		return sum;
	}

	public long getNum() {
		return num;
	}

	public long getBulb() {
		return bulb;
	}

	public long getDelay() {
		return delay;
	}

	public long getInterval() {
		return interval;
	}

	public void setInterval(long interval) {
		this.interval = interval;
	}

	public void setDelay(long delay) {
		this.delay = delay;
	}

	public void setBulb(long bulb) {
		this.bulb = bulb;
	}

	public void setNum(long num) {
		this.num = num;
	}

}
