/*
 * Loads one existing skill by its id from the server, fills an edit form with it, lets the user
 * change fields through pickers, dialogs and sub-screens, then posts the edited skill back. The
 * flow is onCreate → visiServer → parseData → initView. After that, clicks lead to pickers or to
 * sub-screens whose results arrive in onActivityResult. The title-bar button then calls submit,
 * and the handler reports the outcome. alterManagerBean is the shared state: it is filled from the
 * server response, edited in place by pickers and results, and read again by submit together with
 * several text fields.
 */
package com.quaronia.hangjia.aty.expert;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.quaronia.hangjia.R;
import com.quaronia.hangjia.aty.beExpert.SkillDescribeAty;
import com.quaronia.hangjia.aty.beExpert.SkillShowAty;
import com.quaronia.hangjia.aty.home.PlaceAty2;
import com.quaronia.hangjia.bean.AlterManagerBean;
import com.quaronia.hangjia.bean.SortBean;
import com.quaronia.hangjia.dialog.CourseDialog;
import com.quaronia.hangjia.dialog.CourseDialog.OnDateTimeSetListener;
import com.quaronia.hangjia.dialog.CourseDialog.OnTextViewDeleteSetListener;
import com.quaronia.hangjia.dialog.TimeManagerAty;
import com.quaronia.hangjia.receive.MyApplication;
import com.quaronia.hangjia.utilis.MyToast;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick serves every form row and its edit text, routing on the clicked view's id.
 */
public class AlterMangeAty extends Activity implements OnClickListener {
	// title
	@ViewInject(R.id.titlebar_back)
	private LinearLayout titlebar_back;
	@ViewInject(R.id.titlebar_title)
	private TextView titlebar_title;
	@ViewInject(R.id.titlebar_ringt)
	private TextView titlebar_ringt;
	/**
	 * Replaced on each category fetch; its order matches zileiList, so a picked subcategory index
	 * also indexes the matching id here.
	 */
	private List<SortBean> sortList = new ArrayList<SortBean>();

	@ViewInject(R.id.fenlei_rl)
	private RelativeLayout fenlei_rl;
	@ViewInject(R.id.fenlei_tv)
	private TextView fenlei_tv;
	@ViewInject(R.id.fenlei_et)
	private EditText fenlei_et;

	@ViewInject(R.id.zilei_rl)
	private RelativeLayout zilei_rl;
	@ViewInject(R.id.zilei_tv)
	private TextView zilei_tv;
	@ViewInject(R.id.zilei_et)
	private EditText zilei_et;

	@ViewInject(R.id.person_people_rl)
	private RelativeLayout person_people_rl;
	@ViewInject(R.id.person_people_tv)
	private TextView person_people_tv;
	@ViewInject(R.id.person_people_et)
	private EditText person_people_et;

	@ViewInject(R.id.person_et_skill_title)
	private EditText person_et_skill_title;

	@ViewInject(R.id.person_et_limit_number)
	private EditText person_et_limit_number;

	@ViewInject(R.id.person_et_once_tuition)
	private EditText person_et_once_tuition;

	@ViewInject(R.id.course_setting_rl)
	private RelativeLayout course_setting_rl;
	@ViewInject(R.id.course_setting_tv)
	private TextView course_setting_tv;
	@ViewInject(R.id.course_setting_et)
	private EditText course_setting_et;


	@ViewInject(R.id.teaching_place_rl)
	private RelativeLayout teaching_place_rl;
	@ViewInject(R.id.teaching_place_tv)
	private TextView teaching_place_tv;
	@ViewInject(R.id.teaching_place_et)
	private EditText teaching_place_et;

	@ViewInject(R.id.skill_show_rl)
	private RelativeLayout skill_show_rl;
	@ViewInject(R.id.skill_show_tv)
	private TextView skill_show_tv;
	@ViewInject(R.id.skill_show_et)
	private EditText skill_show_et;

	@ViewInject(R.id.skill_describe_rl)
	private RelativeLayout skill_describe_rl;
	@ViewInject(R.id.skill_describe_tv)
	private TextView skill_describe_tv;
	@ViewInject(R.id.skill_describe_et)
	private EditText skill_describe_et;

	@ViewInject(R.id.aty_alter_skill_islock)
	private ToggleButton aty_alter_skill_islock;


