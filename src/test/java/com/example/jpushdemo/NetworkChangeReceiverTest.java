/*
 * Broadcasts a connectivity change under Robolectric on a device reporting no mobile network; with
 * no assertions, the test passes as long as handling the broadcast throws nothing.
 */
package com.example.jpushdemo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import com.elrovex.clinic.ClinicTest;

public class NetworkChangeReceiverTest extends ClinicTest {

	@Test
	public void connectivityChangeOnADeviceWithoutMobileNetwork() {
		Application app = RuntimeEnvironment.getApplication();
		// A null NetworkInfo for TYPE_MOBILE makes later lookups of the mobile network return
		// null.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Delivery is queued on the main looper, so idling it is what runs the receivers.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
