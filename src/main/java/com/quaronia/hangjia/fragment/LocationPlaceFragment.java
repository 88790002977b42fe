/*
 * Lets the user pick a place inside PlaceAty2: a list shows a header row with the current location
 * text followed by place suggestions, and tapping any row posts an EventBusStadium with that text
 * and finishes the activity. initView registers a one-shot location listener and creates the
 * suggestion search, whose result listener refills sugAdapter. initData then creates that adapter,
 * adds the header and registers for EventBus. getData sends new keywords, and EventBusBean
 * messages replace the header text. onDestroy releases the location listener, the suggestion
 * search and the EventBus registration.
 */
package com.quaronia.hangjia.fragment;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.quaronia.hangjia.R;
import com.quaronia.hangjia.aty.home.PlaceAty2;
import com.quaronia.hangjia.baidu.location.service.LocationService;
import com.quaronia.hangjia.receive.MyApplication;
import com.quaronia.hangjia.utilis.EventBusBean;
import com.quaronia.hangjia.utilis.EventBusStadium;

import de.greenrobot.event.EventBus;

public class LocationPlaceFragment extends BaseFragment {

	/**
	 * Header row inflated in initData; it is list position 0.
	 */
	private View view;
	@ViewInject(R.id.lv_frag_stadium_infor)
	private ListView lv_frag_stadium_infor;
	
	@ViewInject(R.id.tv_frag_stadium_location)
	private TextView tv_frag_stadium_location;
	/**
	 * Written by the location listener with the resolved address, or with the fallback name when
	 * locating fails.
	 */
	private String address;
	/**
	 * 关键字，页面还没有打开时输入的也保存在这里
	 */
	private String keyword = "";
	/**
	 * 城市区域
	 */
	private String location;
	
    /**
     * 建议查询类，获得建议List
     */
    private SuggestionSearch mSuggestionSearch = null;

	private ArrayAdapter<String> sugAdapter = null;
    //----------百度定位--------------
    private LocationService locationService;
    @Override
    public View initView() {
        // -----------location config ------------
        locationService = ((MyApplication) ctx.getApplicationContext()).locationService;
        //获取locationservice实例
        locationService.registerListener(mListener);
        //注册监听
        locationService.setLocationOption(locationService.getDefaultLocationClientOption());
        View view = View.inflate(ctx, R.layout.frag_location_place, null);
        ViewUtils.inject(this, view);
        initViewLocation();
        return view;
    }

    @Override
    public void initData() {
    	view = View.inflate(ctx, R.layout.head_aty_place, null);
    	// Rebinds the field from the injected view to the header's TextView, so EventBus updates
    	// and the position-0 tap both use the header text.
    	tv_frag_stadium_location = (TextView) view.findViewById(R.id.head_aty_place_location);
    	// Added before setAdapter; older Android versions reject addHeaderView once an adapter is
    	// set.
    	lv_frag_stadium_infor.addHeaderView(view);
    	sugAdapter = new ArrayAdapter<String>(ctx, android.R.layout.simple_dropdown_item_1line);
        lv_frag_stadium_infor.setAdapter(sugAdapter);
        lv_frag_stadium_infor.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions count the header: 0 is the header, and position n maps to suggestion
				// n-1, e.g. position 2 returns the second suggestion.
				String  location= (String) lv_frag_stadium_infor.getItemAtPosition(position);
				if(position==0){
					EventBusStadium eventBusStadium = new EventBusStadium();
					eventBusStadium.setLocation(tv_frag_stadium_location.getText().toString());
					EventBus.getDefault().post(eventBusStadium);
					((PlaceAty2)ctx).finish();
				}else{
				EventBusStadium eventBusStadium = new EventBusStadium();
				eventBusStadium.setLocation(location);
				EventBus.getDefault().post(eventBusStadium);
				((PlaceAty2)ctx).finish();
				}
			}
		});
    	// Paired with the unregister in onDestroy; EventBus finds onEventMainThread by its name
    	// and delivers it on the main thread.
    	EventBus.getDefault().register(this);
    }
    
    public void getData(String keyword){
    	this.keyword=keyword;
    	 // Suggestions are always limited to 北京 here, whatever the location field holds.
    	 String city = "北京";
        try {
            /**
             * 使用建议搜索服务获取建议列表，结果在onSuggestionResult()中更新
             */
            mSuggestionSearch
                    .requestSuggestion((new SuggestionSearchOption())
                            .keyword(keyword).city(city));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    
    /**
     * 查询建议，并把查询到的结果添加到列表中
     */
    private void initViewLocation() {
        // 初始化查询模块，注册事件监听
        mSuggestionSearch = SuggestionSearch.newInstance();
        OnGetSuggestionResultListener listener = new OnGetSuggestionResultListener() {
            public void onGetSuggestionResult(SuggestionResult res) {
                // A missing result or list leaves the current suggestions on screen.
                if (res == null || res.getAllSuggestions() == null) {
                    return;
                }
                // Replaces the old suggestions with every non-null key in order; sugAdapter comes
                // from initData, which must have run by the time results arrive.
                sugAdapter.clear();
                for (SuggestionResult.SuggestionInfo info : res.getAllSuggestions()) {
                    if (info.key != null)
                        sugAdapter.add(info.key);
                }
                sugAdapter.notifyDataSetChanged();
            }
        };
        mSuggestionSearch.setOnGetSuggestionResultListener(listener);
        // 使用建议搜索服务获取建议列表，结果在onSuggestionResult()中更新
        mSuggestionSearch.requestSuggestion((new SuggestionSearchOption())
                .keyword(keyword).city(""));
    }
    
    
    /**
     * 实现EventBus异步回调
     * @param event
     */
	public void onEventMainThread(EventBusBean event){
		if (event.getMsg()!=null) {
			tv_frag_stadium_location.setText(event.getMsg());
		}


	}
	
	//-----------地图定位-----------------
	/**
     * 定位监听器
     */
    private BDLocationListener mListener = new BDLocationListener() {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // Any fix other than a server error supplies the address string; a null location or a
            // server error falls back to 天安门.
            if (location != null && location.getLocType() != BDLocation.TypeServerError) {
                address=location.getAddrStr(); // 获取地址信息
            } else {
            	//如果定位失败的话默认显示天安门
				address="天安门";
            }
            // Stopping after the first callback makes each start of the service yield a single
            // fix.
            locationService.stop(); // 关闭定位
        }
    };
    @Override
    public void onDestroy() {
        //---------------百度定位
        // 取消注册定位监听
    	locationService.unregisterListener(mListener);
        mSuggestionSearch.destroy();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
