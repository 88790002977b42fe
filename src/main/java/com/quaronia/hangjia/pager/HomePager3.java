/*
 * Builds the app's home tab: a pull-to-refresh list of experts, with a carousel of images and a
 * row of dots in the list header. initData posts one request. Its JSON answer fills hjs, which
 * holds the list rows, and carousel, which holds the header pages. getImgUrl turns carousel into
 * image views and dots. refresh wires pull-down to reload from offset 0 and pull-up to append from
 * offset hjs.size(). A ticker thread sends message 1 to the handler every three seconds, and the
 * handler moves the pager on by one page. onPageSelected keeps the dots in step by taking the
 * position modulo the image count. hjs is shared by the adapter, the row click handler and both
 * AsyncTasks, which replace it or append to it from their HTTP callbacks.
 */
package com.quaronia.hangjia.pager;

import android.annotation.SuppressLint;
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
import com.quaronia.hangjia.aty.HomePagerAty;
import com.quaronia.hangjia.aty.home.ExpertInfoAty;
import com.quaronia.hangjia.bean.HomeBeanNew;
import com.quaronia.hangjia.view.CustomRoundImageView3;
import com.quaronia.hangjia.view.CustomViewPager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * 
 *  首页
 *
 */
@SuppressLint("SimpleDateFormat")
public class HomePager3 extends BasePager implements ViewPager.OnPageChangeListener {

	/**
	 * Carousel image views, one per carousel entry; HomeVPAdapter pages through this same list.
	 */
	private List<ImageView> imgList;
	/**
	 * Image URLs copied from carousel in the same order as imgList.
	 */
	private List<String> picsList;
	/**
	 * Dot row; it holds one 10x10 child per carousel image.
	 */
	private LinearLayout pointLayout;
	private HomeVPAdapter vpAdapter;
	/**
	 * getImgUrl only rebuilds the carousel while this is 1, and no code in this class changes it.
	 */
	private int currentPage = 1;
	private CustomViewPager mViewPager;
	/**
	 * Last selected pager position, kept so its dot can be set back to normal on the next
	 * selection.
	 */
	private int prePositon = 0;
	private PullToRefreshListView pager_home_lsitview;
	private MyListAdapter listAdapter;
	private HomeBeanNew homeBean;
	private BitmapUtils bitmapUtils;
	private int screenWidth;
	/**
	 * Volatile because the ticker thread reads it while stopLoop writes it from another thread.
	 */
	private volatile boolean isLoop = true;
	
	@ViewInject(R.id.dots_ll)
	private LinearLayout dots_ll;
	@ViewInject(R.id.head_roll_view2)
	private LinearLayout head_roll_view;
	@ViewInject(R.id.top_news_viewpager)
	private LinearLayout top_news_viewpager;
	@ViewInject(R.id.top_news_title)
	private TextView top_news_title;
	
	/**
	 * The Handler binds to the Looper of the thread that builds the pager, so setCurrentItem runs
	 * there and not on the ticker thread. The pager position only ever grows; the dots and click
	 * handler map it back with a modulo.
	 */
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				mViewPager.setCurrentItem(mViewPager.getCurrentItem()+1);
				break;