	/**
	 * Stays null until the first category fetch finishes, so the subcategory picker refuses to
	 * open before then.
	 */
	private List<String> zileiList;// 分类列表)
	private List<String> fenleiList;// 大分类列表)

	/**
	 * Null until the server response is parsed; the form click listeners are only registered in
	 * initView after it is set, so they read it without a check.
	 */
	private AlterManagerBean alterManagerBean;
	private SharedPreferences sp;
	private Editor editor;
	/**
	 * Id of the skill being edited, taken from the launching intent; sent in the load request and
	 * handed to the media and schedule screens.
	 */
	private String skillid;
	private ProgressDialog pd;
	private String hjid;

	/**
	 * The right-hand title button submits only when the skill has loaded and a subcategory id is
	 * present.
	 */
	private void initTitleBar() {
		titlebar_title.setText("修改技能");
		titlebar_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titlebar_ringt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (alterManagerBean == null) {// 技能尚未加载
					return;
				}
				// id_carecate comes either from the loaded skill or from confirming a choice in
				// the subcategory dialog.
				if (!TextUtils
						.isEmpty(alterManagerBean.getHjSkill().getId_carecate())) {
					submit();
				} else {
					Toast.makeText(getBaseContext(), "请选择舞蹈分类", Toast.LENGTH_SHORT).show();
				}
			}
		});

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_alter_manager);

		skillid = getIntent().getStringExtra("skillid");
		hjid = ((MyApplication)getApplication()).getAppData().getHjid();
		sp = getSharedPreferences("psninfo", Context.MODE_PRIVATE);
		editor = sp.edit();
		// Must run before initTitleBar and any view use, because it fills the @ViewInject fields.
		ViewUtils.inject(this);
		initTitleBar();
		// Created before visiServer because that request's failure callback shows this toast.
		myToast = new MyToast(this);
		visiServer();
	}

	// 访问服务器，拿出字段
	public void visiServer() {
		// Posts the skill id; on success the response text is parsed into the bean and the form is
		// built, on failure only a toast appears.
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("skillid", skillid);
		httpUtils.send(HttpMethod.POST, "https://www.expertapp.example:8080/hjIf/prof/getskillManager.do", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						myToast.show("网络连接异常,请检查网络", 10);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String json = responseInfo.result;
						Log.d("json", json + "json");
						parseData(json);
					}
				});
	}

	// 解析数据
	private void parseData(String json) {
		// Gson maps the whole response onto AlterManagerBean, whose getHjSkill holds the editable
		// fields.
		Gson gson = new Gson();
		alterManagerBean = gson.fromJson(json, AlterManagerBean.class);
		initView();
	}

	// 初始化ui
	private void initView() {
		// 设置输入框不可编辑,只能点击跳
		fenlei_et.setFocusable(false);
		// Unfocusable fields never raise the keyboard, but still receive clicks, so tapping them
		// opens the matching picker.
		zilei_et.setFocusable(false);
		person_people_et.setFocusable(false);
		teaching_place_et.setFocusable(false);
		skill_show_et.setFocusable(false);
		course_setting_et.setFocusable(false);
		skill_describe_et.setFocusable(false);

		// 设置点击事件
		fenlei_rl.setOnClickListener(this);// 前面一大段都是分类点击事件
		// Row and field share one handler, so a tap on either opens the same picker.
		fenlei_et.setOnClickListener(this);
		zilei_rl.setOnClickListener(this);
		zilei_et.setOnClickListener(this);

		person_people_rl.setOnClickListener(this);
		person_people_et.setOnClickListener(this);

		teaching_place_rl.setOnClickListener(this);
		teaching_place_et.setOnClickListener(this);

		skill_show_rl.setOnClickListener(this);
		skill_show_et.setOnClickListener(this);

		course_setting_rl.setOnClickListener(this);
		course_setting_et.setOnClickListener(this);

		skill_describe_rl.setOnClickListener(this);
		skill_describe_et.setOnClickListener(this);
		// 如果拿到的数据字段不为空，则输入框填入
		if (!TextUtils.isEmpty(alterManagerBean.getHjSkill().getParenttitle())) {
			fenlei_et.setText(alterManagerBean.getHjSkill().getParenttitle());
		}

		if (!TextUtils
				.isEmpty(alterManagerBean.getHjSkill().getTitle_carecate())) {
			zilei_et.setText(alterManagerBean.getHjSkill().getTitle_carecate());
		}

		if (!TextUtils.isEmpty(alterManagerBean.getHjSkill().getTitle())) {
			person_et_skill_title
					.setText(alterManagerBean.getHjSkill().getTitle());
		}

		if (!TextUtils.isEmpty(alterManagerBean.getHjSkill().getTimespan())) {
			person_people_et.setText(alterManagerBean.getHjSkill()
					.getTimespan());
		}
		if (!TextUtils.isEmpty(alterManagerBean.getHjSkill().getUpperlimit())) {
			person_et_limit_number.setText(alterManagerBean.getHjSkill()
					.getUpperlimit());
		}

		if (!TextUtils.isEmpty(alterManagerBean.getHjSkill().getPrice())) {
			person_et_once_tuition.setText(alterManagerBean.getHjSkill()
					.getPrice());
		}

		if (!TextUtils.isEmpty(alterManagerBean.getHjSkill().getSkillplace())) {
			teaching_place_et.setText(alterManagerBean.getHjSkill()
					.getSkillplace());
		}
		if (!TextUtils.isEmpty(alterManagerBean.getHjSkill().getHasskilltime())) {
			// The schedule field shows the marker only when the server says "yes"; any other value
			// leaves it blank.
			if ("yes".equals(alterManagerBean.getHjSkill().getHasskilltime())) {
				course_setting_et.setText("已设置");
			}
		}

		if (!TextUtils.isEmpty(alterManagerBean.getHjSkill().getSkillmedia())) {
			// Media and description are not shown; a non-empty value only produces the "已设置"
			// marker.
			skill_show_et.setText("已设置");
		}

		if (!TextUtils.isEmpty(alterManagerBean.getHjSkill().getSkillspec())) {
			skill_describe_et.setText("已设置");
		}
		// 是否锁定
		aty_alter_skill_islock
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							alterManagerBean.getHjSkill().setIslock("1");
						} else {
							alterManagerBean.getHjSkill().setIslock("0");
						}
					}
				});

	}

	@Override
	public void onClick(View v) {
		// The category text is read once here; the subcategory picker needs it non-empty and
		// zileiList loaded, which only a category fetch provides.
		String fl = fenlei_et.getText().toString();
		switch (v.getId()) {
		case R.id.fenlei_rl:
			requestFenlei();// 大分类
			break;
		case R.id.fenlei_et:
			requestFenlei();
			break;
		case R.id.zilei_rl:
			if (!fl.isEmpty() && zileiList != null) {// 子类列表随大分类弹窗加载
				showFenleiDialog(zileiList, zilei_et);
			} else {
				myToast.show("请选择分类", 10);
			}
			break;
		case R.id.zilei_et:
			if (!fl.isEmpty() && zileiList != null) {
				showFenleiDialog(zileiList, zilei_et);
			} else {
				myToast.show("请选择分类", 10);
			}
			break;

		case R.id.person_people_rl:
			editDialog();// 课时
			break;
		case R.id.person_people_et:
			editDialog();
			break;

		case R.id.teaching_place_rl:
			// Request code 1 (REQUEST_CODE) routes the returned address to the first case in
			// onActivityResult.
			Intent intent = new Intent(AlterMangeAty.this, PlaceAty2.class);
			startActivityForResult(intent, REQUEST_CODE);
			break;
		case R.id.teaching_place_et:
			Intent intent1 = new Intent(AlterMangeAty.this, PlaceAty2.class);
			startActivityForResult(intent1, REQUEST_CODE);
			break;
		case R.id.skill_show_rl:
			Intent intent2 = new Intent(AlterMangeAty.this, SkillShowAty.class);
			// The ids and current media address are added only when both ids are non-empty;
			// otherwise SkillShowAty starts without extras. Request code 3.
			if(!TextUtils.isEmpty(skillid) && !TextUtils.isEmpty(hjid)){
				intent2.putExtra("skillid", skillid);
				intent2.putExtra("hjid", hjid);
				if(!TextUtils.isEmpty(alterManagerBean.getHjSkill().getSkillmedia())){
					intent2.putExtra("Imagaddress", alterManagerBean.getHjSkill().getSkillmedia());
				}
			}
			startActivityForResult(intent2, 3);
			break;
		case R.id.skill_show_et:
			Intent intent3 = new Intent(AlterMangeAty.this, SkillShowAty.class);
			if(!TextUtils.isEmpty(skillid) && !TextUtils.isEmpty(hjid)){
				intent3.putExtra("skillid", skillid);
				intent3.putExtra("hjid", hjid);
				if(!TextUtils.isEmpty(alterManagerBean.getHjSkill().getSkillmedia())){
					intent3.putExtra("Imagaddress", alterManagerBean.getHjSkill().getSkillmedia());
				}
			}
			startActivityForResult(intent3, 3);
			break;
		case R.id.course_setting_rl:
			// Request code 4; only the skill id is passed.
			Intent intent4 = new Intent(AlterMangeAty.this, TimeManagerAty.class);
			intent4.putExtra("skillid", skillid);
			startActivityForResult(intent4, 4);
			break;
		case R.id.course_setting_et:
			Intent intent5 = new Intent(AlterMangeAty.this, TimeManagerAty.class);
			intent5.putExtra("skillid", skillid);
			startActivityForResult(intent5, 4);
			break;
		case R.id.skill_describe_rl:
			// The current description, if any, goes along as "content" so it can be edited;
			// results come back under request code 2.
			Intent intent6 = new Intent(AlterMangeAty.this, SkillDescribeAty.class);
			if(!TextUtils.isEmpty(alterManagerBean.getHjSkill().getSkillspec())){
				intent6.putExtra("content", alterManagerBean.getHjSkill().getSkillspec());
			}
			startActivityForResult(intent6, 2);
			break;
		case R.id.skill_describe_et:
			Intent intent7 = new Intent(AlterMangeAty.this, SkillDescribeAty.class);
			if(!TextUtils.isEmpty(alterManagerBean.getHjSkill().getSkillspec())){
				intent7.putExtra("content", alterManagerBean.getHjSkill().getSkillspec());
			}
			startActivityForResult(intent7, 2);
			break;

		}
	}

	/**
	 * Fetches the child categories of parent "3", then parseFenlei opens the top-level category
	 * picker.
	 */
	private void requestFenlei() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("parentid", "3");// 大分类舞蹈参数为3
		httpUtils.send(HttpMethod.POST, "https://www.expertapp.example:8080/hjIf/carecate/subcares.do", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String json = responseInfo.result;
						Log.d("json", json + "json");
						parseFenlei(json);
					}
				});

	}

	// 解析分类数据
	private void parseFenlei(String json) {
		Gson gson = new Gson();
		// A TypeToken is needed because the generic list type is erased at runtime and Gson could
		// not otherwise build SortBean elements.
		Type type = new TypeToken<ArrayList<SortBean>>() {
		}.getType();
		sortList = gson.fromJson(json, type);
		zileiList = new ArrayList<String>();
		fenleiList = new ArrayList<String>();

		// The top-level list always holds the single entry "舞蹈", so the category dialog offers one
		// choice.
		fenleiList.add("舞蹈");
		zileiList = new ArrayList<String>();

		// 子类赋值
		for (int i = 0; i < sortList.size(); i++) {
			zileiList.add(sortList.get(i).title);
		}
		Log.d("json", sortList.size() + "");
		showFenleiDialog(fenleiList, fenlei_et);
	}

	private String isskill;// 解据Activity返回是否有值
	private String courseset;// 课程设置
	private String address;// 输入框的值
	private String content;// 技能描述
	private String timespan;

	// 结果处理
	final int RESULT_CODE = 101;
	final int REQUEST_CODE = 1;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_CODE) {
			switch (requestCode) {
			case REQUEST_CODE:
				// The place screen returns a bundle "stadium_bundle" with "detailaddress"; the
				// address goes into both the bean and the field.
				Bundle bundle = data.getBundleExtra("stadium_bundle");
				address = bundle.getString("detailaddress");// 授课地址设置
				alterManagerBean.getHjSkill().setSkillplace(address);
				teaching_place_et.setText(address);
				break;
			case 2:
				content = data.getStringExtra("content");// 技能描述设置
				alterManagerBean.getHjSkill().setSkillspec(content);
				skill_describe_et.setText("已设置");
				break;
			case 3:
				// Only the marker text changes here; the returned value is kept in a field.
				isskill = data.getStringExtra("isskill"); // 技能展示设置
				skill_show_et.setText("已设置");
				break;
			case 4:
				courseset = data.getStringExtra("courseset");// 课程设置
				course_setting_et.setText("已设置");
				break;

			default:
				break;
			}
		}
	}

	// 课程设置弹窗
	private void editDialog() {
		// The dialog is built with the current time and "0"; its listener maps a chosen index to a
		// duration.
		CourseDialog dialog = new CourseDialog(AlterMangeAty.this,
				System.currentTimeMillis(), "0");
		dialog.setOnDateTimeSetListener(new OnDateTimeSetListener() {
			@Override
			public void OnDateTimeSet(AlertDialog dialog, int hours) {
				// 设置课程设置的值
				switch (hours) {
				case 0:
					person_people_et.setText("0.75小时");
					alterManagerBean.getHjSkill().setTimespan("0.75");
					break;
				case 1:
					person_people_et.setText("1小时");
					alterManagerBean.getHjSkill().setTimespan("1");
					break;
				case 2:
					person_people_et.setText("1.5小时");
					alterManagerBean.getHjSkill().setTimespan("1.5");
					break;
				case 3:
					person_people_et.setText("2小时");
					alterManagerBean.getHjSkill().setTimespan("2");
					break;
				case 4:
					person_people_et.setText("2.5小时");
					alterManagerBean.getHjSkill().setTimespan("2.5");

					break;
				case 5:
					person_people_et.setText("3小时");
					alterManagerBean.getHjSkill().setTimespan("3");
					break;

				}
			}

		});
		dialog.setOnTextViewDeleteSetListener(new OnTextViewDeleteSetListener() {

			// Deleting only clears the displayed text and shows the "未设置" hint.
			@Override
			public void OnDeleteDialog(AlertDialog dialog) {
				person_people_et.setText("");
				person_people_et.setHint("未设置");
			}
			
		});
		dialog.show();
	}

	private AlertDialog fenleidialog = null;
	private MyToast myToast;
	private List<String> lists;
	private List<TableRow> rows;
	/**
	 * Index of the last tapped option, starting at 0; one value is shared by the category and
	 * subcategory dialogs, so an untouched dialog confirms whatever index was left behind.
	 */
	private int isClick;

	/**
	 * Copies the given options into lists, fills the dialog's first table row with one tappable
	 * label each, and wires cancel and confirm to write into the given field.
	 */
	protected void showFenleiDialog(List<String> list, final EditText edittext) {
		lists = new ArrayList<String>();
		lists.addAll(list);
		// E.g. after picking subcategory 3, opening the one-entry category dialog resets the index
		// to 0 so lists.get does not go out of range.
		if (isClick >= lists.size()) {// 子类弹窗留下的选择超出本弹窗选项时取第一项
			isClick = 0;
		}
		View view = getLayoutInflater().inflate(R.layout.dialog_frag_fenlei,
				null);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(view);

		// Two rows are collected, but addTextView only places options into the first.
		rows = new ArrayList<TableRow>();
		LinearLayout dialog_fenlei_cancel = (LinearLayout) view
				.findViewById(R.id.dialog_fenlei_cancel);
		LinearLayout dialog_fenlei_ok = (LinearLayout) view
				.findViewById(R.id.dialog_fenlei_ok);
		rows.add((TableRow) view.findViewById(R.id.row1));
		rows.add((TableRow) view.findViewById(R.id.row2));
		addTextView();

		dialog_fenlei_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel clears both the target field and the subcategory field, since a
				// subcategory makes no sense without its category.
				edittext.setText("");
				edittext.setHint("未填写");
				zilei_et.setText("");
				zilei_et.setHint("未填写");
				fenleidialog.dismiss();
			}
		});
		dialog_fenlei_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog closes only when the category field holds text; for the subcategory
				// dialog the matching id is taken from sortList at the same index.
				edittext.setText(lists.get(isClick));
				if (!TextUtils.isEmpty(fenlei_et.getText().toString())) {
					if (edittext == zilei_et) {// 上传的分类id是子类的id
						alterManagerBean
								.getHjSkill()
								.setId_carecate(sortList.get(isClick).id);
					}

					fenleidialog.dismiss();
				}
			}
		});
		builder.create();
		fenleidialog = builder.show();
	}

	/**
	 * Adds one 60×50 dp label per option to the first row; each tap updates the highlight and the
	 * shared index.
	 */
	private void addTextView() {
		for (int i = 0; i < lists.size(); i++) {
			TextView textView = new TextView(this);
			textView.setBackgroundResource(R.drawable.bg_time_choose);
			textView.setTextAppearance(this, R.style.fenlei);
			textView.setGravity(Gravity.CENTER);
			textView.setText(lists.get(i));
			final int col = i;
			textView.setOnClickListener(new OnClickListener() {
				@SuppressLint("ResourceAsColor")
				@Override
				public void onClick(View v) {
					// Every label is reset to white and only the tapped one turns green, so
					// exactly one option appears selected.
					for (int i = 0; i < lists.size(); i++) {
						rows.get(0).getChildAt(i)
								.setBackgroundResource(R.drawable.white);
						if (i == col) {
							rows.get(0).getChildAt(col).setBackgroundResource(
									R.color.order_pay_green);
						}
					}
					isClick = col;
				}
			});
			rows.get(0).addView(textView);

			LayoutParams params = textView.getLayoutParams();
			// Sizes are converted from dp so labels keep the same physical size on any screen
			// density.
			params.height = AlterMangeAty.dip2px(this, 50);
			params.width = AlterMangeAty.dip2px(this, 60);
			textView.setLayoutParams(params);
		}
	}

	/**
	 * Message 1 closes the progress dialog, confirms success and finishes the screen; message 2
	 * closes it and shows a failure toast while keeping the form open.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				pd.dismiss();
				Toast.makeText(getApplicationContext(), "上传成功", Toast.LENGTH_SHORT).show();
				finish();
				
				break;
			case 2:
				pd.dismiss();
				Toast.makeText(getApplicationContext(), "上传失败,请填写完成信息", Toast.LENGTH_SHORT)
						.show();
				break;

			default:
				break;
			}
		}

	};

	// submit带参上传
	protected void submit() {
		// The progress dialog opened here is dismissed only through the handler messages below.
		pd = ProgressDialog.show(this, "提示", "正在上传..");
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		// The request mixes sources: title, limit, price and place come from the text fields,
		// while category id, timespan, description and lock flag come from the bean.
		params.addBodyParameter("hjid", hjid);
		params.addBodyParameter("skillid", alterManagerBean.getHjSkill().getSkillid());
		params.addBodyParameter("carepoiid", alterManagerBean.getHjSkill().getId_carecate());
		params.addBodyParameter("skilltitle", person_et_skill_title.getText().toString());
		params.addBodyParameter("timespan", alterManagerBean.getHjSkill().getTimespan());
		params.addBodyParameter("upperlimit", person_et_limit_number.getText().toString());
		params.addBodyParameter("price", person_et_once_tuition.getText().toString());
		params.addBodyParameter("skillplace", teaching_place_et.getText().toString());
		params.addBodyParameter("skillspec", alterManagerBean.getHjSkill().getSkillspec());
		params.addBodyParameter("islock", alterManagerBean.getHjSkill().getIslock());

		httpUtils.send(HttpMethod.POST, "https://www.expertapp.example:8080/hjIf/user/hjnewskill.do", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {

						handler.sendEmptyMessageAtTime(2, 2000);

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						// Starts as failure so an unparsable response or a missing result_code
						// also ends in message 2; only result_code 0 maps to 1.
						int what = 2;// result_code 0 才是上传成功
						try {
							what = new JSONObject(result).getInt("result_code") == 0 ? 1 : 2;
						} catch (JSONException e) {
							e.printStackTrace();
						}
						handler.sendEmptyMessageAtTime(what, 2000);
					}
				});
	}

	@Override
	public void onDestroy() {
		// Cancels the toast so it does not outlive the screen.
		myToast.cancel();
		super.onDestroy();
	}
	/**
	 * Converts dp to pixels with rounding, e.g. 50 dp at density 1.5 gives 50 × 1.5 + 0.5 = 75.5,
	 * cast to 75.
	 */
	public static int dip2px(AlterMangeAty alterMangeAty, float dpValue) {
		final float scale = alterMangeAty.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
	

}
