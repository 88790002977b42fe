/*
 * An Android screen for publishing a skill: it loads a draft skill record for the current user,
 * lets the user fill in and pick its fields, and uploads the result. onCreate reads the user id
 * and the skillid extra, then calls visiServer. visiServer's reply is parsed into addNewSkillBean,
 * and only after that does initView attach the row click handlers. Each row tap either opens a
 * picker dialog (category through requestFenlei and showFenleiDialog, duration through editDialog)
 * or starts a child screen whose answer comes back in onActivityResult. The title-bar right button
 * copies the typed fields into the bean, checks the required ones and calls submit. submit's
 * answer reaches the Handler, which dismisses the progress dialog.
 */
package com.quaronia.hangjia.aty.expert;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.quaronia.hangjia.R;
import com.quaronia.hangjia.aty.beExpert.SkillDescribeAty;
import com.quaronia.hangjia.aty.beExpert.SkillShowAty;
import com.quaronia.hangjia.aty.home.PlaceAty2;
import com.quaronia.hangjia.bean.AddNewSkillBean;
import com.quaronia.hangjia.bean.SortBean;
import com.quaronia.hangjia.dialog.CourseDialog;
import com.quaronia.hangjia.dialog.TimeManagerAty;
import com.quaronia.hangjia.receive.MyApplication;
import com.quaronia.hangjia.utilis.MyToast;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener so that every form row and its EditText, registered in initView,
 * share the one onClick dispatcher.
 */
public class AddNewSkillAty extends Activity implements OnClickListener {

	/**
	 * Views are filled by ViewUtils.inject in onCreate and stay null before it. Each form row is a
	 * RelativeLayout, EditText and TextView group.
	 */
	@ViewInject(R.id.titlebar_back)
	private LinearLayout titlebar_back;
	@ViewInject(R.id.titlebar_title)
	private TextView titlebar_title;
	@ViewInject(R.id.titlebar_ringt)
	private TextView titlebar_ringt;

	@ViewInject(R.id.addskill_rl_title)
	private RelativeLayout addskill_rl_title;
	@ViewInject(R.id.addskill_et_title)
	private EditText addskill_et_title;
	@ViewInject(R.id.addskill_tv_title)
	private TextView addskill_tv_title;
	@ViewInject(R.id.add_fenlei_rl)
	private RelativeLayout add_fenlei_rl;
	@ViewInject(R.id.add_fenlei_et)
	private EditText add_fenlei_et;
	@ViewInject(R.id.add_fenlei_tv)
	private TextView add_fenlei_tv;
	@ViewInject(R.id.add_zilei_rl)
	private RelativeLayout add_zilei_rl;
	@ViewInject(R.id.add_zilei_et)
	private EditText add_zilei_et;
	@ViewInject(R.id.add_zilei_tv)
	private TextView add_zilei_tv;
	@ViewInject(R.id.add_timespan_rl)
	private RelativeLayout add_timespan_rl;
	@ViewInject(R.id.add_timespan_et)
	private EditText add_timespan_et;
	@ViewInject(R.id.add_timespan_tv)
	private TextView add_timespan_tv;
	@ViewInject(R.id.add_rl_limit_number)
	private RelativeLayout add_rl_limit_number;
	@ViewInject(R.id.add_et_limit_number)
	private EditText add_et_limit_number;
	@ViewInject(R.id.add_tv_limit_number)
	private TextView add_tv_limit_number;
	@ViewInject(R.id.add_rl_once_tuition)
	private RelativeLayout add_rl_once_tuition;
	@ViewInject(R.id.add_et_once_tuition)
	private EditText add_et_once_tuition;
	@ViewInject(R.id.add_tv_once_tuition)
	private TextView add_tv_once_tuition;
	@ViewInject(R.id.add_place_rl)
	private RelativeLayout add_place_rl;
	@ViewInject(R.id.add_place_et)
	private EditText add_place_et;
	@ViewInject(R.id.add_place_tv)
	private TextView add_place_tv;
	@ViewInject(R.id.add_skill_show_rl)
	private RelativeLayout add_skill_show_rl;
	@ViewInject(R.id.add_skill_show_et)
	private EditText add_skill_show_et;
	@ViewInject(R.id.add_skill_show_tv)
	private TextView add_skill_show_tv;
	@ViewInject(R.id.add_course_setting_rl)
	private RelativeLayout add_course_setting_rl;
	@ViewInject(R.id.add_course_setting_et)
	private EditText add_course_setting_et;
	@ViewInject(R.id.add_course_setting_tv)
	private TextView add_course_setting_tv;
	@ViewInject(R.id.add_describe_rl)
	private RelativeLayout add_describe_rl;
	@ViewInject(R.id.add_describe_et)
	private EditText add_describe_et;
	@ViewInject(R.id.add_describe_tv)
	private TextView add_describe_tv;

	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
	// 跳传时标注数值
	final int RESULT_CODE = 101;
	/**
	 * Request code of the venue picker; the other child screens use the literal codes 2
	 * (description), 3 (display setting) and 4 (course setting).
	 */
	final int REQUEST_CODE = 1;

