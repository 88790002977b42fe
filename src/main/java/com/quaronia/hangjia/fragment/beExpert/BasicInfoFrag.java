/*
 * A form fragment that gathers an expert applicant's basic profile into a BeBecomeBean handed in
 * through newInstance. initView inflates the layout and runs initTitleBar, which finds the views
 * and calls addListener, and then initData, which fills the views from the bean. Age and gender
 * come from pick-list dialogs, work years from four radio buttons, and the city from
 * CityListActivity under request code 7. The views and the bean are kept in step: savetoBean
 * copies the views into the bean on pause and before the city picker opens, and onResume copies
 * the bean back into the views through initData.
 */
package com.quaronia.hangjia.fragment.beExpert;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaronia.hangjia.R;
import com.quaronia.hangjia.aty.aty.Ctiy.selector.CityListActivity;
import com.quaronia.hangjia.bean.BeBecomeBean;
import com.quaronia.hangjia.fragment.BaseFragment;
import com.quaronia.hangjia.receive.MyApplication;

/**
 * 变身专家-->基本资料
 */
public class BasicInfoFrag extends BaseFragment implements View.OnClickListener {
	/**
	 * Root of the inflated layout; every view lookup in initTitleBar starts from it.
	 */
	View view;

	private RadioGroup select_frag_dialog_radio;
	private RadioButton art_time1;
	private RadioButton art_time2;
	private RadioButton art_time3;
	private RadioButton art_time4;

	private TextView bacome_tv;
	private EditText bacome_et;
	private TextView age_tv;
	private EditText age_et;
	private TextView gender_tv;
	private EditText gender_et;
	private TextView school_tv;
	private EditText school_et;
	private TextView company_tv;
	private EditText company_et;
	private TextView honour_tv;
	private EditText honour_et;
	private TextView phone_tv;
	private EditText phone_et;
	private TextView city_tv;
	private RelativeLayout age_rl;
	private RelativeLayout gender_rl;
	
	private RelativeLayout city_rl;
	private TextView city_et;

	private ImageView bacome_iv;
	private ImageView age_iv;
	private ImageView gender_iv;
	private ImageView school_iv;
	private ImageView company_iv;
	private ImageView honour_iv;
	private ImageView phone_iv;
	private ImageView city_iv;
	
	/**
	 * Each setting_* view is a repeated row whose children share the ids bacome_tv, bacome_et,
	 * bacome_iv and bacome_rl, so a child must be looked up inside its own row; looking it up in
	 * view would return the first row's child.
	 */
	private View setting_name;
	private View setting_age;
	private View setting_gender;
	private View setting_school;
	private View setting_company;
	private View setting_honour;
	private View setting_phone;
	private View setting_city;
	private RelativeLayout bacome_rl;
	private RelativeLayout school_rl;
	private RelativeLayout company_rl;
	private RelativeLayout honour_rl;
	private RelativeLayout phone_rl;
	
	private String userid;
	private BeBecomeBean beBecomeBean;
	/**
	 * Work-years label waiting to be copied by savetoBean; it starts as the empty string.
	 */
	private String mWorkYears = "";

	public BeBecomeBean getBeBecomeBean() {
		return beBecomeBean;
	}

	public void setBeBecomeBean(BeBecomeBean beBecomeBean) {
		this.beBecomeBean = beBecomeBean;
	}

	/**
	 * The bean must be supplied here, because initData, onClick, onActivityResult and savetoBean
	 * all use beBecomeBean without a null check.
	 */
	public final static Fragment newInstance(BeBecomeBean mBeBecomeBean) {  
        final BasicInfoFrag fragment = new BasicInfoFrag();
        fragment.setBeBecomeBean(mBeBecomeBean);
        return fragment;  
    }  
	
