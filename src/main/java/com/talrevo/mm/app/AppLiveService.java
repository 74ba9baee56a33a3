/*
 * Runs a foreground service whose notification shows whether a user is logged in. start() launches
 * it only when the system does not list it as running. onCreate registers with EventBus and posts
 * the first notification. Each UserLoginStatusChangeEvent, which UserInfoManager.setUser posts,
 * rebuilds the notification on the main thread. onDestroy unregisters, so a stopped service
 * receives no further events.
 */
package com.talrevo.mm.app;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

import com.talrevo.mm.R;
import com.talrevo.mm.event.UserLoginStatusChangeEvent;
import com.talrevo.mm.util.FP;
import com.orhanobut.logger.Logger;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AppLiveService extends Service {

	private static final String TAG = "AppLiveService";

	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service is only started and stopped.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		EventBus.getDefault().register(this);
		// On Android O and later, a service started with startForegroundService must call
		// startForeground soon after it starts, and updateStatus does that here.
		updateStatus();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	public static void start(final Context context) {
		if (isServiceRunning(context)) {
			return;
		}
		Intent intent = new Intent(context, AppLiveService.class);
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				context.startForegroundService(intent);
			} else {
				context.startService(intent);
			}
		} catch (Exception e) {
			// A start failure is only logged, and the service stays stopped.
			Logger.e("start AppLiveService exception occur! msg:%s", e.getMessage());
		}
	}

	public static boolean isServiceRunning(Context context) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (manager != null) {
			List<ActivityManager.RunningServiceInfo> services = null;
			try {
				// Integer.MAX_VALUE asks for all running services. Entries are matched below by
				// the fully qualified class name of this service.
				services = manager.getRunningServices(Integer.MAX_VALUE);
			} catch (SecurityException e) {
				Logger.e(TAG, e);
			}
			if (FP.empty(services) == false) {
				for (ActivityManager.RunningServiceInfo service : services) {
					if (service.service.getClassName().equals(AppLiveService.class.getName())) {
						Logger.i("live service isRunning");
						return true;
					}
				}
			}
		}
		Logger.i("live service not Running");
		return false;
	}

	public static void stop(Context context) {
		Logger.i("live service stop");
		Intent intent = new Intent(context, AppLiveService.class);
		context.stopService(intent);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onUserLoginStatusChangeEvent(UserLoginStatusChangeEvent event) {
		updateStatus();
	}

	private void updateStatus() {
		// Login state is read from UserInfoManager, so the notification follows the latest setUser
		// call.
		boolean hasLogin = UserInfoManager.getInstance().getUser() != null;
		NotificationCompat.Builder notification = new NotificationCompat.Builder(this, "app_notification_channel_main");
		notification.setPriority(NotificationCompat.PRIORITY_DEFAULT);
		notification.setSound(null);
		notification.setVibrate(new long[]{0});
		notification.setAutoCancel(true);
		notification.setOngoing(false);
		notification.setSmallIcon(R.mipmap.icon_app_logo);
		notification.setContentTitle("冲鸭");
		notification.setContentText(hasLogin ? "在线" : "离线");
		notification.setTicker(hasLogin ? "在线" : "离线");

		// Every call reuses the same fixed id, so the foreground notification is replaced rather
		// than duplicated. Sound is off, and the text is one of two values chosen by login state.
		startForeground(6666_6666, notification.build());
	}
}
