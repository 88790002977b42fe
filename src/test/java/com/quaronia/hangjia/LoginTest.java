/*
 * Drives the login and logout flows in Robolectric against the local server that Screens starts. A
 * test taps a MainActivity tab to reach LoginAty, asks for an SMS code, and reads that code back
 * from the screen's private field. It then logs in, registers a new user through HeadPicAty, or is
 * refused. Results are checked in the application's AppData and, where needed, by asking the
 * server directly. AppData and the server's users outlive a single test, so new-user tests build
 * phone numbers from System.nanoTime to stay unique.
 */
package com.quaronia.hangjia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.quaronia.hangjia.aty.GuideAty;
import com.quaronia.hangjia.aty.login.HeadPicAty;
import com.quaronia.hangjia.aty.login.LoginAty;
import com.quaronia.hangjia.aty.setting.SystemSetAty;
import com.quaronia.hangjia.bean.PhoneNumBean;
import com.quaronia.hangjia.receive.MyApplication;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	/**
	 * Runs once, before any test in the class, so each activity that calls the server finds it
	 * running.
	 */
	@BeforeClass
	public static void server() {
		Screens.startServer();
	}

	/**
	 * The cast holds only while the application under test is MyApplication.
	 */
	private static AppData appData() {
		return ((MyApplication) RuntimeEnvironment.getApplication()).getAppData();
	}

	/** Opens LoginAty from the given tab of MainActivity, types the phone, agrees and asks for a code. */
	private static LoginAty askCode(MainActivity main, int tab, String phone) {
		// With no user logged in, this tab starts LoginAty; Screens.follow starts the last
		// requested intent, so the cast fails if anything else was started.
		main.findViewById(tab).performClick();
		// Screens.follow builds and sets up the activity that the tab's click asked for.
		LoginAty login = (LoginAty) Screens.follow(main);
		((EditText) login.findViewById(R.id.aty_login_et_phone)).setText(phone);
		// The agreement box is ticked before the code is requested, so the request reaches the
		// server rather than stopping at that check.
		login.findViewById(R.id.aty_login_ckb).performClick();
		login.findViewById(R.id.aty_login_ly_code).performClick();
		return login;
	}

	/** The code that sendmessage.do answered to the screen, which the SMS carries too. */
	static String code(LoginAty login) throws Exception {
		// The field is private and is set only when the asynchronous sendmessage.do answer
		// arrives, so it is polled by reflection while the main looper runs.
		Field f = LoginAty.class.getDeclaredField("phoneNumBean");
		f.setAccessible(true);
		assertTrue(Screens.waitFor(() -> {
			try {
				return f.get(login) != null;
			} catch (IllegalAccessException e) {
				// This cannot happen after setAccessible, but the lambda may not throw a checked
				// exception.
				throw new IllegalStateException(e);
			}
		}));
		// Safe to dereference because the wait above asserted the field is non-null.
		return ((PhoneNumBean) f.get(login)).code;
	}

	/**
	 * Types the code and taps login without waiting; callers follow the next screen or read the
	 * toast.
	 */
	static void login(LoginAty login, String code) {
		((EditText) login.findViewById(R.id.aty_login_et_input)).setText(code);
		login.findViewById(R.id.aty_login_ly_login).performClick();
	}

	@Test
	public void knownUserLogsInWithTheCodeTheSmsFillsIn() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		LoginAty login = askCode(main, R.id.main_activity_rbt_order, "13800000001");
		String code = code(login);
		// the SMS as the network delivers it: a GSM deliver PDU, UCS-2 text
		byte[] text = ("【行家】您的验证码是" + code).getBytes(StandardCharsets.UTF_16BE);
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		// Fixed header bytes followed by one length byte; the byte cast carries text lengths only
		// up to 255.
		pdu.write(new byte[] { 0, 4, 4, (byte) 0x81, 0x01, (byte) 0x96, 0, 8, 0x52, 0x10, 0x10, 0, 0, 0, 0, (byte) text.length });
		pdu.write(text);
		// The platform delivers an SMS as a "pdus" extra holding an array of PDUs; here there is
		// one.
		login.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[] { pdu.toByteArray() }));
		EditText input = login.findViewById(R.id.aty_login_et_input);
		// The app's receiver fills in the code asynchronously, so the test waits for the input box
		// to match exactly.
		assertTrue(Screens.waitFor(() -> input.getText().toString().equals(code)));
		login.findViewById(R.id.aty_login_ly_login).performClick();

		assertTrue(login.isFinishing());
		// This phone number belongs to a user that the server replacement already knows, with
		// these fixed ids.
		assertEquals("1001", appData().getUserid());
		assertEquals("201", appData().getHjid());
		assertEquals("13800000001", appData().getPhoneNum());
		assertFalse(appData().getNickname().isEmpty());
		main.findViewById(R.id.main_activity_rbt_order).performClick();
		// Once a user is logged in, the order tab switches pages in place and starts no activity.
		assertNull(shadowOf(main).getNextStartedActivity());
		assertEquals(5, main.main_activity_viewpager.getCurrentItem());
	}

	@Test
	public void newUserSetsNicknameAndAvatarAndIsRegistered() throws Exception {
		// Eight zero-padded digits from nanoTime: for example, a value ending in ...12345678 gives
		// "13912345678". Each run is then an unknown phone, which sends the login to registration.
		String phone = String.format("139%08d", System.nanoTime() % 100000000);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		LoginAty login = askCode(main, R.id.main_activity_rbt_setting, phone);
		login(login, code(login));
		// For an unknown phone, login opens HeadPicAty instead of finishing.
		HeadPicAty head = (HeadPicAty) Screens.follow(login);

		((EditText) head.findViewById(R.id.aty_headpic_name)).setText("新朋友");
		head.findViewById(R.id.aty_headpic_photo).performClick();
		// Picks the gallery, returns a JPEG and then a cropped bitmap, and returns the crop
		// request.
		Intent crop = Screens.pickAndCrop(head);
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		head.findViewById(R.id.aty_login_tv_login).performClick();

		// The avatar upload and registration are asynchronous, so the test waits for the screen to
		// close.
		assertTrue(Screens.waitFor(() -> head.isFinishing()));
		String userid = appData().getUserid();
		// Checked on the server, not only in local AppData.
		assertEquals("新朋友", Screens.post("user/getUser.do", "userid", userid).getAsJsonObject().get("nickname").getAsString());
		assertTrue(appData().getFaceURL().contains("/hjIf/files/"));
		assertEquals("新朋友", appData().getNickname());
		// HeadPicAty starts MainActivity when it finishes.
		MainActivity main2 = (MainActivity) Screens.follow(head);
		main2.findViewById(R.id.main_activity_rbt_setting).performClick();
		assertNull(shadowOf(main2).getNextStartedActivity());
		assertEquals(3, main2.main_activity_viewpager.getCurrentItem());
	}

	@Test
	public void registrationThatTheServerRefusesStaysOnTheScreen() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		LoginAty login = askCode(main, R.id.main_activity_rbt_setting, String.format("136%08d", System.nanoTime() % 100000000));
		String code = code(login);
		// the user clears the number before logging in: reguser.do then answers no user id
		((EditText) login.findViewById(R.id.aty_login_et_phone)).setText("");
		login(login, code);
		HeadPicAty head = (HeadPicAty) Screens.follow(login);
		((EditText) head.findViewById(R.id.aty_headpic_name)).setText("新朋友");
		head.findViewById(R.id.aty_headpic_photo).performClick();
		Screens.pickAndCrop(head);
		head.findViewById(R.id.aty_login_tv_login).performClick();

		// Waits for either outcome so that a wrong success ends the wait early; the asserts below
		// tell the two apart.
		assertTrue(Screens.waitFor(() -> "失败".equals(ShadowToast.getTextOfLatestToast()) || head.isFinishing()));
		assertFalse(head.isFinishing());
		// The progress dialog shown during submission must be dismissed on failure.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(head).getNextStartedActivity());
		// Empty here, whereas logout sets it to null.
		assertTrue(appData().getUserid().isEmpty());
	}

	@Test
	public void loginChecksThePhoneAndTheCode() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// With an empty phone, the request stops at the number check and sends nothing.
		LoginAty login = askCode(main, R.id.main_activity_rbt_order, "");
		assertEquals("请输入正确的手机号！", ShadowToast.getTextOfLatestToast());

		((EditText) login.findViewById(R.id.aty_login_et_phone)).setText("13800000002");
		login.findViewById(R.id.aty_login_ly_code).performClick();
		String code = code(login);
		// Picks a code that surely differs from the real one: "1111" if the real code is "0000",
		// otherwise "0000".
		login(login, code.equals("0000") ? "1111" : "0000");
		assertEquals("验证码不正确", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
		assertTrue(appData().getUserid().isEmpty());
	}

	@Test
	public void logoutClearsTheUserButNotTheGuideFlag() {
		// At this test's first launch, SplashAty leads to the guide.
		assertTrue(Screens.launch() instanceof GuideAty);
		String phone = String.format("137%08d", System.nanoTime() % 100000000);
		// Registers on the server and writes AppData directly, skipping the login screens.
		Screens.login(phone, "x");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_activity_rbt_setting).performClick();
		assertEquals(3, main.main_activity_viewpager.getCurrentItem());
		main.findViewById(R.id.frag_setting_tv_shezhi).performClick();
		SystemSetAty set = (SystemSetAty) Screens.follow(main);
		// The settings screen shows the logged-in phone.
		assertTrue(Screens.text(set).contains(phone));
		set.findViewById(R.id.aty_system_exit).performClick();

		assertTrue(set.isFinishing());
		assertNull(appData().getUserid());
		// Logout also returns the main pager to its first page.
		assertEquals(0, main.main_activity_viewpager.getCurrentItem());
		main.findViewById(R.id.main_activity_rbt_order).performClick();
		// The order tab asks for login again.
		assertTrue(Screens.follow(main) instanceof LoginAty);
		// This launch skips the guide, so logout kept the guide flag.
		assertTrue(Screens.launch() instanceof MainActivity);
	}
}
