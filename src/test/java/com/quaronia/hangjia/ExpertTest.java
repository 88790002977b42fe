/*
 * Drives the expert's side of the app under Robolectric against a server that is started once for
 * the class, then reads that server back through Screens.post to check what each screen changed.
 * Before each test, login writes the expert into the application data. Tests then click through
 * real activities and dialogs, and hand started activities their results themselves through back,
 * pickAndCrop and receiveResult. Failure paths come from offline, which points the default
 * ProxySelector at a local socket that answers 502 while one step runs. The read helpers user,
 * isopen, money, skills and times query the server state the screens are expected to change.
 */
package com.quaronia.hangjia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.quaronia.hangjia.aty.expert.IssueSkillAty;
import com.quaronia.hangjia.aty.expert.MyPurseAty;
import com.quaronia.hangjia.aty.expert.SkillManageAty;
import com.quaronia.hangjia.dialog.TimeManagerAty;
import com.quaronia.hangjia.receive.MyApplication;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.Socket;

/** The expert's workspace, as seed expert 1004 (hjid 204) does it. */
@RunWith(RobolectricTestRunner.class)
public class ExpertTest {
	/**
	 * Values that login stores for the expert. USERID keys the profile, wallet and skill-list
	 * reads, and HJID is what newSkill sends to hjnewskill.do.
	 */
	static final String PHONE = "13800000004", USERID = "1004", HJID = "204";

	@BeforeClass
	public static void server() {
		// The server lives for the whole class, so data one test writes (new skills, paid orders)
		// stays for later tests. Tests therefore look skills up by skillid or by a nanoTime title,
		// not by position or count.
		Screens.startServer();
	}

	/**
	 * Runs before each test, so every activity built afterwards starts with the expert's phone,
	 * user id and hjid already in the app data.
	 */
	@Before
	public void login() {
		((MyApplication) RuntimeEnvironment.getApplication()).getAppData().setData(PHONE, "", "", USERID, HJID);
	}

	@Test
	public void meTabShowsTheExpertAndSwitchesTakingOrdersAtTheServer() {
		Activity main = meTab();
		assertEquals(PHONE, ((TextView) main.findViewById(R.id.frag_expert_phonenumber)).getText().toString());
		// The label opens a choice dialog, and click finds the entry by its text among the latest
		// dialog's views.
		main.findViewById(R.id.frag_expert_jiedan).performClick();
		click(dialogView(), "暂不接单");
		// Reads isopen from the server rather than the label, so the check passes only once the
		// choice has reached the server.
		assertTrue(Screens.waitFor(() -> "停止接单".equals(isopen())));
		main.findViewById(R.id.frag_expert_jiedan).performClick();
		click(dialogView(), "接单中");
		assertTrue(Screens.waitFor(() -> "接单中".equals(isopen())));

		// Both choices are then tried with the network failing. Each must raise the network-error
		// toast and leave the label at 接单.
		TextView label = main.findViewById(R.id.frag_expert_jiedan);
		for (String item : new String[] { "暂不接单", "接单中" }) {
			label.performClick();
			offline(() -> {
				click(dialogView(), item);
				assertTrue(Screens.waitFor(() -> "网络连接异常,请检查网络".equals(ShadowToast.getTextOfLatestToast())));
			});
			assertEquals("接单", label.getText().toString());
			// Clears the recorded toast so the next round's waitFor cannot pass on this round's
			// toast.
			ShadowToast.reset();
		}
		// The failed requests left the server at the last value that succeeded.
		assertEquals("接单中", isopen());
	}

