/*
 * Robolectric tests that drive the expert's orders tab in MainActivity against a server started
 * once for the class. Helpers register a fresh customer, book expert 1003's skill 131 through the
 * server's endpoints and push the order to a chosen status, so each test can find its own row by
 * that customer's unique nickname. A test opens the tab, swipes to a page, taps a row, acts on the
 * detail screen, then checks the server's status, the list and the badge. The static mainScreen is
 * shared: expertOrders sets it, tap pauses and stops it, and back restarts and resumes it, so each
 * back must follow a tap. Server state carries over between tests, so some tests first clear the
 * orders other tests left on a list.
 */
package com.quaronia.hangjia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quaronia.hangjia.adapter.FragmentAdapter;
import com.quaronia.hangjia.aty.OrderDetailNewOrder;
import com.quaronia.hangjia.aty.UserApplyActivity;
import com.quaronia.hangjia.bean.order.HJOrderInfo;
import com.quaronia.hangjia.fragment.HJOrderFragement;
import com.quaronia.hangjia.pager.BasePager;
import com.quaronia.hangjia.pager.order.HJNoFinishPager2;
import com.quaronia.hangjia.receive.MyApplication;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** An expert's orders tab: new, unfinished, to respond and history, with orders that the server moves into each status. */
@RunWith(RobolectricTestRunner.class)
public class ExpertOrdersTest {

	@BeforeClass
	public static void server() {
		// Runs before any test, because every helper below posts to this server.
		Screens.startServer();
	}

	/** A fresh customer's order of expert 1003's skill 131 at its first free time: {orderid, customer's nickname}. */
	static String[] order() {
		// Builds an 11-digit phone from the clock: with nanoTime % 100000000 = 4321 the sum is
		// 100004321, substring(1) gives "00004321", and the phone is "13900004321"; the added
		// 100000000 keeps leading zeros in all 8 digits.
		String phone = "139" + String.valueOf(System.nanoTime() % 100000000 + 100000000).substring(1);
		// The nickname takes the phone's last 8 digits, so it is fixed in length and differs per
		// order, and rows are found by it.
		String nick = "学员" + phone.substring(3);
		String userid = Screens.register(phone, nick, "carepoi", "3");
		// Takes the first ordertime over all days' skilltimes in server order; findFirst().get()
		// throws if the skill has no free time left.
		String time = Screens.post("order/selecttimes.do", "skillid", "131").getAsJsonArray().asList().stream()
				.flatMap(d -> d.getAsJsonObject().getAsJsonArray("skilltimes").asList().stream())
				.findFirst().get().getAsJsonObject().get("ordertime").getAsString();
		// The orderid that apply.do answers becomes element 0 of the result, and the nickname
		// becomes element 1.
		String id = Screens.post("order/apply.do", "skillid", "131", "userid", userid, "time", time, "address", "体育馆")
				.getAsJsonObject().get("orderid").getAsString();
		return new String[] { id, nick };
	}

	static String statusb(String orderid) {
		// statusb from the detail endpoint is the server-side truth that the tests compare with
		// after a tap on a screen.
		return Screens.post("order/hjOrderDetail.do", "orderid", orderid).getAsJsonObject().get("statusb").getAsString();
	}

	/** MainActivity of the last expertOrders(), paused and stopped while another screen covers it. */
	static ActivityController<MainActivity> mainScreen;

	/** The expert's orders tab (page 5 of MainActivity), opened as the expert taps 订单. */
	static Activity expertOrders() {
		((MyApplication) RuntimeEnvironment.getApplication()).getAppData().setData("13800000003", "行家", "", "1003", "203");
		// The app data is set just above, before the build, so the activity starts as the user
		// whose id field is the "1003" the list helpers query; setup() runs the activity through
		// to resumed.
		mainScreen = Robolectric.buildActivity(MainActivity.class).setup();
		Activity main = mainScreen.get();
		main.findViewById(R.id.main_activity_rbt_order).performClick();
		// The orders tab builds its pager after the click, so the test waits for it before any
		// page is swiped to.
		Screens.waitFor(() -> main.findViewById(R.id.frag_order_hj_viewpager_content) != null);
		return main;
	}

