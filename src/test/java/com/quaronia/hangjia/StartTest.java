package com.quaronia.hangjia;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quaronia.hangjia.aty.GuideAty;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
}
