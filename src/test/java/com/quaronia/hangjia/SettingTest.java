package com.quaronia.hangjia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quaronia.hangjia.aty.expert.AboutAty;
import com.quaronia.hangjia.aty.setting.AlterAty;
import com.quaronia.hangjia.receive.MyApplication;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {

	@BeforeClass
	public static void server() {
		Screens.startServer();
	}

	/** A fresh user, logged in in the app; answers his userid. */
	private static String phone() {
		return "139" + String.format("%08d", System.nanoTime() % 100000000L);
	}

	/** MainActivity on the "me" tab, once it shows the user from the server. */
	private static Activity meTab(String nickname) {
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_activity_rbt_setting).performClick();
		assertTrue(Screens.waitFor(() -> nickname.equals(nick(main))));
		return main;
	}

	/** The nickname on the "me" tab (the pager's page is there but, with no drawing, never scrolled into view). */
	private static String nick(Activity main) {
		return ((TextView) main.findViewById(R.id.frag_setting_nikename)).getText().toString();
	}

	/** Hands the result that the finished activity set to the one that started it. */
	private static void answer(Activity from, Intent request, Activity finished) {
		shadowOf(from).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
	}

	@Test
	public void profileEditReachesTheServerAndShowsOnPersonAndMeTab() throws Exception {
		String userid = Screens.login(phone(), "老张");
		Activity main = meTab("老张");
		main.findViewById(R.id.frag_setting_person).performClick();
		Intent toPerson = shadowOf(main).peekNextStartedActivity();
		Activity person = Screens.follow(main);
		person.findViewById(R.id.aty_person_tv_bianji).performClick();
		Intent toAlter = shadowOf(person).peekNextStartedActivity();
		AlterAty alter = (AlterAty) Screens.follow(person);

		((TextView) alter.findViewById(R.id.aty_alter_name_et)).setText("小李");
		alter.findViewById(R.id.aty_alter_city_rl).performClick();
		Intent toCity = shadowOf(alter).peekNextStartedActivity();
		Activity city = Screens.follow(alter);
		((ListView) city.findViewById(R.id.act_city_lv)).performItemClick(null, 0, 0);
		String cityName = shadowOf(city).getResultIntent().getStringExtra("city");
		answer(alter, toCity, city);

		alter.findViewById(R.id.aty_alter_headpic_rl).performClick();
		Screens.pickAndCrop(alter);

		// a save that the server refuses (it knows no user 0): the screen says so and stays, and keeps the photo for the retry
		AppData appData = ((MyApplication) alter.getApplication()).getAppData();
		appData.setUserid("0");
		alter.findViewById(R.id.aty_alter_tv_baocun).performClick();
		assertTrue(Screens.waitFor(() -> "修改失败".equals(ShadowToast.getTextOfLatestToast()) || alter.isFinishing()));
		assertFalse(alter.isFinishing());
		appData.setUserid(userid);

		alter.findViewById(R.id.aty_alter_tv_baocun).performClick();
		assertTrue(Screens.waitFor(alter::isFinishing));
		JsonObject user = Screens.post("user/getUser.do", "userid", userid).getAsJsonObject();
		assertEquals("小李", user.get("nickname").getAsString());
		assertEquals(cityName, user.get("residecity").getAsString());
		assertTrue(user.get("imgaddr").getAsString().contains("/hjIf/files/"));

		answer(person, toAlter, alter);
		String rows = Screens.rows((ListView) person.findViewById(R.id.aty_pserson_listview));
		assertTrue(rows, rows.contains("小李") && rows.contains(cityName));
		person.findViewById(R.id.aty_pserson_back).performClick();
		answer(main, toPerson, person);
		assertEquals("小李", nick(main));
	}

	private static List<?> feedback() throws Exception {
		Class<?> store = Class.forName("hangjia.server.Store");
		java.lang.reflect.Method get = store.getDeclaredMethod("get");
		get.setAccessible(true);
		java.lang.reflect.Field f = store.getDeclaredField("feedback");
		f.setAccessible(true);
		return (List<?>) f.get(get.invoke(null));
	}

	@Test
	public void feedbackWithTextIsStoredAndEmptyFeedbackSendsNothing() throws Exception {
		Screens.login(phone(), "意见人");
		Activity main = meTab("意见人");
		main.findViewById(R.id.frag_setting_advise).performClick();
		Activity advise = Screens.follow(main);
		int before = feedback().size();
		advise.findViewById(R.id.aty_advise_send).performClick();
		assertFalse(Screens.waitFor(advise::isFinishing, 1000));
		assertEquals(before, feedback().size());

		((TextView) advise.findViewById(R.id.aty_setting_advise_tv)).setText("地图太慢");
		advise.findViewById(R.id.aty_advise_send).performClick();
		assertTrue(Screens.waitFor(advise::isFinishing));
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
		assertTrue(feedback().toString(), feedback().toString().contains("suggestspec=地图太慢"));
	}

	@Test
	public void aboutAndHelpLoadTheirPages() {
		Screens.login(phone(), "看帮助");
		Activity main = meTab("看帮助");
		String[][] pages = {{"关于54行家", "about_text.html"}, {"帮助中心", "help_text.html"}};
		int[] rows = {R.id.frag_setting_rl_about, R.id.frag_setting_rl_help};
		for (int i = 0; i < 2; i++) {
			main.findViewById(rows[i]).performClick();
			Activity page = Screens.follow(main);
			assertTrue(page instanceof AboutAty);
			assertEquals(pages[i][0], ((TextView) page.findViewById(R.id.aty_about_title)).getText().toString());
			String url = shadowOf((WebView) page.findViewById(R.id.setting_about_web)).getLastLoadedUrl();
			assertTrue(url, url.endsWith(pages[i][1]));
		}
	}
}
