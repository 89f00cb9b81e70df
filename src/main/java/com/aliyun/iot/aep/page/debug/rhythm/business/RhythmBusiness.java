/*
 * Wraps the SDK's singleton rhythm business to run a timed load test against one device and count
 * the replies. setStartConfig supplies iotId and frequencyNumber, which config packs into the
 * start data. start resets the counters, starts the SDK session and schedules a TimerTask that
 * sends a fixed "Rhythm" service call at the chosen interval. The listener registered in the
 * constructor counts each serviceTotal event and each success or failure, posting the new value to
 * mCallBack on the main thread. stop cancels the timer and stops the SDK session.
 */
package com.aliyun.iot.aep.page.debug.rhythm.business;

import android.content.Context;
import android.text.TextUtils;

import com.aliyun.alink.linksdk.rhythm.bean.BoneStartData;
import com.aliyun.alink.linksdk.rhythm.bean.InvokeServiceData;
import com.aliyun.alink.linksdk.rhythm.listener.IRhythmCallback;
import com.aliyun.alink.linksdk.rhythm.listener.ServiceCallBack;
import com.aliyun.alink.linksdk.rhythm.model.DeviceModelBusiness;
import com.aliyun.alink.linksdk.tmp.device.payload.ValueWrapper;
import com.aliyun.alink.linksdk.tmp.utils.GsonUtils;
import com.aliyun.iot.aep.sdk.log.ALog;
import com.aliyun.iot.aep.sdk.threadpool.ThreadPool;
import com.aliyun.iot.ilop.ILog;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class RhythmBusiness {

	public Context mContext;

	public String iotId;

	public int frequencyNumber;

	public int sCount;
	public int fCount;
	public int total = 0;

	public Timer timer;
	public TimerTask timerTask;

	public boolean isPm = false;

	public static String TAG = "RhythmBusiness";


	/**
	 * Checked for null before every report, so clearing it stops all screen updates.
	 */
	public RhythmCallBack mCallBack;

	public com.aliyun.alink.linksdk.rhythm.RhythmBusiness business;

	public RhythmBusiness(Context context, RhythmCallBack callBack) {
		mContext = context;
		mCallBack = callBack;
		// The SDK object is a shared instance, so the listener registered next is held by it
		// beyond this wrapper.
		business = com.aliyun.alink.linksdk.rhythm.RhythmBusiness.getInstance(mContext);
		initListener();
	}

	private void businessStart() {
		business.startPm(true);

		business.start(config(), new IRhythmCallback() {
			@Override
			public void onSuccess(JSONObject object) {

			}

			@Override
			public void onFailure(String message) {

			}
		});
	}

	/**
	 * Rebuilt from the current fields on each call, so a later setStartConfig changes what the
	 * next start or timer tick uses. Channel strategy 2 is fixed here, and each timer tick reads
	 * it back.
	 */
	private BoneStartData config() {
		BoneStartData startData = new BoneStartData();

		startData.setIotId(iotId);

		startData.setFrequencyNumber(frequencyNumber);

		startData.setChannelStrategy(2);

		return startData;
	}

	private void initListener() {
		business.serviceBack(new ServiceCallBack() {
			@Override
			public void serviceCallBack(final boolean success, Object result) {
				ALog.d(TAG, "bSuc：" + success);
				ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
					@Override
					public void run() {
						if (mCallBack != null) {
							if (success) {
								sCount = sCount + 1;
								mCallBack.onSuccessCount(sCount);
							} else {
								fCount = fCount + 1;
								mCallBack.onFailCount(fCount);
							}
						}
					}
				});
			}

			@Override
			public void serviceTotal() {
				// Incremented on the calling thread; the posted task reads the field when it runs,
				// so it may show later increments.
				total = total + 1;

				ALog.d(TAG, "total：" + total);

				ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
					@Override
					public void run() {
						if (mCallBack != null) {
							mCallBack.totalCount(total);
						}
					}
				});

			}
		});

	}

	public void setStartConfig(String iotId, int frequencyNumber) {
		this.iotId = iotId;
		this.frequencyNumber = frequencyNumber;
	}


	public void start(Object vs) {

		// All three counters restart at zero on each start.
		fCount = 0;
		sCount = 0;
		total = 0;

		isPm = true;
		String inter = vs.toString();
		// Interval in ms: "500" gives 500; "", "0" or "-3" keep 200; "abc" throws during parsing,
		// is logged, and gives 200.
		long time = 200;
		try {
			if (!TextUtils.isEmpty(inter) && Long.parseLong(inter) > 0) {
				time = Long.parseLong(inter);
			}
		} catch (Exception e) {
			ILog.e(TAG, "value error:" + inter);
			time = 200;
		}

		businessStart();
		// stopTimer nulls the timer, so a new one is made after stop. On a repeat start without
		// stop, the old task is cancelled and a new one is built, because a TimerTask cannot be
		// scheduled twice.
		if (timer == null) {
			timer = new Timer();
			buildTimeTask();
		} else {
			if (timerTask != null) {
				timerTask.cancel();
			}
			buildTimeTask();
		}

		// A delay of 0 sends the first call at once, then one every time ms.
		timer.schedule(timerTask, 0, time);
	}


	private void buildTimeTask() {
		timerTask = new TimerTask() {
			@Override
			public void run() {
				// Runs on the Timer's thread and reads iotId at each tick, so the device id can
				// change between ticks.
				ALog.d(TAG, "---timer---time time time");

				InvokeServiceData invokeServiceData = new InvokeServiceData();
				invokeServiceData.identifier = "Rhythm";
				invokeServiceData.iotId = iotId;
				invokeServiceData.args = new HashMap<String, ValueWrapper>();

				// 色调
				ValueWrapper.IntValueWrapper intValueWrapper = new ValueWrapper.IntValueWrapper(325);
				invokeServiceData.args.put("Hue", intValueWrapper);

				// 饱和度
				intValueWrapper = new ValueWrapper.IntValueWrapper(80);
				invokeServiceData.args.put("Saturation", intValueWrapper);

				// 亮度
				intValueWrapper = new ValueWrapper.IntValueWrapper(50);
				invokeServiceData.args.put("Value", intValueWrapper);

				// 灯光持续时间
				intValueWrapper = new ValueWrapper.IntValueWrapper(50);
				invokeServiceData.args.put("LightDuration", intValueWrapper);

				com.aliyun.alink.linksdk.tools.ALog.d(TAG,"--压测服务--" + GsonUtils.toJson(invokeServiceData));

				// Sent through the device-model singleton with the channel strategy from config,
				// not through the wrapped rhythm object.
				DeviceModelBusiness.getInstance().invokeService(config().getChannelStrategy(), GsonUtils.toJson(invokeServiceData));
			}
		};
	}

	private void stopTimer() {
		if (timer != null) {
			// cancel stops further runs, purge drops cancelled tasks, and nulling makes the next
			// start build a fresh Timer.
			timer.cancel();
			timer.purge();
			timer = null;
		}
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
	}

	public void stop() {
		stopTimer();

		// The results of the SDK stop are ignored.
		business.stop(new IRhythmCallback() {
			@Override
			public void onSuccess(JSONObject object) {

			}

			@Override
			public void onFailure(String message) {

			}
		});
	}

}
