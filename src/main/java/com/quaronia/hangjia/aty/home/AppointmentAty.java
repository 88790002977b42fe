/*
 * Lets the user request a meeting for one of an expert's skills. onCreate reads skillid, position,
 * sislock and splace from the intent, and initView parses the expert JSON cached in the "psninfo"
 * preferences into an ExpertinfoBean whose skills fill a ViewPager, one page per skill. Swipes and
 * the arrow buttons change the page, and MyChangeListener copies that skill's id, price line and
 * place into the fields and views. Place and time are chosen through PlaceAty and a date-time
 * picker. The meet button checks that both are filled before submit posts the order and, once the
 * reply carries an order id, moves on to HintAty.
 */
package com.quaronia.hangjia.aty.home;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.quaronia.hangjia.R;
import com.quaronia.hangjia.bean.ExpertinfoBean;
import com.quaronia.hangjia.utilis.DateTimePickDialogUtil;
import com.quaronia.hangjia.utilis.MyToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 约见页面
 */
public class AppointmentAty extends Activity implements View.OnClickListener {

    @ViewInject(R.id.aty_skillinfo_iv_back)
    private ImageView aty_skillinfo_iv_back;
    @ViewInject(R.id.aty_appointment_from)
    private TextView aty_appointment_from;
    @ViewInject(R.id.aty_appointment_place)
    private TextView aty_appointment_place;
    @ViewInject(R.id.aty_appointment_time)
    private EditText aty_appointment_time;
    @ViewInject(R.id.aty_appointment_left)
    private ImageView aty_appointment_left;
    @ViewInject(R.id.aty_appointment_right)
    private ImageView aty_appointment_right;
    @ViewInject(R.id.aty_appointment_viewpager)
    private ViewPager aty_appointment_viewpager;
    @ViewInject(R.id.aty_skillinfo_meet)
    private TextView aty_skillinfo_meet;
    @ViewInject(R.id.aty_skillinfo_title)
    private TextView aty_skillinfo_title;
    /**
     * Result code PlaceAty must return for its location to be accepted in onActivityResult.
     */
    final int RESULT_CODE = 101;
    /**
     * Request code used when starting PlaceAty, checked again in onActivityResult.
     */
    final int REQUEST_CODE = 1;



    private MyToast myToast;
    private MyChangeListener mlistener;
    private SharedPreferences sp;
    private String json;
    private ExpertinfoBean expertinfoBean;
    /**
     * Index of the skill to show first, as a decimal string; null and "0" both mean the first
     * page.
     */
    private String position;//方便于viewpagre的显示
    private String skillid;
    private String splace;//持有固定地址，非空，固定显示，非空且不固定，采可改动

    private String slock;
    private String time;//精确到分以上的时间格式
    private String address1;//有固定地点存储该地点，
    private String address;//无固定地点，地点改动采存储该地点
    private PagerAdapter adapter;

    /**
     * Index of the visible page. onPageSelected keeps it current, and the arrow buttons move it.
     */
    int currentitem = 0;