	/** Swipes to page i of the orders tab and answers its list. */
	static ListView page(Activity main, int i, int listId) {
		((ViewPager) main.findViewById(R.id.frag_order_hj_viewpager_content)).setCurrentItem(i);
		// Looked up inside the page's own view, not the activity's: pages 0 and 2 both use
		// lv_orders_hj_needapproval, so an activity-wide lookup could find the other page's list.
		return ((PullToRefreshListView) pageView(main, i).findViewById(listId)).getRefreshableView();
	}

	/** The view of page i of the orders tab (the page the fragment holds). */
	@SuppressWarnings("unchecked")
	static View pageView(Activity main, int i) {
		try {
			// The orders fragment is item 5 of MainActivity's adapter; its private itemPagerList
			// holds one pager per page, read by reflection.
			Object frag = ((FragmentAdapter) ((MainActivity) main).main_activity_viewpager.getAdapter()).getItem(5);
			Field f = HJOrderFragement.class.getDeclaredField("itemPagerList");
			f.setAccessible(true);
			return ((List<BasePager>) f.get(frag)).get(i).getView();
		} catch (ReflectiveOperationException e) {
			// A missing field or adapter item fails the test as an AssertionError instead of
			// forcing checked exceptions on every caller.
			throw new AssertionError(e);
		}
	}

	/** Taps the row that shows the nickname and answers the screen it opens, which covers MainActivity as on a phone. */
	static Activity tap(Activity main, ListView list, String nick) {
		click(list, nick);
		// Pausing and stopping before follow makes MainActivity go through the lifecycle that a
		// covering screen would cause on a device.
		mainScreen.pause().stop();
		// Builds the activity that the row's click asked to start and answers it.
		return Screens.follow(main);
	}

	/** The screens that covered MainActivity have finished: it comes back to the front. */
	static void back(Activity... covers) {
		// Each covering screen must have finished itself; restart().resume() then undoes tap's
		// pause().stop(), so calling back without a tap first would resume an activity that was
		// never stopped.
		for (Activity a : covers) assertTrue(a.isFinishing());
		mainScreen.restart().resume();
	}

	/** Until the expert's list is empty, every order on it takes the moves, in turn (a comment's with its memo and score). */
	static void moveOn(String list, String... moves) {
		// Re-reads the list's first page (nBegin 0) after each pass; the moves must take every
		// order off that list, or the loop does not end. memo and score go with every move, and
		// only comment/save.do reads them per this file's usage.
		for (JsonArray left; (left = Screens.post(list, "userid", "1003", "nBegin", "0").getAsJsonArray()).size() > 0;)
			for (JsonElement e : left)
				for (String move : moves)
					Screens.post(move, "orderid", e.getAsJsonObject().get("orderid").getAsString(), "memo", "好", "score", "5.0");
	}

	/** Every order that waits for its customer (待响应) moves on: the customer pays it, or comments on the ended lesson. */
	static void customersMoveOn() {
		// Each order on the to-respond list is sent to wxPaySuccess.do and then comment/save.do,
		// so both an unpaid and an ended lesson leave it.
		moveOn("order/hjtabc.do", "order/wxPaySuccess.do", "comment/save.do");
	}

