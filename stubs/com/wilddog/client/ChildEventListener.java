// Stand-in for the Wilddog SDK's ChildEventListener: told of the children of a Wilddog reference.
package com.wilddog.client;

public interface ChildEventListener {
	void onChildAdded(DataSnapshot snapshot, String previousChildKey);

	void onChildChanged(DataSnapshot snapshot, String previousChildKey);

	void onChildRemoved(DataSnapshot snapshot);

	void onChildMoved(DataSnapshot snapshot, String previousChildKey);

	void onCancelled(WilddogError error);
}