    /**
     * Replaced in initView by the parsed skills; the adapter reads this field on every call.
     */
    private List<ExpertinfoBean.SkillsEntity> skillsList = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_appointment);
        ViewUtils.inject(this);
        myToast = new MyToast(this);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        skillid = bundle.getString("skillid");
        position = bundle.getString("position");
        slock = bundle.getString("sislock");
        splace = bundle.getString("splace");//固定地址，可能为空
        // setPlace runs before initView, so for a nonzero position initView then replaces the
        // place text with that skill's own place.
        setPlace();
        sp = getSharedPreferences("psninfo", Context.MODE_PRIVATE);
        initView();
        listener();
    }

    private void initView() {
        // Reads the cached expert JSON; the current value of json, still null at this point,
        // serves as the default.
        json = sp.getString("EXPERTINFO_JSON", json);
        Gson gson = new Gson();
        expertinfoBean = gson.fromJson(json, ExpertinfoBean.class);
        skillsList = expertinfoBean.skills;

        adapter = new MyViewpagerAdapter();
        aty_appointment_viewpager.setAdapter(adapter);

        // For a nonzero position, e.g. "2", parseInt gives 2, and skill 2's price line and place
        // are shown before the pager jumps there. The page-change listener is only attached later
        // in listener(), so this jump does not pass through onPageSelected, and skillid keeps its
        // value from the intent.
        if (position != null && !position.equals("0")) {
            int intposition = Integer.parseInt(position);
            aty_appointment_from.setText("单次约见:每" + skillsList.get(intposition).timespan + "小时  ¥" + skillsList.get(intposition).price + "元");
            aty_skillinfo_title.setText("向" + expertinfoBean.nickname + "提出约见请求");
            aty_appointment_place.setText(skillsList.get(intposition).place);
            aty_appointment_viewpager.setCurrentItem(intposition);

        } else {
            //初始化时数据，skillsList[0]
            aty_appointment_from.setText("单次约见:每" + skillsList.get(0).timespan + "小时  ¥" + skillsList.get(0).price + "元");
            aty_skillinfo_title.setText("向" + expertinfoBean.nickname + "提出约见请求");

        }
    }


    /**
     * 设置地点是否设置了固定地址
     */
    private void setPlace() {
        // With no fixed place, the place view becomes tappable and opens PlaceAty. Otherwise it
        // shows the fixed place and gets no listener.
        if ("".equals(splace) || splace ==null) {//如果地址为空
            aty_appointment_place.setOnClickListener(this);
        } else {//如果地址不为空
            aty_appointment_place.setText(splace);
        }
    }

    private void listener() {
        aty_skillinfo_iv_back.setOnClickListener(this);
        aty_appointment_left.setOnClickListener(this);
        aty_appointment_right.setOnClickListener(this);
        aty_appointment_from.setOnClickListener(this);
        aty_appointment_time.setOnClickListener(this);
        aty_skillinfo_meet.setOnClickListener(this);
        mlistener = new MyChangeListener();
        aty_appointment_viewpager.setOnPageChangeListener(mlistener);


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.aty_skillinfo_iv_back:
                this.finish();
                break;
            case R.id.aty_appointment_left:
                //Viewpager往左翻
                if (currentitem > 0 && currentitem <= 8) {
                    aty_appointment_viewpager.setCurrentItem(--currentitem);
                } else {
                    aty_appointment_viewpager.setCurrentItem(0);
                }
                break;
            case R.id.aty_appointment_right:
                //Viewpager往右翻
                if (currentitem >= 0 && currentitem < 8) {
                    aty_appointment_viewpager.setCurrentItem(++currentitem);
                } else {
                    aty_appointment_viewpager.setCurrentItem(8);
                }
                break;
            case R.id.aty_appointment_time:
                //时间选择
                Calendar calendar = Calendar.getInstance();
                // The current time, formatted with this pattern, is handed to the picker as its
                // starting value; the picker writes its result into the time field.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
                String dateTime = sdf.format(calendar.getTime());
                Log.i("dateTime", "dateTime" + dateTime);
                DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(this, dateTime);
                dateTimePicKDialog.dateTimePicKDialog(aty_appointment_time);
                break;
            case R.id.aty_appointment_place:
                //地点选择
                Intent intent = new Intent(this, PlaceAty.class);
                startActivityForResult(intent, REQUEST_CODE);
                break;
            case R.id.aty_skillinfo_meet:
                // time and address1 are kept in fields because submit reads them from there.
                time =  aty_appointment_time.getText().toString().trim();
                // address1 is whatever the place view shows: the fixed place, the selected skill's
                // place or the PlaceAty result.
                address1= aty_appointment_place.getText().toString();
                if (!TextUtils.isEmpty(address1)) {
                    if (!TextUtils.isEmpty(time)) {
                        //向服务器提交信息
                        submit();
                    } else {
                        myToast.show("请填写约见时间",10);
                    }
                } else {
                    myToast.show("请填写约见地点", 10);
                }

                break;
        }
    }

    /**
     * 提交预约
     */
    private void submit() {
        // Modal dialog that stays up until one of the two callbacks dismisses it.
        final ProgressDialog pd = ProgressDialog.show(this, null, "正在提交订单,请稍后...");
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();

        // skillid is either the intent value or the id of the last page selected.
        params.addBodyParameter("skillid", skillid + "");

        SharedPreferences sp = getSharedPreferences("psninfo", Context.MODE_PRIVATE);
        // userid is null when none is stored in preferences.
        String userid = sp.getString("userid", null);
        params.addBodyParameter("userid", userid);

        // Appends seconds to the picker's minute-precision text, so a time ending "12:30" is sent
        // ending "12:30:00".
        params.addBodyParameter("time", time+":00");
        if (!TextUtils.isEmpty(address1)) {
            params.addBodyParameter("address", address1);
        }
        // When a place was picked through PlaceAty, address is also sent as a second "address"
        // body parameter, after address1.
        if (!TextUtils.isEmpty(address)) {
            params.addBodyParameter("address", address);
        }

        httpUtils.send(
                HttpRequest.HttpMethod.POST,
                "https://www.meetup-service.example:8080/hjIf/order/apply.do",
                params,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        pd.dismiss();
                        myToast.show("订单提交失败", Toast.LENGTH_LONG);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String json = responseInfo.result;
                        pd.dismiss();
                        try {
                            JSONTokener jsonParser = new JSONTokener(json);
                            JSONObject jsons = new JSONObject(jsonParser);
                            // getString throws when "orderid" is missing; the catch only prints
                            // the trace, and the dialog has already been dismissed above.
                            String result = jsons.getString("orderid");
                            if (result == null || "".equals(result)) {
                                Toast.makeText(getApplicationContext(), "订单提交失败", Toast.LENGTH_SHORT).show();
                            } else {
                                //订单提交成功
                                Intent intent = new Intent(AppointmentAty.this, HintAty.class);
                                startActivity(intent);
                                AppointmentAty.this.finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
        );
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only PlaceAty's launch that returns code 101 is handled here; any other result leaves
        // the place unchanged.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_CODE) {
            // address keeps the picked location for submit. A later page change rewrites the place
            // view but not this field.
            address = data.getStringExtra("LOCATION");
            aty_appointment_place.setText(address);
        }
    }

    @Override
    protected void onDestroy() {
        myToast.cancel();
        super.onDestroy();
    }

    //viewpager 适配器
    private class MyViewpagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // One page per skill of the parsed expert.
            return skillsList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page is keyed by its own root view, which is what instantiateItem returns.
            return view == object;
        }

        //切换页制作内容
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page is inflated fresh and added to the container, and destroyItem removes it
            // again.
            View view = View.inflate(getBaseContext(), R.layout.item_aty_appointment, null);
            TextView item_aty_appointment_skill = (TextView) view.findViewById(R.id.item_aty_appointment_skill);
            TextView item_aty_appointment_price = (TextView) view.findViewById(R.id.item_aty_appointment_price);
            TextView item_aty_appointment_time = (TextView) view.findViewById(R.id.item_aty_appointment_time);
            item_aty_appointment_skill.setText(skillsList.get(position).title);
            item_aty_appointment_price.setText("￥" + skillsList.get(position).price + "/次");
            item_aty_appointment_time.setText("每次约" + skillsList.get(position).timespan + "小时");
            container.addView(view);

            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    //viewpager 动态效果监听器
    private class MyChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageSelected(int position) {
            // Runs on each page change, whether from a swipe or an arrow button, and keeps
            // currentitem, skillid and the shown price line and place in step with the visible
            // skill.
            currentitem = position;//记录当前显示的页码
            skillid = skillsList.get(position).skillid;//记录当前skillid
            aty_appointment_from.setText("单次约见:每" + skillsList.get(position).timespan + "小时  ¥" + skillsList.get(position).price + "元");
            // Replaces the place text with this skill's place, even if a fixed or picked place was
            // showing.
            aty_appointment_place.setText(skillsList.get(position).place);
        }
    }


}
