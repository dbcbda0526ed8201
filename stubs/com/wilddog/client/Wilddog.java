// Stand-in for the Wilddog SDK's Wilddog (a realtime database that can't be had): a reference to a
// path in one in-process tree of values, shared by every reference in the process. Child listeners
// are called on the main thread.
package com.wilddog.client;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class Wilddog {
	private static class Node {
		Object value;
		final TreeMap<String, Node> children = new TreeMap<String, Node>();
		final List<ChildEventListener> listeners = new ArrayList<ChildEventListener>();
	}

	private static final Node ROOT = new Node();
	private static long lastKey;

	private final String[] path;

	/** The url's path names the place in the tree; its host is not read. */
	public Wilddog(String url) {
		String rest = url.substring(url.indexOf("://") + 3);
		int slash = rest.indexOf('/');
		String p = slash < 0 ? "" : rest.substring(slash).replaceAll("^/+|/+$", "");
		path = p.equals("") ? new String[0] : p.split("/+");
	}

	private Wilddog(String[] path) {
		this.path = path;
	}

	public static void setAndroidContext(Context context) {
	}

	/** A new child whose key sorts after every key pushed before it. */
	public Wilddog push() {
		String key;
		synchronized (ROOT) {
			lastKey = Math.max(lastKey + 1, System.currentTimeMillis() * 1000);
			key = String.format("%016x", lastKey);
		}
		String[] child = new String[path.length + 1];
		System.arraycopy(path, 0, child, 0, path.length);
		child[path.length] = key;
		return new Wilddog(child);
	}

	/** Stores the value here (a bean as a Map of its getter properties) and tells the parent's listeners. */
	public void setValue(Object value) {
		synchronized (ROOT) {
			if (path.length == 0) {
				ROOT.value = toValue(value);
				ROOT.children.clear();
				return;
			}
			Node parent = node(path.length - 1);
			String key = path[path.length - 1];
			Node node = parent.children.get(key);
			boolean added = node == null;
			if (added) {
				node = new Node();
				parent.children.put(key, node);
			}
			node.value = toValue(value);
			node.children.clear();
			for (ChildEventListener listener : parent.listeners) {
				post(listener, added, new DataSnapshot(node.value), parent.children.lowerKey(key));
			}
		}
	}

	/** Tells the listener of the children already here, in key order, then of each new or changed one; returns it. */
	public ChildEventListener addChildEventListener(ChildEventListener listener) {
		synchronized (ROOT) {
			Node node = node(path.length);
			node.listeners.add(listener);
			String previous = null;
			for (Map.Entry<String, Node> child : node.children.entrySet()) {
				post(listener, true, new DataSnapshot(child.getValue().value), previous);
				previous = child.getKey();
			}
		}
		return listener;
	}

	/** The listener hears of no further child here. */
	public void removeEventListener(ChildEventListener listener) {
		synchronized (ROOT) {
			node(path.length).listeners.remove(listener);
		}
	}

	private Node node(int depth) {
		Node node = ROOT;
		for (int i = 0; i < depth; i++) {
			Node child = node.children.get(path[i]);
			if (child == null) {
				child = new Node();
				node.children.put(path[i], child);
			}
			node = child;
		}
		return node;
	}

	private static void post(final ChildEventListener listener, final boolean added,
			final DataSnapshot snapshot, final String previousKey) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (added) {
					listener.onChildAdded(snapshot, previousKey);
				} else {
					listener.onChildChanged(snapshot, previousKey);
				}
			}
		});
	}

	private static Object toValue(Object value) {
		if (value == null || value instanceof String || value instanceof Number
				|| value instanceof Boolean || value instanceof Map || value instanceof List) {
			return value;
		}
		Map<String, Object> map = new TreeMap<String, Object>();
		for (Method method : value.getClass().getMethods()) {
			String name = method.getName();
			if (name.startsWith("get") && name.length() > 3 && method.getParameterTypes().length == 0
					&& !name.equals("getClass") && !Modifier.isStatic(method.getModifiers())) {
				try {
					map.put(Character.toLowerCase(name.charAt(3)) + name.substring(4),
							toValue(method.invoke(value)));
				} catch (Exception e) {
					throw new IllegalArgumentException(e);
				}
			}
		}
		return map;
	}
}