	@Test
	public void profileEditSendsCityAvatarAndFreeTime() throws Exception {
		Activity main = meTab();
		// Avatar address before the edit; the final assertion requires the saved address to differ
		// from it.
		String face = user().get("imgaddr").getAsString();
		main.findViewById(R.id.frag_expert_goperson).performClick();
		Activity person = Screens.follow(main);
		ListView rows = person.findViewById(R.id.aty_hjpserson_listview);
		assertTrue(Screens.rows(rows).contains(user().get("nickname").getAsString()));
		person.findViewById(R.id.aty_hjperson_tv_bianji).performClick();
		Activity alter = Screens.follow(person);

		alter.findViewById(R.id.aty_hjalter_city_rl).performClick();
		// The city screen is filtered to one name, its first row is taken, and back returns that
		// result to the edit screen.
		Activity city = Screens.follow(alter);
		((EditText) city.findViewById(R.id.act_city_filter)).setText("杭州");
		((ListView) city.findViewById(R.id.act_city_lv)).performItemClick(null, 0, 0);
		back(alter, city);
		alter.findViewById(R.id.aty_hjalter_headpic_rl).performClick();
		// First item of the avatar choice dialog; pickAndCrop then answers the two activities this
		// starts.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		pickAndCrop(alter);
		// a failed save keeps the picked avatar for the next save
		offline(() -> {
			alter.findViewById(R.id.aty_hjalter_tv_baocun).performClick();
			assertTrue(Screens.waitFor(() -> "网络连接异常,请检查网络".equals(ShadowToast.getTextOfLatestToast())));
		});
		// A failed save leaves the edit screen open, so the avatar picked earlier can still go out
		// with the next save.
		assertFalse(alter.isFinishing());

		((EditText) alter.findViewById(R.id.aty_hjalter_time_et)).setText("工作日晚上");
		alter.findViewById(R.id.aty_hjalter_tv_baocun).performClick();
		// The second save runs online and closes the screen; passing its result back to person
		// makes the profile list show the new city.
		assertTrue(Screens.waitFor(alter::isFinishing));
		back(person, alter);
		assertTrue(Screens.rows(rows).contains("杭州"));
		// Fresh server copy of the user, read after the save completed.
		JsonObject u = user();
		// the name was left empty: the app keeps the expert's name
		assertEquals(u.get("nickname").getAsString(),
				((MyApplication) RuntimeEnvironment.getApplication()).getAppData().getNickname());
		assertEquals("杭州", u.get("residecity").getAsString());
		assertEquals("工作日晚上", u.get("freetime").getAsString());
		assertFalse(face.equals(u.get("imgaddr").getAsString()));
	}

	@Test
	public void walletShowsTheBalanceOfPaidOrdersAndWithdrawsToAnAccount() {
		// Makes sure the wallet holds at least one paid order before the balance is read.
		payAnOrder();
		// Balance read from the server; the screen must show it as "¥" plus Java's double text, so
		// 300 shows as ¥300.0.
		double balance = money();
		Activity main = meTab();
		main.findViewById(R.id.fra_expert_wallet).performClick();
		Activity purse = Screens.follow(main);
		TextView shown = purse.findViewById(R.id.aty_mypurse_tv_purse);
		assertTrue(Screens.waitFor(() -> ("¥" + balance).equals(shown.getText().toString())));
		purse.findViewById(R.id.aty_mypurse_tixian).performClick();
		Activity tixian = Screens.follow(purse);
		// The withdrawal screen receives the user id as an extra from the wallet screen.
		assertEquals(USERID, tixian.getIntent().getStringExtra("userid"));
		assertEquals("" + balance, ((TextView) tixian.findViewById(R.id.aty_tixian_purse)).getText().toString());
		((EditText) tixian.findViewById(R.id.aty_tixan_et_money)).setText("50");
		((EditText) tixian.findViewById(R.id.aty_tixian_account)).setText("lin@pay.example");
		tixian.findViewById(R.id.aty_tixian_tixian).performClick();
		// The withdrawal goes through only after the confirm dialog's OK is pressed.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_aty_tixian_ok).performClick();
		assertTrue(Screens.waitFor(tixian::isFinishing));
		back(purse, tixian);
		// After the withdrawal the wallet refreshes, so a balance of 300.0 must now read ¥250.0.
		assertTrue(Screens.waitFor(() -> ("¥" + (balance - 50)).equals(shown.getText().toString())));
		assertEquals(balance - 50, money(), 0.001);
	}

