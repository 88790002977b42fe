/*
 * Lets a user fill in one skill listing held in a BeBecomeBean, which the caller passes through
 * newInstance and can read back with getBeBecomeBean. initView binds the views and wires their
 * listeners. It then starts an asynchronous POST for the subclass list and copies the bean into
 * the fields with initData. Category and subclass are picked in a tap-to-choose dialog, session
 * length in CourseDialog, and place, media, schedule and description in separate activities, whose
 * results onActivityResult writes into the bean. savetoBean copies the directly typed fields, the
 * category and the matching subclass back into the same bean.
 */
package com.quaronia.hangjia.fragment.beExpert;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.quaronia.hangjia.R;
import com.quaronia.hangjia.aty.beExpert.SkillDescribeAty;
import com.quaronia.hangjia.aty.beExpert.SkillShowAty;
import com.quaronia.hangjia.aty.home.PlaceAty2;
import com.quaronia.hangjia.bean.BeBecomeBean;
import com.quaronia.hangjia.bean.SortBean;
import com.quaronia.hangjia.dialog.CourseDialog;
import com.quaronia.hangjia.dialog.TimeManagerAty;
import com.quaronia.hangjia.fragment.BaseFragment;
import com.quaronia.hangjia.utilis.MyToast;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Edits a BeBecomeBean in place through its views; it does not make a copy of the bean.
 */
