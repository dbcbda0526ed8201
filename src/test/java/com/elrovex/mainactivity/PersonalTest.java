/*
 * Tests the personal centre's header and the profile editing flow under Robolectric against the
 * base class's backend. The shared helpers work as the system would: open builds whatever activity
 * a screen started last after checking its class, and answer builds a screen started for a result,
 * lets the test drive it, requires that it finished and feeds its result code and intent back to
 * the caller. The tests cover the logged-in and logged-out header, the retry panel shown when a
 * load fails or returns unreadable data, and a profile edit whose values reach the backend and the
 * centre.
 */
package com.elrovex.mainactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Map;
import java.util.function.Consumer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import com.elrovex.clinic.ClinicTest;
import com.elrovex.clinic.R;

public class PersonalTest extends ClinicTest {

	/**
	 * Returns the resource id the ImageView's drawable was made from, or -1 when it was not made
	 * from a resource, such as an image set from loaded data.
	 */
	static int resOf(Activity a, int id) {
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** Starts the activity of the screen's next started intent, as the system would. */
	public static <T extends Activity> T open(Activity from, Class<T> type) {
		// Public and static so that other tests, such as the settings test, can import it.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup().get();
	}

	/** Runs the screen the caller started for a result as the user drives it, and hands its result back. */
	public static <T extends Activity> void answer(Activity caller, Class<T> type, Consumer<T> drive) {
		Intent asked = shadowOf(caller).getNextStartedActivityForResult().intent;
		assertEquals(type.getName(), asked.getComponent().getClassName());
		T callee = Robolectric.buildActivity(type, asked).setup().get();
		drive.accept(callee);
		// The callee must have finished before its result is read, because an unfinished screen's
		// result code and intent may never have been set.
		assertTrue(callee.isFinishing());
		// Passes back the callee's own result code and intent, so the caller's onActivityResult
		// sees exactly what the driven screen set.
		shadowOf(caller).receiveResult(asked, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
	}

	@Test
	public void headerShowsTheProfileAndLoggedOutShowsNothing() {
		login(1);
		ActivityController<PersonalActivity> c = Robolectric.buildActivity(PersonalActivity.class).setup();
		PersonalActivity a = c.get();
		waitFor(() -> text(a, R.id.text_username).equals("李明"));
		assertEquals("2", text(a, R.id.text_guanzhu1));
		assertEquals("1", text(a, R.id.text_shoucang1));
		// The gender icon shows the boy drawable for user 1.
		assertEquals(R.drawable.boy, resOf(a, R.id.xingbie));
		// Polls until the avatar's drawable is no longer one made from a resource, meaning the
		// profile's picture has replaced the placeholder.
		waitFor(() -> resOf(a, R.id.image_touxiang) == -1);
		a.findViewById(R.id.r1).performClick();
		assertEquals(NZixunActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		a.findViewById(R.id.image_right).performClick();
		assertEquals(ShezhiActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		// Clearing the login preferences logs the user out, and the resume makes the centre read
		// them again.
		prefs("test").edit().clear().commit();
		c.pause().resume();
		assertEquals("0", text(a, R.id.text_guanzhu1));
		assertEquals(R.drawable.personal_avatar, resOf(a, R.id.image_touxiang));
		assertEquals(View.INVISIBLE, a.findViewById(R.id.xiangxixinxi).getVisibility());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.image_right).getVisibility());
		ListView rows = (ListView) a.findViewById(R.id.personal_listview);
		// While logged out, a row tap and an avatar tap both send the user to the login screen
		// instead of a job.
		rows.performItemClick(null, 0, 0);
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		a.findViewById(R.id.image_touxiang).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void failedOrUnreadableLoadShowsTheRetryPanel() {
		login(1);
		ActivityController<PersonalActivity> c = Robolectric.buildActivity(PersonalActivity.class).setup();
		PersonalActivity a = c.get();
		waitFor(() -> text(a, R.id.text_username).equals("李明"));
		// With the backend down, the resume's reload fails and the retry panel relatwifi becomes
		// visible.
		backend.down = true;
		c.pause().resume();
		settle(PersonalActivity.class);
		assertEquals(View.VISIBLE, a.findViewById(R.id.relatwifi).getVisibility());
		backend.down = false;
		// The profile call now answers with text that cannot be parsed, and a fresh centre must
		// treat it like a failure.
		backend.register("userController.getUsertInfo", p -> "garbage");
		PersonalActivity b = Robolectric.buildActivity(PersonalActivity.class).setup().get();
		settle(PersonalActivity.class);
		// selectDialog must not be left showing after the unreadable reply.
		assertFalse(b.selectDialog.isShowing());
		assertEquals(View.VISIBLE, b.findViewById(R.id.relatwifi).getVisibility());
	}

	@Test
	public void editedProfileIsSavedAndShownInTheCentre() {
		login(1);
		ActivityController<PersonalActivity> c = Robolectric.buildActivity(PersonalActivity.class).setup();
		PersonalActivity p = c.get();
		waitFor(() -> text(p, R.id.text_username).equals("李明"));
		p.findViewById(R.id.bianjiziliao).performClick();
		EditdataActivity e = open(p, EditdataActivity.class);
		// The birthday is shown with year, month and day markers, not in the stored dash form.
		assertEquals("1985年06月12日", text(e, R.id.text_ages));
		// Waits for listtou to be filled before the avatar row is used.
		waitFor(() -> e.listtou != null);

		e.findViewById(R.id.relative1).performClick();
		answer(e, ChoiseTouActivity.class, t -> {
			GridView grid = (GridView) t.findViewById(R.id.gridView);
			// Grid position 2 is saved as avatarId 3, as checked after saving.
			grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 2);
		});
		e.findViewById(R.id.relative2).performClick();
		answer(e, EditActivity.class, t -> {
			((EditText) t.findViewById(R.id.name)).setText("明明");
			t.findViewById(R.id.image_right).performClick();
		});
		e.findViewById(R.id.relative5).performClick();
		answer(e, EditAddressActivity.class, t -> {
			((EditText) t.findViewById(R.id.name)).setText("河北省保定市竞秀区");
			t.findViewById(R.id.sure).performClick();
		});
		e.findViewById(R.id.relative3).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Month index 0 is the first month, which is stored in the year-month-day form.
		date.updateDate(1986, 0, 2);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the main looper so that work posted by the date callback completes before the next
		// dialog opens.
		shadowOf(Looper.getMainLooper()).idle();
		e.findViewById(R.id.relative4).performClick();
		// The second gender item sets the text shown, gender 1 in the backend and the gen
		// preference, all checked after saving.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("女", text(e, R.id.text_gender));

		e.findViewById(R.id.image_right).performClick();
		// Saving finishes the edit screen only once the backend update is done, so the stored row
		// can be read next.
		waitFor(e::isFinishing);
		Map<String, Object> u = backend.find("users", "id", 1);
		assertEquals("明明", u.get("nickName"));
		assertEquals(3, backend.intOf(u, "avatarId"));
		assertEquals("1986-01-02", u.get("birthDay"));
		assertEquals(1, backend.intOf(u, "gender"));
		assertEquals("河北省保定市竞秀区", u.get("location"));
		assertEquals("女", prefs("test").getString("gen", ""));

		c.pause().resume();
		waitFor(() -> text(p, R.id.text_username).equals("明明"));
		// After the resume, the gender icon switches to the girl drawable for gender 1.
		assertEquals(R.drawable.gril, resOf(p, R.id.xingbie));
	}
}
