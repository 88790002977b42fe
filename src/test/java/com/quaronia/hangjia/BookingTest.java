/*
 * Robolectric tests of booking an expert's skill, run against a server started once for the class.
 * A @Before step logs in a new customer for each test. book opens the booking screen from expert
 * 1001's page. Other helpers build started screens, pick times in the time dialog, tap views by
 * their shown text and hand results from one screen to the next. Tests pin the device location,
 * hold server replies back around taps that must do nothing yet, and read the stored order back
 * through Screens.post.
 */
package com.quaronia.hangjia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.location.Address;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.SDKInitializer;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quaronia.hangjia.aty.home.ExpertInfoAty;
import com.quaronia.hangjia.aty.home.HintAty;
import com.quaronia.hangjia.aty.home.PlaceAty2;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class BookingTest {

	private String user;

	@BeforeClass
	public static void server() {
		Screens.startServer();
	}

	/** A fresh customer, logged in. */
	@Before
	public void login() {
		// Microseconds from the clock modulo 10^8: 1234567890123456 ns gives 1234567890123 µs and
		// then 67890123, so each test likely gets an unused number.
		String phone = String.format("136%08d", System.nanoTime() / 1000 % 100000000);
		user = Screens.login(phone, "学员");
	}

	@Test
	public void bookingSendsTheOrderWithTheChosenTimeAndVenue() {
		Screens.fix(39.983, 116.316);
		Activity booking;
		try {
			booking = book(-1, 4000); // a slow network: a tap before the answer has come does nothing
			// Comparing the dialog count before and after the tap shows whether the tap opened
			// anything.
			int shown = ShadowDialog.getShownDialogs().size();
			booking.findViewById(R.id.aty_appointment_select_time).performClick();
			assertEquals(shown, ShadowDialog.getShownDialogs().size());
		} finally {
			Screens.serverDelay(0);
		}
		String time = chooseTime(booking, 0);

		booking.findViewById(R.id.aty_appointment_place).performClick();
		// The place screen is built by hand from the intent that booking started for a result, so
		// its result can later be handed back under that same intent.
		IntentForResult toPlace = shadowOf(booking).getNextStartedActivityForResult();
		Screens.serverDelay(3000); // a slow network: the lists asked on opening come after the typed search's
		Activity place;
		try {
			place = open(toPlace.intent);
			Screens.waitFor(() -> false, 1500);
		} finally {
			Screens.serverDelay(0);
		}
		((EditText) place.findViewById(R.id.aty_place_search)).setText("篮球");
		assertTrue(Screens.waitFor(() -> Screens.text(place).contains("海淀体育馆篮球场\n海淀区\n￥200\n距离 2.7 km"))); // from the fix, not 13.7 from the default point
		Screens.waitFor(() -> false, 2500); // past the late lists: they no longer replace the search's
		assertFalse(Screens.rows(((PullToRefreshListView) place.findViewById(R.id.stadiuminfor_listview))
				.getRefreshableView()).contains("朝阳舞蹈中心"));
		((EditText) place.findViewById(R.id.aty_place_search)).setText("游泳"); // no venue has it
		assertTrue(Screens.waitFor(() -> !Screens.text(place).contains("海淀体育馆篮球场")));
		((EditText) place.findViewById(R.id.aty_place_search)).setText("篮球");
		// Typing 篮球 again must show the matching venue alone, with no list from opening mixed back
		// in.
		assertTrue(Screens.waitFor(() -> !Screens.text(place).contains("朝阳舞蹈中心")
				&& Screens.text(place).contains("海淀体育馆篮球场")));
		tap(place.getWindow().getDecorView(), "海淀体育馆篮球场");
		IntentForResult toVenue = shadowOf(place).getNextStartedActivityForResult();
		// Replies are held 4000ms so both buttons are tapped before the venue's details come.
		Screens.serverDelay(4000);
		Activity venue;
		try {
			venue = open(toVenue.intent);
			int shown = ShadowDialog.getShownDialogs().size();
			venue.findViewById(R.id.stadium_detail_telephone).performClick(); // before the details: no crash
			venue.findViewById(R.id.stadium_detail_reservation).performClick();
			assertEquals(shown, ShadowDialog.getShownDialogs().size());
		} finally {
			Screens.serverDelay(0);
		}
		String address = "北京市海淀区中关村南大街56号";
		TextView venueAddress = venue.findViewById(R.id.stadium_detail_detailedaddress);
		assertTrue(Screens.waitFor(() -> venueAddress.getText().toString().equals(address)));
		// Tapping the address opens a screen whose text shows the same address after 约见地点：.
		venueAddress.performClick();
		assertTrue(Screens.text(Screens.follow(venue)).contains("约见地点：" + address));
		venue.findViewById(R.id.stadium_detail_reservation).performClick();
		// Confirming 已联系可预定 sets the venue screen's result, which goes to the place screen and
		// then to booking through the same receiveResult chain.
		tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "已联系可预定");
		shadowOf(place).receiveResult(toVenue.intent, shadowOf(venue).getResultCode(), shadowOf(venue).getResultIntent());
		assertTrue(place.isFinishing());
		shadowOf(booking).receiveResult(toPlace.intent, shadowOf(place).getResultCode(), shadowOf(place).getResultIntent());
		assertEquals(address, ((TextView) booking.findViewById(R.id.aty_appointment_place)).getText().toString());

		((EditText) booking.findViewById(R.id.aty_appointment_state)).setText("想学基本律动");
		// Submitting starts HintAty; the first order in the user's ongoing list is then read back.
		booking.findViewById(R.id.aty_skillinfo_meet).performClick();
		assertTrue(Screens.waitFor(() -> started(HintAty.class)));
		String orderid = Screens.post("order/ings.do", "userid", user, "nBegin", "0").getAsJsonArray().get(0)
				.getAsJsonObject().get("id").getAsString();
		JsonObject order = Screens.post("order/orderinfoforpaying.do", "orderid", orderid).getAsJsonObject();
		assertEquals(time, order.get("time").getAsString());
		assertEquals(address, order.get("address").getAsString());
	}

	@Test
	public void theCurrentAddressAndTypedSuggestionsComeFromThePlatformAndTheChosenOneIsThePlace() {
		// Pins the location and makes the geocoder return two addresses; the list checked after
		// dingwei is built from these two entries.
		Screens.fix(39.9087, 116.4605);
		shadowOf(SDKInitializer.getGeocoder()).setFromLocation(Arrays.asList(address("北京市朝阳区建国路88号", "华贸中心"),
				address("北京市朝阳区建国门外大街1号", "国贸大厦")));
		// book(0, 0) taps list position 1 and adds no delay.
		Activity booking = book(0, 0);
		booking.findViewById(R.id.aty_skillinfo_meet).performClick();
		assertEquals("请填写 地点  约见时间  约见说明 ", ShadowToast.getTextOfLatestToast());

		booking.findViewById(R.id.aty_appointment_place).performClick();
		IntentForResult toPlace = shadowOf(booking).getNextStartedActivityForResult();
		Activity place = open(toPlace.intent);
		((EditText) place.findViewById(R.id.aty_place_search)).setText("国贸"); // typed on the venue page
		// The location button swaps the venue list for a place list, which must already match the
		// text typed before the swap.
		place.findViewById(R.id.aty_place_location).performClick();
		assertTrue(Screens.waitFor(() -> place.findViewById(R.id.lv_frag_stadium_infor) != null));
		ListView list = place.findViewById(R.id.lv_frag_stadium_infor);
		assertTrue(Screens.waitFor(() -> Screens.rows(list).contains("国贸大厦")));
		place.findViewById(R.id.aty_place_dingwei).performClick();
		// After dingwei the list holds exactly these three rows from the geocoder's answer.
		assertTrue(Screens.waitFor(() -> Screens.rows(list).equals("北京市朝阳区建国路88号\n华贸中心\n国贸大厦\n")));
		((EditText) place.findViewById(R.id.aty_place_search)).setText("国贸");
		assertTrue(Screens.waitFor(() -> Screens.rows(list).contains("国贸大厦")));
		// Position 2 is the third row, 国贸大厦; picking it finishes the place screen with that name
		// as the place.
		list.performItemClick(null, 2, 0);
		assertTrue(place.isFinishing());
		shadowOf(booking).receiveResult(toPlace.intent, shadowOf(place).getResultCode(), shadowOf(place).getResultIntent());
		assertEquals("国贸大厦", ((TextView) booking.findViewById(R.id.aty_appointment_place)).getText().toString());
	}

	@Test
	public void aLockedPlaceStaysAndATimeTheUserHasAMeetingAtIsRefused() {
		// For book(1, 0) the place text is preset, and tapping it starts no place screen.
		Activity booking = book(1, 0);
		TextView place = booking.findViewById(R.id.aty_appointment_place);
		assertEquals("北京市朝阳区建国路88号3层", place.getText().toString());
		place.performClick();
		assertFalse(started(PlaceAty2.class));
		booking.findViewById(R.id.aty_skillinfo_meet).performClick();
		assertEquals("请填写 约见时间  约见说明 ", ShadowToast.getTextOfLatestToast());

		// Finds the first day with a free time on skill 118 and books that time for this user
		// directly on the server, so picking it in the app must be refused.
		JsonArray days = Screens.post("order/selecttimes.do", "skillid", "118").getAsJsonArray();
		int day = 0;
		while (days.get(day).getAsJsonObject().getAsJsonArray("skilltimes").isEmpty()) {
			day++;
		}
		String taken = days.get(day).getAsJsonObject().getAsJsonArray("skilltimes").get(0).getAsJsonObject()
				.get("ordertime").getAsString();
		Screens.post("order/apply.do", "skillid", "118", "userid", user, "time", taken, "address", "东门");
		assertEquals(taken, chooseTime(booking, day));
		((EditText) booking.findViewById(R.id.aty_appointment_state)).setText("进阶");
		booking.findViewById(R.id.aty_skillinfo_meet).performClick();
		assertTrue(Screens.waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("您在该时间已有约见")));
		assertFalse(started(HintAty.class));
		assertEquals(1, Screens.post("order/ings.do", "userid", user, "nBegin", "0").getAsJsonArray().size());

		booking.findViewById(R.id.aty_appointment_left).performClick(); // the first skill: its times load anew
		// The first begintime of skill 117's first day, or an empty string when that day has none;
		// the wait lasts until the grid's first cell shows it.
		JsonArray first = Screens.post("order/selecttimes.do", "skillid", "117").getAsJsonArray().get(0)
				.getAsJsonObject().getAsJsonArray("skilltimes");
		String firstTime = first.isEmpty() ? "" : first.get(0).getAsJsonObject().get("begintime").getAsString();
		assertTrue(Screens.waitFor(() -> ((TextView) grid(openTimes(booking)).getChildAt(0)
				.findViewById(R.id.item_select_time)).getText().toString().equals(firstTime)));
		ShadowDialog.getLatestDialog().findViewById(R.id.selecttime_ok).performClick(); // no time picked
		assertEquals(taken, ((TextView) booking.findViewById(R.id.aty_appointment_time)).getText().toString());
	}

	private static Address address(String line, String feature) {
		Address a = new Address(Locale.CHINA);
		a.setAddressLine(0, line);
		a.setFeatureName(feature);
		return a;
	}

	/**
	 * Opens the booking of expert 1001 from his page: his meet button (-1), or the skill page of a skill row; the
	 * server answers from the booking screen on that many ms late.
	 */
	private static Activity book(int skill, long late) {
		Activity expert = Robolectric.buildActivity(ExpertInfoAty.class,
				new Intent(RuntimeEnvironment.getApplication(), ExpertInfoAty.class).putExtra("ids", "1001")).setup().get();
		// Waits for the expert's name so the list and buttons hold loaded data before any tap.
		assertTrue(Screens.waitFor(() -> Screens.text(expert).contains("林舞")));
		if (skill < 0) {
			expert.findViewById(R.id.aty_expertinfo_meet).performClick();
			// The delay is set only after the tap, so it slows the requests the booking screen
			// makes.
			Screens.serverDelay(late);
			return Screens.follow(expert);
		}
		ListView list = expert.findViewById(R.id.aty_expertinfo_list);
		// Rows are offset by one, so skill 0 taps list position 1.
		list.performItemClick(null, skill + 1, 0);
		Activity info = Screens.follow(expert);
		info.findViewById(R.id.aty_skillinfo_meet).performClick();
		Screens.serverDelay(late);
		return Screens.follow(info);
	}

	/** Opens the time dialog, picks the first free time of the day page, confirms; answers the time shown. */
	private static String chooseTime(Activity booking, int day) {
		View dialog = openTimes(booking);
		// The day buttons week_1 to week_7 are indexed by day, so day must be 0 to 6.
		dialog.findViewById(new int[]{R.id.week_1, R.id.week_2, R.id.week_3, R.id.week_4, R.id.week_5, R.id.week_6,
				R.id.week_7}[day]).performClick();
		View pager = dialog.findViewById(R.id.select_viewpager_dialog);
		// Waits for the pager to reach that page: day 2 on a pager 360px wide means scrollX 720.
		assertTrue(Screens.waitFor(() -> pager.getScrollX() == pager.getWidth() * day));
		// The first cell of the visible grid is the first free time of the shown day.
		grid(dialog).getChildAt(0).findViewById(R.id.item_select_time).performClick();
		dialog.findViewById(R.id.selecttime_ok).performClick();
		return ((TextView) booking.findViewById(R.id.aty_appointment_time)).getText().toString();
	}

	/** Taps the time field until the time dialog opens (the times have come); answers the dialog, laid out. */
	private static View openTimes(Activity booking) {
		int shown = ShadowDialog.getShownDialogs().size();
		// The tap is repeated inside the wait because a tap made before the times arrive opens
		// nothing; the wait gives up after 20000ms.
		assertTrue(Screens.waitFor(() -> {
			booking.findViewById(R.id.aty_appointment_select_time).performClick();
			return ShadowDialog.getShownDialogs().size() > shown;
		}, 20000));
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertTrue(Screens.waitFor(() -> grid(dialog) != null && grid(dialog).getChildCount() > 0));
		return dialog;
	}

	/** The time grid of the dialog's shown day page. */
	private static GridView grid(View dialog) {
		// Each day page holds a grid; only the one with a visible rect on screen is the shown
		// page.
		return (GridView) find(dialog, v -> v instanceof GridView && v.getGlobalVisibleRect(new Rect()));
	}

	/** Whether the app has started a screen of the type since the last look. */
	private static boolean started(Class<?> type) {
		// Drains the application's queue of started intents: a match returns early and leaves
		// later intents queued, while a miss empties the queue.
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
			if (i.getComponent().getClassName().equals(type.getName())) {
				return true;
			}
		}
		return false;
	}

	@SuppressWarnings("unchecked")
	private static Activity open(Intent intent) {
		try {
			return Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()),
					intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Taps the shown text as a user does: the nearest view around it that listens for clicks. */
	private static void tap(View root, String text) {
		// Climbs from the matched text to the first ancestor with a click listener, so a row's own
		// listener gets the tap.
		View v = find(root, x -> x instanceof TextView && ((TextView) x).getText().toString().equals(text) && x.isShown());
		while (!v.hasOnClickListeners()) {
			v = (View) v.getParent();
		}
		v.performClick();
	}

	/**
	 * Depth-first with the parent tested before its children: the first match in child order wins,
	 * and null means nothing matched.
	 */
	private static View find(View v, java.util.function.Predicate<View> p) {
		if (p.test(v)) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), p);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
