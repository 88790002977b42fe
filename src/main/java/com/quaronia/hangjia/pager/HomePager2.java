/*
 * Builds a home page: a pull-to-refresh list of entries with an image carousel and dot indicators
 * in its header, all fed from one POST endpoint. initView builds the views and starts a ticker
 * thread that posts to the handler so the carousel advances every 3 seconds. initData sends the
 * first request; its answer rebuilds the carousel, fills the hjs list the adapter reads, and
 * installs the refresh listener. Pull-down reruns the request from offset 0 and replaces hjs,
 * while pull-up asks from the current list size and appends. The hjs list supplies the row count,
 * the row contents and the target of row clicks.
 */
package com.quaronia.hangjia.pager;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.quaronia.hangjia.MainActivity;
import com.quaronia.hangjia.R;
import com.quaronia.hangjia.adapter.HomeVPAdapter;
import com.quaronia.hangjia.aty.home.ExpertInfoAty;
import com.quaronia.hangjia.bean.HomeBean;
import com.quaronia.hangjia.bean.HomeBean.HjsEntity;
import com.quaronia.hangjia.view.CustomRoundImageView3;
import com.quaronia.hangjia.view.CustomViewPager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

@SuppressLint("SimpleDateFormat")
public class HomePager2 extends BasePager implements ViewPager.OnPageChangeListener {
	// 获取数据的第多少页
	private int currentPage = 1;
	private CustomViewPager mViewPager;
	private PullToRefreshListView pager_home_lsitview;
	/**
	 * Carousel image views, one per URL in picsList; its size is the modulus onPageSelected uses
	 * to map a page index to a dot.
	 */
	private List<ImageView> imgList;
	private List<String> picsList;
	private HomeBean homeBean;
	private HomeVPAdapter vpAdapter;
	private MyListAdapter listAdapter;
	private BitmapUtils bitmapUtils;
	private LinearLayout pointLayout;
	/**
	 * Page selected last, kept so that onPageSelected can put its dot back to normal.
	 */
	private int prePositon = 0;
	/**
	 * Copied from MainActivity in initView; getView sizes each row image from it.
	 */
	private int screenWidth;
	private BroadcastReceiver broadcastReceiver;
	// 首页轮播线程true状态开始轮播
	private volatile boolean isLoop = true;
	// 当前的轮播线程, 旧线程见到不是自己时结束
	private volatile Thread ticker;
	@ViewInject(R.id.head_roll_view2)
	private LinearLayout head_roll_view;

	@ViewInject(R.id.top_news_title)
	private TextView top_news_title;

	@ViewInject(R.id.top_news_viewpager)
	private LinearLayout top_news_viewpager;

	@ViewInject(R.id.dots_ll)
	private LinearLayout dots_ll;
	/**
	 * Runs on the looper of the thread that creates the pager, so the ticker's message 1 moves the
	 * carousel one page forward there.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
				break;

			default:
				break;
			}

		}
	};
	/**
	 * Starts empty, so getCount is 0 until a response arrives; pull-down points it at the parsed
	 * list and pull-up appends to it.
	 */
	private LinkedList<HjsEntity> hjs = new LinkedList<HjsEntity>();

	public HomePager2(Context context) {
		super(context);
	}

