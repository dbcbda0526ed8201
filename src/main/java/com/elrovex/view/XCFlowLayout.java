package com.elrovex.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Another name of FlowLayout (ShengfenActivity's province chips): the same wrapping rows.
 */
public class XCFlowLayout extends FlowLayout {

	public XCFlowLayout(Context context) {
		super(context);
	}

	public XCFlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
