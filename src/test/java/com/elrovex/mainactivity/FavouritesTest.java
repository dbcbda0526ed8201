/*
 * Checks favourites and follows: removing a favourite from an article's star, adding a doctor's
 * article to an empty list, logging in from a star, and the retry panel when a load, add or check
 * fails. Lists and counts are read from the activities after each request answers.
 * pause().resume() makes a screen load again, and icon reads the star's state from the resource
 * its drawable came from. Backend failures come from backend.down or from endpoints swapped with
 * register and restored.
 */
package com.elrovex.mainactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elrovex.activity.jiankang.WenZhangActivity;
import com.elrovex.activity.jiankang.WenzhangneiActivity;
import com.elrovex.activity.zhaoyisheng.YishengxiangActivity;
import com.elrovex.clinic.ClinicTest;
import com.elrovex.clinic.R;
import com.elrovex.info.Doctorsinfo;
import com.elrovex.yizhen.YizhenXiangActivity;

import com.example.searchactivity.GuanzhuActivity;
import com.example.searchactivity.ShoucangActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import backend.ClinicBackend;

public class FavouritesTest extends ClinicTest {

	/**
	 * The resource id the drawable was created from: shoucangyi means favourited, shoucangwei
	 * means not.
	 */
	static int icon(ImageView view) {
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void removingAFavouriteTakesItOffTheListAndTheCount() {
		login(1);
		ActivityController<PersonalActivity> personal = Robolectric.buildActivity(PersonalActivity.class).setup();
		PersonalActivity p = personal.get();
		TextView count = p.findViewById(R.id.text_shoucang1);
		// The count is filled when the personal centre's request answers, so it is awaited.
		waitFor(() -> count.getText().toString().equals("1"));

		p.findViewById(R.id.shoucang).performClick();
		ActivityController<ShoucangActivity> favourites = Robolectric.buildActivity(ShoucangActivity.class,
				started(p, ShoucangActivity.class)).setup();
		ListView list = favourites.get().findViewById(R.id.shoucang_listview);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("冬季养生话进补", text(row(list, 0), R.id.biaoti));

		row(list, 0).findViewById(R.id.r1).performClick();
		WenZhangActivity article = Robolectric.buildActivity(WenZhangActivity.class,
				started(favourites.get(), WenZhangActivity.class)).setup().get();
		assertEquals("冬季养生话进补", text(article.getWindow().getDecorView(), R.id.biaoyi));
		ImageView star = article.findViewById(R.id.image_right);
		// The star turns to shoucangyi only once the favourite check answers.
		waitFor(() -> icon(star) == R.drawable.shoucangyi);
		star.performClick();
		waitFor(() -> icon(star) == R.drawable.shoucangwei);
		assertTrue(backend.findAll("favourites", "userId", 1).isEmpty());

		// Back on the list and then on the personal centre, both load again.
		favourites.pause().resume();
		waitFor(() -> list.getAdapter().getCount() == 0);
		assertEquals(View.VISIBLE, favourites.get().findViewById(R.id.tishixinx).getVisibility());
		personal.pause().resume();
		waitFor(() -> count.getText().toString().equals("0"));
	}

	/** A failed load after a good one, and a reply that is no JSON object, show the retry panel and close the dialog. */
	@Test
	public void favouritesAndFollowsShowTheRetryPanelWhenALoadFails() {
		login(1);
		// Both screens go through the same failure sequence: a good load, a failed reload, then a
		// non-JSON reply.
		for (Class<? extends Activity> screen : List.of(ShoucangActivity.class, GuanzhuActivity.class)) {
			ActivityController<? extends Activity> c = Robolectric.buildActivity(screen).setup();
			View wifi = c.get().findViewById(R.id.relatwifi);
			settle(screen);
			backend.down = true;
			// Resuming after a good load reloads with the backend down, the case the retry panel
			// must show.
			c.pause().resume();
			settle(screen);
			assertEquals(View.VISIBLE, wifi.getVisibility());
			backend.down = false;

			String key = screen == ShoucangActivity.class ? "favController.getAllFav" : "doctorController.getDoctorListByFanId";
			// The endpoint key differs per screen; the old endpoint is restored before the next
			// screen runs.
			ClinicBackend.Endpoint old = backend.register(key, p -> "garbage");
			wifi.findViewById(R.id.jiazai).performClick();
			settle(screen);
			backend.register(key, old);
			// The dialog shown during the reload is the latest one created, and it must be closed.
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		}
	}

	@Test
	public void followsListTheDoctorsAndOpenTheirPages() {
		login(1);
		PersonalActivity p = Robolectric.buildActivity(PersonalActivity.class).setup().get();
		TextView count = p.findViewById(R.id.text_guanzhu1);
		waitFor(() -> count.getText().toString().equals("2"));

		p.findViewById(R.id.guanzhu).performClick();
		GuanzhuActivity g = Robolectric.buildActivity(GuanzhuActivity.class, started(p, GuanzhuActivity.class)).setup().get();
		ListView list = g.findViewById(R.id.guanzhu_listview);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("李素梅", text(row(list, 1), R.id.text_doctorname));

		row(list, 1).findViewById(R.id.yishengtaio).performClick();
		Intent doctor = started(g, YishengxiangActivity.class);
		// The doctor's page receives the whole DoctorInfo as a serializable "list" extra.
		assertEquals("李素梅", ((Doctorsinfo.DoctorInfo) doctor.getSerializableExtra("list")).getDoctorName());
	}

	@Test
	public void aDoctorsArticleFavouritedOnItsPageJoinsAnEmptyList() {
		// User 2 starts with no favourites.
		login(2);
		ActivityController<ShoucangActivity> favourites = Robolectric.buildActivity(ShoucangActivity.class).setup();
		ListView list = favourites.get().findViewById(R.id.shoucang_listview);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, favourites.get().findViewById(R.id.tishixinx).getVisibility());

		// As the doctor's news list opens it.
		Intent open = new Intent().putExtra("gson", "{\"id\":4,\"title\":\"月经不调的日常调养\",\"contents\":\"经期注意保暖。\","
				+ "\"sendDate\":\"2026-09-15\",\"dialogpic\":\"upload/article4.png\"}");
		WenZhangActivity article = Robolectric.buildActivity(WenZhangActivity.class, open).setup().get();
		ImageView star = article.findViewById(R.id.image_right);
		// settle lets the screen's initial check finish before the tap.
		settle(WenZhangActivity.class);
		star.performClick();
		waitFor(() -> icon(star) == R.drawable.shoucangyi);
		assertEquals(1, backend.findAll("favourites", "userId", 2).size());

		favourites.pause().resume();
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("月经不调的日常调养", text(row(list, 0), R.id.biaoti));
		assertEquals(View.GONE, favourites.get().findViewById(R.id.tishixinx).getVisibility());
	}

