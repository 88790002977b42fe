package com.quaronia.hangjia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quaronia.hangjia.aty.GuideAty;
import com.quaronia.hangjia.aty.RollpicAty;
import com.quaronia.hangjia.pager.HomePager3;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@BeforeClass
	public static void server() {
		Screens.startServer();
	}

	@Test
	public void firstLaunchShowsTheGuideThenEveryLaunchOpensTheHomeListFromTheServer() {
		Activity guide = Screens.launch();
		assertTrue(guide instanceof GuideAty);
		guide.findViewById(R.id.act_guide_enter).performClick();
		assertTrue(Screens.follow(guide) instanceof MainActivity);

		Activity main = Screens.launch();
		assertTrue(main instanceof MainActivity);
		String expert = Screens.post("prof/getUIHjsNew.do", "nBegin", "0").getAsJsonObject().getAsJsonArray("hjs")
				.get(0).getAsJsonObject().get("nickname").getAsString();
		ListView list = ((PullToRefreshListView) main.findViewById(R.id.pager_home_lsitview)).getRefreshableView();
		assertTrue(Screens.waitFor(() -> Screens.rows(list).contains(expert)));
	}

	/** Home tab when the operator has put up no carousel: the experts come, without a carousel page. */
	@Test
	public void homeWithoutACarouselListsTheExperts() {
		System.setProperty("hangjia.server.noCarousel", "true");
		try {
			MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
			String expert = Screens.post("prof/getUIHjsNew.do", "nBegin", "0").getAsJsonObject().getAsJsonArray("hjs")
					.get(0).getAsJsonObject().get("nickname").getAsString();
			ListView list = ((PullToRefreshListView) main.findViewById(R.id.pager_home_lsitview)).getRefreshableView();
			assertTrue(Screens.waitFor(() -> Screens.rows(list).contains(expert)));
			assertEquals(0, ((ViewPager) main.findViewById(R.id.home_viewpager)).getChildCount());
		} finally {
			System.clearProperty("hangjia.server.noCarousel");
		}
	}

	/** The user leaves the app with back twice: as the platform closes MainActivity, the home carousel's ticker ends. */
	@Test
	public void closingTheAppEndsTheHomeCarouselTicker() {
		Set<Thread> before = tickers();
		ActivityController<MainActivity> started = Robolectric.buildActivity(MainActivity.class).setup();
		Set<Thread> home = new HashSet<>();
		assertTrue(Screens.waitFor(() -> {
			home.addAll(tickers());
			home.removeAll(before);
			return !home.isEmpty();
		}));
		assertEquals(1, home.size());
		for (int i = 0; i < 2; i++) {
			started.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			Screens.waitFor(() -> false, 100);
		}
		assertTrue(started.get().isFinishing());
		started.pause().stop().destroy();
		assertTrue(Screens.waitFor(() -> !home.iterator().next().isAlive(), 5000));
	}

	/** The threads that run a HomePager3 ticker. */
	private static Set<Thread> tickers() {
		Set<Thread> found = new HashSet<>();
		Thread.getAllStackTraces().forEach((thread, stack) -> {
			for (StackTraceElement frame : stack) {
				if (frame.getClassName().startsWith(HomePager3.class.getName() + "$") && frame.getMethodName().equals("run")) {
					found.add(thread);
				}
			}
		});
		return found;
	}

	/** The banner page's back control closes it. */
	@Test
	public void bannerPageBackControlClosesIt() {
		Activity page = Robolectric.buildActivity(RollpicAty.class,
				new Intent().putExtra("rollpic", "https://web.example:7080/webApp/index.jsp")).setup().get();
		page.findViewById(R.id.aty_rollpic_back).performClick();
		assertTrue(page.isFinishing());
	}
}
