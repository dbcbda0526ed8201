// Stand-in for the JPush SDK's JPushLocalNotification: a notification the app asks the push client to show.
package cn.jpush.android.data;

public class JPushLocalNotification {
	private int builderId;
	private String title;
	private String content;
	private int notificationId;
	private long broadcastTime;
	private String extras;

	public int getBuilderId() {
		return builderId;
	}

	/** 0: the default style (sound, vibration and lights). */
	public void setBuilderId(int builderId) {
		this.builderId = builderId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getNotificationId() {
		return notificationId;
	}

	public void setNotificationId(int notificationId) {
		this.notificationId = notificationId;
	}

	public long getBroadcastTime() {
		return broadcastTime;
	}

	/** When to show it, in System.currentTimeMillis() time. */
	public void setBroadcastTime(long broadcastTime) {
		this.broadcastTime = broadcastTime;
	}

	public String getExtras() {
		return extras;
	}

	/** JSON text handed back in JPushInterface.EXTRA_EXTRA. */
	public void setExtras(String extras) {
		this.extras = extras;
	}
}