	/** 用于提示信息的Toast **/
	private MyToast myToast;

	/**
	 * Holds the selection dialog currently on screen so that its OK and cancel handlers can
	 * dismiss it.
	 */
	private AlertDialog fenleidialog = null;
	/**
	 * The TableRows of the current selection dialog; only the first one receives option views.
	 */
	private List<TableRow> rows;
	/**
	 * Copy of the options shown by the current dialog; isClick is an index into it.
	 */
	private List<String> lists;
	private List<String> fenleiList;
	/**
	 * Built only in parseFenlei from sortList titles, so it stays null until the category list has
	 * been fetched once.
	 */
	private List<String> zileiList;
	/**
	 * Server sub-categories, kept in the same order as zileiList so that a dialog index maps
	 * straight to an entry here.
	 */
	private List<SortBean> sortList = new ArrayList<SortBean>();

	/**
	 * Index of the option last tapped in a selection dialog; starts at 0.
	 */
	private int isClick;

	/**
	 * Draft returned by visiServer; the pickers, result handlers and upload all write into or read
	 * from this one object.
	 */
	private AddNewSkillBean addNewSkillBean;

	private ProgressDialog pd;
	private String hjid, isskill, content;

	private String address;

	private String carepoiid;

	/**
	 * Read from the launching intent; the requests here send addNewSkillBean.skillid instead.
	 */
	private String skillid;

	private String courseset;