public class PersonalSkillsFrag extends BaseFragment implements
		View.OnClickListener {

	/**
	 * Mirrors its checked state into beBecomeBean.islock as "1" or "0" on every change.
	 */
	private ToggleButton frag_person_skill_islock;

	/**
	 * Labels of the picker rows; each row is a layout holding its own bacome_tv, bacome_et and
	 * bacome_rl, so each view is looked up inside its row view.
	 */
	private TextView fenlei_tv, zilei_tv, person_people_tv, teaching_place_tv,
			skill_show_tv, course_setting_tv, skill_describe_tv;

	/**
	 * Picker fields set non-focusable in initTitleBar, so the keyboard does not open and their
	 * values come only from dialogs or activity results.
	 */
	private EditText fenlei_et, zilei_et, person_people_et,
			teaching_place_et, skill_show_et, course_setting_et,
			skill_describe_et;
	/**
	 * The only free-text fields; savetoBean copies them into the bean as typed.
	 */
	private EditText person_et_skill_title, person_et_limit_number,
			person_et_once_tuition;

	private RelativeLayout fenlei_rl, zilei_rl, person_people_rl,
			teaching_place_rl, skill_show_rl, course_setting_rl,
			skill_describe_rl;

	private String courseset, content, isskill;
	/**
	 * Must be set, through newInstance or the setter, before initView runs, because initData and
	 * every listener read its fields directly.
	 */
	private BeBecomeBean beBecomeBean;

	public BeBecomeBean getBeBecomeBean() {
		return beBecomeBean;
	}

	public void setBeBecomeBean(BeBecomeBean beBecomeBean) {
		this.beBecomeBean = beBecomeBean;
	}

	private MyToast myToast;
	View view;
	private View setting_fenlei, setting_zilei, person_people, teaching_place,
			skill_show, course_setting, skill_describe;

	/**
	 * Index into lists of the item currently chosen in the open category or subclass dialog.
	 */
	private int isClick;

	/**
	 * Copy of the list shown by the dialog that is open, so a tap on an item and OK both index the
	 * same entries.
	 */
	private List<String> lists;
	/**
	 * TableRows of the open dialog; addTextView puts every item into the first one.
	 */
	private List<TableRow> rows;
	/**
	 * Category choices, filled with one fixed item in initTitleBar rather than loaded from the
	 * server.
	 */
	private List<String> fenleiList;
	/**
	 * Subclass titles in the same order as sortList, so index i in both refers to the same server
	 * entry.
	 */
	private List<String> zileiList;
	private List<SortBean> sortList = new ArrayList<SortBean>();
	/**
	 * The dialog shown last, which its OK and cancel handlers dismiss.
	 */
	private AlertDialog fenleidialog = null;

	/**
	 * The bean is held only in a field and is not placed in the fragment's arguments.
	 */
	public static final Fragment newInstance(BeBecomeBean beBecomeBean) {
		PersonalSkillsFrag personalSkillsFrag = new PersonalSkillsFrag();
		personalSkillsFrag.setBeBecomeBean(beBecomeBean);
		return personalSkillsFrag;
	}

	@Override
	public View initView() {
		// initTitleBar must run before initData, which writes into the views it binds.
		view = View.inflate(ctx, R.layout.frag_person_skill, null);
		initTitleBar();
		// The request is asynchronous; sortList and zileiList stay at their initial values until
		// onSuccess runs, and on failure nothing is filled in and the user is told.
		visiServer();
		myToast = new MyToast(ctx);
		initData();
		return view;
	}

	/**
	 * Asks the server for the children of parent id "3"; the response body is handed to parseData.
	 */
	public void visiServer() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();// 请求参数
		params.addBodyParameter("parentid", "3");// 添加请求参数
		httpUtils.send(HttpRequest.HttpMethod.POST,
				"https://www.skills-service.example:8080/hjIf/carecate/subcares.do",
				params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String json = responseInfo.result;
						Log.d("json", "" + json + "json");
						parseData(json);

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						myToast.show("网络连接异常,请检查网络", 10);
					}
				});
	}

	/**
	 * Gson reads the body as a JSON array of SortBean and replaces sortList; zileiList is then
	 * rebuilt from it, one title per entry in the same order.
	 */
	private void parseData(String json) {
		Gson gson = new Gson();
		Type type = new TypeToken<ArrayList<SortBean>>() {
		}.getType();
		sortList = gson.fromJson(json, type);
		// zileiList is null until this runs, so showFenleiDialog opens no dialog for a subclass tap
		// before the response arrives.
		zileiList = new ArrayList<String>();
		for (int i = 0; i < sortList.size(); i++) {
			zileiList.add(sortList.get(i).title);
		}
		Log.d("json", sortList.size() + "");
	}

	/**
	 * Binds every view, sets the row labels and the category list, then calls addListener, so
	 * listeners are attached only once views exist.
	 */
	private void initTitleBar() {
		setting_fenlei = view.findViewById(R.id.setting_fenlei);
		setting_zilei = view.findViewById(R.id.setting_zilei);
		person_people = view.findViewById(R.id.person_people);
		teaching_place = view.findViewById(R.id.teaching_place);
		skill_show = view.findViewById(R.id.skill_show);
		course_setting = view.findViewById(R.id.course_setting);


		frag_person_skill_islock = (ToggleButton) view
				.findViewById(R.id.frag_person_skill_islock);

		skill_describe_rl = (RelativeLayout) view
				.findViewById(R.id.skill_describe_rl);
		skill_describe_tv = (TextView) view
				.findViewById(R.id.skill_describe_tv);
		skill_describe_et = (EditText) view
				.findViewById(R.id.skill_describe_et);
		person_et_skill_title = (EditText) view
				.findViewById(R.id.person_et_skill_title);
		person_et_limit_number = (EditText) view
				.findViewById(R.id.person_et_limit_number);
		person_et_once_tuition = (EditText) view
				.findViewById(R.id.person_et_once_tuition);

		fenlei_rl = (RelativeLayout) setting_fenlei
				.findViewById(R.id.bacome_rl);
		zilei_rl = (RelativeLayout) setting_zilei.findViewById(R.id.bacome_rl);
		person_people_rl = (RelativeLayout) person_people
				.findViewById(R.id.bacome_rl);
		teaching_place_rl = (RelativeLayout) teaching_place
				.findViewById(R.id.bacome_rl);
		skill_show_rl = (RelativeLayout) skill_show
				.findViewById(R.id.bacome_rl);
		course_setting_rl = (RelativeLayout) course_setting
				.findViewById(R.id.bacome_rl);

		fenlei_tv = (TextView) setting_fenlei.findViewById(R.id.bacome_tv);
		zilei_tv = (TextView) setting_zilei.findViewById(R.id.bacome_tv);
		person_people_tv = (TextView) person_people
				.findViewById(R.id.bacome_tv);
		teaching_place_tv = (TextView) teaching_place
				.findViewById(R.id.bacome_tv);
		skill_show_tv = (TextView) skill_show.findViewById(R.id.bacome_tv);
		course_setting_tv = (TextView) course_setting
				.findViewById(R.id.bacome_tv);

		fenlei_et = (EditText) setting_fenlei.findViewById(R.id.bacome_et);
		zilei_et = (EditText) setting_zilei.findViewById(R.id.bacome_et);
		person_people_et = (EditText) person_people
				.findViewById(R.id.bacome_et);
		teaching_place_et = (EditText) teaching_place
				.findViewById(R.id.bacome_et);
		skill_show_et = (EditText) skill_show.findViewById(R.id.bacome_et);
		course_setting_et = (EditText) course_setting
				.findViewById(R.id.bacome_et);

		// Field taps still fire their click listeners, which open the pickers below.
		fenlei_et.setFocusable(false);
		zilei_et.setFocusable(false);
		person_people_et.setFocusable(false);
		teaching_place_et.setFocusable(false);
		skill_show_et.setFocusable(false);
		course_setting_et.setFocusable(false);
		skill_describe_et.setFocusable(false);

		fenlei_tv.setText("选择分类");
		zilei_tv.setText("选择子类");
		person_people_tv.setText("单次时长");
		teaching_place_tv.setText("教学地点");
		skill_show_tv.setText("技能展示");
		course_setting_tv.setText("课程设置");
		skill_describe_tv.setText("技能描述");
		// One fixed item, so the category dialog always has exactly one choice.
		fenleiList = new ArrayList<String>(); // 设置假数据
		fenleiList.add("舞蹈");
		addListener();
	}

	@SuppressLint("NewApi")
	private void addListener() {
		frag_person_skill_islock
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							beBecomeBean.islock = "1";
						} else {
							beBecomeBean.islock = "0";
						}
					}
				});

		// Each field and its surrounding row get the same action, so a tap anywhere on the row
		// behaves alike.
		fenlei_et.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showFenleiDialog(fenleiList, fenlei_et);
			}
		});
		fenlei_rl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showFenleiDialog(fenleiList, fenlei_et);
			}
		});
		// A subclass can be picked only once the category field shows text; otherwise the user is
		// asked to choose a category.
		zilei_et.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (!fenlei_et.getText().toString().isEmpty()) {

					showFenleiDialog(zileiList, zilei_et);
				} else {
					myToast.show("请选择分类", 10);
				}

			}
		});
		zilei_rl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (!fenlei_et.getText().toString().isEmpty()) {

					showFenleiDialog(zileiList, zilei_et);
				} else {
					myToast.show("请选择分类", 10);
				}

			}
		});

		person_people_et.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				editDialog();
			}
		});
		person_people_rl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				editDialog();
			}
		});

		teaching_place_et.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity(), PlaceAty2.class);
				// REQUEST_CODE is the case in onActivityResult where the chosen
				// address is read.
				startActivityForResult(intent, REQUEST_CODE);
			}
		});
		teaching_place_rl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity(), PlaceAty2.class);
				startActivityForResult(intent, REQUEST_CODE);
			}
		});
		// skillid and hjid are passed only when both are non-empty, and the current media values
		// only when present.
		skill_show_et.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity(), SkillShowAty.class);
				if(!TextUtils.isEmpty(beBecomeBean.skillid)&&!TextUtils.isEmpty(beBecomeBean.hjid)){
					intent.putExtra("skillid", beBecomeBean.skillid);
					intent.putExtra("who", "skillmedia");
					intent.putExtra("hjid", beBecomeBean.hjid);
					if(!TextUtils.isEmpty(beBecomeBean.skillshow)){
						intent.putExtra("isskill", beBecomeBean.skillshow);
					}
					if(!TextUtils.isEmpty(beBecomeBean.skillmedia)){
						intent.putExtra("Imagaddress",beBecomeBean.skillmedia);
					}
				}
				
				// Request code 3 is handled in onActivityResult, which marks the field as set.
				startActivityForResult(intent, 3);
			}
		});
		skill_show_rl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity(), SkillShowAty.class);
				
								if(!TextUtils.isEmpty(beBecomeBean.skillid)&&!TextUtils.isEmpty(beBecomeBean.hjid)){
									intent.putExtra("skillid", beBecomeBean.skillid);
									intent.putExtra("hjid", beBecomeBean.hjid);
									if(!TextUtils.isEmpty(beBecomeBean.skillshow)){
										intent.putExtra("isskill", beBecomeBean.skillshow);
									}
									if(!TextUtils.isEmpty(beBecomeBean.skillmedia)){
										intent.putExtra("Imagaddress", beBecomeBean.skillmedia);
									}
								}
								
				startActivityForResult(intent, 3);
			}
		});
		// Request code 4; the result is the course setting, stored in beBecomeBean.courseset.
		course_setting_et.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity(),
						TimeManagerAty.class);
				intent.putExtra("skillid", beBecomeBean.skillid);
				startActivityForResult(intent, 4);
			}
		});
		course_setting_rl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity(),
						TimeManagerAty.class);
				intent.putExtra("skillid", beBecomeBean.skillid);
				startActivityForResult(intent, 4);
			}
		});

		// Any saved description goes out as "content" and comes back under the same key with
		// request code 2.
		skill_describe_et.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity(),
						SkillDescribeAty.class);
				if(!TextUtils.isEmpty(beBecomeBean.skilldescribe))
				{
					intent.putExtra("content", beBecomeBean.skilldescribe);
				}
				startActivityForResult(intent, 2);
			}
		});
		skill_describe_rl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity(),
						SkillDescribeAty.class);
				if(!TextUtils.isEmpty(beBecomeBean.skilldescribe))
				{
					intent.putExtra("content", beBecomeBean.skilldescribe);
				}
				startActivityForResult(intent, 2);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}

	}

	/**
	 * A result is applied only when it carries this code; any other result code leaves fields and
	 * bean unchanged.
	 */
	final int RESULT_CODE = 101;
	final int REQUEST_CODE = 1;
	private String address;

	/**
	 * Each request code updates both the bean and the field shown, except code 3, whose "isskill"
	 * value is kept only in a field of this fragment.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_CODE) {
			switch (requestCode) {
			case REQUEST_CODE:
				// The place activity returns its address as "detailaddress" inside a bundle stored
				// under "stadium_bundle".
				Bundle bundle = data.getBundleExtra("stadium_bundle");
				address = bundle.getString("detailaddress");
				beBecomeBean.place = address;
				teaching_place_et.setText(address);
				break;
			case 2:
				content = data.getStringExtra("content");
				beBecomeBean.skilldescribe=content;
				skill_describe_et.setText("已设置");
				break;
			case 3:
				isskill = data.getStringExtra("isskill");
				skill_show_et.setText("已设置");
				break;
			case 4:
				courseset = data.getStringExtra("courseset");
				beBecomeBean.courseset=courseset;
				course_setting_et.setText("已设置");
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Opens the session-length picker and maps its index to hours; for example index 2 shows
	 * "1.5小时" and stores "1.5" in beBecomeBean.dantime.
	 */
	private void editDialog() {
		final CourseDialog dialog = new CourseDialog(ctx,
				System.currentTimeMillis(), "0");
		dialog.setOnDateTimeSetListener(new CourseDialog.OnDateTimeSetListener() {
			@Override
			public void OnDateTimeSet(AlertDialog dialog, int hours) {
				// Index 0 to 5 stands for 0.75, 1, 1.5, 2, 2.5 and 3 hours; any other index
				// changes nothing.
				switch (hours) {
				case 0:
					person_people_et.setText("0.75小时");
					beBecomeBean.dantime = "0.75";
					break;
				case 1:
					person_people_et.setText("1小时");
					beBecomeBean.dantime = "1";
					break;
				case 2:
					person_people_et.setText("1.5小时");
					beBecomeBean.dantime = "1.5";
					break;
				case 3:
					person_people_et.setText("2小时");
					beBecomeBean.dantime = "2";
					break;
				case 4:
					person_people_et.setText("2.5小时");
					beBecomeBean.dantime = "2.5";
					break;
				case 5:
					person_people_et.setText("3小时");
					beBecomeBean.dantime = "3";
					break;
				default:
					break;
				}
			}
		});

		// 设置监听
		dialog.setOnTextViewDeleteSetListener(new CourseDialog.OnTextViewDeleteSetListener() {

			@Override
			public void OnDeleteDialog(AlertDialog dialog) {
				person_people_et.setText("");
				person_people_et.setHint("未设置");
			}
		});
		dialog.show();
	}

	/**
	 * Shows list as tappable items in a custom dialog and writes the chosen one into ettext when
	 * OK is pressed.
	 */
	protected void showFenleiDialog(List<String> list, final EditText ettext) // 自定义分类对话框
	{
		// A list that has not come from the server yet, or came empty, offers nothing to pick.
		if (list == null || list.isEmpty()) {
			return;
		}
		lists = new ArrayList<String>();
		lists.addAll(list);
		// OK with no tap keeps the choice shown in the field, or takes the first item.
		isClick = Math.max(0, lists.indexOf(ettext.getText().toString()));
		View view = getActivity().getLayoutInflater().inflate(
				R.layout.dialog_frag_fenlei, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setView(view);
		// The layout holds two rows, but addTextView fills only the first.
		rows = new ArrayList<TableRow>();

		final LinearLayout dialog_fenlei_cancel = (LinearLayout) view
				.findViewById(R.id.dialog_fenlei_cancel);
		final LinearLayout dialog_fenlei_ok = (LinearLayout) view
				.findViewById(R.id.dialog_fenlei_ok);
		rows.add((TableRow) view.findViewById(R.id.row1));
		rows.add((TableRow) view.findViewById(R.id.row2));
		addTextView();
		// Cancel clears the target field and also the subclass field, since a subclass belongs to
		// its category.
		dialog_fenlei_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ettext.setText("");
				ettext.setHint("未填写");
				zilei_et.setText("");
				zilei_et.setHint("未填写");
				fenleidialog.dismiss();
			}
		});
		dialog_fenlei_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// isClick is reset when the dialog opens, so OK with no tap keeps the shown choice.
				ettext.setText(lists.get(isClick));
				if (!TextUtils.isEmpty(fenlei_et.getText()
						.toString())) {
					// Only the subclass list comes from sortList, so its index gives the id; the
					// category dialog leaves the subclass as it is.
					if (ettext == zilei_et) {
						beBecomeBean.zilei = sortList.get(isClick).id;
					}
					fenleidialog.dismiss();
				}
			}
		});
		builder.create();
		fenleidialog = builder.show();
	}

	/**
	 * Adds one 60 by 50 dp TextView to the first row for each entry of lists, in list order.
	 */
	private void addTextView() {
		for (int i = 0; i < lists.size(); i++) {
			final int position = i;
			TextView textView = new TextView(ctx);
			textView.setBackgroundResource(R.drawable.bg_time_choose);
			textView.setTextAppearance(ctx, R.style.fenlei);
			textView.setGravity(Gravity.CENTER);
			textView.setText(lists.get(i));
			textView.setOnClickListener(new View.OnClickListener() {
				@SuppressLint("ResourceAsColor")
				@Override
				public void onClick(View v) {
					// Every item in the row is reset to white before the tapped one is painted
					// green, so only one is highlighted at a time.
					for (int j = 0; j < lists.size(); j++) {
						rows.get(0).getChildAt(j)
								.setBackgroundResource(R.drawable.white);// 有新的选择时，将原来的选中背景还原成白色
						if (j == position) {
							rows.get(0).getChildAt(position)
									.setBackgroundResource(R.color.order_pay_green);
						}
					}
					// Records the tapped index for the OK handler.
					isClick = position;
				}
			});
			rows.get(0).addView(textView);
			// Read after addView, because adding the view to the row gives it layout params that
			// can then be resized.
			ViewGroup.LayoutParams p = textView.getLayoutParams();
			p.height = dip2px(this, 50f);
			p.width = dip2px(this, 60f);
			textView.setLayoutParams(p);
		}
	}


	/**
	 * Converts dp to pixels with the screen density and rounds by adding 0.5 before truncating; at
	 * density 1.5, 50 dp gives 75.5 and so 75 px.
	 */
	public static int dip2px(PersonalSkillsFrag f, float dpValue) {
		final float scale = f.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// Cancels the toast so none is left on screen after the fragment goes away.
		myToast.cancel();
		super.onDestroy();
	}

	/**
	 * Category and subclass titles and the skill title are set as stored; the other fields are
	 * filled only when the bean has a non-empty value.
	 */
	@Override
	public void initData() {
		fenlei_et.setText(beBecomeBean.fenlei);
		zilei_et.setText(beBecomeBean.zi);
		person_et_skill_title.setText(beBecomeBean.skilltitle);
		if(!TextUtils.isEmpty(beBecomeBean.dantime)){
			person_people_et.setText(beBecomeBean.dantime+"小时");
		}
		if(!TextUtils.isEmpty(beBecomeBean.people)){
			person_et_limit_number.setText(beBecomeBean.people);
		}
		if(!TextUtils.isEmpty(beBecomeBean.dantuition)){
			person_et_once_tuition.setText(beBecomeBean.dantuition);
		}
		if(!TextUtils.isEmpty(beBecomeBean.skilldescribe)){
			skill_describe_et.setText("已设置");
		}
		if(!TextUtils.isEmpty(beBecomeBean.place)){
			teaching_place_et.setText(beBecomeBean.place);
		}
		if(!TextUtils.isEmpty(beBecomeBean.courseset)){
// The course field is marked as set only when courseset equals "yes".
if("yes".equals(beBecomeBean.courseset)){
			course_setting_et.setText("已设置");
}
		}
		// Media counts as set when skillmedia is non-empty; the label is shown, not the stored
		// value.
		if(!TextUtils.isEmpty(beBecomeBean.skillmedia)){
			skill_show_et.setText("已设置");
		}
	}

	/**
	 * Session length, description and course setting are not read here, because their handlers
	 * write them into the bean as soon as they are chosen.
	 */
	public void savetoBean() {
		beBecomeBean.fenlei = fenlei_et.getText().toString();
		if (!TextUtils.isEmpty(beBecomeBean.fenlei)) {
			// The subclass is read again from sortList at the index of the subclass shown; one that
			// the server list does not hold (not loaded, or empty) keeps the bean's saved values.
			int shown = zileiList == null ? -1 : zileiList.indexOf(zilei_et.getText().toString());
			if (shown >= 0) {
				beBecomeBean.zilei = sortList.get(shown).id;
				beBecomeBean.zi = sortList.get(shown).title;
			}
		}
		// Copied as typed, including empty text, so clearing a field clears the bean value.
		beBecomeBean.skilltitle = person_et_skill_title.getText()
				.toString();
		beBecomeBean.people = person_et_limit_number.getText()
				.toString();
		beBecomeBean.dantuition = person_et_once_tuition.getText()
				.toString();
		beBecomeBean.place = teaching_place_et.getText().toString();
	}
}
