/*
 * Shows one skill's details. onCreate reads the "skillid" extra, wires the views and posts that id
 * to the server. When the reply arrives, parseData maps the JSON into an IssueSkillBean and fills
 * in the title, price, duration, picture and HTML description. The back row only closes the
 * screen.
 */
package com.quaronia.hangjia.aty.expert;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.quaronia.hangjia.R;
import com.quaronia.hangjia.bean.IssueSkillBean;
import com.quaronia.hangjia.receive.MyApplication;

public class EditSkillAty extends Activity implements View.OnClickListener {

    private LinearLayout aty_editskill_back;
    private TextView aty_editskill_title;
    private TextView aty_editskill_price;
    private TextView aty_editskill_time;
    private ImageView aty_editskill_iv_pic;
    private TextView aty_editskill_tv_content;

    private BitmapUtils bitmapUtils;
    private MyApplication myApp;
    private String skillid;
    /**
     * Stays null until a successful reply has been parsed; nothing else reads it in this class.
     */
    private IssueSkillBean issueSkillBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        myApp = (MyApplication) this.getApplication();
        bitmapUtils = new BitmapUtils(this.getBaseContext());
        setContentView(R.layout.aty_editskill);

        // The launching intent must carry extras with "skillid", because getExtras() returns null
        // when there are none and this call would then throw.
        skillid = this.getIntent().getExtras().getString("skillid");
        //初始化组件
        getView();
        //发送请求获取技能
        visitRUL();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.aty_editskill_back:
                finish();
                break;
            default:
                break;
        }
    }

    private void getView() {
        aty_editskill_back = (LinearLayout) findViewById(R.id.aty_editskill_back);
        aty_editskill_back.setOnClickListener(this);
        aty_editskill_title = (TextView) findViewById(R.id.aty_editskill_title);
        aty_editskill_price = (TextView) findViewById(R.id.aty_editskill_price);
        aty_editskill_time = (TextView) findViewById(R.id.aty_editskill_time);
        aty_editskill_tv_content = (TextView) findViewById(R.id.aty_editskill_tv_content);

        aty_editskill_iv_pic = (ImageView) findViewById(R.id.aty_editskill_iv_pic);
    }

    private void visitRUL(){
        HttpUtils httpUtils=new HttpUtils();
        RequestParams params=new RequestParams();
        // The concatenation always yields a String, so a null id is sent as the text "null" rather
        // than being left out.
        params.addBodyParameter("skillid",""+skillid);
        httpUtils.send(HttpRequest.HttpMethod.POST,
                "https://api.example:8080/hjIf/skill/skillbyid.do",
                params,
                new RequestCallBack<String>() {
                    // Failures are ignored, so on a network error the views keep whatever the
                    // layout shows by default.
                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {

                        String json = responseInfo.result;
                        parseData(json);
                    }
                });
    }

    /**
     * Called with the raw reply body; the JSON must map onto IssueSkillBean's fields, or those
     * fields stay at their defaults.
     */
    protected void parseData(String json) {

        // 创建Gson对象
        Gson gson = new Gson();

        // 解析json数据
        issueSkillBean = gson.fromJson(json, IssueSkillBean.class);
        aty_editskill_title.setText(issueSkillBean.title);//技能标题
        // Wraps the number in a currency sign and a per-session suffix, e.g. price 50 becomes
        // "¥50/次"; the next line turns timespan 2 into "(约2小时)".
        aty_editskill_price.setText("¥"+issueSkillBean.price+"/次");//服务报价
        aty_editskill_time.setText("(约"+issueSkillBean.timespan+"小时)");//服务时间
        // Passes the image address to xUtils BitmapUtils, which loads the image into the view.
        bitmapUtils.display(aty_editskill_iv_pic, issueSkillBean.skillmedia);
        // skillspec holds HTML markup, so Html.fromHtml turns its tags into styled text instead of
        // showing them literally.
        aty_editskill_tv_content.setText(Html.fromHtml(issueSkillBean.skillspec));

    }

}
