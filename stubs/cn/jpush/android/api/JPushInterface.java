// Stand-in for the JPush SDK's JPushInterface: the push client. No push server is reached; tags and
// aliases are answered with success, and local notifications are shown as the push service shows them.
package cn.jpush.android.api;

import java.util.Set;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cn.jpush.android.data.JPushLocalNotification;

public class JPushInterface {
	private static final String TAG = "JPushInterface";

	// Broadcasts the push client sends to the app's receiver.
	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String ACTION_RICHPUSH_CALLBACK = "cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK";
	public static final String ACTION_CONNECTION_CHANGE = "cn.jpush.android.intent.CONNECTION";

	// Keys of their extras.
	public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
	public static final String EXTRA_TITLE = "cn.jpush.android.TITLE";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
	public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
	public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_TITLE";
	public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
	public static final String EXTRA_CONNECTION_CHANGE = "cn.jpush.android.CONNECTION_CHANGE";

	private static boolean debug;
	private static boolean stopped;

	public static void setDebugMode(boolean debugMode) {
		debug = debugMode;
	}

	public static void init(Context context) {
		if (debug) {
			Log.d(TAG, "init " + context.getPackageName());
		}
	}

	public static void stopPush(Context context) {
		stopped = true;
	}

	public static void resumePush(Context context) {
		stopped = false;
	}

	/** Answers the callback with 0 (success) on the main thread. */
	public static void setAliasAndTags(Context context, final String alias, final Set<String> tags,
			final TagAliasCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.gotResult(0, alias, tags);
			}
		});
	}

	/**
	 * At the notification's broadcast time (on the main thread): posts it, tells the app's receiver
	 * that it was received; tapping it tells the receiver that it was opened. Nothing is shown while
	 * the push is stopped.
	 */
	public static void addLocalNotification(Context context, final JPushLocalNotification ln) {
		final Context app = context.getApplicationContext();
		long delay = Math.max(0, ln.getBroadcastTime() - System.currentTimeMillis());
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!stopped) {
					show(app, ln);
				}
			}
		}, delay);
	}

	private static void show(Context context, JPushLocalNotification ln) {
		if (debug) {
			Log.d(TAG, "notification " + ln.getNotificationId() + ": " + ln.getTitle());
		}
		PendingIntent open = PendingIntent.getBroadcast(context, ln.getNotificationId(),
				broadcast(context, ACTION_NOTIFICATION_OPENED, ln), PendingIntent.FLAG_UPDATE_CURRENT);
		Notification.Builder builder = new Notification.Builder(context)
				.setSmallIcon(context.getApplicationInfo().icon)
				.setContentTitle(ln.getTitle())
				.setContentText(ln.getContent())
				.setContentIntent(open)
				.setAutoCancel(true);
		if (ln.getBuilderId() == 0) {
			builder.setDefaults(Notification.DEFAULT_ALL);
		}
		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(ln.getNotificationId(), builder.build());
		context.sendBroadcast(broadcast(context, ACTION_NOTIFICATION_RECEIVED, ln));
	}

	private static Intent broadcast(Context context, String action, JPushLocalNotification ln) {
		Intent intent = new Intent(action);
		intent.setPackage(context.getPackageName());
		intent.putExtra(EXTRA_NOTIFICATION_ID, ln.getNotificationId());
		intent.putExtra(EXTRA_NOTIFICATION_TITLE, ln.getTitle());
		intent.putExtra(EXTRA_ALERT, ln.getContent());
		intent.putExtra(EXTRA_EXTRA, ln.getExtras());
		return intent;
	}
}