	/**
	 * Sets the title text, makes the back button finish the screen, and makes the right button
	 * validate and upload.
	 */
	private void initTitleBar() {

		titlebar_title.setText("发布技能");
		titlebar_back.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				AddNewSkillAty.this.finish();
			}
		});
		titlebar_ringt.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// addNewSkillBean is assigned only after visiServer's response is parsed; until
				// then (or after that request failed) there is no draft to upload.
				if (addNewSkillBean == null) {
					return;
				}
				// The free-text fields are read only at this moment, so later edits made after a
				// failed-check toast are picked up on the next tap.
				addNewSkillBean.skilltitle = addskill_et_title.getText()
						.toString();
				addNewSkillBean.upperlimit = add_et_limit_number.getText()
						.toString();
				addNewSkillBean.price = add_et_once_tuition.getText()
						.toString();
				addNewSkillBean.skillplace = add_place_et.getText().toString();

				// carepoiid is set only by confirming the sub-category dialog, timespan only by the
				// duration dialog, and skillspec only by the description screen's result, so all
				// three steps must be done before upload; the text fields are read just above.
				if (!TextUtils.isEmpty(addNewSkillBean.carepoiid)
						&& !TextUtils.isEmpty(addNewSkillBean.skilltitle)
						&& !TextUtils.isEmpty(addNewSkillBean.timespan)
						&& !TextUtils.isEmpty(addNewSkillBean.upperlimit)
						&& !TextUtils.isEmpty(addNewSkillBean.price)
						&& !TextUtils.isEmpty(addNewSkillBean.skillplace)
						&& !TextUtils.isEmpty(addNewSkillBean.skillspec)) {

					submit();

				} else {
					myToast.show("你填写的信息不完整,请修改后上传...", Toast.LENGTH_LONG);
				}

			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_addnewsklill);
		myToast = new MyToast(this);
		// 定义用于上传与下载数据的唯一标识id
		hjid = ((MyApplication) this.getApplication()).getAppData().getHjid();
		sp = getSharedPreferences("psninfo", MODE_PRIVATE);

		editor = sp.edit();
		// Must run after setContentView, so the ids resolve, and before initTitleBar, which uses
		// the injected views.
		ViewUtils.inject(this);

		initTitleBar();
		Intent intent = getIntent();
		skillid = intent.getStringExtra("skillid");
		visiServer();
	}

	/**
	 * Posts only hjid to the same address that submit uses, and treats the reply as the draft
	 * record. Row handlers are attached only on success, so after a failure the form rows do
	 * nothing when tapped.
	 */
	public void visiServer() {
		HttpUtils httpUtils = new HttpUtils();

		RequestParams params = new RequestParams();
		params.addBodyParameter("hjid", hjid);

		httpUtils.send(
				HttpRequest.HttpMethod.POST,
				"https://www.skillhub.example:8080/hjIf/user/hjnewskill.do",
				params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						myToast.show("网络连接异常,请检查网络", 10);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						String json = responseInfo.result;
						Log.d("json", json + "");
						parseData(json);
					}

				});
	}

	/**
	 * Gson fills AddNewSkillBean fields from the JSON keys of the same name; the views are wired
	 * only once the bean exists.
	 */
	private void parseData(String json) {
		Gson gson = new Gson();
		addNewSkillBean = gson.fromJson(json, AddNewSkillBean.class);
		initView();
	}

	private void initView() {

		// Picker-driven fields are made non-focusable so a tap runs onClick instead of opening the
		// keyboard; title, limit and tuition stay editable.
		add_fenlei_et.setFocusable(false);
		add_zilei_et.setFocusable(false);
		add_timespan_et.setFocusable(false);
		add_place_et.setFocusable(false);
		add_skill_show_et.setFocusable(false);
		add_course_setting_et.setFocusable(false);
		add_describe_et.setFocusable(false);

		fenleiList = new ArrayList<String>();
		fenleiList.add("舞蹈");

		// The row and its EditText both get the listener, so a tap on either opens the same
		// picker; onClick handles each pair identically.
		add_fenlei_rl.setOnClickListener(this);
		add_fenlei_et.setOnClickListener(this);
		add_zilei_rl.setOnClickListener(this);
		add_zilei_et.setOnClickListener(this);
		add_timespan_rl.setOnClickListener(this);
		add_timespan_et.setOnClickListener(this);
		add_place_rl.setOnClickListener(this);
		add_place_et.setOnClickListener(this);
		add_skill_show_rl.setOnClickListener(this);
		add_skill_show_et.setOnClickListener(this);
		add_course_setting_rl.setOnClickListener(this);
		add_course_setting_et.setOnClickListener(this);
		add_describe_rl.setOnClickListener(this);
		add_describe_et.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// A non-empty category text means the category dialog was confirmed. That dialog only
		// opens from parseFenlei, after zileiList is built, so the sub-category cases below can
		// rely on it.
		String fl = add_fenlei_et.getText().toString();
		String miapshu = add_describe_et.getText().toString();

		switch (v.getId()) {
		case R.id.add_fenlei_rl:
			// The category list is fetched again on every tap; the dialog opens only when the
			// request succeeds.
			requestFenlei();
			break;
		case R.id.add_fenlei_et:
			requestFenlei();
			break;
		case R.id.add_zilei_rl:
			if (!fl.isEmpty()) {
				showFenleiDialog(zileiList, add_zilei_et);
			} else {
				myToast.show("请选择分类", 10);
			}

			break;

		case R.id.add_zilei_et:
			if (!fl.isEmpty()) {
				showFenleiDialog(zileiList, add_zilei_et);
			} else {
				myToast.show("请选择分类", 10);
			}

			break;

		case R.id.add_timespan_rl:
			editDialog();
			break;
		case R.id.add_timespan_et:
			editDialog();
			break;
		case R.id.add_place_rl:
			// 打开包默认场馆选择页面
			Intent intent = new Intent(this, PlaceAty2.class);
			startActivityForResult(intent, REQUEST_CODE);
			break;
		case R.id.add_place_et:
			// 打开包默认场馆选择页面
			Intent intent1 = new Intent(this, PlaceAty2.class);
			startActivityForResult(intent1, REQUEST_CODE);
			break;
		case R.id.add_skill_show_rl:
			Intent intent2 = new Intent(this, SkillShowAty.class);
			// The display screen gets skillid and hjid only when both are non-empty, but it is
			// started with code 3 either way.
			if (!TextUtils.isEmpty(addNewSkillBean.skillid) && !TextUtils.isEmpty(hjid)) {
				intent2.putExtra("skillid", addNewSkillBean.skillid);
				intent2.putExtra("hjid", hjid);
			}
			startActivityForResult(intent2, 3);
			break;
		case R.id.add_skill_show_et:
			Intent intent22 = new Intent(this, SkillShowAty.class);
			if (!TextUtils.isEmpty(addNewSkillBean.skillid) && !TextUtils.isEmpty(hjid)) {
				intent22.putExtra("skillid", addNewSkillBean.skillid);
				intent22.putExtra("hjid", hjid);
			}
			startActivityForResult(intent22, 3);
			break;
		case R.id.add_course_setting_rl:
			Intent intent3 = new Intent(this, TimeManagerAty.class);
			// The course-setting screen always receives the draft's skillid and answers with code
			// 4.
			intent3.putExtra("skillid", addNewSkillBean.skillid);
			startActivityForResult(intent3, 4);
			break;
		case R.id.add_course_setting_et:
			Intent intent33 = new Intent(this, TimeManagerAty.class);
			intent33.putExtra("skillid", addNewSkillBean.skillid);
			startActivityForResult(intent33, 4);
			break;
		case R.id.add_describe_rl:
			Intent intent4 = new Intent(this, SkillDescribeAty.class);
			// The previous description is handed back for editing only if the row already reads
			// "已设置", which means an earlier code-2 result was received.
			if (!TextUtils.isEmpty(miapshu) && miapshu.equals("已设置")) {
				intent4.putExtra("content", content);
			}
			startActivityForResult(intent4, 2);
			break;

		case R.id.add_describe_et:
			Intent intent44 = new Intent(this, SkillDescribeAty.class);
			if (!TextUtils.isEmpty(miapshu) && miapshu.equals("已设置")) {
				intent44.putExtra("content", content);
			}
			startActivityForResult(intent44, 2);
			break;
		}

	}

	/**
	 * 接收各设置页面返回的数据
	 * 
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Results with any code other than 101, such as a back-press cancel, are ignored.
		if (resultCode == RESULT_CODE) {
			switch (requestCode) {
			case REQUEST_CODE:
				// The venue picker returns its data inside the "stadium_bundle" bundle. Only the
				// text field is set here; the title-bar check copies it into skillplace at upload
				// time.
				Bundle extras = data.getBundleExtra("stadium_bundle");
				String detailaddress = extras.getString("detailaddress");
				Log.e("TAG", "------detailaddress" + detailaddress);
				add_place_et.setText(detailaddress);
				break;
			case 2:
				content = data.getStringExtra("content");
				add_describe_et.setText("已设置");
				// This is the only place skillspec is set, and the upload check requires it.
				addNewSkillBean.skillspec = content;
				break;
			case 3:
				isskill = data.getStringExtra("isskill");
				add_skill_show_et.setText("已设置");
				// isshow and iscourse are stored on the bean, but they are not among the fields
				// that submit sends.
				addNewSkillBean.isshow = isskill;
				break;
			case 4:
				courseset = data.getStringExtra("courseset");
				addNewSkillBean.iscourse = courseset;
				add_course_setting_et.setText("已设置");
			}

		}
	}

	/**
	 * Posts a fixed parentid to subcares.do. On success parseFenlei builds both option lists and
	 * opens the category dialog; on failure nothing is shown.
	 */
	private void requestFenlei() {
		HttpUtils httpUtils = new HttpUtils();

		RequestParams params = new RequestParams();
		params.addBodyParameter("parentid", "3");

		httpUtils.send(
				HttpRequest.HttpMethod.POST,
				"https://www.skillhub.example:8080/hjIf/carecate/subcares.do",
				params, new RequestCallBack<String>() {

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

	/**
	 * Expects a JSON array of SortBean. For example, with 3 entries, zileiList gets their 3 titles
	 * in order, and confirming option 2 later takes sortList.get(2).id. The dialog opened here is
	 * the category one, whose list is reset to its single fixed entry.
	 */
	private void parseFenlei(String json) {
		Gson gson = new Gson();
		Type type = new TypeToken<ArrayList<SortBean>>() {
		}.getType();
		sortList = gson.fromJson(json, type);
		zileiList = new ArrayList<String>();
		fenleiList = new ArrayList<String>();
		fenleiList.add("舞蹈");
		zileiList = new ArrayList<String>();
		for (int i = 0; i < sortList.size(); i++) {
			zileiList.add(sortList.get(i).title);
		}
		Log.d("json", sortList.size() + "");
		showFenleiDialog(fenleiList, add_fenlei_et);
	}

	/**
	 * CourseDialog reports a choice index, which is mapped to display text and a timespan string;
	 * for example, index 2 gives "1.5小时" and "1.5". Indices outside 0 to 5 leave both unchanged.
	 */
	private void editDialog() {
		CourseDialog dialog = new CourseDialog(this,
				System.currentTimeMillis(), "0");
		dialog.setOnDateTimeSetListener(new CourseDialog.OnDateTimeSetListener() {

			public void OnDateTimeSet(AlertDialog dialog, int hours) {
				switch (hours) {
				case 0:
					add_timespan_et.setText("0.75小时");
					addNewSkillBean.timespan = "0.75";
					break;
				case 1:
					add_timespan_et.setText("1小时");
					addNewSkillBean.timespan = "1";
					break;
				case 2:
					add_timespan_et.setText("1.5小时");
					addNewSkillBean.timespan = "1.5";
					break;
				case 3:
					add_timespan_et.setText("2小时");
					addNewSkillBean.timespan = "2";
					break;
				case 4:
					add_timespan_et.setText("2.5小时");
					addNewSkillBean.timespan = "2.5";
					break;
				case 5:
					add_timespan_et.setText("3小时");
					addNewSkillBean.timespan = "3";
					break;
				default:
					break;
				}

			}
		});
		dialog.setOnTextViewDeleteSetListener(new CourseDialog.OnTextViewDeleteSetListener() {

			// Clearing only resets the text and its hint.
			public void OnDeleteDialog(AlertDialog dialog) {
				add_timespan_et.setText("");
				add_timespan_et.setHint("未设置");

			}
		});
		dialog.show();
	}

	/**
	 * Serves both the category dialog (target add_fenlei_et) and the sub-category dialog (target
	 * add_zilei_et). It copies the options into lists, builds one tappable view per option, then
	 * wires cancel and OK against the same shared isClick.
	 */
	protected void showFenleiDialog(List<String> list, final EditText edittext) {
		lists = new ArrayList<String>();
		lists.addAll(list);
		// isClick is shared by both dialogs; an index left from the longer sub-category list
		// falls back to the first option here.
		if (isClick >= lists.size()) {
			isClick = 0;
		}
		View view = getLayoutInflater().inflate(R.layout.dialog_frag_fenlei,
				null);
		AlertDialog.Builder builder = new AlertDialog.Builder(AddNewSkillAty.this);
		builder.setView(view);
		// Recreated on each call so that addTextView fills this dialog's freshly inflated row
		// rather than an earlier one.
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
				// Cancel clears the target field and also the sub-category field, whichever dialog
				// is open.
				edittext.setText("");
				edittext.setHint("未填写");
				add_zilei_et.setText("");
				add_zilei_et.setHint("未填写");

				fenleidialog.dismiss();
			}
		});
		dialog_fenlei_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// isClick keeps its last value between dialogs of the same list; if nothing is
				// tapped in this dialog, the previous selection index is used.
				edittext.setText(lists.get(isClick));
				// The dialog closes only once a category is shown. This is normally true here: the
				// category dialog just set it, and the sub-category dialog only opens after a
				// category has been chosen.
				if (!TextUtils.isEmpty(add_fenlei_et.getText().toString())) {
					// The upload sends one id, the sub-category's: only the sub-category dialog,
					// whose options line up with sortList position for position, sets it.
					if (edittext == add_zilei_et) {
						addNewSkillBean.carepoiid = sortList.get(isClick).id;
					}
					fenleidialog.dismiss();
				}

			}
		});

		builder.create();

		// builder.show() creates and displays the dialog; the returned instance is kept so the
		// handlers above can dismiss it.
		fenleidialog = builder.show();
	}

	/**
	 * Puts one styled TextView per option into row 0, sized 60 by 50 dp. A tap resets every child
	 * in row 0 to white, highlights the tapped one, and records its position in isClick, assuming
	 * row 0's children line up with lists by position.
	 */
	private void addTextView() {
		for (int i = 0; i < lists.size(); i++) {
			TextView textView = new TextView(AddNewSkillAty.this);
			textView.setBackgroundResource(R.drawable.bg_time_choose);
			textView.setTextAppearance(AddNewSkillAty.this, R.style.fenlei);
			textView.setGravity(Gravity.CENTER);
			textView.setText(lists.get(i));
			// A final copy of the loop index, so each listener captures its own option position.
			final int icol = i;
			textView.setOnClickListener(new OnClickListener() {
				@SuppressLint("ResourceAsColor")
				@Override
				public void onClick(View v) {
					for (int j = 0; j < lists.size(); j++) {
						rows.get(0).getChildAt(j)
								.setBackgroundResource(R.drawable.white);
						if (j == icol) {
							rows.get(0)
									.getChildAt(icol)
									.setBackgroundResource(
											R.color.order_pay_green);
						}
					}
					isClick = icol;

				}
			});
			rows.get(0).addView(textView);
			ViewGroup.LayoutParams p = textView.getLayoutParams();
			p.height = dip2px(AddNewSkillAty.this, 50);
			p.width = dip2px(AddNewSkillAty.this, 60);
			textView.setLayoutParams(p);
		}
	}

	/**
	 * Shows a progress dialog kept in pd, which the Handler dismisses for either result. The
	 * request sends hjid, the draft skillid, and the seven fields checked in initTitleBar.
	 */
	protected void submit() {
		pd = ProgressDialog.show(AddNewSkillAty.this, "提示", "正在上传..");
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("hjid", hjid);
		params.addBodyParameter("skillid", addNewSkillBean.skillid);
		params.addBodyParameter("carepoiid", addNewSkillBean.carepoiid);
		params.addBodyParameter("skilltitle", addNewSkillBean.skilltitle);
		params.addBodyParameter("timespan", addNewSkillBean.timespan);
		params.addBodyParameter("upperlimit", addNewSkillBean.upperlimit);
		params.addBodyParameter("price", addNewSkillBean.price);
		params.addBodyParameter("skillplace", addNewSkillBean.skillplace);
		params.addBodyParameter("skillspec", addNewSkillBean.skillspec);
		httpUtils.send(
				HttpRequest.HttpMethod.POST,
				"https://www.skillhub.example:8080/hjIf/user/hjnewskill.do",
				params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// A network failure posts message 2, which is treated like a rejected
						// upload.
						handler.sendEmptyMessageAtTime(2, 2000);

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;

						// Only result_code 0 counts as a successful upload; message 1 dismisses
						// the progress dialog and closes this screen, any other answer is a failure.
						int what = 2;
						try {
							// For example, {"result_code":0} gives 1 and {"result_code":3} gives
							// 2. A reply that is not JSON or has no result_code throws, so what
							// keeps its default of 2.
							what = new JSONObject(result).getInt("result_code") == 0 ? 1 : 2;
						} catch (JSONException e) {
							e.printStackTrace();
						}
						handler.sendEmptyMessageAtTime(what, 2000);

					}
				});
	}

	/**
	 * Created during construction on the main thread, so its messages run there and can safely
	 * touch dialogs and toasts. Message 1 ends the screen after a success; message 2 keeps it open
	 * so the form can be corrected.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				pd.dismiss();
				Toast.makeText(getApplicationContext(), "上传成功", Toast.LENGTH_SHORT).show();
				finish();
				break;
			case 2:
				pd.dismiss();
				Toast.makeText(getApplicationContext(), "上传失败,请填写完成信息", Toast.LENGTH_SHORT).show();
				break;

			}
		};
	};

	@Override
	public void onDestroy() {
		// Cancels any toast still showing so it does not outlive the screen.
		myToast.cancel();
		super.onDestroy();
	}

	/*** DPI跟像素的转换 ***/
	public static int dip2px(Activity activity, float dpValue) {
		// Adds 0.5 before truncating to round to the nearest pixel; for example, 50 dp at density
		// 1.5 gives 75.5, which truncates to 75, and at density 2.0 gives 100.5, which truncates
		// to 100.
		final float scale = activity.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
