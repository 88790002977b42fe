/*
 * Lets the user pick a place from two tabs, a stadium list and a location list, each a fragment
 * swapped into one frame. Every edit of the search box is pushed to both fragments as a keyword. A
 * Baidu location request runs at start and stops after its first callback. That callback stores
 * the address and coordinates and posts them in an EventBusPlace, and the locate button reposts
 * the stored address as an EventBusBean. When a stadium choice arrives as an EventBusStadium, its
 * details become this activity's result under code 101.
 */
package com.quaronia.hangjia.aty.home;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.quaronia.hangjia.R;
import com.quaronia.hangjia.baidu.location.service.LocationService;
import com.quaronia.hangjia.fragment.LocationPlaceFragment;
import com.quaronia.hangjia.fragment.StadiumInforFragment;
import com.quaronia.hangjia.receive.MyApplication;
import com.quaronia.hangjia.utilis.EventBusBean;
import com.quaronia.hangjia.utilis.EventBusPlace;
import com.quaronia.hangjia.utilis.EventBusStadium;

import de.greenrobot.event.EventBus;

@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.HONEYCOMB) public class PlaceAty2 extends FragmentActivity
        implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    public static String TAG = "LocTestDemo";
    public static String LOCATION_BCR = "location_bcr";

    @ViewInject(R.id.aty_place_iv_back)
    private ImageView aty_place_iv_back;

    @ViewInject(R.id.aty_place_search)
    private EditText aty_place_search;

    @ViewInject(R.id.aty_place_clean_text)
    private LinearLayout aty_place_clean_text;
    @ViewInject(R.id.aty_place_btn_clear_text)
    private Button aty_place_btn_clear_text;

    @ViewInject(R.id.aty_place_dingwei)
    private LinearLayout aty_place_dingwei;

    @ViewInject(R.id.aty_place_rg)
    private RadioGroup rg_select;

    @ViewInject(R.id.aty_place_framelayout)
    private FrameLayout frameLayout;
    @ViewInject(R.id.aty_place_stadium_infor)
    private RadioButton rb_stadium_infor;
    @ViewInject(R.id.aty_place_location)
    private RadioButton rb_location;

    /**
     * Fragment transactions are begun on this manager in onCheckedChanged, so it must be assigned
     * before the first radio button is checked in onCreate.
     */
    private FragmentManager manager;
    /**
     * Holds only the latest transaction; a fresh one is begun on each tab change because a
     * committed transaction cannot be committed again.
     */
    private FragmentTransaction ft;
    private LocationPlaceFragment fg_locationPlace;
    private StadiumInforFragment fg_stadiumInfor;

    /**
     * Last known address and coordinates, written only by the location callback; address stays
     * null until the first callback arrives.
     */
    private String address;
    private double latitude;
    private double longitude;
    /**
     * One instance, reused and reposted with fresh values on every location callback.
     */
    private EventBusPlace eventBusPlace;
    private LocationService locationService;

    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB) @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // -----------location config ------------
        locationService = ((MyApplication) getApplicationContext()).locationService;
        // 获取locationservice实例，建议应用中只初始化1个location实例，然后使用，可以参考其他示例的activity，都是通过此种方式获取locationservice实例的
        locationService.registerListener(mListener);
        // 注册监听
        locationService.setLocationOption(locationService.getDefaultLocationClientOption());
        // -----------location config ------------
        setContentView(R.layout.aty_place2);
        ViewUtils.inject(this);
        // 初始化控件,就是findViewByID
        listener();
        // 设置控件的点击事件
        aty_place_search.setOnKeyListener(new MyOnKey());
        // 设置Edittext的按键监听
        fg_locationPlace = new LocationPlaceFragment();
        fg_stadiumInfor = new StadiumInforFragment();
        manager = getSupportFragmentManager();
        // 选中场馆时由onCheckedChanged放入场馆页(同一个fragment先add再replace会被移出容器)
        rb_stadium_infor.setChecked(true);
        // The result comes back through mListener, which stops the service again after one
        // callback.
        locationService.start();

        // Registration lets onEventMainThread receive EventBusStadium posts; it is undone in
        // onDestroy.
        EventBus.getDefault().register(this);
        eventBusPlace = new EventBusPlace();
        //这是监听aty_place_search 它的文字变换
        aty_place_search.addTextChangedListener(new TextWatcher() {
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Both fragments get the full current text on each change, whichever tab is visible,
            // so switching tabs keeps them filtered by the same keyword; clearing the box sends an
            // empty string.
            @Override public void afterTextChanged(Editable s) {
                fg_locationPlace.getData(s.toString());
                fg_stadiumInfor.getKeyword(s.toString());
            }
        });
    }

    /**
     * Turns each EventBusStadium post, delivered on the main thread, into this activity's result
     * without finishing it. The id and location are copied, and detailaddress uses place unless it
     * is null, then falls back to location. For example, place null and location "A" give
     * detailaddress "A". The bundle goes under stadium_bundle with result code 101.
     */
    public void onEventMainThread(EventBusStadium eventBusStadium) {
        Intent intent = new Intent();
        Bundle b = new Bundle();
        b.putString("id", eventBusStadium.getId());
        b.putString("detailaddress", eventBusStadium.getPlace() != null ? eventBusStadium.getPlace() : eventBusStadium.getLocation());
        b.putString("location", eventBusStadium.getLocation());
        intent.putExtra("stadium_bundle", b);
        setResult(101, intent);
    }

    private void listener() {
        aty_place_iv_back.setOnClickListener(this);
        aty_place_btn_clear_text.setOnClickListener(this);
        aty_place_dingwei.setOnClickListener(this);
        aty_place_search.setOnClickListener(this);
        rg_select.setOnCheckedChangeListener(this);
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.aty_place_iv_back:
                this.finish();
                break;
            case R.id.aty_place_search:
                aty_place_search.setFocusable(true);
                break;
            case R.id.aty_place_btn_clear_text:
                // Clearing the text fires afterTextChanged, so both fragments also receive an
                // empty keyword.
                aty_place_search.setText("");
                aty_place_clean_text.setVisibility(View.GONE);
                break;

            case R.id.aty_place_dingwei:
                // start() only requests a new fix; the lines below use address as stored by the
                // previous callback, or null if none has arrived yet.
                locationService.start();
                aty_place_search.setText(address);
                EventBusBean eventBusBean = new EventBusBean();
                eventBusBean.setMsg(address);// 这是发送消息
                EventBus.getDefault().post(eventBusBean);
                break;
        }
    }

    //百度定位
    private BDLocationListener mListener = new BDLocationListener() {
        @Override public void onReceiveLocation(BDLocation location) {
            // Any result other than a null location or a server error is taken as usable, and its
            // address string is stored as given.
            if (null != location && location.getLocType() != BDLocation.TypeServerError) {
                address = location.getAddrStr();
                latitude = location.getLatitude();
                longitude = location.getLongitude();
            } else {
                // Null or server-error results fall back to a fixed address and coordinate pair,
                // so a place is still posted.
                address = "天安门";
                latitude = 39.915168;
                longitude = 116.403875;
            }
            eventBusPlace.setLat(latitude);
            eventBusPlace.setLng(longitude);
            eventBusPlace.setAddress(address);
            // 发送消息
            EventBus.getDefault().post(eventBusPlace);
            // 发送定位的位置信息
            locationService.stop();
        }
    };

    @Override protected void onDestroy() {
        // The listener is removed because the location service is held by the application object,
        // which outlives this activity; otherwise the service would keep a reference to this
        // activity through mListener.
        locationService.unregisterListener(mListener); //注销掉监听
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs both for the initial setChecked in onCreate and for user taps. The checked tab gets the
     * appointment_place background with white text and the other gets appointment_place2 with
     * green text. Then replace leaves only the chosen fragment in the frame.
     */
    @Override public void onCheckedChanged(RadioGroup group, int checkedId) {
        ft = manager.beginTransaction();
        switch (checkedId) {
            case R.id.aty_place_stadium_infor:

                rb_location.setBackgroundResource(R.drawable.appointment_place2);
                rb_location.setTextColor(Color.parseColor("#3DB172"));
                rb_stadium_infor.setBackgroundResource(R.drawable.appointment_place);
                rb_stadium_infor.setTextColor(Color.WHITE);
                ft.replace(R.id.aty_place_framelayout, fg_stadiumInfor).commit();

                break;
            case R.id.aty_place_location:

                rb_location.setBackgroundResource(R.drawable.appointment_place);
                rb_location.setTextColor(Color.WHITE);
                rb_stadium_infor.setBackgroundResource(R.drawable.appointment_place2);
                rb_stadium_infor.setTextColor(Color.parseColor("#3DB172"));
                ft.replace(R.id.aty_place_framelayout, fg_locationPlace).commit();
                break;

        }
    }

    /**
     * Attached to the search box; every key, Enter included, is left to the EditText's default
     * handling.
     */
    private class MyOnKey implements View.OnKeyListener {

        @Override public boolean onKey(View v, int keyCode, KeyEvent event) {
            // return false, 确定应用不截断事件!
            return false;
        }
    }
}
