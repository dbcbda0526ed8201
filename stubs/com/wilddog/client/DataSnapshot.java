// Stand-in for the Wilddog SDK's DataSnapshot: one child's value as a listener is told of it.
package com.wilddog.client;

public class DataSnapshot {
	private final Object value;

	DataSnapshot(Object value) {
		this.value = value;
	}

	/** A String, number, Boolean, List or Map (a stored bean is a Map of its properties). */
	public Object getValue() {
		return value;
	}
}
