/*
 * Holds one received push: its title, text and notification id. It is Serializable with a fixed
 * serialVersionUID, so stored copies stay readable as long as the fields keep their names and
 * types.
 */
package com.example.jpushdemo;

import java.io.Serializable;

/**
 * A received push, kept Java-serialized in the per-user prefs list.
 */
public class Tuisonglei implements Serializable {
	private static final long serialVersionUID = 1L;
	private String title;
	private String content;
	private int notifactionId;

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

	public void setNotifactionId(int notifactionId) {
		this.notifactionId = notifactionId;
	}
}
