package com.quaronia.hangjia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quaronia.hangjia.aty.HomePagerAty;
import com.quaronia.hangjia.aty.LocationAty;
import com.quaronia.hangjia.aty.RollpicAty;
import com.quaronia.hangjia.aty.SportsAty;
import com.quaronia.hangjia.aty.home.AppointmentAty2;
import com.quaronia.hangjia.aty.home.ExpertInfoAty;
import com.quaronia.hangjia.aty.home.LunboAty;
import com.quaronia.hangjia.aty.home.SkillInfoAty;
import com.quaronia.hangjia.aty.login.LoginAty;
import com.quaronia.hangjia.receive.MyApplication;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Browsing experts: home list and carousel, categories, search, nearby and followed, the expert's page. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

	/**
	 * The server is started once for the whole class, before any test asks it for data.
	 */
	@BeforeClass
	public static void server() {
		Screens.startServer();
	}

	private static MainActivity main(Double lat, Double lng) {
		return started(lat, lng).get();
	}

	/** MainActivity as SplashAty opens it, with the device's last fix at lat/lng (none when null). */
	private static ActivityController<MainActivity> started(Double lat, Double lng) {
		if (lat != null) {
			Screens.fix(lat, lng);
		}
		// setup() takes the activity through create, start, resume and visible, so its first
		// requests are already sent on return.
		return Robolectric.buildActivity(MainActivity.class).setup();
	}

	private static ListView list(Activity a, int id) {
		// The pull-to-refresh view wraps a ListView, and rows, clicks and scrolls all go to that
		// inner list.
		return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
	}

	private static Activity next(Activity from) {
		// This fails unless the activity asks for another screen within the wait, and only then
		// builds the screen it asked for.
		assertTrue(Screens.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null));
		return Screens.follow(from);
	}

	private static void tap(android.view.View v) {
		// A down at (10, 10) and an up 50 ms later at the same point read as a tap, not a drag, so
		// the pager sees a click.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
	}

	private static int count(String text, String part) {
		// The limit -1 keeps trailing empty pieces, so a match at the end still counts. For
		// example, "a\nb\na" split on "a" gives three pieces, so the count is 2. The part is read
		// as a regular expression.
		return text.split(part, -1).length - 1;
	}

	/** A pull (dy > 0 down, dy < 0 up) that starts the list's refresh, which then ends. */
	private static void refreshes(PullToRefreshListView ptr, int dy) {
		Screens.pull(ptr, dy);
		// The refresh must have started here; otherwise the wait below would pass at once without
		// any load.
		assertTrue(ptr.isRefreshing());
		assertTrue(Screens.waitFor(() -> !ptr.isRefreshing()));
	}

	/** At the list's end a pull up finds no more experts; then a pull down, while the server is slow, shows the same rows. */
	private static void pullUpThenSlowlyDown(PullToRefreshListView ptr) {
		ListView list = ptr.getRefreshableView();
		String rows = Screens.rows(list);
		// Twenty scrolls of 400 px reach the list's end, where a pull up asks for the next page.
		for (int i = 0; i < 20; i++) {
			list.scrollListBy(400);
		}
		refreshes(ptr, -600);
		assertEquals("没有更多行家信息", ShadowToast.getTextOfLatestToast());
		for (int i = 0; i < 20; i++) {
			list.scrollListBy(-400);
		}
		// The delay is reset in finally so that a failed assertion does not slow the tests that
		// follow.
		Screens.serverDelay(1500);
		try {
			refreshes(ptr, 600);
			assertEquals(rows, Screens.rows(list));
		} finally {
			Screens.serverDelay(0);
		}
	}

	/**
	 * Position 1 is the first expert, because position 0 is the pull-to-refresh header.
	 */
	private static String want(ListView list) { // 想去 of the first row (0 is the pull-to-refresh header)
		return ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.item_attention_pager_want)).getText().toString();
	}

	/** Home tab: the experts of getUIHjsNew.do, a row opens the expert, the carousel opens what it links to. */
	@Test
	public void homeListOpensExpertsAndCarouselLinks() {
		// The first page is read straight from the server, so the test compares the list with the
		// answer itself.
		JsonObject home = Screens.post("prof/getUIHjsNew.do", "nBegin", "0").getAsJsonObject();
		JsonObject first = home.getAsJsonArray("hjs").get(0).getAsJsonObject();
		MainActivity main = main(null, null);
		ListView list = list(main, R.id.pager_home_lsitview);
		assertTrue(Screens.waitFor(() -> Screens.rows(list).contains(first.get("nickname").getAsString())));

		PullToRefreshListView ptr = main.findViewById(R.id.pager_home_lsitview);
		Screens.pull(ptr, 600);
		// A wait on a condition that is never true is a plain pause for its full 2500 ms, here
		// long enough for the refresh's answer to land.
		Screens.waitFor(() -> false, 2500);
		for (int i = 0; i < 20; i++) {
			list.scrollListBy(400); // to the end of the list, where a pull up loads the next page
		}
		Screens.pull(ptr, -600);
		Screens.waitFor(() -> false, 2500);
		// After a refresh and a load-more, the first expert must appear exactly once; a page shown
		// twice would count 2. The rows are the failure message.
		assertEquals(Screens.rows(list), 1, count(Screens.rows(list), first.get("nickname").getAsString()));

		// Position 2 is the first expert's row, as the userid check below shows.
		list.performItemClick(null, 2, 0);
		Intent row = shadowOf(main).getNextStartedActivity();
		assertEquals(ExpertInfoAty.class.getName(), row.getComponent().getClassName());
		assertEquals(first.get("userid").getAsString(), row.getStringExtra("ids"));

		ViewPager carousel = main.findViewById(R.id.home_viewpager);
		// Only the first two carousel items are tapped. Linktype "1" opens that expert with linkto
		// as ids, and any other linktype opens HomePagerAty.
		for (int i = 0; i < 2; i++) {
			JsonObject c = home.getAsJsonArray("carousel").get(i).getAsJsonObject();
			carousel.setCurrentItem(i, false);
			tap(carousel);
			Intent opened = shadowOf(main).getNextStartedActivity();
			if ("1".equals(c.get("linktype").getAsString())) {
				assertEquals(ExpertInfoAty.class.getName(), opened.getComponent().getClassName());
				assertEquals(c.get("linkto").getAsString(), opened.getStringExtra("ids"));
			} else {
				assertEquals(HomePagerAty.class.getName(), opened.getComponent().getClassName());
			}
		}
	}

	/** Find tab, all categories: a category opens SportsAty, one page per subcategory that a pull-down reloads, slow or empty; the home label opens dance. */
	@Test
	public void categoryOpensSportsAtyWithTheSubcategoryExperts() {
		// The fix sets the distances the rows show, such as 8.9公里 for 王琴.
		MainActivity main = main(39.96, 116.32);
		main.findViewById(R.id.main_activity_rbt_find).performClick();
		((ViewPager) main.findViewById(R.id.frag_find_viewpager_content)).setCurrentItem(2);
		GridView grid = main.findViewById(R.id.pager_short_gd);
		assertTrue(Screens.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 4));
		// Item 1 of the four categories is music, which holds the piano and guitar pages.
		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
		Activity music = next(main);
		assertTrue(music instanceof SportsAty);
		assertTrue(Screens.waitFor(() -> Screens.text(music).contains("王琴")));
		String shown = Screens.text(music);
		assertTrue(shown, shown.contains("音乐") && shown.contains("钢琴") && shown.contains("吉他"));
		assertTrue(shown, shown.contains("钢琴启蒙") && shown.contains("8.9公里") && !shown.contains("林舞"));

		ViewPager pages = music.findViewById(R.id.act_sports_vp);
		PullToRefreshListView piano = pages.getChildAt(0).findViewById(R.id.find_lv);
		String wanted = want(piano.getRefreshableView());
		// The phone is "136" plus the last 8 digits of the time in microseconds, zero-padded, so
		// each run registers a new user.
		String user = Screens.register(String.format("136%08d", System.nanoTime() / 1000 % 100000000), "听琴者");
		// This takes the first free time of skill 121 over all the days selecttimes.do answers.
		String time = Screens.post("order/selecttimes.do", "skillid", "121").getAsJsonArray().asList().stream()
				.flatMap(d -> d.getAsJsonObject().getAsJsonArray("skilltimes").asList().stream())
				.findFirst().get().getAsJsonObject().get("ordertime").getAsString();
		// The booking is what raises 王琴's 想去 count by one for the slow refresh to show.
		Screens.post("order/apply.do", "skillid", "121", "userid", user, "time", time, "address", "东城");
		Screens.serverDelay(1500);
		try {
			refreshes(piano, 600); // slowly: 王琴 is wanted once more
			assertEquals(String.valueOf(Integer.parseInt(wanted) + 1), want(piano.getRefreshableView()));
		} finally {
			Screens.serverDelay(0);
		}
		refreshes(pages.getChildAt(1).findViewById(R.id.find_lv), 600); // 吉他, whose first load found no one

		// The home tab's location label opens the dance category.
		main.findViewById(R.id.main_activity_rbt_home).performClick();
		main.findViewById(R.id.frag_home_tv_location).performClick();
		Activity dance = next(main);
		assertTrue(Screens.waitFor(() -> Screens.text(dance).contains("林舞")));
		assertTrue(Screens.text(dance).contains("舞蹈") && Screens.text(dance).contains("12.6公里"));
	}

	/** SearchAty: a keyword lists the matching experts, pulls show them again, Enter empties the list until the answer; a keyword with no match shows the code's message and empties the list. */
	@Test
	public void searchListsMatchesOrSaysNoneFound() {
		MainActivity main = main(null, null);
		main.findViewById(R.id.frag_home_search).performClick();
		Activity search = next(main);
		ListView list = list(search, R.id.aty_search_lsitview);
		((EditText) search.findViewById(R.id.et_search)).setText("钢琴");
		search.findViewById(R.id.btn_search_text).performClick();
		assertTrue(Screens.waitFor(() -> Screens.rows(list).contains("王琴")));
		assertFalse(Screens.rows(list).contains("林舞"));
		// Position 1 is the first match, because position 0 is the header.
		list.getAdapter().getView(1, null, list).performClick(); // 0 is the pull-to-refresh header
		assertEquals("1002", shadowOf(search).getNextStartedActivity().getStringExtra("ids"));

		PullToRefreshListView ptr = search.findViewById(R.id.aty_search_lsitview);
		String rows = Screens.rows(list);
		Screens.serverDelay(1500);
		try {
			refreshes(ptr, 600); // the search again, slowly: the same rows, once each
			Screens.waitFor(() -> false, 1000); // past the slow answer
			assertEquals(rows, Screens.rows(list));
			for (int i = 0; i < 20; i++) {
				list.scrollListBy(400);
			}
			refreshes(ptr, -600); // no one after those shown
			assertEquals(rows, Screens.rows(list));
			assertTrue(Screens.text(search).contains("王琴"));
			EditText field = search.findViewById(R.id.et_search);
			// Enter is sent as a key down and then a key up, as a keyboard sends it.
			field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
			field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
			assertTrue(Screens.waitFor(() -> !Screens.text(search).contains("王琴"), 500)); // the rows go at once
			assertTrue(Screens.waitFor(() -> Screens.rows(list).contains("王琴")));
			Screens.waitFor(() -> false, 1000); // past the answer to the key-up's search too
		} finally {
			Screens.serverDelay(0);
		}

		((EditText) search.findViewById(R.id.et_search)).setText("没有这个行家");
		search.findViewById(R.id.btn_search_text).performClick();
		assertTrue(Screens.waitFor(() -> "对不起，您搜索的行家暂无信息".equals(ShadowToast.getTextOfLatestToast())));
		// The empty string means that no expert rows are left.
		assertEquals("", Screens.rows(list));
		assertTrue(Screens.waitFor(() -> !Screens.text(search).contains("王琴"))); // the row shown is gone too
	}

	/** Find tab, nearby: nearest first from MainActivity's position, in km; no rows twice on return; load more, then a slow reload. */
	@Test
	public void nearbyListsExpertsByDistanceFromThePosition() {
		MainActivity main = main(39.96, 116.32);
		main.findViewById(R.id.main_activity_rbt_find).performClick();
		ListView list = list(main, R.id.find_nearby_lv);
		assertTrue(Screens.waitFor(() -> Screens.rows(list).contains("林舞")));
		String rows = Screens.rows(list);
		assertTrue(rows, rows.startsWith("张伟") && rows.indexOf("李娜") < rows.indexOf("林舞"));
		assertTrue(rows, rows.contains("0.0公里") && rows.contains("12.6公里"));

		ViewPager pager = main.findViewById(R.id.frag_find_viewpager_content);
		// Swiping to another page and back reloads the nearby list, which must not add its rows a
		// second time.
		pager.setCurrentItem(2);
		pager.setCurrentItem(0);
		// This pause lets the reload's answer arrive before the rows are counted.
		Screens.waitFor(() -> false, 1500);
		assertEquals(1, count(Screens.rows(list), "张伟"));

		list.performItemClick(null, 2, 0);
		assertEquals("1003", shadowOf(main).getNextStartedActivity().getStringExtra("ids"));
		pullUpThenSlowlyDown(main.findViewById(R.id.find_nearby_lv));
	}

	/** Without a fix MainActivity falls back to Tiananmen, and the nearby list is ordered from there. */
	@Test
	public void nearbyWithoutAFixUsesTheFallbackPosition() {
		MainActivity main = main(null, null);
		main.findViewById(R.id.main_activity_rbt_find).performClick();
		ListView list = list(main, R.id.find_nearby_lv);
		assertTrue(Screens.waitFor(() -> Screens.rows(list).contains("林舞")));
		// With no fix, the first row is the fallback place itself, followed by the nearest expert.
		assertTrue(Screens.rows(list), Screens.rows(list).startsWith("天安门\n王琴"));
	}

	/** Find tab, followed: asks to log in; back logged in, it lists the experts of the categories the user chose at registration; load more, then a slow reload. */
	@Test
	public void followedListsTheExpertsOfTheUsersCategories() throws Exception {
		Screens.register("13905050505", "关注者", "carepoi", "3");
		ActivityController<MainActivity> started = started(39.96, 116.32);
		MainActivity main = started.get();
		main.findViewById(R.id.main_activity_rbt_find).performClick();
		((ViewPager) main.findViewById(R.id.frag_find_viewpager_content)).setCurrentItem(1);
		// The intent is peeked before follow() takes it, because receiveResult() needs the intent
		// that asked.
		Intent asked = shadowOf(main).peekNextStartedActivityForResult().intent;
		LoginAty login = (LoginAty) Screens.follow(main);
		// MainActivity is paused while LoginAty covers it, and it resumes only after it gets the
		// result, as on a phone.
		started.pause();
		((EditText) login.findViewById(R.id.aty_login_et_phone)).setText("13905050505");
		login.findViewById(R.id.aty_login_ckb).performClick();
		login.findViewById(R.id.aty_login_ly_code).performClick();
		LoginTest.login(login, LoginTest.code(login));
		assertTrue(login.isFinishing());
		// This hands LoginAty's result back to MainActivity as the framework would.
		shadowOf(main).receiveResult(asked, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		started.resume();

		ListView list = list(main, R.id.find_lv);
		assertTrue(Screens.waitFor(() -> Screens.rows(list).contains("李娜")));
		String rows = Screens.rows(list);
		assertTrue(rows, rows.contains("林舞") && rows.contains("12.6公里") && !rows.contains("张伟"));
		assertEquals(1, count(rows, "李娜"));
		assertFalse(main.findViewById(R.id.pager_attention_no_info).isShown());
		pullUpThenSlowlyDown(main.findViewById(R.id.find_lv));
	}

	/** Find tab's city label opens LocationAty and shows the city it answers. */
	@Test
	public void cityLabelShowsTheCityChosenInLocationAty() {
		MainActivity main = main(null, null);
		main.findViewById(R.id.main_activity_rbt_find).performClick();
		main.findViewById(R.id.frag_find_location).performClick();
		Intent asked = shadowOf(main).peekNextStartedActivityForResult().intent;
		Activity cities = Screens.follow(main);
		assertTrue(cities instanceof LocationAty);
		GridView grid = cities.findViewById(R.id.aty_location_gd);
		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
		shadowOf(main).receiveResult(asked, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
		assertEquals("上海", ((TextView) main.findViewById(R.id.frag_find_tv_location)).getText().toString());
	}

	/** ExpertInfoAty: profile and skills of getProfUI.do; a skill opens SkillInfoAty, whose meet button books it. */
	@Test
	public void expertPageShowsProfileAndSkillsAndLeadsToBooking() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExpertInfoAty.class).putExtra("ids", "1001");
		Activity info = Robolectric.buildActivity(ExpertInfoAty.class, intent).setup().get();
		ListView skills = info.findViewById(R.id.aty_expertinfo_list);
		assertTrue(Screens.waitFor(() -> Screens.rows(skills).contains("Breaking进阶")));
		String shown = Screens.text(info) + Screens.rows(skills);
		assertTrue(shown, shown.contains("林舞") && shown.contains("全国街舞大赛冠军") && shown.contains("朝阳区"));
		assertTrue(shown, shown.contains("街舞入门") && shown.contains("¥300/次") && shown.contains("约2小时"));

		// Position 2 is the row of the skill Breaking进阶, which the opened screen shows.
		skills.performItemClick(null, 2, 0);
		Activity skill = Screens.follow(info);
		assertTrue(skill instanceof SkillInfoAty);
		assertTrue(Screens.text(skill).contains("Breaking进阶"));
		skill.findViewById(R.id.aty_skillinfo_meet).performClick();
		// With no user in the app data, the meet button sends the user to log in instead of
		// booking.
		assertEquals(LoginAty.class.getName(), shadowOf(skill).getNextStartedActivity().getComponent().getClassName());

		((MyApplication) RuntimeEnvironment.getApplication()).getAppData().setData("13905050506", "约见者", "", "9999", "");
		skill.findViewById(R.id.aty_skillinfo_meet).performClick();
		Intent book = shadowOf(skill).getNextStartedActivity();
		assertEquals(AppointmentAty2.class.getName(), book.getComponent().getClassName());
		assertEquals("118", book.getStringExtra("skillid"));
	}

	/** The carousel's other screens open with the extras their code reads. */
	@Test
	public void carouselScreensOpenWithTheirExtras() {
		String page = "https://web.example:7080/webApp/index.jsp";
		Robolectric.buildActivity(HomePagerAty.class).setup();
		Robolectric.buildActivity(RollpicAty.class, new Intent().putExtra("rollpic", page)).setup();
		Activity lunbo = Robolectric.buildActivity(LunboAty.class, new Intent().putExtra("webUrl", page)).setup().get();
		lunbo.findViewById(R.id.aty_about_back).performClick();
		assertTrue(lunbo.isFinishing());
	}

	/** Home list on a slow network: a pull-down shows the server's answer once it comes, and a pull-up ends only with its answer. */
	@Test
	public void homeListPullsWaitForASlowServersAnswer() {
		JsonObject first = Screens.post("prof/getUIHjsNew.do", "nBegin", "0").getAsJsonObject().getAsJsonArray("hjs").get(0).getAsJsonObject();
		String userid = first.get("userid").getAsString(), name = first.get("nickname").getAsString();
		MainActivity main = main(null, null);
		ListView list = list(main, R.id.pager_home_lsitview);
		PullToRefreshListView ptr = main.findViewById(R.id.pager_home_lsitview);
		// Only laid-out children are read, not the adapter, so this shows what is on screen.
		java.util.function.Supplier<String> shownNames = () -> { // the names in the rows that the list has laid out
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < list.getChildCount(); i++) {
				TextView shown = list.getChildAt(i).findViewById(R.id.itme_home_pager_name);
				// Children without a name view, such as the header, add nothing.
				sb.append(shown == null ? "" : shown.getText() + "\n");
			}
			return sb.toString();
		};
		assertTrue(Screens.waitFor(() -> shownNames.get().contains(name)));
		Screens.post("user/update.do", "userid", userid, "nickname", name + "老师"); // the expert renames himself
		Screens.serverDelay(1500);
		try {
			Screens.pull(ptr, 600);
			assertTrue(Screens.waitFor(() -> shownNames.get().contains(name + "老师")));
			for (int i = 0; i < 20; i++) {
				list.scrollListBy(400);
			}
			// The longer delay makes the test below tell apart a pull-up that waits for its answer
			// from one that ends early.
			Screens.serverDelay(3000);
			long asked = System.currentTimeMillis();
			Screens.pull(ptr, -600);
			assertTrue(ptr.isRefreshing());
			assertTrue(Screens.waitFor(() -> !ptr.isRefreshing()));
			assertTrue(System.currentTimeMillis() - asked >= 3000); // not before the server answered
		} finally {
			Screens.serverDelay(0);
			// The name is restored in finally so that other tests find the expert under the first
			// name.
			Screens.post("user/update.do", "userid", userid, "nickname", name);
		}
	}
}
