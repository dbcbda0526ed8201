package com.elrovex.info;

/**
 * Article categories; ZixunFragment only declares a list of Fenlei.
 */
public class FenleiLiebiao {
	public class Fenlei {
	}
}
