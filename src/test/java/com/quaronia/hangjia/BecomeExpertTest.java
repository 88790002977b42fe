/*
 * Robolectric tests of the become-an-expert flow, run against a server started once for the class.
 * Each test logs in a new random user and opens the flow from the main screen's setting tab. It
 * fills the steps by tapping views and hands the results of started screens back by hand. It then
 * checks the UI and what the server stored, read back with Screens.post. Screens.serverDelay holds
 * replies back so taps can be made before an answer arrives, and it is reset in finally blocks.
 */
package com.quaronia.hangjia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quaronia.hangjia.aty.expert.RequestAty;
import com.quaronia.hangjia.aty.setting.BecomeExpertFragArty;
import com.quaronia.hangjia.bean.BeBecomeBean;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class BecomeExpertTest {

	@BeforeClass
	public static void server() {
		Screens.startServer();
	}

	/** A fresh user, logged in; answers his userid. */
	private static String newUser() {
		// nextInt(100000000) yields 0 to 99999999, zero-padded to eight digits, so 42 becomes
		// 13700000042.
		String phone = String.format("137%08d", new Random().nextInt(100000000));
		return Screens.login(phone, "申请人");
	}

	/** The "me" tab's 成为行家, tapped; answers the screen it opens. */
	private static ActivityController<? extends Activity> become() {
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_activity_rbt_setting).performClick();
		// The setting fragment may attach later, so its button is polled for rather than assumed
		// to exist.
		Screens.waitFor(() -> main.findViewById(R.id.frag_setting_become_expert) != null);
		main.findViewById(R.id.frag_setting_become_expert).performClick();
		assertTrue(Screens.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null));
		return Screens.start(main);
	}

	/**
	 * Every form row is an included layout whose text field shares the id bacome_et, so the row is
	 * located first and the field inside it.
	 */
	private static void type(Activity a, int row, String text) {
		((EditText) a.findViewById(row).findViewById(R.id.bacome_et)).setText(text);
	}

	/**
	 * The click opens the row's option dialog; the latest AlertDialog is that dialog, and its list
	 * item at the given index is picked.
	 */
	private static void choose(Activity a, int row, int item) {
		a.findViewById(row).findViewById(R.id.bacome_et).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, item, item);
	}

	/** Step 1 filled in and "下一步" tapped. */
	private static void basics(Activity wizard) {
		assertTrue(Screens.waitFor(() -> wizard.findViewById(R.id.setting_name) != null));
		type(wizard, R.id.setting_name, "王芳");
		choose(wizard, R.id.setting_age, 3);
		choose(wizard, R.id.setting_gender, 1);
		type(wizard, R.id.setting_school, "北京舞蹈学院");
		type(wizard, R.id.setting_company, "芳舞工作室");
		type(wizard, R.id.setting_honour, "全国街舞冠军");
		// The returning-applicant test expects this radio button to be checked when the saved work
		// years are 3-5年.
		wizard.findViewById(R.id.art_time2).performClick();
		// The city row starts a picker screen, and its answer is handed back by hand as a city
		// extra.
		wizard.findViewById(R.id.ctiy_rl).performClick();
		shadowOf(wizard).receiveResult(shadowOf(wizard).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("city", "北京"));
		wizard.findViewById(R.id.aty_become_meet).performClick();
		assertTrue(Screens.waitFor(() -> wizard.findViewById(R.id.person_image_1) != null));
	}

	/**
	 * The photo sheet's "从相册选择照片", then the gallery's pick and the crop that IconUtils asked for; the screen is
	 * paused while the gallery and the crop cover it, and gets their results before it resumes, as on a phone.
	 */
	private static void photo(ActivityController<? extends Activity> screen, int button) {
		Activity a = screen.get();
		// The tap opens a sheet whose items are picked by position, so reordering them breaks the
		// child index used next.
		a.findViewById(button).performClick();
		((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.view_sheet_items)).getChildAt(2).performClick();
		File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg");
		screen.pause();
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(picked)));
		screen.resume().pause();
		// The crop's answer carries the image as a bitmap in the data extra, not as a Uri.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
		screen.resume();
	}

	/** Taps a field that opens another screen; answers that screen. */
	private static ActivityController<? extends Activity> open(Activity wizard, View field) {
		field.performClick();
		return Screens.start(wizard);
	}

	/** Hands the finished screen's result back to the wizard. */
	private static void back(Activity wizard, Activity child) {
		// Fails at once if the child never called finish; the child's own starting intent
		// identifies the request when its result code and data are delivered to the wizard.
		assertTrue(child.isFinishing());
		shadowOf(wizard).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	@Test
	public void aNewApplicantFillsEveryStepAndHisApplicationIsStoredWithItsSkill() {
		String userid = newUser();
		ActivityController<? extends Activity> screen = become();
		Activity wizard = screen.get();
		assertTrue(wizard instanceof BecomeExpertFragArty);
		View next = wizard.findViewById(R.id.aty_become_meet);
		basics(wizard);
		// The test watches this bean's photo fields to know when each upload has been answered.
		BeBecomeBean bean = ((BecomeExpertFragArty) wizard).getBeBecomeBean();

		for (int id : new int[] { R.id.person_image_1, R.id.person_image_2, R.id.person_image_3, R.id.person_image_4 }) {
			// Joining the four fields gives one value to compare, so a change in any of them shows
			// an upload answered; a null field appears in it as the text null.
			String sent = bean.identification1 + bean.identification2 + bean.identification3 + bean.prizeimg;
			photo(screen, id);
			assertTrue(Screens.waitFor(() -> !sent.equals( // the upload answered before the next pick, as on a phone
					bean.identification1 + bean.identification2 + bean.identification3 + bean.prizeimg)));
		}
		next.performClick();
		assertTrue(Screens.waitFor(() -> wizard.findViewById(R.id.introduction_et) != null));

		((EditText) wizard.findViewById(R.id.introduction_et)).setText("十年街舞教学");
		// The field opens a separate screen. There a photo is picked, and the title bar's right
		// button must finish the screen before its result goes back to the wizard.
		ActivityController<? extends Activity> show = open(wizard, wizard.findViewById(R.id.frag_hangjia_et));
		Activity cover = show.get();
		photo(show, R.id.aty_skil_show_imag);
		cover.findViewById(R.id.titlebar_ringt).performClick();
		assertTrue(Screens.waitFor(cover::isFinishing));
		back(wizard, cover);
		View zilei;
		// Replies held back 1500ms let the next step appear before its subclass list arrives.
		Screens.serverDelay(1500);
		try {
			next.performClick();
			assertTrue(Screens.waitFor(() -> wizard.findViewById(R.id.person_et_skill_title) != null));
			zilei = wizard.findViewById(R.id.setting_zilei).findViewById(R.id.bacome_et);
			Dialog before = ShadowDialog.getLatestDialog();
			zilei.performClick(); // the subclasses have not come yet: nothing opens
			assertSame(before, ShadowDialog.getLatestDialog());
		} finally {
			Screens.serverDelay(0);
		}
		assertEquals("已锁定", ((TextView) wizard.findViewById(R.id.frag_person_skill_islock)).getText().toString());

		// Reads the server's third subclass under parent 3; the dialog is expected to list the
		// same items in the same order, so its third cell in the first row picks this one.
		JsonObject third = Screens.post("carecate/subcares.do", "parentid", "3").getAsJsonArray().get(2).getAsJsonObject();
		String sub = third.get("id").getAsString();
		// An always-false condition makes this a timed wait of 3000ms, letting the held-back
		// subclass list arrive.
		Screens.waitFor(() -> false, 3000);
		zilei.performClick();
		Dialog subDialog = ShadowDialog.getLatestDialog();
		((TableRow) subDialog.findViewById(R.id.row1)).getChildAt(2).performClick();
		subDialog.findViewById(R.id.dialog_fenlei_ok).performClick();
		wizard.findViewById(R.id.setting_fenlei).findViewById(R.id.bacome_et).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_fenlei_ok).performClick(); // the category again, no tap
		// Confirming the category dialog again without a tap must keep the subclass already
		// chosen.
		assertEquals(third.get("title").getAsString(), ((TextView) zilei).getText().toString());
		((EditText) wizard.findViewById(R.id.person_et_skill_title)).setText("街舞入门");
		wizard.findViewById(R.id.person_people).findViewById(R.id.bacome_et).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		((EditText) wizard.findViewById(R.id.person_et_limit_number)).setText("5");
		((EditText) wizard.findViewById(R.id.person_et_once_tuition)).setText("200");
		// On the place screen: its location button, a 300ms wait, then dingwei fills the list. The
		// header text is kept to compare with the stored skill place, and the first row is picked.
		Activity place = open(wizard, wizard.findViewById(R.id.teaching_place).findViewById(R.id.bacome_et)).get();
		place.findViewById(R.id.aty_place_location).performClick();
		Screens.waitFor(() -> false, 300);
		place.findViewById(R.id.aty_place_dingwei).performClick();
		ListView here = (ListView) place.findViewById(R.id.lv_frag_stadium_infor);
		String located = ((TextView) place.findViewById(R.id.head_aty_place_location)).getText().toString();
		// An empty header would mean no location was filled in, and the later skillplace check
		// would then only match an empty stored value.
		assertFalse(located.isEmpty());
		here.performItemClick(null, 0, 0);
		back(wizard, place);
		Activity describe = open(wizard, wizard.findViewById(R.id.skill_describe_et)).get();
		((TextView) describe.findViewById(R.id.skill_describe_et)).setText("从基本步开始");
		describe.findViewById(R.id.skill_describe_save).performClick();
		back(wizard, describe);
		Activity skillShow = open(wizard, wizard.findViewById(R.id.skill_show).findViewById(R.id.bacome_et)).get();
		skillShow.findViewById(R.id.titlebar_ringt).performClick(); // no picture picked: the cover's file is not sent
		assertTrue(Screens.waitFor(() -> "上传失败".equals(ShadowToast.getTextOfLatestToast())));
		// The screen stays open after the failed upload and is left through its back button; no
		// result is handed to the wizard here.
		assertFalse(skillShow.isFinishing());
		skillShow.findViewById(R.id.titlebar_back).performClick();
		// A 1500ms delay separates the final tap from the server's answer, so finishing before
		// that answer would be caught.
		Screens.serverDelay(1500);
		try {
			next.performClick();
			Screens.waitFor(() -> false, 500);
			assertFalse(wizard.isFinishing()); // no success before the server has the skill
		} finally {
			Screens.serverDelay(0);
		}
		assertTrue(Screens.waitFor(wizard::isFinishing));
		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());

		// Reads back what the server stored for this user: the expert profile and its skill.
		JsonObject detail = Screens.post("user/getDetailInfoByUserId.do", "userid", userid).getAsJsonObject();
		JsonObject prof = detail.getAsJsonObject("prof"), skill = detail.getAsJsonObject("hJSkill");
		assertEquals("待审核", prof.get("status").getAsString());
		assertEquals("十年街舞教学", prof.get("spec").getAsString());
		// Every photo field, including the cover stored as hjmedia, must hold a URL.
		for (String photo : new String[] { "identification1", "identification2", "identification3", "prizeimg", "hjmedia" }) {
			assertTrue(photo, prof.get(photo).getAsString().startsWith("http"));
		}
		// The stored category is the third subclass picked in the dialog.
		assertEquals(sub, skill.get("id_carecate").getAsString());
		assertEquals("街舞入门", skill.get("title").getAsString());
		assertEquals(located, skill.get("skillplace").getAsString());
		assertEquals("从基本步开始", skill.get("skillspec").getAsString());
		assertEquals("200", skill.get("price").getAsString());
		assertEquals("5", skill.get("upperlimit").getAsString());
		assertEquals("", skill.get("skillmedia").getAsString()); // the cover went to the expert, not to his skill
	}

	@Test
	public void aReturningApplicantKeepsHisSavedAndTypedAnswers() {
		String userid = newUser();
		// Saves step-1 answers on the server first so the wizard opens with them; residecity is 上海
		// here and is changed to 北京 later.
		Screens.post("user/applyhjNew.do", "userid", userid, "nickname", "王芳", "ages", "80后", "gender", "女", "school",
				"北京舞蹈学院", "company", "芳舞工作室", "honorary", "全国街舞冠军", "workyears", "3-5年", "residecity", "上海");
		ActivityController<? extends Activity> screen;
		// The next button is tapped before the saved answers arrive; the checks after the delay
		// show the first step still shows them.
		Screens.serverDelay(1500);
		try {
			screen = become();
			screen.get().findViewById(R.id.aty_become_meet).performClick(); // his answers have not come yet
		} finally {
			Screens.serverDelay(0);
		}
		Activity wizard = screen.get();
		assertTrue(Screens.waitFor(() -> wizard.findViewById(R.id.setting_school) != null));
		EditText school = (EditText) wizard.findViewById(R.id.setting_school).findViewById(R.id.bacome_et);
		assertEquals("北京舞蹈学院", school.getText().toString());
		assertTrue(((RadioButton) wizard.findViewById(R.id.art_time2)).isChecked());
		school.setText("北京体育大学");
		// Covering and showing the screen again must keep the typed school instead of reloading
		// the saved one.
		screen.pause().resume();
		assertEquals("北京体育大学", school.getText().toString());
		wizard.findViewById(R.id.ctiy_rl).performClick();
		screen.pause();
		shadowOf(wizard).receiveResult(shadowOf(wizard).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("city", "北京"));
		screen.resume();
		assertEquals("北京", ((TextView) wizard.findViewById(R.id.ctiy_et)).getText().toString());
		// Sending step 1 must keep the saved work years 3-5年 in the bean, although this run never
		// chose them.
		wizard.findViewById(R.id.aty_become_meet).performClick();
		assertTrue(Screens.waitFor(() -> wizard.findViewById(R.id.person_image_1) != null));
		assertEquals("3-5年", ((BecomeExpertFragArty) wizard).getBeBecomeBean().workyears);
		// The server is polled until both edits, city and school, are stored.
		assertTrue(Screens.waitFor(() -> {
			JsonObject detail = Screens.post("user/getDetailInfoByUserId.do", "userid", userid).getAsJsonObject();
			return "北京".equals(detail.getAsJsonObject("userInfo").get("residecity").getAsString())
					&& "北京体育大学".equals(detail.getAsJsonObject("prof").get("school").getAsString());
		}));
	}

	@Test
	public void aStepWithMissingDataIsRefusedWithItsMessageAndNothingIsSent() {
		String userid = newUser();
		ActivityController<? extends Activity> screen = become();
		BecomeExpertFragArty wizard = (BecomeExpertFragArty) screen.get();
		assertTrue(Screens.waitFor(() -> wizard.findViewById(R.id.setting_name) != null));
		type(wizard, R.id.setting_name, "王芳");
		// With only the name filled in, the step is refused with a toast and the pager stays on
		// page 0.
		wizard.findViewById(R.id.aty_become_meet).performClick();
		assertEquals("资料不完整...", ShadowToast.getTextOfLatestToast());
		assertEquals(0, wizard.aty_frag_become_viewpager.getCurrentItem());
		// A 300ms wait gives any stray request time to land before the server is asked.
		Screens.waitFor(() -> false, 300);
		assertEquals("1", Screens.post("prof/isbecomehjNew.do", "userid", userid).getAsJsonObject()
				.get("result_code").getAsString());

		basics(wizard);
		// The fourth photo is left out, so step 2 must be refused.
		for (int id : new int[] { R.id.person_image_1, R.id.person_image_2, R.id.person_image_3 }) {
			photo(screen, id);
		}
		// Waiting for the third upload makes the missing photo, not a pending upload, the reason
		// for the refusal.
		Screens.waitFor(() -> wizard.getBeBecomeBean().identification3 != null);
		// Cleared so the toast checked next must be a new one, not step 1's identical message.
		ShadowToast.reset();
		wizard.findViewById(R.id.aty_become_meet).performClick();
		assertEquals("资料不完整...", ShadowToast.getTextOfLatestToast());
		assertEquals(1, wizard.aty_frag_become_viewpager.getCurrentItem());
	}

	@Test
	public void aBasicInfoSubmissionThatFailsBringsTheWizardBackToSendItAgain() {
		newUser();
		BecomeExpertFragArty wizard = (BecomeExpertFragArty) become().get();
		assertTrue(Screens.waitFor(() -> wizard.findViewById(R.id.setting_name) != null));
		// Inside ExpertTest.offline, sending step 1 ends with the network-error toast.
		ExpertTest.offline(() -> {
			basics(wizard);
			assertTrue(Screens.waitFor(() -> "网络连接异常,请检查网络".equals(ShadowToast.getTextOfLatestToast())));
		});
		// The failure leaves the wizard on page 0; a second tap outside the offline block advances
		// it and puts an hjid in the bean.
		assertEquals(0, wizard.aty_frag_become_viewpager.getCurrentItem());
		wizard.findViewById(R.id.aty_become_meet).performClick();
		assertEquals(1, wizard.aty_frag_become_viewpager.getCurrentItem());
		assertTrue(Screens.waitFor(() -> wizard.getBeBecomeBean().hjid != null));
	}

	@Test
	public void aPendingApplicationShowsItsStatusInsteadOfTheWizard() {
		String userid = newUser();
		// Applies and adds a skill directly on the server, using the hjid and skillid that the
		// apply reply returns.
		JsonObject applied = Screens.post("user/applyhjNew.do", "userid", userid, "nickname", "李雷").getAsJsonObject();
		Screens.post("user/updateskill.do", "skillid", applied.get("skillid").getAsString(), "hjid",
				applied.get("hjid").getAsString(), "carepoiid", "31", "skilltitle", "街舞", "price", "100");
		// With an application already sent, the entry point opens RequestAty instead of the
		// wizard.
		Activity status = become().get();
		assertTrue(status instanceof RequestAty);
		TextView content = (TextView) status.findViewById(R.id.request_reject);
		assertTrue(Screens.waitFor(() -> content.getText().toString().contains("等待审核")));
		assertTrue(((TextView) status.findViewById(R.id.request_text)).getText().toString().contains("街舞"));
		assertEquals(View.GONE, status.findViewById(R.id.request_again).getVisibility());
	}
}
