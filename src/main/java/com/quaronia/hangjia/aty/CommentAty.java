/*
 * Lets the user rate and review an order. The study hours and order id come from the launching
 * extras; the user sets a star rating and writes text, and posting sends both with the order id to
 * the comment endpoint. The checks in onClick send no request until there is both a nonzero rating
 * and non-empty text. A reply counts as success only if it carries a non-empty commentid. After
 * success, a broadcast on comment_action with data "1" tells listeners to refresh, and the screen
 * closes.
 */
package com.quaronia.hangjia.aty;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.quaronia.hangjia.R;
import com.quaronia.hangjia.bean.order.UOrder;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  评价：
 *
 */
public class CommentAty extends Activity implements OnClickListener {
	@ViewInject(R.id.aty_orderforpay_iv_back)
	private ImageView aty_orderforpay_iv_back;
	@ViewInject(R.id.order_comment_tvTime)
	private TextView tvTime;
	@ViewInject(R.id.order_comment_content)
	private EditText etComment;
	@ViewInject(R.id.order_comment_tv_post)
	private TextView tvPost;
	
	private List<UOrder> orderList;
	final int RESULT_CODE = 101;
	final int REQUEST_CODE = 1;
	private String orderId;
	/**
	 * Public so receivers in other classes can register for the same action string.
	 */
	public final static String comment_action="broadcast.action.comment";
	private  RatingBar ratingBar;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_comment);
		ViewUtils.inject(this);
		
		//学习时间
		Intent in=getIntent();
		Bundle bundle=in.getExtras();
		tvTime.setText(bundle.getString("time")+"小时");
		// The key here is lowercase "orderid", unlike the "orderId" key used by the refund and
		// delay screens, so callers must match it exactly.
		orderId= bundle.getString("orderid");
		listener();
		
	}

	/**
	 * 监听器
	 */
	private void listener() {
		aty_orderforpay_iv_back.setOnClickListener(this);
		tvPost.setOnClickListener(this);

		// The rating bar is looked up by hand instead of through ViewInject, so it exists only
		// after listener() has run.
		ratingBar = (RatingBar) findViewById(R.id.order_cpmment_ratingBar);
		// A maximum of 5 with progress 0 starts the bar empty; a rating of 0 is what onClick
		// treats as "no stars chosen".
		ratingBar.setMax(5);
		ratingBar.setProgress(0);
		
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.aty_orderforpay_iv_back:
			finish();
			break;
		case R.id.order_comment_tv_post:
			// The both-empty case is tested first and shows the empty-content message. After it, a
			// missing rating and missing text are reported separately, so each toast names the one
			// thing still lacking.
			if (TextUtils.isEmpty(etComment.getText().toString()) &&ratingBar.getRating()==0 ) {
				Toast.makeText(this, "评论内容不能为空", Toast.LENGTH_SHORT).show();
			}else if(ratingBar.getRating()==0){
				Toast.makeText(this, "请选择行家的星级个数", Toast.LENGTH_SHORT).show();
			}else if(TextUtils.isEmpty(etComment.getText().toString())){
				Toast.makeText(this, "评论内容不能为空", Toast.LENGTH_SHORT).show();
			}else{
				//评论
				initData(orderId,etComment.getText().toString(),String.valueOf(ratingBar.getRating()));
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 订单评论
	 * @param orderId 订单id
	 * @param memo 评论内容
	 * @param score 星级
	 */
	private void initData(String orderId,String memo,String score) {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("orderid", orderId);
		params.addBodyParameter("memo", memo);
		params.addBodyParameter("score", score);
		httpUtils.send(HttpMethod.POST,"https://api.example:8080/hjIf/comment/save.do", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						// Network failures show a fixed failure toast rather than the library
						// message.
						Toast.makeText(getApplicationContext(), "评论失败", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String str = responseInfo.result;
						JSONObject jo;
						try {
							jo = new JSONObject(str);
							String commentid = jo.getString("commentid");
							// 服务器给出评论id后才算评论成功
							if (TextUtils.isEmpty(commentid)) {
								Toast.makeText(getApplicationContext(), "评论失败", Toast.LENGTH_SHORT).show();
								return;
							}
							Toast.makeText(getApplicationContext(), "评论成功", Toast.LENGTH_SHORT).show();
							Intent intent = new Intent(comment_action);
							intent.putExtra("data", "1");
							sendBroadcast(intent);
							finish();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				});

	}

}