	@Override
	public View initView() {
		view = View.inflate(ctx, R.layout.aty_basicinfo, null);
		// The user id is read from the application object's app data, so ctx must already be set
		// when initView runs.
		userid = ((MyApplication)ctx.getApplicationContext()).getAppData().getUserid();
		// initTitleBar has to run before initData, because initData writes into the views that
		// initTitleBar looks up.
		initTitleBar();
		initData();
		return view;
	}

	/**
	 * Finds every row's label, field, icon and container, sets the label texts and then adds the
	 * listeners. The city row is not one of the repeated rows, so its views are found in view by
	 * their own ids.
	 */
	private void initTitleBar() {
		setting_name = view.findViewById(R.id.setting_name);
		setting_age = view.findViewById(R.id.setting_age);
		setting_gender = view.findViewById(R.id.setting_gender);
		setting_school = view.findViewById(R.id.setting_school);
		setting_company = view.findViewById(R.id.setting_company);
		setting_honour = view.findViewById(R.id.setting_honour);
		setting_phone = view.findViewById(R.id.setting_phone);
		
		select_frag_dialog_radio = (RadioGroup) view.findViewById(R.id.select_frag_dialog_radio);
		art_time1 = (RadioButton) view.findViewById(R.id.art_time1);
		art_time2 = (RadioButton) view.findViewById(R.id.art_time2);
		art_time3 = (RadioButton) view.findViewById(R.id.art_time3);
		art_time4 = (RadioButton) view.findViewById(R.id.art_time4);
		
		bacome_tv = (TextView) setting_name.findViewById(R.id.bacome_tv);
		age_tv = (TextView) setting_age.findViewById(R.id.bacome_tv);
		gender_tv = (TextView) setting_gender.findViewById(R.id.bacome_tv);
		school_tv = (TextView) setting_school.findViewById(R.id.bacome_tv);
		company_tv = (TextView) setting_company.findViewById(R.id.bacome_tv);
		honour_tv = (TextView) setting_honour.findViewById(R.id.bacome_tv);
		phone_tv = (TextView) setting_phone.findViewById(R.id.bacome_tv);
		city_tv = (TextView) view.findViewById(R.id.ctiy_tv);
		city_rl = (RelativeLayout) view.findViewById(R.id.ctiy_rl);
		city_et = (TextView) view.findViewById(R.id.ctiy_et);
		
		
		bacome_et = (EditText) setting_name.findViewById(R.id.bacome_et);
		age_et = (EditText) setting_age.findViewById(R.id.bacome_et);
		gender_et = (EditText) setting_gender.findViewById(R.id.bacome_et);
		school_et = (EditText) setting_school.findViewById(R.id.bacome_et);
		company_et = (EditText) setting_company.findViewById(R.id.bacome_et);
		honour_et = (EditText) setting_honour.findViewById(R.id.bacome_et);
		phone_et = (EditText) setting_phone.findViewById(R.id.bacome_et);
		age_et.setHint("未设置");
		gender_et.setHint("未设置");
		phone_et.setInputType(InputType.TYPE_CLASS_PHONE);
		// Age and gender cannot take focus, so they are never typed into; their text only comes
		// from the dialogs opened by the click listeners.
		age_et.setFocusable(false);
		gender_et.setFocusable(false);
		
		bacome_iv = (ImageView) setting_name.findViewById(R.id.bacome_iv);
		age_iv = (ImageView) setting_age.findViewById(R.id.bacome_iv);
		gender_iv = (ImageView) setting_gender.findViewById(R.id.bacome_iv);
		school_iv = (ImageView) setting_school.findViewById(R.id.bacome_iv);
		company_iv = (ImageView) setting_company.findViewById(R.id.bacome_iv);
		honour_iv = (ImageView) setting_honour.findViewById(R.id.bacome_iv);
		phone_iv = (ImageView) setting_phone.findViewById(R.id.bacome_iv);
		
		bacome_rl = (RelativeLayout) setting_name.findViewById(R.id.bacome_rl);
		age_rl = (RelativeLayout) setting_age.findViewById(R.id.bacome_rl);
		gender_rl = (RelativeLayout) setting_gender.findViewById(R.id.bacome_rl);
		school_rl = (RelativeLayout) setting_school.findViewById(R.id.bacome_rl);
		company_rl = (RelativeLayout) setting_company.findViewById(R.id.bacome_rl);
		honour_rl = (RelativeLayout) setting_honour.findViewById(R.id.bacome_rl);
		phone_rl = (RelativeLayout) setting_phone.findViewById(R.id.bacome_rl);
		
		bacome_tv.setText("真实姓名");
		age_tv.setText("年龄层");
		gender_tv.setText("性别");
		school_tv.setText("毕业学校");
		company_tv.setText("任职机构");
		honour_tv.setText("荣誉称号");
		phone_tv.setText("手机号");
		city_tv.setText("常住城市");
		// The listeners are added last, because they attach to the views found above.
		addListener();
	}
	