	/** An add that fails at once on a doctor's article shows the retry panel; its worker ends without an exception. */
	@Test
	public void aFailedFirstAddShowsTheRetryPanel() {
		login(2);
		WenZhangActivity article = Robolectric.buildActivity(WenZhangActivity.class,
				new Intent().putExtra("gson", "{\"id\":4,\"title\":\"月经不调的日常调养\"}")).setup().get();
		settle(WenZhangActivity.class);
		List<Throwable> crashes = new ArrayList<Throwable>();
		Thread.UncaughtExceptionHandler was = Thread.getDefaultUncaughtExceptionHandler();
		// Worker threads that throw are recorded here rather than reported; the previous handler
		// is put back in the finally block.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
		backend.down = true;
		try {
			article.findViewById(R.id.image_right).performClick();
			settle(WenZhangActivity.class);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(was);
		}
		// "[]" means no worker thread died with an exception.
		assertEquals("[]", crashes.toString());
		assertEquals(View.VISIBLE, article.findViewById(R.id.relatwifi).getVisibility());
	}

	/** A Found article opened logged out: log in from its star, add it, remove it; an add that fails shows the retry panel. */
	@Test
	public void aFoundArticleFavouritedAfterLoggingInIsRemovedByTheNextTap() {
		// No login has been written, so the first tap on the star must go to the login screen.
		ActivityController<WenzhangneiActivity> c = Robolectric.buildActivity(WenzhangneiActivity.class,
				new Intent().putExtra("json", "{\"id\":4,\"typeId\":2,\"title\":\"换季感冒怎样预防\"}")).setup();
		ImageView star = c.get().findViewById(R.id.image_right);
		settle(WenzhangneiActivity.class);
		star.performClick();
		started(c.get(), LoginActivity.class);
		login(2);
		// Pausing and resuming plays the return from the login screen, after login has written
		// user 2's prefs.
		c.pause().resume();

		star.performClick();
		settle(WenzhangneiActivity.class);
		assertEquals(R.drawable.shoucangyi, icon(star));
		assertEquals(1, backend.findAll("favourites", "userId", 2).size());
		star.performClick();
		settle(WenzhangneiActivity.class);
		assertEquals(R.drawable.shoucangwei, icon(star));
		assertTrue(backend.findAll("favourites", "userId", 2).isEmpty());

		// With the backend down, the next add fails: the retry panel shows and the star stays
		// unfavourited.
		backend.down = true;
		star.performClick();
		settle(WenzhangneiActivity.class);
		assertEquals(View.VISIBLE, c.get().findViewById(R.id.relatwifi).getVisibility());
		assertEquals(R.drawable.shoucangwei, icon(star));
	}