	@Test
	public void withdrawalWithoutAmountOrAccountOrAboveTheBalanceIsRefused() {
		payAnOrder();
		double balance = money();
		Activity purse = Robolectric.buildActivity(MyPurseAty.class).setup().get();
		// Waits until the balance text is longer than one character, which is taken as the balance
		// having loaded.
		assertTrue(Screens.waitFor(() -> ((TextView) purse.findViewById(R.id.aty_mypurse_tv_purse)).length() > 1));
		purse.findViewById(R.id.aty_mypurse_tixian).performClick();
		Activity tixian = Screens.follow(purse);
		View go = tixian.findViewById(R.id.aty_tixian_tixian);
		// An empty amount is refused before any confirm dialog appears.
		go.performClick();
		assertEquals("请输入提现金额", ShadowToast.getTextOfLatestToast());
		((EditText) tixian.findViewById(R.id.aty_tixan_et_money)).setText("" + (balance + 1));
		go.performClick();
		// An amount above the balance passes the field checks; the account is asked for next, so
		// the balance is not checked yet.
		assertEquals("请输入支付宝账户", ShadowToast.getTextOfLatestToast());
		((EditText) tixian.findViewById(R.id.aty_tixian_account)).setText("lin@pay.example");
		go.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_aty_tixian_ok).performClick();
		// The balance is checked only after the confirm dialog, and an amount one above it is
		// refused.
		assertEquals("余额不足", ShadowToast.getTextOfLatestToast());
		((EditText) tixian.findViewById(R.id.aty_tixan_et_money)).setText(".");
		go.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_aty_tixian_ok).performClick();
		assertEquals("请输入提现金额", ShadowToast.getTextOfLatestToast());
		// None of the refused attempts changed the server balance.
		assertEquals(balance, money(), 0.001);
	}

	@Test
	public void newSkillIsSavedUnderItsDraftIdWithCategoryPlaceDescriptionAndCourseTimes() {
		Activity manage = Robolectric.buildActivity(SkillManageAty.class).setup().get();
		ListView list = manage.findViewById(R.id.aty_skillmagager_listview);
		String seedTitle = skills().get(0).getAsJsonObject().get("title").getAsString();
		assertTrue(Screens.waitFor(() -> Screens.rows(list).contains(seedTitle)));
		// With the network down, opening the add screen fails to fetch a draft. Pressing save
		// there must do no harm before the screen is finished.
		offline(() -> {
			manage.findViewById(R.id.aty_skillmanager_add).performClick();
			Activity noDraft = Screens.follow(manage);
			assertTrue(Screens.waitFor(() -> "网络连接异常,请检查网络".equals(ShadowToast.getTextOfLatestToast())));
			noDraft.findViewById(R.id.titlebar_ringt).performClick();
			noDraft.finish();
		});
		manage.findViewById(R.id.aty_skillmanager_add).performClick();
		Activity add = Screens.follow(manage);
		// The category row gets its click listener only once loading is done, so the test waits
		// for it.
		assertTrue(Screens.waitFor(() -> add.findViewById(R.id.add_fenlei_rl).hasOnClickListeners()));
		add.findViewById(R.id.titlebar_ringt).performClick();
		// Saving an empty form is refused with the incomplete-information toast.
		assertEquals("你填写的信息不完整,请修改后上传...", ShadowToast.getTextOfLatestToast());

		// The nanoTime suffix keeps the title unique on the shared server, so skill("title",
		// title) finds this skill.
		String title = "新技能" + System.nanoTime();
		((EditText) add.findViewById(R.id.addskill_et_title)).setText(title);
		((EditText) add.findViewById(R.id.add_et_limit_number)).setText("2");
		((EditText) add.findViewById(R.id.add_et_once_tuition)).setText("300");
		add.findViewById(R.id.add_fenlei_rl).performClick();
		// The category dialog can appear after a load, so the test waits until its OK button
		// exists.
		assertTrue(Screens.waitFor(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.dialog_fenlei_ok) != null));
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_fenlei_ok).performClick();
		add.findViewById(R.id.add_zilei_rl).performClick();
		// Fetches the second sub-category of parent "3" from the server, to know the title to tap
		// and the id the saved skill must carry.
		JsonObject sub = Screens.post("carecate/subcares.do", "parentid", "3").getAsJsonArray().get(1).getAsJsonObject();
		click(dialogView(), sub.get("title").getAsString());
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_fenlei_ok).performClick();
		reconfirmCategory(add, R.id.add_fenlei_rl); // keeps the sub-category
		add.findViewById(R.id.add_timespan_rl).performClick();
		pickLength(2); // 1.5 hours
		add.findViewById(R.id.add_place_rl).performClick();
		Bundle stadium = new Bundle();
		stadium.putString("detailaddress", "北京市西城区");
		// The place and description screens are answered with request code 101 and the extras the
		// add screen reads back.
		shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivity(), 101,
				new Intent().putExtra("stadium_bundle", stadium));
		add.findViewById(R.id.add_describe_rl).performClick();
		shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivity(), 101,
				new Intent().putExtra("content", "<p>描述</p>"));
		add.findViewById(R.id.add_course_setting_rl).performClick();
		Activity times = Screens.follow(add);
		// Monday's label appearing shows the course-time screen has loaded.
		assertTrue(Screens.waitFor(() -> "周一".equals(((TextView) times.findViewById(R.id.time_choose_week1)).getText().toString())));
		addTime(times, R.id.time_shoose_add1, 8, 0);
		times.findViewById(R.id.time_shoose_save).performClick();
		assertTrue(Screens.waitFor(times::isFinishing));
		back(add, times);

		add.findViewById(R.id.titlebar_ringt).performClick();
		assertTrue(Screens.waitFor(add::isFinishing));
		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
		JsonObject saved = skill("title", title);
		assertEquals(sub.get("id").getAsString(), saved.get("id_carecate").getAsString());
		assertEquals("1.5", saved.get("timespan").getAsString());
		// Monday (day 0) holds only the 08:00 time that was added.
		assertEquals("[\"08:00\"]", times(saved.get("skillid").getAsString(), 0));
	}

	@Test
	public void skillEditLoadsTheSkillAndSavesTheLengthAsANumber() {
		String skillid = newSkill("改前");
		Activity manage = Robolectric.buildActivity(SkillManageAty.class).setup().get();
		ListView list = manage.findViewById(R.id.aty_skillmagager_listview);
		assertTrue(Screens.waitFor(() -> Screens.rows(list).contains("改前")));
		// The row to tap is the skill's position in the server's skill list.
		int row = skills().asList().indexOf(skill("skillid", skillid));
		// Opening the edit screen offline must raise the network-error toast, and saving there is
		// pressed before the screen is finished.
		offline(() -> {
			list.performItemClick(null, row, 0);
			Activity unloaded = Screens.follow(manage);
			assertTrue(Screens.waitFor(() -> "网络连接异常,请检查网络".equals(ShadowToast.getTextOfLatestToast())));
			unloaded.findViewById(R.id.titlebar_ringt).performClick();
			unloaded.finish();
		});
		list.performItemClick(null, row, 0);
		Activity alter = Screens.follow(manage);
		EditText title = alter.findViewById(R.id.person_et_skill_title);
		assertTrue(Screens.waitFor(() -> "改前".equals(title.getText().toString())));
		alter.findViewById(R.id.zilei_rl).performClick(); // sub-categories come with the category dialog
		assertEquals("请选择分类", ShadowToast.getTextOfLatestToast());
		// Opening and confirming the category dialog loads sub-categories, so the next tap on
		// zilei_rl gets a list.
		reconfirmCategory(alter, R.id.fenlei_rl);
		alter.findViewById(R.id.zilei_rl).performClick();
		JsonObject sub = Screens.post("carecate/subcares.do", "parentid", "3").getAsJsonArray().get(1).getAsJsonObject();
		click(dialogView(), sub.get("title").getAsString());
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_fenlei_ok).performClick();
		reconfirmCategory(alter, R.id.fenlei_rl); // keeps the sub-category
		alter.findViewById(R.id.person_people_rl).performClick();
		pickLength(3); // 2 hours
		// A blank title makes the save fail with a toast, and the screen stays open.
		title.setText("");
		alter.findViewById(R.id.titlebar_ringt).performClick();
		assertTrue(Screens.waitFor(() -> "上传失败,请填写完成信息".equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(alter.isFinishing());
		title.setText("改后");
		alter.findViewById(R.id.titlebar_ringt).performClick();
		assertTrue(Screens.waitFor(alter::isFinishing));
		// Reads the saved skill through getskillManager.do, where the fields sit under hjSkill.
		JsonObject s = Screens.post("prof/getskillManager.do", "skillid", skillid).getAsJsonObject().getAsJsonObject("hjSkill");
		assertEquals("改后", s.get("title").getAsString());
		// The chosen length is stored as the plain number "2".
		assertEquals("2", s.get("timespan").getAsString());
		assertEquals(sub.get("id").getAsString(), s.get("id_carecate").getAsString());
	}

	@Test
	public void skillShowUploadsThePictureOfTheSkill() throws Exception {
		String skillid = newSkill("配图");
		// The expert's profile cover before the upload; the final check requires it to be
		// unchanged.
		String cover = Screens.post("prof/getProfUI.do", "userid", USERID).getAsJsonObject().get("hjmedia").getAsString();
		Activity alter = Robolectric.buildActivity(com.quaronia.hangjia.aty.expert.AlterMangeAty.class,
				new Intent().putExtra("skillid", skillid)).setup().get();
		// A click listener on the show row marks that the skill has loaded.
		assertTrue(Screens.waitFor(() -> alter.findViewById(R.id.skill_show_rl).hasOnClickListeners()));
		alter.findViewById(R.id.skill_show_rl).performClick();
		Activity show = Screens.follow(alter);
		show.findViewById(R.id.aty_skil_show_imag).performClick();
		click(dialogView(), "从相册选择照片");
		pickAndCrop(show);
		show.findViewById(R.id.titlebar_ringt).performClick();
		assertTrue(Screens.waitFor(show::isFinishing));
		back(alter, show);
		assertEquals("已设置", ((TextView) alter.findViewById(R.id.skill_show_et)).getText().toString());
		// The picture is stored on the skill itself, in skillmedia.
		String media = Screens.post("skill/skillbyid.do", "skillid", skillid).getAsJsonObject().get("skillmedia").getAsString();
		assertFalse(media.isEmpty());
		assertEquals(cover, Screens.post("prof/getProfUI.do", "userid", USERID).getAsJsonObject().get("hjmedia").getAsString());
	}

	@Test
	public void courseTimesLoadAndAreAddedEditedRemovedAndSaved() {
		String skillid = newSkill("课时");
		// Seeds Monday with 08:00 and 14:00 directly on the server before the screen opens.
		Screens.post("skill/setSkillTimes.do", "times", "{\"skillid\":\"" + skillid
				+ "\",\"settime\":[{\"weekid\":\"周一\",\"begintime\":[\"08:00\",\"14:00\"]}]}");
		Activity times;
		// A 1.5 s server delay lets the save click land before the times load. The finally block
		// removes the delay even when setup fails.
		Screens.serverDelay(1500);
		try {
			times = Robolectric.buildActivity(TimeManagerAty.class, new Intent().putExtra("skillid", skillid)).setup().get();
			times.findViewById(R.id.time_shoose_save).performClick(); // before the times have loaded
		} finally {
			Screens.serverDelay(0);
		}
		ViewGroup monday = times.findViewById(R.id.row1);
		// Four children once the seeded times are shown; children 1 and 2 are then the 08:00 and
		// 14:00 entries.
		assertTrue(Screens.waitFor(() -> monday.getChildCount() == 4));
		addTime(times, R.id.time_shoose_add1, 9, 0); // within 1.5 hours of 08:00
		// A clashing time is refused with an alert, not added to the row.
		assertEquals("与其他课程时间冲突,请重新设置!",
				shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		addTime(times, R.id.time_shoose_add1, 16, 5);
		assertEquals("16:05", ((TextView) monday.getChildAt(3)).getText().toString());
		// Tapping a time opens its picker; the positive button rewrites 08:00 as 10:00.
		monday.getChildAt(1).performClick(); // 08:00 -> 10:00
		setPickers(10, 0);
		press(AlertDialog.BUTTON_POSITIVE);
		// On a time's dialog the negative button removes the time.
		monday.getChildAt(2).performClick(); // 14:00 removed
		press(AlertDialog.BUTTON_NEGATIVE);
		// The third add button fills day index 2, which the later times(skillid, 2) check reads.
		addTime(times, R.id.time_shoose_add3, 19, 30);
		times.findViewById(R.id.time_shoose_save).performClick();
		assertTrue(Screens.waitFor(times::isFinishing));
		// Monday keeps 10:00 and 16:05 in that order, and 14:00 is gone.
		assertEquals("[\"10:00\",\"16:05\"]", times(skillid, 0));
		assertEquals("[\"19:30\"]", times(skillid, 2));
	}

	@Test
	public void issuedSkillAndItsEditScreenShowTheSkill() {
		JsonObject seed = skills().get(0).getAsJsonObject();
		Activity issue = Robolectric.buildActivity(IssueSkillAty.class,
				new Intent().putExtra("skillid", seed.get("skillid").getAsString())).setup().get();
		String title = seed.get("title").getAsString();
		assertTrue(Screens.waitFor(() -> Screens.text(issue).contains(title)));
		// The price appears as "¥", then the price, then "/次".
		assertTrue(Screens.text(issue).contains("¥" + seed.get("price").getAsString() + "/次"));
		issue.findViewById(R.id.frag_issueskill_tv_bianji).performClick();
		Activity edit = Screens.follow(issue);
		assertTrue(Screens.waitFor(() -> Screens.text(edit).contains(title)));
	}

	// --- helpers

	static Activity meTab() {
		// Opens the main screen and switches to the settings tab, where the expert fragment lives.
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_activity_rbt_setting).performClick();
		String nick = user().get("nickname").getAsString();
		// The fragment's views may not exist yet, so the wait checks for null before it compares
		// the nickname with the server's.
		assertTrue(Screens.waitFor(() -> main.findViewById(R.id.frag_expert_nikename) != null
				&& nick.equals(((TextView) main.findViewById(R.id.frag_expert_nikename)).getText().toString())));
		return main;
	}

	/** The gallery answers a picture, then the crop screen its bitmap. */
	static void pickAndCrop(Activity a) throws Exception {
		// An empty file is enough for the gallery URI; createNewFile leaves an existing file in
		// place, so repeat calls reuse it.
		File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg");
		picked.createNewFile();
		// The first activity started is answered with the file's URI, and the second, the crop,
		// with a 30×30 bitmap under "data".
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(picked)));
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888)));
	}

	/** Hands the finished screen's result back to the screen that started it. */
	static void back(Activity caller, Activity done) {
		// Passing done's own intent lets Robolectric match the request code the caller used when
		// it started that screen.
		shadowOf(caller).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
	}

	static View dialogView() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Searching the decor view covers the whole dialog window, title and buttons included.
		return d.getWindow().getDecorView();
	}

	static void click(View root, String text) {
		View v = find(root, text);
		// The text becomes the assertion message, so a missing entry names itself.
		assertNotNull(text, v);
		v.performClick();
	}

	/**
	 * Depth-first search that returns the first TextView, in pre-order, whose trimmed text equals
	 * the target, or null.
	 */
	static View find(View v, String text) {
		if (v instanceof TextView && ((TextView) v).getText().toString().trim().equals(text)) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), text);
			if (f != null) {
				return f;
			}
		}
		return null;
	}

	/** Opens the one-entry category dialog again and confirms it without a tap. */
	static void reconfirmCategory(Activity screen, int categoryRow) {
		// Remembers the current dialog so the wait can tell when the click has opened a new one.
		Dialog before = ShadowDialog.getLatestDialog();
		screen.findViewById(categoryRow).performClick();
		assertTrue(Screens.waitFor(() -> ShadowDialog.getLatestDialog() != before));
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_fenlei_ok).performClick();
		// Confirming must close the dialog.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** Runs the step with the network failing: the app's requests get a gateway error (502). */
	static void offline(Runnable step) {
		// Saved so the finally block can restore direct connections even if the step throws.
		ProxySelector direct = ProxySelector.getDefault();
		// Port 0 lets the system choose a free port. Closing the socket at the end of the try
		// makes accept throw, which ends the thread.
		try (ServerSocket gateway = new ServerSocket(0)) {
			Thread t = new Thread(() -> {
				while (true) {
					try (Socket s = gateway.accept()) {
						// Reads one chunk of up to 64 KiB of the request, then answers 502 with an
						// empty body and closes the connection.
						s.getInputStream().read(new byte[65536]);
						s.getOutputStream().write("HTTP/1.1 502 Bad Gateway\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes());
					} catch (IOException e) {
						return;
					}
				}
			});
			// A daemon thread cannot keep the test JVM alive if it is still blocked in accept.
			t.setDaemon(true);
			t.start();
			// Requests that use the default ProxySelector now go to the 502 socket.
			ProxySelector.setDefault(ProxySelector.of(new InetSocketAddress("127.0.0.1", gateway.getLocalPort())));
			step.run();
		} catch (IOException e) {
			// Only socket setup and accept can throw IOException here; it is rethrown unchecked so
			// the Runnable-based helper keeps a simple signature.
			throw new IllegalStateException(e);
		} finally {
			ProxySelector.setDefault(direct);
		}
	}

	/** Turns the CourseDialog's length picker to the index and confirms. */
	static void pickLength(int index) {
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		NumberPicker p = d.findViewById(R.id.np_hour);
		int old = p.getValue();
		p.setValue(index);
		// NumberPicker.setValue does not notify its listener, so the listener is called by hand
		// with the old and new values.
		shadowOf(p).getOnValueChangeListener().onValueChange(p, old, index);
		press(AlertDialog.BUTTON_POSITIVE);
	}

	/** Presses a button of the shown AlertDialog; its listener runs from the main looper. */
	static void press(int which) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
		// Runs what the click posted to the main looper before the caller goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void setPickers(int hour, int minute) {
		Dialog d = ShadowDialog.getLatestDialog();
		((NumberPicker) d.findViewById(R.id.view_dtp_hour)).setValue(hour);
		((NumberPicker) d.findViewById(R.id.view_dtp_minute)).setValue(minute);
	}

	/**
	 * Opens the time picker from the given add button, sets hour and minute, and confirms with the
	 * positive button.
	 */
	static void addTime(Activity times, int addButton, int hour, int minute) {
		times.findViewById(addButton).performClick();
		setPickers(hour, minute);
		press(AlertDialog.BUTTON_POSITIVE);
	}

	static JsonObject user() {
		return Screens.post("user/getUser.do", "userid", USERID).getAsJsonObject();
	}

	static String isopen() {
		return Screens.post("prof/getProfUI.do", "userid", USERID).getAsJsonObject().get("isopen").getAsString();
	}

	static double money() {
		return Screens.post("user/mymoney.do", "userid", USERID).getAsJsonObject().get("balance").getAsDouble();
	}

	static JsonArray skills() {
		return Screens.post("skill/skills.do", "userid", USERID).getAsJsonArray();
	}

	/** The expert's skill whose key has the value. */
	static JsonObject skill(String key, String value) {
		for (com.google.gson.JsonElement s : skills()) {
			if (value.equals(s.getAsJsonObject().get(key).getAsString())) {
				return s.getAsJsonObject();
			}
		}
		// No skill matched; the failure message is the value that was looked for.
		throw new AssertionError(value);
	}

	/** The skill's course times on a weekday (0 = Monday), as JSON. */
	static String times(String skillid, int day) {
		// Returns the begintime array as raw JSON text, e.g. ["08:00"], so tests compare whole
		// lists.
		return Screens.post("skill/getSkillTimes.do", "skillid", skillid).getAsJsonObject().getAsJsonArray("settime")
				.get(day).getAsJsonObject().get("begintime").toString();
	}

	/** A saved skill of the expert with a title, made as AddNewSkillAty makes one (draft, then save). */
	static String newSkill(String title) {
		// A call without a skillid returns a new draft id; the second call saves the fields under
		// that id.
		String id = Screens.post("user/hjnewskill.do", "hjid", HJID).getAsJsonObject().get("skillid").getAsString();
		Screens.post("user/hjnewskill.do", "hjid", HJID, "skillid", id, "carepoiid", "31", "skilltitle", title,
				"timespan", "1.5", "upperlimit", "1", "price", "100", "skillplace", "朝阳", "skillspec", "<p>x</p>");
		return id;
	}

	/** A customer books the expert's first free course time and pays, so the expert's wallet holds its price. */
	static void payAnOrder() {
		// The phone is "139" plus the last eight digits of nanoTime, zero-padded, e.g. 5 gives
		// 13900000005, so each run registers a new customer.
		String phone = "139" + String.format("%08d", System.nanoTime() % 100000000);
		String userid = Screens.register(phone, "顾客", "carepoi", "3");
		String skillid = "141", time = null;
		// Takes the first slot of the first day that has any slots.
		for (com.google.gson.JsonElement day : Screens.post("order/selecttimes.do", "skillid", skillid).getAsJsonArray()) {
			JsonArray slots = day.getAsJsonObject().getAsJsonArray("skilltimes");
			if (time == null && slots.size() > 0) {
				time = slots.get(0).getAsJsonObject().get("ordertime").getAsString();
			}
		}
		// Slot times come without seconds, so ":00" is added for order/apply.do.
		String order = Screens.post("order/apply.do", "skillid", skillid, "userid", userid, "time", time + ":00")
				.getAsJsonObject().get("orderid").getAsString();
		// The expert approves the order and it is then marked paid, which is what puts its price
		// into the wallet.
		Screens.post("order/hjApproveMeet.do", "orderid", order);
		Screens.post("order/wxPaySuccess.do", "orderid", order);
	}
}
