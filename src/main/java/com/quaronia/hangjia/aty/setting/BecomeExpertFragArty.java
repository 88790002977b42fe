/*
 * A five-step wizard for applying as an expert, shown page by page in one view pager. On create it
 * posts the user id to fetch the profile already on file and copies each non-empty value into one
 * shared BeBecomeBean; only then does it build the first page. Each click on the next text has the
 * current fragment save into that bean, checks the required fields, and only on success adds the
 * next fragment and raises the step counter `next`. The back button and the back key lower `next`
 * again. Basic info, self introduction and skills are each posted to the server; the basic-info
 * response supplies hjid and skillid, which the skills post sends.
 */
package com.quaronia.hangjia.aty.setting;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.quaronia.hangjia.R;
import com.quaronia.hangjia.adapter.FragmentAdapter;
import com.quaronia.hangjia.bean.BeBecomeBean;
import com.quaronia.hangjia.bean.GetDetailInfoBean;
import com.quaronia.hangjia.fragment.BaseFragment;
import com.quaronia.hangjia.fragment.beExpert.BasicInfoFrag;
import com.quaronia.hangjia.fragment.beExpert.PersonalCertificateFrag;
import com.quaronia.hangjia.fragment.beExpert.PersonalSkillsFrag;
import com.quaronia.hangjia.fragment.beExpert.SelfIntroductionFrag;
import com.quaronia.hangjia.fragment.beExpert.SubmitCheckFrag;
import com.quaronia.hangjia.receive.MyApplication;
import com.quaronia.hangjia.utilis.MyToast;
import com.quaronia.hangjia.view.MyViewPager;
import com.quaronia.hangjia.view.ResizeLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

