package com.elrovex.yizhen;

/**
 * One message of the free-clinic chat room (type 1 text, 2 image path), kept in Wilddog.
 */
public class Yegou {
	private String name;
	private String content;
	private int type;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