	private void addListener(){
		art_time1.setOnClickListener(this);
		art_time2.setOnClickListener(this);
		art_time3.setOnClickListener(this);
		art_time4.setOnClickListener(this);
		// The row container and its field open the same dialog, so a tap anywhere on the row
		// works.
		age_rl.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				setAge();
			}
		});
		age_et.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				setAge();
			}
		});
		gender_rl.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				setGender();
			}
		});
		gender_et.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				setGender();
			}
		});
		// All three city views start the picker. savetoBean runs first because, on return,
		// onResume's initData overwrites the views from the bean, and unsaved typing would be
		// lost.
		city_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				savetoBean();
				Intent intent = new Intent(getActivity(), CityListActivity.class);
				startActivityForResult(intent, 7);
			}
		});
		city_rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				savetoBean();
				Intent intent = new Intent(getActivity(), CityListActivity.class);
				startActivityForResult(intent, 7);
			}
		});
		city_et.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				savetoBean();
				Intent intent = new Intent(getActivity(), CityListActivity.class);
				startActivityForResult(intent, 7);
			}
		});
		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Any result except cancel is handled, including custom result codes.
		if (resultCode != Activity.RESULT_CANCELED) {
			switch (requestCode) {
			case 7:
				if(data != null){
					// If the "city" extra is missing, city is null and the bean's residecity
					// becomes null.
					String city = data.getStringExtra("city");
					city_et.setText(city);
					// onResume refills the views from the bean, so the chosen city goes there too
					beBecomeBean.residecity = city;
				}
			break;
			}
		}
	}
	@SuppressLint("ResourceAsColor")
	@Override
	public void onClick(View v) {
		// Only the four work-years buttons reach here. Each writes its label to mWorkYears and to
		// the bean at once; for example, tapping art_time2 stores "3-5年".
		switch (v.getId()) {
		case R.id.art_time1:
			mWorkYears = "3年以下";
			beBecomeBean.workyears = mWorkYears;
			break;
		case R.id.art_time2:
			mWorkYears = "3-5年";
			beBecomeBean.workyears = mWorkYears;
			break;
		case R.id.art_time3:
			mWorkYears = "5-10年";
			beBecomeBean.workyears = mWorkYears;
			break;
		case R.id.art_time4:
			mWorkYears = "10年以上";
			beBecomeBean.workyears = mWorkYears;
			break;
		default:
			break;
		}
	}
	/**
	 * Picking an item writes it only to gender_et; it reaches the bean through savetoBean.
	 */
	private void setGender(){
		final AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle("请选择性别");
		final String[] sex = {"男", "女"};
		// Index 1 ("女") is preselected whatever the current value; which indexes sex.
		builder.setSingleChoiceItems(sex, 1, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				gender_et.setText(sex[which]);
				dialog.dismiss();
			}
		});
		builder.show();
	}
	/**
	 * Like setGender, the choice goes only into age_et, and index 0 ("60前") is always preselected.
	 */
	private void setAge(){
		final AlertDialog.Builder agebuilder = new AlertDialog.Builder(ctx);
		agebuilder.setTitle("请选年龄层");
		final String [] agesex = {"60前", "60后", "70后", "80后", "90后", "00后"};
		agebuilder.setSingleChoiceItems(agesex, 0, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				age_et.setText(agesex[which]);
				dialog.dismiss();
			}
		});
		agebuilder.show();
	}
	@Override
	public void initData() {
		// Text fields take the bean values directly, so a null bean field shows as empty text.
		bacome_et.setText(beBecomeBean.nickname);
		// onResume runs initData again, so every field is reloaded from beBecomeBean; onPause saves
		// the typed text with savetoBean first, so it is kept.
		age_et.setText(beBecomeBean.ages);
		gender_et.setText(beBecomeBean.gender);
		school_et.setText(beBecomeBean.school);
		company_et.setText(beBecomeBean.company);
		honour_et.setText(beBecomeBean.honorary);
		phone_et.setText(beBecomeBean.pid);
		// The city is written only when it is non-empty, so otherwise city_et keeps the text it
		// already has.
		if(!TextUtils.isEmpty(beBecomeBean.residecity)){
			city_et.setText(beBecomeBean.residecity);
		}
		
		// A radio button is checked only when workyears exactly equals one of the four labels used
		// in onClick, and mWorkYears takes that label so that savetoBean keeps it; an empty or other
		// value leaves the group as it is.
		if (!TextUtils.isEmpty(beBecomeBean.workyears)) {
			if (beBecomeBean.workyears.equals("3年以下")) {
				mWorkYears = "3年以下";
				select_frag_dialog_radio.check(R.id.art_time1);
			} 
		}
		if (!TextUtils.isEmpty(beBecomeBean.workyears)
				&& beBecomeBean.workyears.equals("3-5年")) {
			mWorkYears = "3-5年";
			select_frag_dialog_radio.check(R.id.art_time2);
		}
		if (!TextUtils.isEmpty(beBecomeBean.workyears)
				&& beBecomeBean.workyears.equals("5-10年")) {
			mWorkYears = "5-10年";
			select_frag_dialog_radio.check(R.id.art_time3);
		}
		if (!TextUtils.isEmpty(beBecomeBean.workyears)
				&& beBecomeBean.workyears.equals("10年以上")) {
			mWorkYears = "10年以上";
			select_frag_dialog_radio.check(R.id.art_time4);
		}
	}
	
	@Override
	public void onResume() {
		// Fields are refilled from the bean on every resume, including the return from the city
		// picker; onPause has saved them to the bean.
		initData();
		super.onResume();
	}

	@Override
	public void onPause() {
		// The views are saved to the bean before the fragment pauses, so the next onResume
		// restores what was typed.
		savetoBean();
		super.onPause();
	}
	
	/**
	 * Overwrites every bean field with the current view text, so an empty field becomes the empty
	 * string. Because the method is public, code outside this fragment can copy the views into the
	 * bean.
	 */
	public void savetoBean(){
		beBecomeBean.nickname = bacome_et.getText().toString();
		beBecomeBean.ages = age_et.getText().toString();
		beBecomeBean.gender = gender_et.getText().toString();
		beBecomeBean.school = school_et.getText().toString();
		beBecomeBean.company = company_et.getText().toString();
		beBecomeBean.honorary = honour_et.getText().toString();
		// workyears takes mWorkYears, which is set by tapping a work-years radio button or by
		// initData from the saved value; until then it is the empty string.
		beBecomeBean.workyears = mWorkYears;
		beBecomeBean.pid = phone_et.getText().toString();
		// residecity is read back from city_et, so a city set by onActivityResult or loaded by
		// initData is kept.
		beBecomeBean.residecity = city_et.getText().toString();
	}
}