// 成为达人的主界面
public class BecomeExpertFragArty<T> extends FragmentActivity implements
		View.OnClickListener {
	/**
	 * Each page is created lazily, once, and reused after going back, so text entered on it
	 * survives moving back and forth.
	 */
	private BaseFragment basicInfoFrag, personalCertificateFrag,
			selfIntroductionFrag, personalSkillsFrag, submitCheckFrag;// Fragment碎片
	public List<String> userInfo;// 用户基本信息
	public List<String> prof;
	public List<T> hJSkill;
	FragmentAdapter adapter;
	private TextView aty_become_meet;// 遇见达人跳转的文本
	private ImageButton btn_left;// 返回按钮
	private ResizeLayout layout;// 缩放布局
	private ImageView person_progress;// 进度条
	public MyViewPager aty_frag_become_viewpager;// viewPager控件
	/**
	 * Index of the current step, 0 to 4, which is also the pager item shown; onClick and back()
	 * both branch on it and keep it equal to the page they select.
	 */
	public int next = 0;
	/**
	 * Only grows, by one page per step passed; the size checks in onClick stop a page being
	 * appended twice after the user goes back and forward again.
	 */
	private List<BaseFragment> pagerList;
	/**
	 * Value put in Message.what by the resize listener; BIGGER or SMALLER travels in arg1.
	 */
	private static final int MSG_RESIZE = 1;
	private static final int HEIGHT_THREADHOLD = 30;
	private static final int BIGGER = 1;
	private static final int SMALLER = 2;

	private String userid;//用户userid
	private GetDetailInfoBean getDetailInfoBean;   //请求达人接口数据javabean
	/**
	 * Shared with every fragment through newInstance; after each savetoBean the activity reads and
	 * validates this bean's fields.
	 */
	private BeBecomeBean beBecomeBean;//请求的的数据封装javabean
	private MyToast myToast;//提示框


	public BeBecomeBean getBeBecomeBean() {
		return beBecomeBean;
	}

	public void setBeBecomeBean(BeBecomeBean beBecomeBean) {
		this.beBecomeBean = beBecomeBean;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_frag_become);
		myToast=new MyToast(this);
		// Must be read before submit() below, since the detail request body carries it.
		userid=((MyApplication)getApplication()).getAppData().getUserid();//得到userid
		aty_frag_become_viewpager = (MyViewPager) findViewById(R.id.aty_frag_become_viewpager);// 显示不同的fragment
		layout = (ResizeLayout) findViewById(R.id.layout);// 缩放布局
		person_progress = (ImageView) findViewById(R.id.person_progress);// 进度条
		aty_become_meet = (TextView) findViewById(R.id.aty_become_meet);// 下一步
		aty_become_meet.setOnClickListener(this);
		btn_left = (ImageButton) findViewById(R.id.btn_left);// 返回按钮
		btn_left.setOnClickListener(this);
		// The request is asynchronous, so the pager stays empty until the response arrives;
		// onClick ignores the next text while basicInfoFrag is still null.
		submit() ;//请求接口获取数据
		layout.setOnResizeListener(new ResizeLayout.OnResizeListener() {

			@Override
			public void OnResize(int w, int h, int oldw, int oldh) {
				// Example: the height drops from 1200 to 700, so change is SMALLER and the next
				// text is hidden; an unchanged or larger height counts as BIGGER.
				int change = BIGGER;
				if (h < oldh) {
					change = SMALLER;
				}
				// The change goes through mHandler instead of touching the view here; InputHandler
				// applies it.
				Message msg = new Message();
				msg.what = MSG_RESIZE;
				msg.arg1 = change;
				mHandler.sendMessage(msg);// Handle改变界面KEY弹出情况
			}
		});
	}



	/**
	 * Fetches the stored profile. A successful response is handed as raw text to initBean, which
	 * builds the pages. A failure only logs and shows a toast, so no page is ever built and the
	 * next text does nothing.
	 */
	private void submit() {
		HttpUtils httpUtils = new HttpUtils();
		// 添加参数
		RequestParams params = new RequestParams();
		params.addBodyParameter("userid", userid);
		httpUtils.send(HttpRequest.HttpMethod.POST,
				"https://api.expertapp.example:8080/hjIf/user/getDetailInfoByUserId.do", params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						Log.e("TAG", "-----" + error.toString());
						myToast.show("网络连接异常,请检查网络", 10);
					}
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String regist = responseInfo.result;
						 Log.e("TAG", "-----" + regist);
						initBean(regist);

					}

				});
	}

	/**
	 * Parses the response with Gson. Gson returns null for an empty body, and the null checks that
	 * follow swap in empty entities, so every getter below is safe to call.
	 */
	protected void initBean(String regist) {
		Gson gson=new Gson();
		getDetailInfoBean = gson.fromJson(regist, GetDetailInfoBean.class);
		// 新用户的答复可能为空或缺少prof、hJSkill, 按未填写处理
		if (getDetailInfoBean == null) {
			getDetailInfoBean = new GetDetailInfoBean();
		}
		if (getDetailInfoBean.getUserInfo() == null) {
			getDetailInfoBean.setUserInfo(new GetDetailInfoBean.UserInfoEntity());
		}
		if (getDetailInfoBean.getProf() == null) {
			getDetailInfoBean.setProf(new GetDetailInfoBean.ProfEntity());
		}
		if (getDetailInfoBean.getHJSkill() == null) {
			getDetailInfoBean.setHJSkill(new GetDetailInfoBean.HJSkillEntity());
		}
		// A fresh bean replaces any earlier one. Each field keeps its BeBecomeBean default unless
		// the server sent a non-empty value for it.
		setBeBecomeBean(new BeBecomeBean());//实例化对象
		if (!TextUtils.isEmpty(getDetailInfoBean.getUserInfo().getUserid())) {
			beBecomeBean.userid = getDetailInfoBean.getUserInfo().getUserid();
		}

		if (!TextUtils.isEmpty(getDetailInfoBean.getUserInfo().getNickname())) {
			beBecomeBean.nickname = getDetailInfoBean.getUserInfo().getNickname();
		}

		if (!TextUtils.isEmpty(getDetailInfoBean.getUserInfo().getAges())) {
			beBecomeBean.ages = getDetailInfoBean.getUserInfo().getAges();
		}
		if (!TextUtils.isEmpty(getDetailInfoBean.getUserInfo().getGender())) {
			beBecomeBean.gender = getDetailInfoBean.getUserInfo().getGender();
		}
		if (!TextUtils.isEmpty(getDetailInfoBean.getProf().getSchool())) {
			beBecomeBean.school = getDetailInfoBean.getProf().getSchool();
		}

		if (!TextUtils.isEmpty(getDetailInfoBean.getProf().getCompany())) {
			beBecomeBean.company = getDetailInfoBean.getProf().getCompany();
		}

		if (!TextUtils.isEmpty(getDetailInfoBean.getProf().getHonorary())) {
			beBecomeBean.honorary = getDetailInfoBean.getProf().getHonorary();
		}
		if (!TextUtils.isEmpty(getDetailInfoBean.getProf().getWorkyears())) {
			beBecomeBean.workyears = getDetailInfoBean.getProf().getWorkyears();
		}
		if (!TextUtils.isEmpty(getDetailInfoBean.getProf().getPid())) {
			beBecomeBean.pid = getDetailInfoBean.getProf().getPid();
		}

		if (!TextUtils.isEmpty(getDetailInfoBean.getProf().getResidecity())) {
			beBecomeBean.residecity = getDetailInfoBean.getProf().getResidecity();
		}

		// An imgaddr value of 200 marks that image as already present. Step 1 passes only when all
		// four equal 200. Example: if identification1 and identification2 came back but
		// identification3 did not, imgaddr_3 keeps its default and step 1 blocks until the
		// certificate fragment sets it.
		if (!TextUtils.isEmpty(getDetailInfoBean.getProf().getIdentification1())) {
			beBecomeBean.identification1 = getDetailInfoBean.getProf().getIdentification1();
			beBecomeBean.imgaddr_1=200;
		}
		if (!TextUtils.isEmpty(getDetailInfoBean.getProf().getIdentification2())) {
			beBecomeBean.identification2 = getDetailInfoBean.getProf().getIdentification2();
			beBecomeBean.imgaddr_2=200;
		}
		if (!TextUtils.isEmpty(getDetailInfoBean.getProf().getIdentification3())) {
			beBecomeBean.identification3 = getDetailInfoBean.getProf().getIdentification3();
			beBecomeBean.imgaddr_3=200;
		}
		if (!TextUtils.isEmpty(getDetailInfoBean.getProf().getPrizeimg())) {
			beBecomeBean.prizeimg = getDetailInfoBean.getProf().getPrizeimg();
			beBecomeBean.imgaddr_4=200;
		}

		if (!TextUtils.isEmpty(getDetailInfoBean.getProf().getSpec())) {
			beBecomeBean.spec = getDetailInfoBean.getProf().getSpec();
		}

		if (!TextUtils.isEmpty(getDetailInfoBean.getProf().getHjmedia())) {
			beBecomeBean.hjmedia = getDetailInfoBean.getProf().getHjmedia();
		}

		// Set to a fixed value whatever the response holds, so the fenlei check at step 3 passes
		// unless the skills fragment clears it.
		beBecomeBean.fenlei="舞蹈";

		// zilei takes the category id only when the category title is non-empty; the two are
		// copied as a pair.
		if (!TextUtils.isEmpty(getDetailInfoBean.getHJSkill().getTitle_carecate())) {
			beBecomeBean.zi = getDetailInfoBean.getHJSkill().getTitle_carecate();
			beBecomeBean.zilei = getDetailInfoBean.getHJSkill().getId_carecate();
		}

		if (!TextUtils.isEmpty(getDetailInfoBean.getHJSkill().getTitle())) {
			beBecomeBean.skilltitle = getDetailInfoBean.getHJSkill().getTitle();
		}

		if (!TextUtils.isEmpty(getDetailInfoBean.getHJSkill().getTimespan())) {
			beBecomeBean.dantime = getDetailInfoBean.getHJSkill().getTimespan();
		}
		if (!TextUtils.isEmpty(getDetailInfoBean.getHJSkill().getUpperlimit())) {
			beBecomeBean.people = getDetailInfoBean.getHJSkill().getUpperlimit();
		}

		if (!TextUtils.isEmpty(getDetailInfoBean.getHJSkill().getSkillplace())) {
			beBecomeBean.place = getDetailInfoBean.getHJSkill().getSkillplace();
		}

		if (!TextUtils.isEmpty(getDetailInfoBean.getHJSkill().getPrice())) {
			beBecomeBean.dantuition = getDetailInfoBean.getHJSkill().getPrice();
		}
		if (!TextUtils.isEmpty(getDetailInfoBean.getHJSkill().getSkillmedia())) {
			beBecomeBean.skillmedia = getDetailInfoBean.getHJSkill().getSkillmedia();
		}

		if (!TextUtils.isEmpty(getDetailInfoBean.getHJSkill().getSkillspec())) {
			beBecomeBean.skilldescribe = getDetailInfoBean.getHJSkill().getSkillspec();
		}

		if (!TextUtils.isEmpty(getDetailInfoBean.getHJSkill().getHasskilltime())) {
			beBecomeBean.courseset = getDetailInfoBean.getHJSkill().getHasskilltime();
		}
		// Pages are built only after the bean is filled, because each fragment receives the bean
		// when it is created.
		initData();
	}

	/**
	 * Puts only the basic-info page in the pager. Later pages are appended by onClick as each step
	 * passes.
	 */
	public void initData() {
		pagerList = new ArrayList<BaseFragment>();
		if(basicInfoFrag ==null){
			basicInfoFrag = (BaseFragment) BasicInfoFrag.newInstance(beBecomeBean); 
		}
		pagerList.add(basicInfoFrag);
		adapter = new FragmentAdapter(getSupportFragmentManager(),
				pagerList);
		aty_frag_become_viewpager.setAdapter(adapter);
		aty_frag_become_viewpager.setCurrentItem(0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			back();
			break;
		case R.id.aty_become_meet:
			// 资料未加载完成前不响应
			if (basicInfoFrag == null) {
				break;
			}
			// Every step follows the same pattern: save the fragment into the bean, check the
			// required fields, and on failure show a toast and stay. On success it posts where
			// needed, appends the next page once, and advances both the pager and next.
			switch (next) {
			case 0:
				((BasicInfoFrag) basicInfoFrag)
						.savetoBean();
				
				// The required basic fields; workyears is copied and sent but not checked.
				if(TextUtils.isEmpty(beBecomeBean.nickname)||TextUtils.isEmpty(beBecomeBean.ages)||
						TextUtils.isEmpty(beBecomeBean.gender)||TextUtils.isEmpty(beBecomeBean.school)||
						TextUtils.isEmpty(beBecomeBean.company)||TextUtils.isEmpty(beBecomeBean.honorary)||
						TextUtils.isEmpty(beBecomeBean.pid)||TextUtils.isEmpty(beBecomeBean.residecity)){
					myToast.show("资料不完整...", 10);
					aty_frag_become_viewpager
					.setCurrentItem(0);
					next = 0;
				}else{
					// Fires before the pager advances. If it fails, its callback later walks next
					// back to 0.
					submitbasicInfoFrag();
					if (personalCertificateFrag == null) {
						personalCertificateFrag = (BaseFragment) PersonalCertificateFrag.newInstance(beBecomeBean);
					}
					person_progress.setBackgroundResource(R.drawable.person_2);
					// Appends the page only on the first pass. On later passes the existing page,
					// still holding its data, is simply shown.
					if (pagerList.size() == 1) {
						pagerList.add(personalCertificateFrag);
						adapter.notifyDataSetChanged();
					}
					aty_frag_become_viewpager.setCurrentItem(1);
					next = 1;
				}
				break;
			case 1:
				((PersonalCertificateFrag) personalCertificateFrag)
						.savetoBean();
				
				// All four image markers must equal 200. Any one missing keeps the user on the
				// certificate page.
				if(beBecomeBean.imgaddr_1==200&&beBecomeBean.imgaddr_2==200&&beBecomeBean.imgaddr_3==200&&beBecomeBean.imgaddr_4==200){
					if (selfIntroductionFrag == null) {
						selfIntroductionFrag = (BaseFragment) SelfIntroductionFrag.newInstance(beBecomeBean);
					}
					person_progress.setBackgroundResource(R.drawable.person_3);
					if (pagerList.size() == 2) {
						pagerList.add(selfIntroductionFrag);
						adapter.notifyDataSetChanged();
					}
					aty_frag_become_viewpager.setCurrentItem(2);
					next = 2;
				}else{
					myToast.show("资料不完整...", 10);
					aty_frag_become_viewpager
					.setCurrentItem(1);
					next = 1;
				}
				break;
			case 2:
				((SelfIntroductionFrag) selfIntroductionFrag).savetoBean();
				// Posted before the check below, so the request goes out on every click at this
				// step, even when the check then keeps the user here.
				submitSelfIntroductionFrag();
				if(TextUtils.isEmpty(beBecomeBean.spec)||TextUtils.isEmpty(beBecomeBean.hjmedia)){
					myToast.show("资料不完整...", 10);
					aty_frag_become_viewpager
					.setCurrentItem(2);
					next = 2;
				}else{
					if (personalSkillsFrag == null) {
						personalSkillsFrag = (BaseFragment) PersonalSkillsFrag.newInstance(beBecomeBean);
					}
					person_progress.setBackgroundResource(R.drawable.person_4);
					// From step 3 onward the button reads as the submit label; back() from step 3
					// restores the next label.
					aty_become_meet.setText("提交审核");
					if (pagerList.size() == 3) {
						pagerList.add(personalSkillsFrag);
						adapter.notifyDataSetChanged();
					}
					aty_frag_become_viewpager.setCurrentItem(3);
					next = 3;
				}
				break;
			case 3:
				((PersonalSkillsFrag) personalSkillsFrag).savetoBean();
				Log.d("CH","beBecomeBean.fenlei"+beBecomeBean.fenlei+"beBecomeBean.zilei"+beBecomeBean.zilei+"beBecomeBean.skilltitle"+beBecomeBean.skilltitle
						+"beBecomeBean.dantime"+beBecomeBean.dantime+"beBecomeBean.people"+beBecomeBean.people+"beBecomeBean.dantuition"+beBecomeBean.dantuition
						+"beBecomeBean.place"+beBecomeBean.place+"beBecomeBean.skillshow"+beBecomeBean.skillshow+"beBecomeBean.courseset"+beBecomeBean.courseset
						+"beBecomeBean.skilldescribe"+beBecomeBean.skilldescribe);
				// The required skill fields; skillshow and courseset are logged but not checked.
				if(TextUtils.isEmpty(beBecomeBean.fenlei)||TextUtils.isEmpty(beBecomeBean.zilei)||
						TextUtils.isEmpty(beBecomeBean.skilltitle)||TextUtils.isEmpty(beBecomeBean.dantime)||
						TextUtils.isEmpty(beBecomeBean.people)||TextUtils.isEmpty(beBecomeBean.dantuition)||
						TextUtils.isEmpty(beBecomeBean.place)||TextUtils.isEmpty(beBecomeBean.skilldescribe)){
					Log.d("CH","beBecomeBean.fenlei"+beBecomeBean.fenlei+"beBecomeBean.zilei"+beBecomeBean.zilei+"beBecomeBean.skilltitle"+beBecomeBean.skilltitle
							+"beBecomeBean.dantime"+beBecomeBean.dantime+"beBecomeBean.people"+beBecomeBean.people+"beBecomeBean.dantuition"+beBecomeBean.dantuition
							+"beBecomeBean.place"+beBecomeBean.place+"beBecomeBean.skillshow"+beBecomeBean.skillshow+"beBecomeBean.courseset"+beBecomeBean.courseset
							+"beBecomeBean.skilldescribe"+beBecomeBean.skilldescribe);
					myToast.show("资料不完整...", 10);
					aty_frag_become_viewpager
					.setCurrentItem(3);
					next = 3;
				}else{
					// The response callbacks call submitCheckFrag.submit, and that field is
					// assigned just below in this same handler.
					submitPersonalSkillsFrag();
					if (submitCheckFrag == null) {
						submitCheckFrag = (BaseFragment) SubmitCheckFrag.newInstance(beBecomeBean);
					}
					person_progress.setBackgroundResource(R.drawable.person_5);
					aty_become_meet.setText("提交审核");
					if (pagerList.size() == 4) {
						pagerList.add(submitCheckFrag);
						adapter.notifyDataSetChanged();
					}
					aty_frag_become_viewpager.setCurrentItem(4);
					next = 4;
				}
				break;
			// Only shows a toast; the skills were already sent when step 3 passed.
			case 4:
				Toast.makeText(BecomeExpertFragArty.this,
						"审核发送成功，将在一个工作日内回复，请耐心等待", Toast.LENGTH_SHORT).show();
				next = 4;
				break;
			}
			break;
		}
	}

	/**
	 * The back key runs the wizard's own back step, so it closes the screen only at step 0; every
	 * other key goes to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			back();
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	/**
	 * Reverses one onClick step. It moves the pager and progress image back but leaves pagerList
	 * alone, so pages and their data remain. Case 4 leaves the label unchanged because step 3 also
	 * shows the submit label.
	 */
	private void back() {
		switch (next) {
		case 0:
			finish();
			break;
		case 1:
			next = 0;
			person_progress.setBackgroundResource(R.drawable.person_1);
			aty_frag_become_viewpager.setCurrentItem(0);
			break;
		case 2:
			next = 1;
			person_progress.setBackgroundResource(R.drawable.person_2);
			aty_frag_become_viewpager.setCurrentItem(1);
			break;
		case 3:
			next = 2;
			person_progress.setBackgroundResource(R.drawable.person_3);
			aty_become_meet.setText("下一步");
			aty_frag_become_viewpager.setCurrentItem(2);
			break;
		case 4:
			next = 3;
			person_progress.setBackgroundResource(R.drawable.person_4);
			aty_frag_become_viewpager.setCurrentItem(3);
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Cancels any pending toast before the activity is torn down.
		myToast.cancel();
		super.onDestroy();
	}


	/**
	 * 基本信息
	 */
	private void submitbasicInfoFrag() {
		// userid is always sent; every other basic field is sent only when non-empty.
		HttpUtils httpUtils = new HttpUtils();
		// 添加参数
		RequestParams params = new RequestParams();
		params.addBodyParameter("userid", userid);
		if (!TextUtils.isEmpty(beBecomeBean.nickname)) {
			params.addBodyParameter("nickname", beBecomeBean.nickname);
		}
		if (!TextUtils.isEmpty(beBecomeBean.ages)) {
			params.addBodyParameter("ages", beBecomeBean.ages);
		}
		if (!TextUtils.isEmpty(beBecomeBean.gender)) {
			params.addBodyParameter("gender", beBecomeBean.gender);
		}
		if (!TextUtils.isEmpty(beBecomeBean.school)) {
			params.addBodyParameter("school", beBecomeBean.school);
		}
		if (!TextUtils.isEmpty(beBecomeBean.company)) {
			params.addBodyParameter("company", beBecomeBean.company);
		}
		if (!TextUtils.isEmpty(beBecomeBean.honorary)) {
			params.addBodyParameter("honorary", beBecomeBean.honorary);
		}
		if (!TextUtils.isEmpty(beBecomeBean.workyears)) {
			params.addBodyParameter("workyears", beBecomeBean.workyears);
		}
		if (!TextUtils.isEmpty(beBecomeBean.pid)) {
			params.addBodyParameter("pid", beBecomeBean.pid);
		}
		if (!TextUtils.isEmpty(beBecomeBean.residecity)) {
			params.addBodyParameter("residecity", beBecomeBean.residecity);
		}
		httpUtils.send(HttpRequest.HttpMethod.POST,
				"https://api.expertapp.example:8080/hjIf/user/applyhjNew.do", params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				myToast.show("网络连接异常,请检查网络", 10);
				// 没有 hjid 和 skillid 后面的步骤无法提交: 回到基本信息页, 可再次提交
				while (next > 0) {
					back();
				}
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String regist = responseInfo.result;
				try { 
					JSONTokener jsonParser = new JSONTokener(regist);
					JSONObject person = (JSONObject) jsonParser.nextValue(); // 此时获得的就是JSONObject对象
					// getString throws when a key is missing. Keys read before the missing one
					// keep their new values, and the hjid check below still runs.
					beBecomeBean.hjid = person.getString("hjid");
					beBecomeBean.skillid = person.getString("skillid");
					beBecomeBean.userid = person.getString("userid");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// A response without an hjid is handled like a network failure. That path never
				// reads the error argument, so passing null is fine.
				if (TextUtils.isEmpty(beBecomeBean.hjid)) {
					onFailure(null, regist);
				}
			}

		});

	}

	/**
	 * 达人技能
	 */
	private void submitPersonalSkillsFrag() {
		HttpUtils httpUtils = new HttpUtils();
		// 添加参数
		RequestParams params = new RequestParams();
		// Every field is sent unconditionally, including hjid and skillid taken from the
		// basic-info response.
		params.addBodyParameter("skillid", beBecomeBean.skillid);
		params.addBodyParameter("hjid", beBecomeBean.hjid);
		params.addBodyParameter("carepoiid", beBecomeBean.zilei);
		params.addBodyParameter("skilltitle", beBecomeBean.skilltitle);
		params.addBodyParameter("timespan", beBecomeBean.dantime);
		params.addBodyParameter("upperlimit", beBecomeBean.people);
		params.addBodyParameter("price", beBecomeBean.dantuition);
		params.addBodyParameter("skillplace", beBecomeBean.place);
		params.addBodyParameter("skillspec", beBecomeBean.skilldescribe);
		params.addBodyParameter("islock", beBecomeBean.islock);
		Log.d("json","hjid"+beBecomeBean.hjid+"skillid"+beBecomeBean.skillid+"carepoiid123skilltitle"
				+beBecomeBean.skilltitle+"timespan"+beBecomeBean.dantime+
				"upperlimit"+beBecomeBean.people+"price"+beBecomeBean.dantuition+"skillplace"+beBecomeBean.place+"skillspec"
				+beBecomeBean.skilldescribe);
		httpUtils.send(HttpRequest.HttpMethod.POST,
				"https://api.expertapp.example:8080/hjIf/user/updateskill.do", params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				// 提交失败: 提示并回到技能页, 可再次提交审核
				((SubmitCheckFrag) submitCheckFrag).submit(false);
				// Steps back only if the user is still on the submit page; if they have already
				// moved, the page is left as it is.
				if (next == 4) {
					back();
				}
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String regist = responseInfo.result;
				try {
					// Only result_code "0" counts as success. Any other code, a missing key or a
					// body that is not JSON falls through to onFailure.
					if ("0".equals(new JSONObject(regist).getString("result_code"))) {
						((SubmitCheckFrag) submitCheckFrag).submit(true);
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				onFailure(null, regist);
			}
		});

	}

	/**
	 * 自我介绍
	 */
	private void submitSelfIntroductionFrag() {
		HttpUtils httpUtils = new HttpUtils();
		// 添加参数
		RequestParams params = new RequestParams();
		// Uses the bean's userid, which the basic-info response may have replaced, not the
		// activity's userid field. It posts to the same endpoint as the basic-info step.
		params.addBodyParameter("userid", beBecomeBean.userid);
		params.addBodyParameter("spec", beBecomeBean.spec);
		if (!TextUtils.isEmpty(beBecomeBean.school)) {
			params.addBodyParameter("school", beBecomeBean.school);
		}
		if (!TextUtils.isEmpty(beBecomeBean.company)) {
			params.addBodyParameter("company", beBecomeBean.company);
		}
		if (!TextUtils.isEmpty(beBecomeBean.honorary)) {
			params.addBodyParameter("honorary", beBecomeBean.honorary);
		}
		httpUtils.send(HttpRequest.HttpMethod.POST,
				"https://api.expertapp.example:8080/hjIf/user/applyhjNew.do", params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				Log.e("TAG", "-----" + error.toString());
				myToast.show("网络连接异常,请检查网络", 10);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// The result is only logged; nothing in the bean or the pager depends on this
				// response.
				String regist = responseInfo.result;
				Log.e("TAG", "-----" + regist);
			}

		});
	}

	// 软键盘弹出时隐藏下一步按钮，收起时再显示
	class InputHandler extends Handler {
		/**
		 * Shows the next text and makes it clickable when the layout grew. When it shrank, the
		 * text is removed from layout and made unclickable, so it cannot be tapped while hidden.
		 */
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_RESIZE:
				if (msg.arg1 == BIGGER) {
					aty_become_meet.setVisibility(View.VISIBLE);
					aty_become_meet.setClickable(true);
				} else {
					aty_become_meet.setVisibility(View.GONE);
					aty_become_meet.setClickable(false);
				}
				break;
			}
			super.handleMessage(msg);
		}
	}

	/**
	 * Set in an instance initializer, which runs during construction, so the handler exists before
	 * onCreate registers the resize listener.
	 */
	private InputHandler mHandler;
	{
		mHandler = new InputHandler();
	}
}
