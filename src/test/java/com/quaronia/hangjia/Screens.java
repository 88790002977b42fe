package com.quaronia.hangjia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import com.quaronia.hangjia.aty.SplashAty;
import com.quaronia.hangjia.receive.MyApplication;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import hangjia.server.Server;

/** Helpers for the tests and the launcher: the server replacement, the main looper, a screen's text. */
public final class Screens {

	private Screens() {
	}

	public static void startServer() {
		Server.ensureStarted();
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	public static boolean waitFor(BooleanSupplier condition) {
		return waitFor(condition, 10000);
	}

	public static boolean waitFor(BooleanSupplier condition, long millis) {
		// The deadline is wall-clock time: each round idles 20 ms of looper time and sleeps 20 ms,
		// so threads such as server answers can post to the looper.
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			// Checked only after an idle, so even a condition already true costs one round.
			if (condition.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// Restores the interrupt flag and keeps looping until the deadline.
				Thread.currentThread().interrupt();
			}
		}
		// Callers that ignore this just wait the full time.
		return false;
	}

	/** Launches the app as its launcher icon does and answers the screen that SplashAty opens. */
	public static Activity launch() {
		Activity splash = Robolectric.buildActivity(SplashAty.class).setup().get();
		// Lets whatever SplashAty posts within one second of looper time run, including its start
		// of the next screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return follow(splash);
	}

	/** Starts the activity that the given one asked for last, as the platform would. */
	public static Activity follow(Activity from) {
		return start(from).get();
	}

	/** As follow, but answers the started activity's controller, to pause and resume it while another screen covers it. */
	@SuppressWarnings("unchecked")
	public static ActivityController<? extends Activity> start(Activity from) {
		// Consumes the start; an explicit intent with a component is required.
		Intent next = shadowOf(from).getNextStartedActivity();
		try {
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
			return Robolectric.buildActivity(type, next).setup();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The text of every shown TextView of the activity, a line each. */
	public static String text(Activity activity) {
		StringBuilder sb = new StringBuilder();
		collect(activity.getWindow().getDecorView(), sb, true);
		return sb.toString();
	}

	/** The text of every row that the list's adapter holds, scrolled into view or not. */
	public static String rows(ListView list) {
		StringBuilder sb = new StringBuilder();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			// A null convertView makes the adapter build each row anew, so rows off screen count
			// too; they are not attached, hence no on-screen check.
			collect(adapter.getView(i, null, list), sb, false);
		}
		return sb.toString();
	}

	private static void collect(View view, StringBuilder sb, boolean onScreen) {
		if (view == null || view.getVisibility() != View.VISIBLE
				|| onScreen && (!view.isShown() || !view.getGlobalVisibleRect(new Rect()))) {
			return;
		}
		// Empty TextViews add no blank lines.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			sb.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), sb, onScreen);
			}
		}
	}

	/** A finger drag over the pull-to-refresh list: down (dy > 0) refreshes, up (dy < 0) at the end loads more. */
	public static void pull(PullToRefreshListView ptr, int dy) {
		long t = SystemClock.uptimeMillis();
		// Starts mid-height, 50 px from the left; with height 600 and dy 600 the moves reach 360,
		// 420, ... 900.
		int y = ptr.getHeight() / 2;
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
		for (int i = 1; i <= 10; i++) {
			// Ten moves 10 ms apart, so the list sees a drag rather than a fling or a tap.
			ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 50, y + dy * i / 10, 0));
		}
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 50, y + dy, 0));
	}

	/** The device's last location fix. */
	public static void fix(double lat, double lng) {
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		fix.setTime(System.currentTimeMillis());
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class))
				.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
	}

	/** Runs the server's clock on by the days (0: back to the system's), as time passes for the app's users. */
	public static void daysPass(int days) {
		// Works because the server runs in this JVM and reads the property there.
		System.setProperty("hangjia.server.daysAhead", String.valueOf(days));
	}

	/** Taps the home tab, which drops the open tab's pages; answers whether no receiver of the actions stays registered. */
	public static boolean homeDropsReceivers(Activity main, String... actions) {
		main.findViewById(R.id.main_activity_rbt_home).performClick();
		return waitFor(() -> Arrays.stream(actions).noneMatch(
				action -> shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent(action))));
	}

	/** Makes the server answer each call this many milliseconds late (0: at once), as a slow network does. */
	public static void serverDelay(long millis) {
		System.setProperty("hangjia.server.delayMillis", String.valueOf(millis));
	}

	/** The user picks the gallery in the open photo dialog; the gallery answers a JPEG file, and the crop screen, opened on that file, answers its bitmap. Answers the crop request. */
	public static Intent pickAndCrop(Activity screen) throws IOException {
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
		Intent pick = shadowOf(screen).getNextStartedActivity();
		File picked = File.createTempFile("gallery", ".jpg");
		Bitmap photo = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
		try (FileOutputStream out = new FileOutputStream(picked)) {
			photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		Intent crop = shadowOf(screen).getNextStartedActivity();
		// The crop must be opened on the very file the gallery answered.
		assertEquals(Uri.fromFile(picked), crop.getData());
		// The crop screen answers its bitmap in the "data" extra.
		shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		return crop;
	}

	/** Registers a new user at the server as the app does (its SMS code, then reguser.do); answers the user id. */
	public static String register(String phone, String nickname, String... more) {
		post("util/sendmessage.do", "phoneNum", phone);
		List<String> keyValues = new ArrayList<>(List.of("phoneNum", phone, "nickname", nickname));
		// Extra key/value pairs for reguser.do, in pairs.
		keyValues.addAll(Arrays.asList(more));
		return post("user/reguser.do", keyValues.toArray(new String[0])).getAsJsonObject().get("userid").getAsString();
	}

	/** A new user, registered and logged in to the app (AppData holds it); answers the user id. */
	public static String login(String phone, String nickname) {
		String userid = register(phone, nickname);
		((MyApplication) RuntimeEnvironment.getApplication()).getAppData().setData(phone, nickname, "", userid, "");
		return userid;
	}

	/** A form POST to the server replacement, as another user of the system would send it. */
	public static JsonElement post(String path, String... keyValues) {
		try {
			StringBuilder body = new StringBuilder();
			// keyValues must hold pairs; an odd count throws. Keys go unencoded and values are
			// form-encoded, so "a b" is sent as "a+b".
			for (int i = 0; i < keyValues.length; i += 2) {
				body.append(i == 0 ? "" : "&").append(keyValues[i]).append('=')
						.append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
			}
			HttpURLConnection conn = (HttpURLConnection) new URL("https://127.0.0.1:8080/hjIf/" + path).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			try (OutputStream out = conn.getOutputStream()) {
				out.write(body.toString().getBytes("UTF-8"));
			}
			// An error status from the server makes getInputStream throw, reported with the path.
			try (InputStream in = conn.getInputStream()) {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				in.transferTo(bytes);
				return JsonParser.parseString(bytes.toString("UTF-8"));
			}
		} catch (Exception e) {
			throw new IllegalStateException(path, e);
		}
	}
}
