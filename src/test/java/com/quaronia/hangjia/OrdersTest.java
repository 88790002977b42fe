package com.quaronia.hangjia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alipay.pay.AliPay;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quaronia.hangjia.aty.ApplyMoneyActivity;
import com.quaronia.hangjia.aty.CommentAty;
import com.quaronia.hangjia.aty.OrderDetailDelayTime;
import com.quaronia.hangjia.aty.OrderForPayAty;
import com.quaronia.hangjia.aty.OrderPaidActivity;
import com.quaronia.hangjia.aty.home.AppointmentAty2;
import com.tencent.pay.WeChatPay;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1500dp")
public class OrdersTest {

	/**
	 * Set by login() before each test; order() books as this user.
	 */
	private String user;

	@BeforeClass
	public static void server() {
		Screens.startServer();
	}

	/** The billing stand-ins answer unpaid again after a test that set them. */
	@After
	public void unpaid() {
		WeChatPay.setPaid(false);
		AliPay.setPaid(false);
	}

	/** A fresh customer, logged in. */
	@Before
	public void login() {
		// Uses microseconds modulo 10^8, padded to eight digits. For example, nanoTime
		// 5,123,456,789,000 gives 5,123,456,789 µs, then 23456789, then "13723456789".
		String phone = String.format("137%08d", System.nanoTime() / 1000 % 100000000);
		user = Screens.login(phone, "顾客");
	}

	/** An order of the user for a free course time, taken by the expert's and the payment's steps to the status. */
	private String order(int status) {
		// The first n steps bring an order to status n. Going by what the tests assert: 0 is 已提交,
		// 1 is 待付款, 2 is 已付款, 4 is 待评价 and 5 is 已完成. Every step gets the same orderid, score and
		// memo parameters.
		String[] steps = {"order/hjApproveMeet.do", "order/wxPaySuccess.do", "order/hjHaveMeeted.do", "order/hjFinished.do", "comment/save.do"};
		// Tries these three skills in turn and books the first slot listed for any day.
		for (String skill : new String[]{"131", "141", "118"}) {
			for (JsonElement day : Screens.post("order/selecttimes.do", "skillid", skill).getAsJsonArray()) {
				for (JsonElement slot : day.getAsJsonObject().getAsJsonArray("skilltimes")) {
					String id = Screens.post("order/apply.do", "skillid", skill, "userid", user, "address", "东门",
							"time", slot.getAsJsonObject().get("ordertime").getAsString()).getAsJsonObject().get("orderid").getAsString();
					for (int i = 0; i < status; i++) {
						Screens.post(steps[i], "orderid", id, "score", "5", "memo", "好");
					}
					// Returns after the first slot; it throws only when none of the three skills
					// lists any slot.
					return id;
				}
			}
		}
		throw new IllegalStateException("no free course time");
	}

	/**
	 * The status as the server reports it, independent of what the screen shows.
	 */
	private static String status(String orderid) {
		return Screens.post("order/orderinfoforpayed.do", "orderid", orderid).getAsJsonObject().get("statusa").getAsString();
	}

	/** The orders tab of the main screen, on the given page (0 in progress, 1 to comment, 2 history), and its list. */
	private static ListView ordersTab(Activity main, int page) {
		main.findViewById(R.id.main_activity_rbt_order).performClick();
		// The tab's fragment and its pager attach later on the looper, so the test waits before
		// switching pages.
		Screens.waitFor(() -> main.findViewById(R.id.frag_order_user_viewpager_content) != null);
		((ViewPager) main.findViewById(R.id.frag_order_user_viewpager_content)).setCurrentItem(page);
		int[] lists = {R.id.lv_orders_a, R.id.lv_orders_b, R.id.lv_orders_c};
		// Each page's list view exists only after the pager creates that page.
		Screens.waitFor(() -> main.findViewById(lists[page]) != null);
		// The pull-to-refresh wrapper holds the actual ListView.
		return ((PullToRefreshListView) main.findViewById(lists[page])).getRefreshableView();
	}

