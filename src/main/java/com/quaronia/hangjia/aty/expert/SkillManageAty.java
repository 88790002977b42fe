/*
 * Shows the signed-in user's skills in a list. onCreate wires the views and starts a POST to the
 * skills endpoint, sending the userid read from the "psninfo" preferences. The success callback
 * replaces skillManageBeanList with the parsed JSON array and only then attaches MyListAdapter.
 * The adapter and the item-click listener both read skillManageBeanList by position, so a row's
 * index is also the index of the bean whose skillid goes to AlterMangeAty. The back and add
 * buttons share one click handler.
 */
package com.quaronia.hangjia.aty.expert;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.quaronia.hangjia.R;
import com.quaronia.hangjia.bean.SkillManageBean;
import com.quaronia.hangjia.receive.MyApplication;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class SkillManageAty extends Activity implements View.OnClickListener {

    private ListView aty_skillmagager_listview;
    private LinearLayout aty_skillmanager_back;
    private MyApplication myApp;
    private ListListener listListener;
    /**
     * Replaced wholesale by the parsed response. The adapter keeps no copy and reads this list by
     * index each time a row is drawn.
     */
    private List<SkillManageBean > skillManageBeanList = new ArrayList<>() ;
    private ImageView aty_skillmanager_add ;
    private MyListAdapter adapter ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myApp = (MyApplication) getApplication();
        setContentView(R.layout.aty_skillmanage);
        aty_skillmagager_listview = (ListView) findViewById(R.id.aty_skillmagager_listview);
        aty_skillmanager_back = (LinearLayout) findViewById(R.id.aty_skillmanager_back);
        aty_skillmanager_add = (ImageView) findViewById(R.id.aty_skillmanager_add);
        // The request is asynchronous, so the list view has no adapter until onSuccess sets one;
        // the listeners below are attached right away regardless.
        visitURL();
        aty_skillmanager_back.setOnClickListener(this);
        aty_skillmanager_add.setOnClickListener(this);
        listListener = new ListListener();
        aty_skillmagager_listview.setOnItemClickListener(listListener);

    }

    private void visitURL() {
        HttpUtils httpUtils = new HttpUtils() ;
        RequestParams param = new RequestParams();
        SharedPreferences preferences = getSharedPreferences("psninfo", Context.MODE_PRIVATE);
        // This is the userid stored under "psninfo", or null when none has been saved.
        String userid = preferences.getString("userid",null);
        param.addBodyParameter("userid",userid);
        httpUtils.send(HttpRequest.HttpMethod.POST, "https://www.service.example:8080/hjIf/skill/skills.do", param, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException arg0, String arg1) {

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String json = responseInfo.result ;
                Gson gson = new Gson() ;
                // TypeToken captures the generic ArrayList<SkillManageBean> type so Gson builds
                // beans rather than maps; the response body must therefore be a JSON array.
                Type type = new TypeToken<ArrayList<SkillManageBean>>(){}.getType() ;
                skillManageBeanList = gson.fromJson(json,type) ;

                // A fresh adapter is created for each response, bound to whatever
                // skillManageBeanList holds at draw time.
                adapter = new MyListAdapter();
                aty_skillmagager_listview.setAdapter(adapter);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.aty_skillmanager_back:
            finish();
            break;
        case R.id.aty_skillmanager_add:
            Intent intent = new Intent();
            intent.setClass(this,AddNewSkillAty.class);
            startActivity(intent);
            break;
        }
        // This runs after the switch for every click, so launching AddNewSkillAty also closes this
        // screen.
        finish();
    }

    private class ListListener implements AdapterView.OnItemClickListener{

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            Intent intent = new Intent() ;
            intent.setClass(SkillManageAty.this, AlterMangeAty.class);
            // position indexes the same list the adapter draws, so the skillid of the tapped row
            // is the one forwarded.
            String skillid = skillManageBeanList.get(position).skillid;
            intent.putExtra("skillid",skillid);
            startActivity(intent);
        }

    }
    private class MyListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return skillManageBeanList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh ;
            // ListView recycles rows. A null convertView means inflating the item layout and
            // caching its four TextViews in a ViewHolder tag; otherwise the cached tag is reused,
            // so findViewById runs once per row view.
            if (convertView == null) {
                convertView = View.inflate(SkillManageAty.this,
                        R.layout.item_aty_skillmanage, null);
                vh = new ViewHolder() ;
                vh.item_aty_skillmange_price = (TextView) convertView.findViewById(R.id.item_aty_skillmange_price);
                vh.item_aty_skillmange_skill_title = (TextView) convertView.findViewById(R.id.item_aty_skillmange_skill_title);
                vh.item_aty_skillmange_skill = (TextView) convertView.findViewById(R.id.item_aty_skillmange_skill);
                vh.item_aty_skillmange_time = (TextView) convertView.findViewById(R.id.item_aty_skillmange_time);
                convertView.setTag(vh);
            }else {
                vh= (ViewHolder) convertView.getTag();
            }
            // For example, a price of 50 displays as the currency sign followed by "50/次".
            // skillspec is rendered as HTML, and status fills the field whose id names time.
            vh.item_aty_skillmange_price.setText("\u00a5"+skillManageBeanList.get(position).price+"/次");
            vh.item_aty_skillmange_skill_title.setText(skillManageBeanList.get(position).title);
            vh.item_aty_skillmange_skill.setText(Html.fromHtml(skillManageBeanList.get(position).skillspec));
            vh.item_aty_skillmange_time.setText(skillManageBeanList.get(position).status);
            return convertView;
        }

    }
    /**
     * Holds the TextViews looked up for one row view, stored as that view's tag.
     */
    private class ViewHolder{
        private TextView item_aty_skillmange_price;
        private TextView item_aty_skillmange_skill_title;
        private TextView item_aty_skillmange_skill;
        private TextView item_aty_skillmange_time;
    }
}