	@Override
	public View initView() {
		// 初始化控件
		pager_home_lsitview = (PullToRefreshListView) View.inflate(ctx,
				R.layout.pager_home_listview, null);
		bitmapUtils = new BitmapUtils(ctx);
		// The list is looked up by id in the inflated layout; findViewById also checks the root
		// view itself.
		pager_home_lsitview = (PullToRefreshListView) pager_home_lsitview
				.findViewById(R.id.pager_home_lsitview);

		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
		// viewpager
		View header = MainActivity.mai.getLayoutInflater().inflate(
				R.layout.layout_roll_view2, pager_home_lsitview, false);
		mViewPager = (CustomViewPager) header.findViewById(R.id.home_viewpager);
		pointLayout = (LinearLayout) header.findViewById(R.id.pointLayout);
		mViewPager.setOnPageChangeListener(this);

		// 每一张图片单击事件
		mViewPager.setOnItemClickListener(new CustomViewPager.OnItemClickListener() {

			@Override
			public void onItemListener(int position) {
				// Reports the clicked page index modulo 4.
				Toast.makeText(activity, "arg0" + position % 4, Toast.LENGTH_SHORT).show();
			}
		});

		imgList = new ArrayList<ImageView>();
		picsList = new LinkedList<String>();

		vpAdapter = new HomeVPAdapter(ctx, imgList);
		header.setLayoutParams(layoutParams);
		ListView lv = pager_home_lsitview.getRefreshableView();
		listAdapter = new MyListAdapter();
		// Added here, before any adapter is set, since the adapter is only attached in the
		// request's success callback.
		lv.addHeaderView(header);
		// 获取屏幕宽度
		screenWidth = MainActivity.screenWidth;

		pager_home_lsitview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// List positions count the header rows ahead of the data, so two is
						// subtracted to get the hjs index: position 2 opens hjs entry 0.
						String ids = hjs.get(position - 2).userid;
						Intent intent = new Intent();
						intent.setClass(ctx,ExpertInfoAty.class);
						Bundle b = new Bundle();
						b.putString("ids", ids);
						intent.putExtras(b);	
						ctx.startActivity(intent);
					}
				});

		// initView runs from BasePager's constructor, before this class's field initializers: set the
		// flag before the thread starts, or the thread can read false and end at once.
		isLoop = true;
		// Background ticker that advances the carousel every 3 seconds while isLoop is true and it
		// is the pager's latest ticker. It posts message 1 to the handler, so setCurrentItem runs on
		// the UI thread and not on this worker thread.
		final Runnable tick = new Runnable() {

			@Override
			public void run() {
				// A thread stops when isLoop goes false or when ticker names a newer thread; both
				// fields are volatile because the UI thread writes them and this thread reads
				// them.
				while (isLoop && ticker == Thread.currentThread()) {
					try {
						Thread.sleep(3000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					handler.sendEmptyMessage(1);

				}
			}
		};
		ticker = new Thread(tick);
		ticker.start();
		// The ticker ends when the list leaves the window, as when whatever shows this pager drops
		// it, and a new one starts if the list is shown again.
		pager_home_lsitview.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {

			@Override
			public void onViewAttachedToWindow(View v) {
				// The first attach after initView finds isLoop still true and starts nothing, so
				// the thread from initView keeps running; a new thread starts only after a detach.
				if (!isLoop) {
					isLoop = true;
					ticker = new Thread(tick);
					ticker.start();
				}
			}

			@Override
			public void onViewDetachedFromWindow(View v) {
				stopLoop();
			}
		});

		return pager_home_lsitview;

	}

	@Override
	public void initData() {
		// Only sends the request; the list and carousel fill in when the response arrives.
		requestUrl();
	}

	/** Ends the carousel ticker thread, when the list leaves the window. */
	public void stopLoop() {
		// The ticker sees the flag only after its current sleep and sends once more first, so the
		// carousel can advance one more page, up to 3 seconds later.
		isLoop = false;
	}

	/**
	 * 请求网络数据
	 */
	private void requestUrl() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams param = new RequestParams();
		// Offset 0 asks for entries from the start of the list.
		param.addBodyParameter("nBegin", "0");
		httpUtils.send(HttpRequest.HttpMethod.POST, "https://app.example:8080/hjIf/prof/getUIHjs.do", param,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(ctx, "网络连接异常,请检查网络", Toast.LENGTH_SHORT)
								.show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						String json = arg0.result;
						System.out.println(json);
						Gson gson = new Gson();
						// The parsed bean is kept in a field because getImgUrl reads its carousel
						// URLs.
						homeBean = gson.fromJson(json, HomeBean.class);
						getImgUrl();
						hjs = homeBean.hjs;
						// The adapter is set again in refresh, which runs right after.
						pager_home_lsitview.setAdapter(listAdapter);
						refresh();
					}
				});
	}

	private void getImgUrl() {
		// 轮播图
		// 获取图片的Url
		if (currentPage == 1) {// 是否是请求的第一页数据：为1时更新
			// Clearing the images, URLs and dots first keeps a repeat response from adding a
			// second set.
			picsList.clear();
			imgList.clear();
			pointLayout.removeAllViews();
			picsList.addAll(homeBean.carousel);

			for (int i = 0; i < picsList.size(); i++) {
				CustomRoundImageView3 iv = new CustomRoundImageView3(ctx);
				iv.setScaleType(ImageView.ScaleType.FIT_XY);
				bitmapUtils.display(iv, picsList.get(i));

				imgList.add(iv);

				View view = new View(ctx);
				// Each image gets a 10 by 10 dot with 8 on each side, so three images give three
				// dots in pointLayout.
				LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(10, 10);
				params1.leftMargin = 8;
				params1.rightMargin = 8;
				view.setLayoutParams(params1);
				view.setBackgroundResource(R.drawable.dot_normal);
				pointLayout.addView(view);
			}
			vpAdapter.notifyDataSetChanged();
			// Setting the adapter again makes the pager rebuild its pages from the refilled
			// imgList.
			mViewPager.setAdapter(vpAdapter);
			// With no images there is no child 0, and no dot to focus.
			if (pointLayout.getChildCount() > 0) {
				pointLayout.getChildAt(0).setBackgroundResource(R.drawable.dot_focus);
			}
		}

	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	// onPageSelected切换页面后触发
	// position键点焦点 非焦点效果
	@Override
	public void onPageSelected(int position) {
		// Page indexes wrap over the image count: with 4 images, selecting page 5 focuses dot 1
		// and a previous page 4 resets dot 0.
		pointLayout.getChildAt(position % imgList.size()).setBackgroundResource(R.drawable.dot_focus);
		pointLayout.getChildAt(prePositon % imgList.size())	.setBackgroundResource(R.drawable.dot_normal);
		prePositon = position;
	}

	private void refresh() {
		pager_home_lsitview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// The time of the pull becomes the last-updated label in the header.
				DateFormat df = new SimpleDateFormat("HH:mm:ss");
				String data = df.format(new Date());
				if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
					refreshView.getLoadingLayoutProxy().setRefreshingLabel("正在刷新");
					refreshView.getLoadingLayoutProxy().setPullLabel("下拉刷新");
					refreshView.getLoadingLayoutProxy().setReleaseLabel(
                    "释放开始刷新");
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
							"最后更新时间:" + data);

					// Pull-down reloads from offset 0 in a task, which ends the refresh animation
					// when the list is updated.
					new GetDataTask().execute();

				}
				if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
					refreshView.getLoadingLayoutProxy().setRefreshingLabel("正在加载");
					refreshView.getLoadingLayoutProxy().setPullLabel("上拉加载更多");
					refreshView.getLoadingLayoutProxy().setReleaseLabel("释放开始加载");
					// Pull-up runs the task that asks for entries after those already held.
					new FootGetDataTask().execute();
				}

			}

		});
		// BOTH enables pull-down refresh through the header and pull-up loading through the
		// footer. The listener tells the two apart with the current mode (PULL_FROM_START or PULL_FROM_END).
		pager_home_lsitview.setMode(PullToRefreshBase.Mode.BOTH);
		pager_home_lsitview.setAdapter(listAdapter);
	}

	/**
	 * Caches a row's child views in its tag so that recycled rows skip the findViewById lookups.
	 */
	private class ViewHolder {
		private ImageView item_home_pager_pic;
		private TextView itme_home_pager_keyword;
		private TextView itme_home_pager_skill;
		private TextView itme_home_pager_jianguo;
		private TextView itme_home_pager_want;
		private TextView itme_home_pager_miaoshu;
		private TextView itme_home_pager_name;
	}

	/**
	 * Reads hjs directly, so any change to that list shows after notifyDataSetChanged.
	 */
	private class MyListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return hjs.size();
		}

		@Override
		public Object getItem(int position) {
			// Nothing calls for row objects through the adapter; the click listener reads hjs
			// itself.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view;
			ViewHolder vh;
			if (convertView == null) {
				view = View.inflate(ctx, R.layout.item_pager_home, null);
				vh = new ViewHolder();

				vh.item_home_pager_pic = (ImageView) view.findViewById(R.id.item_home_pager_pic);
				vh.itme_home_pager_skill = (TextView) view.findViewById(R.id.itme_home_pager_skill);
				vh.itme_home_pager_keyword = (TextView) view.findViewById(R.id.itme_home_pager_keyword);
				vh.itme_home_pager_name = (TextView) view.findViewById(R.id.itme_home_pager_name);
				vh.itme_home_pager_miaoshu = (TextView) view.findViewById(R.id.itme_home_pager_miaoshu);
				vh.itme_home_pager_jianguo = (TextView) view.findViewById(R.id.itme_home_pager_jianguo);
				vh.itme_home_pager_want = (TextView) view.findViewById(R.id.itme_home_pager_want);

				view.setTag(vh);
			} else {
				view = convertView;
				vh = (ViewHolder) view.getTag();
				vh.item_home_pager_pic.setImageResource(R.drawable.ic_launcher);
			}
			ViewGroup.LayoutParams para = vh.item_home_pager_pic.getLayoutParams();// 取控件当前布局参数
			// The image is square, the screen width less 40: a 1080-wide screen gives 1040 by
			// 1040.
			int w = screenWidth - 40;
			para.height = w;// 控件的高设成屏幕宽度减40
			para.width = w;// 控件的宽设成屏幕宽度减40
			vh.item_home_pager_pic.setLayoutParams(para);// 使设置好的布局参数应用到控件
			final String uripic = hjs.get(position).hjmedia;
			vh.item_home_pager_pic.setTag(uripic);
			vh.item_home_pager_pic.setImageResource(R.drawable.ic_launcher);
			// The tag was just set to uripic, so findViewWithTag matches this image view itself;
			// the URL is loaded into it and the tag is then cleared.
			if (uripic != null) {
				ImageView imageView = null;
				// 按 tag 查找图片控件，避免复用时图片错位
				imageView = (ImageView) vh.item_home_pager_pic
						.findViewWithTag(uripic);
				if (imageView != null) {
					bitmapUtils.display(vh.item_home_pager_pic, uripic);
					imageView.setTag("");
				}
			}

			// Every entry needs at least one skill, since the row shows the title and description
			// of its first one.
			vh.itme_home_pager_skill.setText(hjs.get(position).skills.get(0).title);
			vh.itme_home_pager_keyword.setText(hjs.get(position).honorary);
			vh.itme_home_pager_name.setText(hjs.get(position).nickname);
			vh.itme_home_pager_miaoshu.setText(Html.fromHtml(hjs.get(position).skills.get(0).skillspec));
			// The two counters are numbers and are turned into strings, so setText does not take
			// them as resource ids.
			vh.itme_home_pager_jianguo.setText(String.valueOf(hjs.get(position).stat1));
			vh.itme_home_pager_want
					.setText(String.valueOf(hjs.get(position).stat2));
			return view;
		}
	}

	/**
	 * 准备数据下拉加载数据
	 * 
	 */
	private class GetDataTask extends AsyncTask<Void, Void, List<HjsEntity>> {
		@Override
		protected List<HjsEntity> doInBackground(Void... params) {
			HttpUtils httpUtils = new HttpUtils();
			RequestParams param = new RequestParams();
			param.addBodyParameter("nBegin", "0");
			// send returns before its callback runs; the latch is counted down on success or
			// failure and lets the worker thread wait for either.
			final CountDownLatch answered = new CountDownLatch(1);
			httpUtils.send(HttpRequest.HttpMethod.POST, "https://app.example:8080/hjIf/prof/getUIHjs.do", param,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							answered.countDown();
						}

						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							String json = arg0.result;
							Gson gson = new Gson();
							homeBean = gson.fromJson(json, HomeBean.class);
							// The old list is emptied and then replaced by the parsed one, so the
							// adapter then reads the new entries.
							hjs.clear();
							hjs = homeBean.hjs;
							answered.countDown();
						}
					});

			// send returns before its callback runs. The task waits for that answer (or failure),
			// so onPostExecute refreshes the list once the response is in.
			try {
				answered.await();
			} catch (InterruptedException e) {
			}
			// If the wait is interrupted, whatever hjs holds at that moment is returned.
			return hjs;
		}

		// 调用上面结束，进入这里
		@Override
		protected void onPostExecute(List<HjsEntity> result) {
			// Runs on the UI thread after the wait, so the rows update and the pull header closes.
			listAdapter.notifyDataSetChanged();
			pager_home_lsitview.onRefreshComplete();
			super.onPostExecute(result);
		}
	}

	/**
	 * 准备数据上拉加载数据
	 * 
	 */
	private class FootGetDataTask extends
			AsyncTask<Void, Void, List<HjsEntity>> {
		@Override
		protected List<HjsEntity> doInBackground(Void... params) {
			HttpUtils httpUtils = new HttpUtils();
			RequestParams param = new RequestParams();
			// The offset is the number of entries already held: with 20 loaded, the request asks
			// from 20.
			param.addBodyParameter("nBegin", "" + hjs.size());
			final CountDownLatch answered = new CountDownLatch(1);
			httpUtils.send(HttpRequest.HttpMethod.POST, "https://app.example:8080/hjIf/prof/getUIHjs.do", param,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							answered.countDown();
						}

						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							String json = arg0.result;
							Gson gson = new Gson();
							homeBean = gson.fromJson(json, HomeBean.class);
							LinkedList<HjsEntity> fyhjs = homeBean.hjs;
							// New entries go after the existing ones, so rows already loaded keep
							// their positions and indexes.
							for (HjsEntity obj : fyhjs) {
								hjs.addLast(obj);
							}
							answered.countDown();
						}
					});

			// Waits for the answer as the pull-down task does, before the list is notified.
			try {
				answered.await();
			} catch (InterruptedException e) {
			}
			return hjs;
		}

		// 调用上面结束，进入这里
		@Override
		protected void onPostExecute(List<HjsEntity> result) {
			// Shows the appended rows and closes the pull-up footer.
			listAdapter.notifyDataSetChanged();
			pager_home_lsitview.onRefreshComplete();
			super.onPostExecute(result);
		}
	}
}