	/** The row that shows the nickname, null while none does. */
	static View row(ListView list, String nick) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Builds a fresh view for every adapter position, the pull-to-refresh header included,
			// instead of reading the laid-out children, so rows scrolled off screen are found too.
			View row = list.getAdapter().getView(i, null, list);
			if (textOf(row).contains(nick)) return row;
		}
		return null;
	}

	/** The text of the row that shows the nickname, "" while none does (other customers' orders may show the same status). */
	static String rowOf(ListView list, String nick) {
		View row = row(list, nick);
		return row == null ? "" : textOf(row);
	}

	static void click(ListView list, String nick) {
		// Waits because the list fills from the server asynchronously; the row is then built again
		// and its own click listener runs, since that view is not a child of the list.
		assertTrue(Screens.waitFor(() -> row(list, nick) != null));
		row(list, nick).performClick();
	}

	static String textOf(View v) {
		StringBuilder sb = new StringBuilder();
		// Collects every TextView's text depth-first with no separator, so matches use contains on
		// the joined string.
		if (v instanceof TextView) sb.append(((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				sb.append(textOf(((ViewGroup) v).getChildAt(i)));
		return sb.toString();
	}

	/** Brings the order to a status through the endpoints the two sides call: 1 approved, 2 paid, 3 met, 4 finished, 5 commented. */
	static String[] order(int status) {
		String[] o = order();
		// Move i brings the order to status i+1: order(2) runs approve and pay; order(4) runs all
		// four; order(0) runs none and leaves it new.
		String[] moves = { "order/hjApproveMeet.do", "order/wxPaySuccess.do", "order/hjHaveMeeted.do", "order/hjFinished.do" };
		for (int i = 0; i < status && i < 4; i++) Screens.post(moves[i], "orderid", o[0]);
		// Status 5 has run all four moves first, so the comment lands on a finished order.
		if (status == 5) Screens.post("comment/save.do", "orderid", o[0], "memo", "好", "score", "5.0");
		return o;
	}

	static HJOrderInfo info(String orderid) {
		// Maps the detail JSON straight into HJOrderInfo, which a test passes as an Intent extra.
		return new Gson().fromJson(Screens.post("order/hjOrderDetail.do", "orderid", orderid), HJOrderInfo.class);
	}

	/** The badge shows the server's count, hidden when it is 0. */
	static boolean badge(Activity main, int id, String key) {
		TextView v = main.findViewById(id);
		String n = Screens.post("order/getOrdernum.do", "hjuserid", "1003").getAsJsonObject().get(key).getAsString();
		// Counts are compared as strings: with "0" the badge must be INVISIBLE; with, say, "3" it
		// must be VISIBLE and read exactly "3".
		return "0".equals(n) ? v.getVisibility() == View.INVISIBLE : v.getVisibility() == View.VISIBLE && n.contentEquals(v.getText());
	}

	/** The rows that the list shows (its adapter's, less the pull-to-refresh header and footer). */
	static int shown(ListView list) {
		// Subtracts header and footer so an empty list answers 0, whatever the adapter adds for
		// pull-to-refresh.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** How many orders the expert's list at the path holds, page by page. */
	static int total(String path) {
		int n = 0;
		// nBegin is the count so far, so pages of 10, 10 and 4 give 24 after four posts, the last
		// one answering an empty page.
		for (int k; (k = Screens.post(path, "userid", "1003", "nBegin", String.valueOf(n)).getAsJsonArray().size()) > 0;) n += k;
		return n;
	}

	/** A finger drag over the list, with the server answering that late: down (dy > 0) from its top refreshes, up (dy < 0) at its end loads more. Returns when the pull has ended. */
	static void pull(PullToRefreshListView ptr, int dy, long delay) {
		// Scrolling opposite to the pull, 100 times, reaches the end before a pull up (dy < 0) and
		// the top before a pull down.
		for (int i = 0; i < 100; i++) ptr.getRefreshableView().scrollListBy(-dy); // to the list's top or end, however many orders other tests left
		// Gives the scrolls a moment to settle before the pull starts.
		Screens.waitFor(() -> false, 100);
		Screens.serverDelay(delay);
		try {
			Screens.pull(ptr, dy);
			// The pull must start a refresh, or the wait below would pass at once without one.
			assertTrue(ptr.isRefreshing());
			assertTrue(Screens.waitFor(() -> !ptr.isRefreshing()));
		} finally {
			// Reset in finally so a failed assertion does not leave the server slow for later
			// tests.
			Screens.serverDelay(0);
		}
	}

	@Test
	public void newOrderIsApprovedFromItsDetailAndLeavesTheNewList() {
		// Clears leftover new orders so that, once this order is approved, the list can be empty
		// and its no-info view shown.
		moveOn("order/hja.do", "order/cancelorder.do"); // the new orders that other tests left
		String[] o = order();
		Activity main = expertOrders();
		ListView list = page(main, 0, R.id.lv_orders_hj_needapproval);
		View noInfo = pageView(main, 0).findViewById(R.id.pager_needapproval_no_info);
		assertTrue(Screens.waitFor(() -> badge(main, R.id.tv1, "新订单")));
		Activity detail = tap(main, list, o[1]);
		// With this order on the list, the empty-list view must be hidden.
		assertEquals(View.GONE, noInfo.getVisibility());
		assertTrue(detail instanceof OrderDetailNewOrder);
		assertTrue(Screens.waitFor(() -> Screens.text(detail).contains(o[0])));
		detail.findViewById(R.id.order_user_apply_argee).performClick();
		// MainActivity comes back to the front before the toast and list checks.
		back(detail);
		assertTrue(Screens.waitFor(() -> "约见成功".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals("未付款", statusb(o[0]));
		// Approval moves the order off the new list, which must then be empty and show the no-info
		// view.
		assertTrue(Screens.waitFor(() -> !Screens.rows(list).contains(o[1])));
		assertTrue(Screens.waitFor(() -> noInfo.getVisibility() == View.VISIBLE));
		assertTrue(Screens.waitFor(() -> badge(main, R.id.tv1, "新订单")));
		assertTrue(Screens.homeDropsReceivers(main, "neworder_action"));
	}

	@Test
	public void newOrderGetsAnotherPlaceAndIsApproved() {
		String[] o = order();
		Activity main = expertOrders();
		ListView list = page(main, 0, R.id.lv_orders_hj_needapproval);
		assertTrue(Screens.waitFor(() -> Screens.rows(list).contains(o[1])));
		// Slows the server before the tap so the detail screen opens while its order is still
		// loading.
		Screens.serverDelay(3000);
		Activity detail;
		try {
			detail = tap(main, list, o[1]);
			detail.findViewById(R.id.order_user_apply_setNew).performClick(); // the order's details are still on their way: nothing opens
			assertNull(shadowOf(detail).getNextStartedActivity());
			assertTrue(Screens.waitFor(() -> Screens.text(detail).contains(o[0])));
		} finally {
			Screens.serverDelay(0);
		}
		detail.findViewById(R.id.order_user_apply_setNew).performClick();
		Activity place = Screens.follow(detail);
		((TextView) place.findViewById(R.id.aty_appointment_time)).setText("奥林匹克中心");
		// The new place is typed first; an empty place is refused, as
		// screensRefuseAStepTheOrderCannotTake checks.
		place.findViewById(R.id.order_user_apply_argee).performClick();
		back(detail, place);
		// Waited for, since the screen's request reaches the server asynchronously.
		assertTrue(Screens.waitFor(() -> "未付款".equals(statusb(o[0]))));
		assertEquals("奥林匹克中心", Screens.post("order/hjOrderDetail.do", "orderid", o[0]).getAsJsonObject().get("address").getAsString());
		assertTrue(Screens.waitFor(() -> badge(main, R.id.tv1, "新订单")));
	}

	@Test
	public void unfinishedOrderIsMarkedMetOnceItsTimeHasComeThenFinished() {
		// Approved and paid, so the order sits on the unfinished page.
		String[] o = order(2);
		Activity main = expertOrders();
		ListView list = page(main, 1, R.id.lv_orders_hj_nofinish);
		assertTrue(Screens.waitFor(() -> badge(main, R.id.tv2, "未完成")));
		Activity early = tap(main, list, o[1]);
		assertTrue(Screens.waitFor(() -> Screens.text(early).contains(o[0])));
		early.findViewById(R.id.order_user_apply_argee).performClick();
		// Before the meeting time the press is refused with this toast and the status stays as it
		// was.
		assertEquals("还未到约见时间", ShadowToast.getTextOfLatestToast());
		early.findViewById(R.id.order_user_apply_ll_back).performClick();
		back(early);
		assertEquals("未见面", statusb(o[0]));
		// daysPass(0) in finally sets it back, so later tests book and act at the usual time.
		Screens.daysPass(8);
		try {
			Activity delay = tap(main, list, o[1]);
			assertTrue(Screens.waitFor(() -> Screens.text(delay).contains(o[0])));
			delay.findViewById(R.id.order_user_apply_argee).performClick();
			back(delay);
			// The first press after the time marks the order met; the next press, on the row
			// reopened, finishes it.
			assertTrue(Screens.waitFor(() -> "见面中".equals(statusb(o[0]))));
			assertTrue(Screens.waitFor(() -> rowOf(list, o[1]).contains("见面中")));
			Activity meeting = tap(main, list, o[1]);
			meeting.findViewById(R.id.order_user_apply_argee).performClick();
			back(meeting);
			assertTrue(Screens.waitFor(() -> "已结束".equals(statusb(o[0]))));
			// A finished order leaves the unfinished list, and the badge follows the server's new
			// count.
			assertTrue(Screens.waitFor(() -> !Screens.rows(list).contains(o[1])));
			assertTrue(Screens.waitFor(() -> badge(main, R.id.tv2, "未完成")));
			assertTrue(Screens.homeDropsReceivers(main, "nofinish_action"));
		} finally {
			Screens.daysPass(0);
		}
	}

	@Test
	public void unpaidOrderGetsAnotherTime() {
		String[] o = order(2);
		Activity main = expertOrders();
		ListView list = page(main, 1, R.id.lv_orders_hj_nofinish);
		Activity delay = tap(main, list, o[1]);
		assertTrue(Screens.waitFor(() -> Screens.text(delay).contains(o[0])));
		delay.findViewById(R.id.order_detail_delay).performClick();
		// Slowed only after the delay button is tapped, so the new-time screen opens while its
		// free times are on their way.
		Screens.serverDelay(3000);
		Activity newTime;
		try {
			newTime = Screens.follow(delay);
			View field = newTime.findViewById(R.id.aty_appointment_time);
			field.performClick(); // the free times are still on their way: no picker yet
			assertNull(ShadowDialog.getLatestDialog());
			// Keeps tapping the field until the free times have come and the picker opens.
			assertTrue(Screens.waitFor(() -> {
				field.performClick();
				return ShadowDialog.getLatestDialog() != null;
			}));
		} finally {
			Screens.serverDelay(0);
		}
		Dialog d = ShadowDialog.getLatestDialog();
		int day = 6; // the last of the 7 days that has a free time of the skill
		// Steps back from day 6 until a day has a free time; if none has one, get(-1) throws.
		while (Screens.post("order/selecttimes.do", "skillid", "131").getAsJsonArray().get(day).getAsJsonObject()
				.getAsJsonArray("skilltimes").size() == 0) day--;
		int[] weeks = { R.id.week_1, R.id.week_2, R.id.week_3, R.id.week_4, R.id.week_5, R.id.week_6, R.id.week_7 };
		d.findViewById(weeks[day]).performClick();
		// Lets the picker swap to the tapped day's page before its grids are read.
		Screens.waitFor(() -> false, 300);
		GridView grid = null;
		ViewPager days = d.findViewById(R.id.select_viewpager_dialog);
		// The day pager holds several pages; the grid kept is the last whose first cell shows
		// text, which the tapped day's grid should be.
		for (int i = 0; i < days.getChildCount(); i++) {
			GridView g = days.getChildAt(i).findViewById(R.id.order_time_gv);
			if (textOf(g.getAdapter().getView(0, null, g)).length() > 0) grid = g;
		}
		View cell = grid.getAdapter().getView(0, null, grid);
		cell.findViewById(R.id.item_select_time).performClick();
		// The time the picker shows for the tapped cell, kept to compare with the second opening
		// below.
		String picked = ((TextView) d.findViewById(R.id.select_dialog_tv_time)).getText().toString();
		d.findViewById(R.id.selecttime_ok).performClick();
		// After OK the field shows the chosen time, which the server must later store.
		String time = ((TextView) newTime.findViewById(R.id.aty_appointment_time)).getText().toString();
		newTime.findViewById(R.id.aty_appointment_time).performClick(); // the picker again: another time is tapped, and the picker closed with the back key
		Dialog reopened = ShadowDialog.getLatestDialog();
		TextView tapped = reopened.findViewById(R.id.select_dialog_tv_time);
		ViewPager otherDays = reopened.findViewById(R.id.select_viewpager_dialog);
		// Tries the days in turn, tapping every cell of each page, until the picker shows a time
		// other than the one chosen; seven days at most.
		for (int w = 0; w < 7 && (tapped.length() == 0 || picked.contentEquals(tapped.getText())); w++) {
			reopened.findViewById(weeks[w]).performClick();
			Screens.waitFor(() -> false, 100);
			for (int i = 0; i < otherDays.getChildCount(); i++) {
				GridView g = otherDays.getChildAt(i).findViewById(R.id.order_time_gv);
				for (int j = 0; j < g.getAdapter().getCount(); j++) g.getAdapter().getView(j, null, g).findViewById(R.id.item_select_time).performClick();
			}
		}
		assertTrue(tapped.length() > 0 && !picked.contentEquals(tapped.getText()));
		reopened.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Backing out closes the picker and leaves the field on the earlier choice, so the time
		// tapped second is discarded.
		assertTrue(!reopened.isShowing() && time.contentEquals(((TextView) newTime.findViewById(R.id.aty_appointment_time)).getText()));
		newTime.findViewById(R.id.order_user_apply_argee).performClick();
		back(delay, newTime);
		assertTrue(Screens.waitFor(() -> "时间修改成功".equals(ShadowToast.getTextOfLatestToast())));
		// The server stores exactly the text the field showed.
		assertEquals(time, Screens.post("order/hjOrderDetail.do", "orderid", o[0]).getAsJsonObject().get("time").getAsString());
		Activity again = tap(main, list, o[1]); // a moved time can't be moved again
		assertTrue(Screens.waitFor(() -> again.findViewById(R.id.order_detail_delay).getVisibility() == View.INVISIBLE));
	}

	@Test
	public void ordersToRespondShowWhatTheCustomerStillOwesAndLeaveOnceTheyMoveOn() {
		// Clears the to-respond list so its empty view can be checked first.
		customersMoveOn();
		Activity main = expertOrders();
		ListView list = page(main, 2, R.id.lv_orders_hj_needapproval);
		View noInfo = pageView(main, 2).findViewById(R.id.pager_needapproval_no_info);
		assertTrue(Screens.waitFor(() -> noInfo.getVisibility() == View.VISIBLE));
		// order(1) is approved but unpaid; order(4) is finished and waits for a comment: both wait
		// on the customer.
		String[] unpaid = order(1), ended = order(4);
		// The test relies on swiping to page 3 and back to make page 2 show the two new orders.
		page(main, 3, R.id.lv_orders_hj_history);
		page(main, 2, R.id.lv_orders_hj_needapproval);
		assertTrue(Screens.waitFor(() -> Screens.rows(list).contains(ended[1])));
		assertEquals(View.GONE, noInfo.getVisibility());
		for (String[] o : new String[][] { unpaid, ended }) {
			Activity detail = tap(main, list, o[1]);
			// Each order's screen names what the customer still owes.
			assertTrue(Screens.text(detail).contains(o == unpaid ? "学员未付款" : "授课已结束，等待学员评价"));
			detail.findViewById(R.id.order_user_apply_ll_back).performClick();
			back(detail);
		}
		// Once both orders move on, the list must show no rows and its no-info view again.
		customersMoveOn();
		page(main, 3, R.id.lv_orders_hj_history);
		page(main, 2, R.id.lv_orders_hj_needapproval);
		assertTrue(Screens.waitFor(() -> noInfo.getVisibility() == View.VISIBLE));
		assertEquals(0, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		assertTrue(Screens.homeDropsReceivers(main, "neworder_action"));
	}

	@Test
	public void historyShowsDoneAndCancelledOrders() {
		// done runs every step through the comment; cancelled is new when cancelled.
		String[] done = order(5), cancelled = order();
		Screens.post("order/cancelorder.do", "orderid", cancelled[0]);
		Activity main = expertOrders();
		ListView list = page(main, 3, R.id.lv_orders_hj_history);
		for (String[] o : new String[][] { done, cancelled }) {
			Activity detail = tap(main, list, o[1]);
			assertTrue(Screens.text(detail).contains(o == done ? "订单已完成" : "订单已取消"));
			detail.findViewById(R.id.order_user_apply_ll_back).performClick();
			back(detail);
		}
	}

	@Test
	public void otherVersionsOpenWithWhatTheyRead() {
		String[] o = order(2), n = order();
		Activity main = expertOrders();
		// The other unfinished-orders pager, built directly on the activity rather than placed in
		// the tab.
		HJNoFinishPager2 pager = new HJNoFinishPager2(main);
		pager.initData();
		ListView list = ((PullToRefreshListView) pager.getView().findViewById(R.id.lv_orders_hj_nofinish)).getRefreshableView();
		click(list, o[1]);
		// A row of this pager opens a dialog; re_layout2 marks the order met and re_layout3
		// finishes it.
		ShadowDialog.getLatestDialog().findViewById(R.id.re_layout2).performClick();
		assertTrue(Screens.waitFor(() -> "见面中".equals(statusb(o[0])) && rowOf(list, o[1]).contains("见面中")));
		click(list, o[1]);
		ShadowDialog.getLatestDialog().findViewById(R.id.re_layout3).performClick();
		assertTrue(Screens.waitFor(() -> "已结束".equals(statusb(o[0]))));

		// UserApplyActivity reads the whole order from the "user" extra, so the detail is mapped
		// to HJOrderInfo.
		Intent i = new Intent().putExtra("user", info(n[0]));
		Activity apply = Robolectric.buildActivity(UserApplyActivity.class, i).setup().get();
		assertTrue(Screens.text(apply).contains(n[1] + "约见了你"));
		apply.findViewById(R.id.order_user_apply_argee).performClick();
		assertTrue(Screens.waitFor(() -> "未付款".equals(statusb(n[0]))));
	}

	@Test
	public void screensRefuseAStepTheOrderCannotTake() {
		String[] gone = order(), o = order();
		Activity main = expertOrders();
		ListView list = page(main, 0, R.id.lv_orders_hj_needapproval);
		Activity detail = tap(main, list, gone[1]);
		// Cancelled after the screen opened, so the screen shows an order whose status has already
		// changed on the server.
		Screens.post("order/cancelorder.do", "orderid", gone[0]);
		assertTrue(Screens.waitFor(() -> Screens.text(detail).contains(gone[0])));
		detail.findViewById(R.id.order_user_apply_argee).performClick();
		// The server refuses the approval and the screen shows its message.
		assertTrue(Screens.waitFor(() -> "订单当前状态为已取消，不能进行此操作".equals(ShadowToast.getTextOfLatestToast())));
		back(detail);

		Activity other = tap(main, list, o[1]);
		assertTrue(Screens.waitFor(() -> Screens.text(other).contains(o[0])));
		other.findViewById(R.id.order_user_apply_setNew).performClick();
		Activity place = Screens.follow(other);
		// Confirming with no new place typed is refused locally, and the order stays 待确认.
		place.findViewById(R.id.order_user_apply_argee).performClick();
		assertEquals("请输入新的约见地点", ShadowToast.getTextOfLatestToast());
		assertEquals("待确认", statusb(o[0]));
	}

	@Test
	public void slowListsEndTheirPullWithTheReplyAndLoadNoPageTwice() {
		Activity main = expertOrders();
		// Four tab pages in order, then the other unfinished pager, which reads the same path as
		// page 1.
		String[] paths = { "order/hja.do", "order/hjtabb.do", "order/hjtabc.do", "order/hjhis.do", "order/hjtabb.do" };
		int[] ids = { R.id.lv_orders_hj_needapproval, R.id.lv_orders_hj_nofinish, R.id.lv_orders_hj_needapproval, R.id.lv_orders_hj_history, R.id.lv_orders_hj_nofinish };
		// The status order() gives so the new order lands on each list: 0 new, 2 unfinished, 4 to
		// respond, 5 history.
		int[] statuses = { 0, 2, 4, 5, 2 };
		for (int p = 0; p < 5; p++) {
			View shows;
			if (p < 4) {
				page(main, p, ids[p]);
				shows = pageView(main, p);
			} else { // the other version of 未完成, shown over the tabs
				HJNoFinishPager2 other = new HJNoFinishPager2(main);
				other.initData();
				// Shown over the tabs so that its pulls reach a laid-out list.
				main.addContentView(shows = other.getView(), new ViewGroup.LayoutParams(-1, -1));
			}
			PullToRefreshListView ptr = shows.findViewById(ids[p]);
			ListView list = ptr.getRefreshableView();
			// The first load shows at most 10: with 23 orders on the list, 10 rows.
			int first = Math.min(10, total(paths[p]));
			assertTrue(Screens.waitFor(() -> shown(list) == first));
			String[] earlier = order(statuses[p]);
			// Pulls up until every order the server holds is shown, including the page the new
			// order pushed on.
			do pull(ptr, -600, 0); while (shown(list) < total(paths[p])); // the page that the new order pushed on comes
			int loaded = shown(list);
			// A late pull up at the very end must add no row.
			pull(ptr, -600, 1500); // nothing more, late
			assertEquals(loaded, shown(list));
			String[] o = order(statuses[p]);
			// A late pull down must show the order made just before it.
			pull(ptr, 600, 1500);
			assertTrue(Screens.rows(list).contains(o[1]));
			for (String[] mine : new String[][] { earlier, o }) // out of the way of the other tests' free times
				for (String move : new String[] { "order/cancelorder.do", "order/hjHaveMeeted.do", "order/hjFinished.do" })
					Screens.post(move, "orderid", mine[0]);
		}
	}
}