	/** The shown row of the list that holds the text, once there is one. */
	private static View row(ListView list, String text) {
		// One-element holder because the lambda cannot assign a local variable; the result stays
		// null if no row appears within ten seconds.
		View[] found = new View[1];
		Screens.waitFor(() -> {
			for (int i = 0; i < list.getChildCount(); i++) {
				ArrayList<View> views = new ArrayList<>();
				// Matches child views whose text contains the given text, ignoring case, but only
				// among rows currently laid out; Screens.rows, by contrast, builds every adapter
				// row.
				list.getChildAt(i).findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
				if (!views.isEmpty()) {
					found[0] = list.getChildAt(i);
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	/** The number of order rows that the list view was told of. */
	private static int orders(ListView list) {
		// Header and footer views count as list items. For example, a count of 12 with one header
		// and one footer gives 10 orders.
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	@Test
	public void inProgressListsOpenOrdersByStatusCancelsOneAndOpensPayAndPaidScreens() {
		String applied = order(0), approved = order(1), paid = order(2);
		// A finished order, which must not appear among those in progress.
		order(5);
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = ordersTab(main, 0);
		// The list loads asynchronously, so the test waits for its first row.
		assertTrue(Screens.waitFor(() -> Screens.rows(list).contains("已提交")));
		String rows = Screens.rows(list);
		assertTrue(rows, rows.contains("待付款") && rows.contains("已付款") && !rows.contains("已完成"));

		row(list, "已提交").performClick();
		// Tapping a submitted order opens a confirmation; the positive button cancels the order.
		ShadowDialog.getLatestDialog().findViewById(R.id.view_alert_pos).performClick();
		assertTrue(Screens.waitFor(() -> "订单已取消".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals("已取消", status(applied));
		// The list refreshes itself once the cancellation succeeds.
		assertTrue(Screens.waitFor(() -> !Screens.rows(list).contains("已提交")));

		row(list, "待付款").performClick();
		// The pay screen is started with "orderid" but the paid screen with "orderId"; both keys
		// are asserted as the screens read them.
		Intent pay = shadowOf(main).getNextStartedActivity();
		assertEquals(OrderForPayAty.class.getName(), pay.getComponent().getClassName());
		assertEquals(approved, pay.getStringExtra("orderid"));
		row(list, "已付款").performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(OrderPaidActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(paid, open.getStringExtra("orderId"));
	}

	@Test
	public void payingAsksWeChatOrAlipayAndOnlyAPaidAnswerPaysTheOrderOnTheServer() {
		// Two unpaid orders, so the loop pays one with WeChat and the other with Alipay.
		order(1);
		order(1);
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = ordersTab(main, 0);
		for (boolean weixin : new boolean[]{true, false}) {
			row(list, "待付款").performClick();
			Activity pay = Screens.follow(main);
			String id = pay.getIntent().getStringExtra("orderid");
			assertTrue(Screens.waitFor(() -> Screens.text(pay).contains(id)));
			pay.findViewById(weixin ? R.id.order_weixin_rb : R.id.order_zhibubao_rb).performClick();
			pay.findViewById(R.id.aty_orderforpay_tv_pay).performClick();
			assertTrue(Screens.waitFor(() -> "支付未完成".equals(ShadowToast.getTextOfLatestToast())));
			assertEquals("待付款", status(id));
			assertFalse(pay.isFinishing());

			if (weixin) {
				WeChatPay.setPaid(true);
			} else {
				AliPay.setPaid(true);
			}
			pay.findViewById(R.id.aty_orderforpay_tv_pay).performClick();
			assertTrue(Screens.waitFor(() -> "支付成功".equals(ShadowToast.getTextOfLatestToast())));
			assertTrue(pay.isFinishing());
			assertEquals("已付款", status(id));
			// The open list picks up the paid order while the pay screen closes.
			assertNotNull(row(list, "已付款"));
		}
		assertTrue(Screens.waitFor(() -> !Screens.rows(list).contains("待付款")));
		assertTrue(Screens.rows(list).contains("已付款"));
	}

	@Test
	public void paidScreenShowsTheMeetingAndItsMapIconOpensTheMap() {
		String id = order(2);
		// Expected values are read before the delay is set, so this call answers at once.
		JsonObject o = Screens.post("order/orderinfoforpayed.do", "orderid", id).getAsJsonObject();
		// The delay keeps the order unloaded while the taps below happen; the property outlives
		// the test, so finally resets it.
		Screens.serverDelay(1500);
		try {
			Activity paid = Robolectric.buildActivity(OrderPaidActivity.class,
					new Intent(RuntimeEnvironment.getApplication(), OrderPaidActivity.class).putExtra("orderId", id)).setup().get();
			// taps before the order has loaded do nothing
			for (int tapped : new int[]{R.id.order_paid_time, R.id.order_paid_address, R.id.order_paid_address_img}) {
				paid.findViewById(tapped).performClick();
			}
			// None of the three taps started a screen before the data arrived.
			assertNull(shadowOf(paid).getNextStartedActivity());
			assertTrue(Screens.waitFor(() -> Screens.text(paid).contains(id)));
			String text = Screens.text(paid);
			assertTrue(text, text.contains(o.get("title").getAsString()) && text.contains(o.get("nickname").getAsString())
					&& text.contains("已付款") && text.contains("约见地点：东门") && text.contains(o.get("hjpid").getAsString()));
			paid.findViewById(R.id.order_paid_address_img).performClick();
			// The map screen shows the meeting place it was given.
			assertTrue(Screens.text(Screens.follow(paid)).contains("约见地点：东门"));
		} finally {
			Screens.serverDelay(0);
		}
	}

	@Test
	public void toCommentOrderIsCommentedWithScoreAndTextAndMovesToHistory() {
		String id = order(4);
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
		Activity main = screen.get();
		ListView list = ordersTab(main, 1);
		// The page's placeholder view for an empty list.
		View noInfo = main.findViewById(R.id.pager_needc_no_info);
		row(list, "待评价").performClick();
		assertEquals(View.GONE, noInfo.getVisibility());
		// Pauses and stops the main screen as if the comment screen covers it; restarting it later
		// lets it act on the comment's result.
		screen.pause().stop();
		Activity comment = Screens.follow(main);
		((RatingBar) comment.findViewById(R.id.order_cpmment_ratingBar)).setRating(4);
		((EditText) comment.findViewById(R.id.order_comment_content)).setText("讲得清楚");
		comment.findViewById(R.id.order_comment_tv_post).performClick();
		// Posting is asynchronous, so the screen is still open right after the tap.
		assertFalse(comment.isFinishing());
		assertTrue(Screens.waitFor(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(comment.isFinishing());
		screen.restart().resume();
		assertEquals("已完成", status(id));
		assertTrue(Screens.waitFor(() -> !Screens.rows(list).contains("待评价")));
		// With its only order commented, the page is empty and shows the placeholder.
		assertTrue(Screens.waitFor(() -> noInfo.getVisibility() == View.VISIBLE));
		ListView history = ordersTab(main, 2);
		assertTrue(Screens.waitFor(() -> Screens.rows(history).contains("已完成")));
		// Switching to home drops the order pages, which must unregister both of these broadcast
		// receivers.
		assertTrue(Screens.homeDropsReceivers(main, CommentAty.comment_action, "broadcast.action.zhifus"));
	}

	@Test
	public void refundFromThePaidScreenThenHistoryShowsItWithCancelledOrdersThatCanBeBookedAgain() {
		String paid = order(2);
		// Cancelled directly on the server, so history also holds a 已取消 order.
		Screens.post("order/cancelorder.do", "orderid", order(0));
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = ordersTab(main, 0);
		row(list, "已付款").performClick();
		Activity paidAty = Screens.follow(main);
		assertTrue(Screens.waitFor(() -> Screens.text(paidAty).contains(paid)));
		paidAty.findViewById(R.id.order_paid_returnMoney).performClick();
		Activity refund = Screens.follow(paidAty);
		refund.findViewById(R.id.order_apply_ll_select).performClick();
		ArrayList<View> items = new ArrayList<>();
		// The reason picker is a dialog; its item is found by text and tapped.
		ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(items, "行家爽约", View.FIND_VIEWS_WITH_TEXT);
		items.get(0).performClick();
		((EditText) refund.findViewById(R.id.order_paid_etReason)).setText("临时有事");
		refund.findViewById(R.id.order_paid_apply).performClick();
		assertTrue(Screens.waitFor(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast())));
		// The refund request changed the order's status on the server.
		assertEquals("已退订", status(paid));
		assertTrue(Screens.waitFor(() -> !Screens.rows(list).contains("已付款")));

		ListView history = ordersTab(main, 2);
		assertTrue(Screens.waitFor(() -> Screens.rows(history).contains("已退订")));
		row(history, "已取消").performClick();
		// In a cancelled order's dialog, the negative button books the same skill again.
		ShadowDialog.getLatestDialog().findViewById(R.id.view_alert_neg).performClick();
		// peek leaves the intent in place for the get on the next line.
		assertTrue(Screens.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null));
		Intent again = shadowOf(main).getNextStartedActivity();
		assertEquals(AppointmentAty2.class.getName(), again.getComponent().getClassName());
		assertNotNull(again.getStringExtra("skillid"));
	}

	@Test
	public void expertConfirmsTheMeetingOfAPaidOrderOnItsDetail() {
		String id = order(2);
		Screens.daysPass(8); // the meeting's time has come
		try {
			Activity detail = Robolectric.buildActivity(OrderDetailDelayTime.class,
					new Intent(RuntimeEnvironment.getApplication(), OrderDetailDelayTime.class).putExtra("orderId", id)).setup().get();
			// The day offset above makes the meeting due, so the detail screen offers
			// confirmation.
			assertTrue(Screens.waitFor(() -> Screens.text(detail).contains("顾客约见了你")));
			detail.findViewById(R.id.order_user_apply_argee).performClick();
			assertTrue(Screens.waitFor(() -> "约见成功".equals(ShadowToast.getTextOfLatestToast())));
			// The expert's agreement moved the order to 见面中 on the server.
			assertEquals("见面中", status(id));
		} finally {
			Screens.daysPass(0);
		}
	}

	@Test
	public void screensRefuseWhatTheirRulesForbid() {
		String done = order(4), paid = order(2), applied = order(0);
		Activity comment = Robolectric.buildActivity(CommentAty.class, new Intent(RuntimeEnvironment.getApplication(), CommentAty.class)
				.putExtra("time", "2").putExtra("orderid", done)).setup().get();
		comment.findViewById(R.id.order_comment_tv_post).performClick();
		// The checks are synchronous: content is checked before the star rating, so each toast is
		// read right after its tap.
		assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) comment.findViewById(R.id.order_comment_content)).setText("好");
		comment.findViewById(R.id.order_comment_tv_post).performClick();
		assertEquals("请选择行家的星级个数", ShadowToast.getTextOfLatestToast());
		assertEquals("待评价", status(done));
		Screens.post("comment/save.do", "orderid", done, "score", "5", "memo", "好"); // from the user's other phone
		((RatingBar) comment.findViewById(R.id.order_cpmment_ratingBar)).setRating(4);
		comment.findViewById(R.id.order_comment_tv_post).performClick();
		// The server refuses a second comment on the same order, and the screen stays open.
		assertTrue(Screens.waitFor(() -> "评论失败".equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(comment.isFinishing());

		Activity refund = Robolectric.buildActivity(ApplyMoneyActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				ApplyMoneyActivity.class).putExtra("orderId", paid)).setup().get();
		refund.findViewById(R.id.order_paid_apply).performClick();
		// An empty reason stops the refund before any request, so the status is unchanged.
		assertEquals("请补充说明", ShadowToast.getTextOfLatestToast());
		assertEquals("已付款", status(paid));

		Screens.serverDelay(1500);
		try {
			Activity pay = Robolectric.buildActivity(OrderForPayAty.class, new Intent(RuntimeEnvironment.getApplication(),
					OrderForPayAty.class).putExtra("orderid", applied)).setup().get();
			pay.findViewById(R.id.aty_orderforpay_tv_pay).performClick(); // before the order has loaded: nothing
			assertTrue(Screens.waitFor(() -> Screens.text(pay).contains(applied)));
			pay.findViewById(R.id.aty_orderforpay_tv_pay).performClick();
			// The server's status check refuses payment of a submitted order, and the screen shows
			// its reason in a dialog.
			assertTrue(Screens.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
			assertEquals("订单当前状态为已提交，不能付款",
					((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.view_alert_title)).getText().toString());
			assertEquals("已提交", status(applied));
		} finally {
			Screens.serverDelay(0);
		}
	}

	@Test
	public void listsShowTheServersAnswerOnRefreshAndLoadMoreOverASlowNetwork() {
		// The fresh customer has no orders yet, so each page first shows its placeholder.
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		int[] ptrs = {R.id.lv_orders_a, R.id.lv_orders_b, R.id.lv_orders_c};
		int[] noInfos = {R.id.pager_order_no_info, R.id.pager_needc_no_info, R.id.pager_history_no_info};
		List<String> applied = new ArrayList<>();
		for (int page = 0; page < 3; page++) {
			ListView list = ordersTab(main, page);
			View noInfo = main.findViewById(noInfos[page]);
			assertTrue(Screens.waitFor(() -> noInfo.getVisibility() == View.VISIBLE));
			for (int i = 0; i < 11; i++) { // one more than a page: in progress, to comment, then those cancelled
				if (page == 0) {
					applied.add(order(0));
				} else if (page == 1) {
					order(4);
				} else {
					// Page 2 reuses the 11 submitted orders from page 0, cancelling them so that
					// they land in history.
					Screens.post("order/cancelorder.do", "orderid", applied.get(i));
				}
			}
			PullToRefreshListView ptr = main.findViewById(ptrs[page]);
			Screens.serverDelay(1500);
			try {
				// A downward drag of 600 px refreshes; the first answer holds one page of 10.
				Screens.pull(ptr, 600);
				assertTrue(Screens.waitFor(() -> noInfo.getVisibility() == View.GONE && orders(list) == 10));
				for (int i = 0; i < 20; i++) {
					// Twenty scrolls of 400 px, 8000 px in all, reach the list's end.
					list.scrollListBy(400); // to the end of the list, where a pull up loads the next page
				}
				// An upward drag at the end loads the next page, which holds the eleventh order.
				Screens.pull(ptr, -600);
				assertTrue(Screens.waitFor(() -> orders(list) == 11));
			} finally {
				Screens.serverDelay(0);
			}
		}
	}
}
