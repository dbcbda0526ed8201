// Stand-in for the Baidu map SDK's OverlayOptions: the description of something put on a map.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
	/** The overlay BaiduMap.addOverlay keeps for these options. */
	abstract Overlay newOverlay();
}
