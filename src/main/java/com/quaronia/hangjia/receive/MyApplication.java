/*
 * Sets up process-wide services when the application starts: the image loader, a Volley request
 * queue, the Baidu location service, the vibrator and an AppData instance. These are then exposed
 * through public fields and getters. onCreate calls chaimage first, so the static request queue
 * exists before any later code reads it through getHttpQueue. The class also holds mutable
 * references shared across screens (the main activity, an order id and the current payment
 * activity), which other code sets and reads directly.
 */
package com.quaronia.hangjia.receive;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.os.Vibrator;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.baidu.mapapi.SDKInitializer;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.quaronia.hangjia.AppData;
import com.quaronia.hangjia.MainActivity;
import com.quaronia.hangjia.baidu.location.service.LocationService;

/**
 * 自定义Application处理的东西： 1）.图片处理。2）.http请求队列； 3).定位服务 ,VIbrator
 */
public class MyApplication extends Application {

	public static String TAG = MyApplication.class.getSimpleName();

	public LocationService locationService; // 定位
	public Vibrator mVibrator;// 震动
	// 活动有关的东西
	public MainActivity mainActivity; // 主页面；
	public String orderid; // 订单号
	private AppData appData;

	@Override
	public void onCreate() {
		super.onCreate();

		// Besides configuring ImageLoader, this creates the static Volley queue, so getHttpQueue
		// returns null until this call has run.
		chaimage();
		locationService = new LocationService(this.getApplicationContext()); // 百度地图定位

		mVibrator = (Vibrator) getApplicationContext().getSystemService(
				Service.VIBRATOR_SERVICE); // 定位震动的
		// Passes the application context rather than an activity, so SDK setup is not tied to any
		// one screen.
		SDKInitializer.initialize(getApplicationContext());

		// AppData is built last, after the location service and map SDK are ready, and receives
		// this application instance.
		appData = new AppData(this);
	}

	/**
	 * 初始化图片处理
	 */
	private void chaimage() {

		StorageUtils.getOwnCacheDirectory(
				getApplicationContext(), "imageloader/Cache");
		// 创建配置ImageLoader(可所有应用程序使用),这个在application出创建就行了
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext())
				.memoryCacheExtraOptions(480, 800)
				// max width,max height，即保存的每个缓存文件的最大长宽
				.threadPoolSize(3)
				// 线程池内加载的数量
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(
						new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
				.memoryCacheSize(2 * 1024 * 1024)
				.discCacheSize(2 * 1024 * 1024)
				.tasksProcessingOrder(QueueProcessingType.LIFO).
				imageDownloader(new BaseImageDownloader(
								getApplicationContext(), 5 * 1000, 30 * 1000))
				.writeDebugLogs().build();
		ImageLoader.getInstance().init(config);

		// The queue is static, so every caller of getHttpQueue shares this single instance.
		mQueue = Volley.newRequestQueue(this.getApplicationContext());

	}

	// 下面是http请求的
	private static RequestQueue mQueue; // 网络请求队列

	public static RequestQueue getHttpQueue() {
		return mQueue;
	}

	// 应用程序的全部数据
	public AppData getAppData() {
		return appData;
	}


	/**
	 * Nothing in this class clears this reference; callers set and read it through the accessors
	 * below.
	 */
	private Activity payAty;//当前的支付的活动
	public Activity getPayAty() {
		return payAty;
	}

	public void setPayAty(Activity payAty) {
		this.payAty = payAty;
	}

}