			default:
				break;
			}
		};
	};
	/**
	 * Both lists start empty so getCount and the carousel code work before the first answer;
	 * requestUrl then swaps in the lists from the response.
	 */
	private LinkedList<HomeBeanNew.HjsEntity> hjs = new LinkedList<HomeBeanNew.HjsEntity>();
	private LinkedList<HomeBeanNew.Carousel> carousel = new LinkedList<HomeBeanNew.Carousel>();


	public HomePager3(Context ctx) {
		super(ctx);
	}

	@Override
	public View initView() {
		pager_home_lsitview = (PullToRefreshListView) View.inflate(ctx, R.layout.pager_home_listview, null);
		bitmapUtils = new BitmapUtils(ctx);
		// Finds the list by its id inside the inflated layout; if the root itself carries that id,
		// the root is returned.
		pager_home_lsitview = (PullToRefreshListView) pager_home_lsitview.findViewById(R.id.pager_home_lsitview);
		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT);
		// Inflated against the list so it gets proper layout params, but not attached;
		// addHeaderView adds it below.
		View header = MainActivity.mai.getLayoutInflater().inflate(R.layout.layout_roll_view2, pager_home_lsitview, false);
		mViewPager = (CustomViewPager) header.findViewById(R.id.home_viewpager);
		pointLayout = (LinearLayout) header.findViewById(R.id.pointLayout);
		mViewPager.setOnPageChangeListener(this);
		mViewPager.setOnItemClickListener(new CustomViewPager.OnItemClickListener() {
			
			@Override
			public void onItemListener(int position) {
				// The modulo maps the growing pager position to an entry: with 3 entries, position
				// 7 gives entry 1. linktype "1" opens the expert page with linkto as ids, "2"
				// opens HomePagerAty, and any other value does nothing.
				if("1".equals(carousel.get(position%carousel.size()).linktype)){
					Intent intent = new Intent();
					intent.setClass(ctx,ExpertInfoAty.class);
					Bundle b = new Bundle();
					b.putString("ids", carousel.get(position%carousel.size()).linkto);
					intent.putExtras(b);
					ctx.startActivity(intent);
					
				}else if("2".equals(carousel.get(position%carousel.size()).linktype)){
					Intent intent = new Intent();
					intent.setClass(ctx, HomePagerAty.class);
					ctx.startActivity(intent);
				}
			}
		});
		imgList = new ArrayList<ImageView>();
		picsList = new LinkedList<String>();
		// 2.适配器
		vpAdapter = new HomeVPAdapter(ctx, imgList);

		header.setLayoutParams(layoutParams);
		ListView lv = pager_home_lsitview.getRefreshableView();	
		listAdapter = new MyListAdapter();	
		// The header goes in before any setAdapter call, which happens in requestUrl's callback;
		// older platform versions reject a header that is added after the adapter.
		lv.addHeaderView(header);
		screenWidth = MainActivity.screenWidth;
		

		pager_home_lsitview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The click position also counts the rows above the data; taking two off maps
				// position 2 to hjs index 0.
				String ids = hjs.get(position-2).userid;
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
		// Ticks every 3 s. isLoop is checked once per pass, so after stopLoop at most one more
		// message is sent. An interrupt only cuts a sleep short.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				while (isLoop) {
					try {
						Thread.sleep(3000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					handler.sendEmptyMessage(1);
				}
			}
		}).start();
		return pager_home_lsitview;
	}

	@Override
	public void initData() {
		requestUrl();
	}

	/** Ends the carousel ticker thread, when the fragment that shows this pager drops its view. */
	public void stopLoop() {
		isLoop = false;
	}

	/**
	 * Asks for the first page with nBegin 0. On failure it only shows a toast, and both lists stay
	 * as they were.
	 */
	private void requestUrl() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams param = new RequestParams();
		param.addBodyParameter("nBegin", "0");
		httpUtils.send(HttpRequest.HttpMethod.POST, "https://www.app-host.example:8080/hjIf/prof/getUIHjsNew.do", param, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(ctx, "网络连接异常,请检查网络", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String json = responseInfo.result;
				System.out.println(json);
				Gson gson = new Gson();
				homeBean = gson.fromJson(json, HomeBeanNew.class);
				// The fields now point at the response's own lists; the refresh tasks later clear
				// or append to this same hjs object.
				hjs = homeBean.hjs;
				carousel = homeBean.carousel;
				getImgUrl();
				// The pull listener and the BOTH mode are only installed here, in refresh, so no
				// pull gesture loads anything until one request has succeeded.
				pager_home_lsitview.setAdapter(listAdapter);
				refresh();
			}
		});
	}

	/** 获得图片的地址 */
	private void getImgUrl() {
		// The lists and the dot row are cleared first, so a second call rebuilds them instead of
		// adding duplicate pages and dots.
		if (currentPage == 1) {
			picsList.clear();
			imgList.clear();
			pointLayout.removeAllViews();
			// 1.图片的地址添加到列表中
			for (int i = 0; i < carousel.size(); i++) {
				picsList.add(carousel.get(i).imgaddr);
			}
			for (int i = 0; i < picsList.size(); i++) {
				CustomRoundImageView3 iv = new CustomRoundImageView3(ctx);
				iv.setScaleType(ImageView.ScaleType.FIT_XY);
				bitmapUtils.display(iv, picsList.get(i));
				imgList.add(iv);

				// 点的添加
				View view = new View(ctx);
				// Sizes are raw pixels: each dot is 10x10, with 8 px on each side.
				LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(10, 10);
				params1.leftMargin = 8;
				params1.rightMargin = 8;
				view.setLayoutParams(params1);
				view.setBackgroundResource(R.drawable.dot_normal);
				pointLayout.addView(view);
			}
			// setAdapter is called again so the pager reloads its pages from the rebuilt imgList.
			vpAdapter.notifyDataSetChanged();
			mViewPager
					.setAdapter(vpAdapter);
			// The first dot starts focused to match page 0. After that, onPageSelected moves the
			// focus. An empty carousel has no dot.
			if (pointLayout.getChildCount() > 0) {
				pointLayout.getChildAt(0).setBackgroundResource(R.drawable.dot_focus);
			}
		}
	}

	private void refresh() {
		pager_home_lsitview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Formats the current time as hours:minutes:seconds for the "last updated" label.
				DateFormat df = new SimpleDateFormat("HH:mm:ss");
				String data = df.format(new Date());
				// Pull-down shows refresh labels and reloads from offset 0; pull-up, below, shows
				// loading labels and appends the next page.
				if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
					refreshView.getLoadingLayoutProxy().setRefreshingLabel("正在刷新");
					refreshView.getLoadingLayoutProxy().setPullLabel("下拉刷新");
					refreshView.getLoadingLayoutProxy().setReleaseLabel(
							"释放开始刷新");
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
							"最后更新时间:" + data);
					new GetDataTask().execute();
				}

				if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
					refreshView.getLoadingLayoutProxy().setRefreshingLabel("正在加载");
					refreshView.getLoadingLayoutProxy().setPullLabel("上拉加载更多");
					refreshView.getLoadingLayoutProxy().setReleaseLabel(
							"释放开始加载");
					new FootGetDataTask().execute();
				}
			}
		});
		pager_home_lsitview.setMode(PullToRefreshBase.Mode.BOTH);
		pager_home_lsitview.setAdapter(listAdapter);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {
		// The new dot is focused first and the previous one cleared next. With 3 images, a move
		// from position 4 to 5 focuses dot 2 and resets dot 1.
		pointLayout.getChildAt(position % imgList.size()).setBackgroundResource(R.drawable.dot_focus);
		pointLayout.getChildAt(prePositon% imgList.size()).setBackgroundResource(R.drawable.dot_normal);
		prePositon = position;
	}

	/**
	 * 下拉刷新
	 */
	private class GetDataTask extends
			AsyncTask<Void, Void, List<HomeBeanNew.HjsEntity>> {
		@Override
		protected List<HomeBeanNew.HjsEntity> doInBackground(Void... params) {
			// Asks again for offset 0. A successful answer makes hjs the fresh list; a failed one
			// leaves hjs as it was.
			HttpUtils httpUtils = new HttpUtils();
			RequestParams param = new RequestParams();
			param.addBodyParameter("nBegin", "0");
			final CountDownLatch answered = new CountDownLatch(1);
			httpUtils.send(HttpRequest.HttpMethod.POST, "https://www.app-host.example:8080/hjIf/prof/getUIHjsNew.do", param, new RequestCallBack<String>() {
				
				@Override
				public void onSuccess(ResponseInfo<String> arg0) {
					String json = arg0.result;
					Gson gson = new Gson();
					homeBean = gson.fromJson(json, HomeBeanNew.class);
					hjs.clear();
					hjs = homeBean.hjs;
					answered.countDown();
				}
				
				@Override
				public void onFailure(HttpException arg0, String arg1) {
					answered.countDown();
				}
			});
			try {
				// The request result arrives in its callback, not through this return value. The
				// task waits for that answer, so onPostExecute redraws the list that it left in hjs.
				answered.await();
			} catch (InterruptedException e) {

			}
			// onPostExecute ignores this list; the adapter reads hjs directly.
			return hjs;
		}

		@Override
		protected void onPostExecute(List<HomeBeanNew.HjsEntity> result) {
			// Runs on both success and failure, so the refresh indicator always closes, even when
			// the rows did not change.
			listAdapter.notifyDataSetChanged();
			// Call onRefreshComplete when the list has been refreshed.
			pager_home_lsitview.onRefreshComplete();
			super.onPostExecute(result);
		}
	}

	/**
	 * 上拉加载更多
	 */
	private class FootGetDataTask extends
			AsyncTask<Void, Void, List<HomeBeanNew.HjsEntity>> {
		@Override
		protected List<HomeBeanNew.HjsEntity> doInBackground(Void... params) {
			HttpUtils httpUtils = new HttpUtils();
			RequestParams param = new RequestParams();
			// The offset is the number of rows held now: with 10 rows the server is asked from
			// item 10. Answers are appended with addLast, so an empty page leaves the list
			// unchanged.
			param.addBodyParameter("nBegin", "" + hjs.size());
			final CountDownLatch answered = new CountDownLatch(1);
			httpUtils.send(HttpRequest.HttpMethod.POST, "https://www.app-host.example:8080/hjIf/prof/getUIHjsNew.do", param, new RequestCallBack<String>() {
				
				@Override
				public void onSuccess(ResponseInfo<String> arg0) {
					String json = arg0.result;
					Gson gson = new Gson();
					homeBean = gson.fromJson(json, HomeBeanNew.class);

					LinkedList<HomeBeanNew.HjsEntity> fyhjs = homeBean.hjs;
					for(HomeBeanNew.HjsEntity obj : fyhjs){
						hjs.addLast(obj);
					}
					answered.countDown();
				}
				
				@Override
				public void onFailure(HttpException arg0, String arg1) {
					answered.countDown();
				}
			});
			try {
				answered.await();
			} catch (InterruptedException e) {
			}
			return hjs;
		}

		@Override
		protected void onPostExecute(List<HomeBeanNew.HjsEntity> result) {
			listAdapter.notifyDataSetChanged();
			// Call onRefreshComplete when the list has been refreshed.
			pager_home_lsitview.onRefreshComplete();
			super.onPostExecute(result);
		}
	}

	/**
	 * One row per hjs entry. getCount reads hjs on each call, so the list follows both replacement
	 * and appending once notifyDataSetChanged runs.
	 */
	private class MyListAdapter extends BaseAdapter {
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public int getCount() {
			return hjs.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			ViewHolder vh;
			// Child views are looked up once per inflated row and cached in the tag; reused rows
			// take them from there.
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
				// A reused row shows the launcher icon until its new image loads, so the previous
				// row's picture never stays.
				vh.item_home_pager_pic.setImageResource(R.drawable.ic_launcher);
			}
			ViewGroup.LayoutParams para = vh.item_home_pager_pic.getLayoutParams();
			// Square picture 40 px narrower than the screen: a 1080 px screen gives 1040x1040.
			int w = screenWidth - 40;
			para.height = w;
			para.width = w;
			vh.item_home_pager_pic.setLayoutParams(para);
			String uripic = hjs.get(position).hjmedia;
			// The image is tagged with its URL, so findViewWithTag on the same view finds the view
			// itself. The image then loads, and the tag is reset to an empty string.
			vh.item_home_pager_pic.setTag(uripic);
			vh.item_home_pager_pic.setImageResource(R.drawable.ic_launcher);
			if (uripic != null) {
				ImageView imageView = (ImageView) vh.item_home_pager_pic.findViewWithTag(uripic);
				if (imageView != null) {
					bitmapUtils.display(vh.item_home_pager_pic, uripic);
					imageView.setTag("");
				}
			}
			// 先取集合第一个对象,skills是集合，一个技艺集合
			vh.itme_home_pager_skill.setText(hjs.get(position).skills.get(0).title);
			vh.itme_home_pager_keyword.setText(hjs.get(position).honorary);
			vh.itme_home_pager_name.setText(hjs.get(position).nickname);
			vh.itme_home_pager_miaoshu.setText(Html.fromHtml(hjs.get(position).skills.get(0).skillspec));
			// Concatenation turns each count into text, so setText receives a CharSequence and not
			// an int, which it would read as a string resource id.
			vh.itme_home_pager_jianguo.setText(hjs.get(position).stat1+"");
			vh.itme_home_pager_want.setText(hjs.get(position).stat2+"");

			return view;
		}

	}

	/**
	 * Holds one row's child views so that getView does not search the layout each time a row is
	 * reused.
	 */
	private class ViewHolder {
		private ImageView item_home_pager_pic;//艺匠头像
		private TextView itme_home_pager_skill;//艺匠技能
		private TextView itme_home_pager_keyword;//艺匠关键字
		private TextView itme_home_pager_name;//艺匠名字
		private TextView itme_home_pager_miaoshu;//艺匠介绍海报
		private TextView itme_home_pager_jianguo;//艺匠见过
		private TextView itme_home_pager_want;//艺匠感兴趣
	}
}
