package com.elrovex.activity.zhaozhensuo;

/**
 * Clinic groups; FindClinicActivity only declares a list of ZhensuoXinxi.
 */
public class FanZhensuoXinxi {
	public class ZhensuoXinxi {
	}
}