	/** A favourite's check that fails on the tap cancels nothing on either article screen. */
	@Test
	public void aFailedCheckKeepsTheFavourite() {
		login(1);
		Activity[] screens = {
				Robolectric.buildActivity(WenZhangActivity.class, new Intent().putExtra("gson", "{\"id\":1,\"title\":\"冬季养生话进补\"}")).setup().get(),
				Robolectric.buildActivity(WenzhangneiActivity.class, new Intent().putExtra("json", "{\"id\":1,\"typeId\":0}")).setup().get() };
		for (Activity a : screens) {
			waitFor(() -> icon(a.findViewById(R.id.image_right)) == R.drawable.shoucangyi);
		}
		// The favourite check throws on every request, so the tap cannot learn whether the article
		// is favourited.
		backend.register("favController.isfav", p -> {
			throw new IllegalStateException("no answer");
		});
		for (Activity a : screens) {
			a.findViewById(R.id.image_right).performClick();
			settle(a.getClass());
			assertEquals(View.VISIBLE, a.findViewById(R.id.relatwifi).getVisibility());
		}
		// Neither screen removed user 1's only favourite.
		assertEquals(1, backend.findAll("favourites", "userId", 1).size());
	}

	@Test
	public void loggedOutUsersAreSentToLogin() {
		// Nobody is logged in, so the personal centre shows a favourites count of 0 without
		// loading.
		PersonalActivity p = Robolectric.buildActivity(PersonalActivity.class).setup().get();
		assertEquals("0", text(p.getWindow().getDecorView(), R.id.text_shoucang1));
		p.findViewById(R.id.shoucang).performClick();
		started(p, LoginActivity.class);
		p.findViewById(R.id.guanzhu).performClick();
		started(p, LoginActivity.class);

		Intent open = new Intent().putExtra("gson", "{\"id\":1,\"title\":\"冬季养生话进补\"}");
		WenZhangActivity article = Robolectric.buildActivity(WenZhangActivity.class, open).setup().get();
		article.findViewById(R.id.image_right).performClick();
		started(article, LoginActivity.class);

		// A clinic page built with no extras still sends a logged-out tap on yizhenxiang to the
		// login screen.
		YizhenXiangActivity clinic = Robolectric.buildActivity(YizhenXiangActivity.class).setup().get();
		clinic.findViewById(R.id.yizhenxiang).performClick();
		started(clinic, LoginActivity.class);
	}
}
