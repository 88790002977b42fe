/*
 * Shows one skill listing, fetched from the server by the "skillid" extra. onCreate reads the id,
 * binds the views and starts a POST request. The success callback hands the JSON body to
 * parseData, which fills in the title, price, duration, picture and HTML description. The edit
 * view opens EditSkillAty with the same id.
 */
package com.quaronia.hangjia.aty.expert;

import android.app.Activity;
import android.content.Intent;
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

public class IssueSkillAty extends Activity implements View.OnClickListener {

	private LinearLayout aty_issueskill_back;
	private TextView frag_issueskill_tv_bianji;
	private TextView aty_issueskill_title;
	private TextView aty_issueskill_tv_price;
	private TextView aty_issueskill_tv_time;
	private TextView aty_issueskill_tv_content;
	private ImageView aty_issueskill_iv_pic;
	private String skillid;
	private BitmapUtils bitmapUtils;
	private IssueSkillBean issueSkillBean;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bitmapUtils = new BitmapUtils(getBaseContext());
		setContentView(R.layout.aty_issueskill);
		// getExtras() returns null when the launching Intent has no extras, and in that case this
		// line throws.
		skillid = getIntent().getExtras().getString("skillid");
		// Views must be bound before the request starts, because parseData writes into them.
		getView();
		visitRUL();
	}

	private void getView() {
		aty_issueskill_back = (LinearLayout) findViewById(R.id.aty_issueskill_back);
		aty_issueskill_back.setOnClickListener(this);
		frag_issueskill_tv_bianji = (TextView) findViewById(R.id.frag_issueskill_tv_bianji);
		frag_issueskill_tv_bianji.setOnClickListener(this);
		aty_issueskill_title = (TextView) findViewById(R.id.aty_issueskill_title);
		aty_issueskill_tv_price = (TextView) findViewById(R.id.aty_issueskill_tv_price);
		aty_issueskill_tv_time = (TextView) findViewById(R.id.aty_issueskill_tv_time);
		aty_issueskill_tv_content = (TextView) findViewById(R.id.aty_issueskill_tv_content);
		aty_issueskill_iv_pic = (ImageView) findViewById(R.id.aty_issueskill_iv_pic);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.aty_issueskill_back:
			finish();
			break;
		// Passes only the id; EditSkillAty receives no copy of the loaded bean.
		case R.id.frag_issueskill_tv_bianji:
			Intent intent = new Intent();
			intent.setClass(this, EditSkillAty.class);
			Bundle bundle = new Bundle();
			bundle.putString("skillid", skillid);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	private void visitRUL() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		// The skill id is the only body parameter.
		params.addBodyParameter("skillid", skillid);
		httpUtils.send(HttpRequest.HttpMethod.POST, "https://www.expertapp.example:8080/hjIf/skill/skillbyid.do", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String arg1) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String json = responseInfo.result;
						parseData(json);
					}
				});
	}

	/**
	 * Gson maps the JSON object onto IssueSkillBean by field name, and an empty body makes
	 * fromJson return null, so the next line throws. For example, price 50 and timespan 2 display
	 * as "¥50/次" and "(约2小时)".
	 */
	protected void parseData(String json) {
		Gson gson = new Gson();
		issueSkillBean = gson.fromJson(json, IssueSkillBean.class);
		aty_issueskill_title.setText(issueSkillBean.title);
		aty_issueskill_tv_price.setText("¥" + issueSkillBean.price + "/次");
		aty_issueskill_tv_time.setText("(约" + issueSkillBean.timespan + "小时)");
		// xUtils BitmapUtils loads the picture from the skillmedia address into the image view.
		bitmapUtils.display(aty_issueskill_iv_pic, issueSkillBean.skillmedia);
		// skillspec holds HTML, which is rendered as styled text instead of being shown as markup.
		aty_issueskill_tv_content.setText(Html.fromHtml(issueSkillBean.skillspec));
	}
}
