// Stand-in for the Baidu location SDK's LocationClient (a device, not rebuilt): start() hands its
// listeners one position read from the system property clinic.location,
// "province-city-district-longitude-latitude", by default the app's default address.
package com.baidu.location;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LocationClient {
	static final String DEFAULT_LOCATION = "河北省-石家庄市-裕华区-114.52-38.04";

	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option;
	private boolean started;

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public boolean isStarted() {
		return started;
	}

	/** Delivers the position on the main thread, unless stopped first. */
	public void start() {
		started = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!started) {
					return;
				}
				BDLocation location = read();
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
					listener.onReceiveLocation(location);
				}
			}
		});
	}

	public void stop() {
		started = false;
	}

	private static BDLocation read() {
		String[] parts = System.getProperty("clinic.location", DEFAULT_LOCATION).split("-");
		return new BDLocation(parts[0], parts[1], parts[2], Double.parseDouble(parts[3]),
				Double.parseDouble(parts[4]));
	}
}
