/*
 * Checks the QR code screen: the code it draws for the logged-in user, then for a family member
 * chosen in the member list, and its five-minute countdown, which finishes the screen and leaves
 * no countdown message behind. scan decodes the shown bitmap with ZXing so the code's fields can
 * be compared.
 */
package com.elrovex.mainactivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;

import java.time.Duration;
import java.time.Year;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import com.elrovex.activity.jiankang.TianjiaActivity;
import com.elrovex.clinic.ClinicTest;
import com.elrovex.clinic.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

public class ErweimaTest extends ClinicTest {

	/** The QR code's fields, the scan time left out. */
	static String[] scan(ErweimaActivity a) throws Exception {
		Bitmap b = ((BitmapDrawable) ((ImageView) a.findViewById(R.id.imageView1)).getDrawable()).getBitmap();
		int[] px = new int[b.getWidth() * b.getHeight()];
		// Copies the bitmap's pixels row by row into one ARGB array, the form RGBLuminanceSource
		// reads.
		b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
		String[] f = text.split("\\+");
		// Keeps fields 0, 1, 2, 4, 5 and 6 by index, so a code with fewer than seven "+"-separated
		// fields would throw.
		return new String[] { f[0], f[1], f[2], f[4], f[5], f[6] };
	}

	@Test
	public void codeForTheUserOrAMemberExpiresAfterFiveMinutes() throws Exception {
		login(1);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.image_left).performClick();
		ErweimaActivity a = PersonalTest.open(home, ErweimaActivity.class);
		// The expected ages are the current year minus a fixed birth year, so these assertions
		// follow the clock.
		int year = Year.now().getValue();
		assertEquals("李明", PersonalTest.text(a, R.id.qingxua));
		assertArrayEquals(new String[] { "1", "13912345678", "李明", "1", "" + (year - 1985), "男" }, scan(a));

		a.findViewById(R.id.xuanla).performClick();
		PersonalTest.answer(a, TianjiaActivity.class, t -> {
			ListView members = (ListView) t.findViewById(R.id.tianjia_listview);
			waitFor(() -> members.getAdapter() != null);
			// Position 1 in the member list is the family member picked in place of the user.
			members.performItemClick(null, 1, 1);
		});
		assertEquals("李小雨", PersonalTest.text(a, R.id.qingxua));
		assertArrayEquals(new String[] { "1", "13912345678", "李小雨", "4", "" + (year - 2014), "女" }, scan(a));

		assertEquals("二维码将在05分00秒后失效", PersonalTest.text(a, R.id.daojishi));
		int seconds = 0;
		// Advances the clock one second per loop; the cap of 400 makes a countdown that never ends
		// fail instead of hanging.
		while (!a.isFinishing() && seconds < 400) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			seconds++;
		}
		// The screen finishes after exactly 300 seconds, the five minutes the label announces.
		assertEquals(300, seconds);
		assertFalse(a.handler.hasMessages(ErweimaActivity.DAOJISHI));
	}

	@Test
	public void leavingEarlyStopsTheCountdown() {
		login(1);
		ActivityController<ErweimaActivity> c = Robolectric.buildActivity(ErweimaActivity.class).setup();
		c.get().findViewById(R.id.image_left).performClick();
		// Destroying the screen before the countdown ends must remove its pending DAOJISHI
		// messages.
		c.pause().stop().destroy();
		assertFalse(c.get().handler.hasMessages(ErweimaActivity.DAOJISHI));
	}
}
