/*
 * Shows the bean's introduction text and a "已设置" (set) label when skill media exists. Tapping the
 * row or label opens SkillShowAty with request code 5, and a result with code 101 stores the
 * returned value in the bean's hjmedia. savetoBean copies the edited introduction text into the
 * bean's spec field.
 */
package com.quaronia.hangjia.fragment.beExpert;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaronia.hangjia.R;
import com.quaronia.hangjia.aty.beExpert.SkillShowAty;
import com.quaronia.hangjia.bean.BeBecomeBean;
import com.quaronia.hangjia.fragment.BaseFragment;

public class SelfIntroductionFrag extends BaseFragment implements
		View.OnClickListener {
	View view;
	private EditText introduction_et;

	private BeBecomeBean beBecomeBean;

	/**
	 * Only results carrying 101 are applied; every other result code, including a cancel, is
	 * ignored.
	 */
	final int RESULT_CODE =101;
	final int REQUEST_CODE =1;
	private TextView frag_hangjia_et;
	private ImageView frag_hangjia_iv;

	private TextView frag_hangjia_tv;
	private RelativeLayout frag_hangjia_rl;
	private String skillid;
	private String hjid;
	private String userid;
	private String isskill;

	public static final Fragment newInstance(BeBecomeBean beBecomeBean) {
		SelfIntroductionFrag bf = new SelfIntroductionFrag();
		bf.setBeBecomeBean(beBecomeBean);
		return bf;
	}

	@Override
	public View initView() {
		view = View.inflate(ctx, R.layout.frag_self_introduction, null);
		// The bean must be set before the view is built. userid, hjid and skillid are copied from
		// it once here, so later changes to the bean are not seen by onClick.
		userid = beBecomeBean.userid;
		introduction_et = (EditText) view.findViewById(R.id.introduction_et);
		frag_hangjia_rl = (RelativeLayout) view
				.findViewById(R.id.frag_hangjia_rl);
		frag_hangjia_et = (TextView) view.findViewById(R.id.frag_hangjia_et);
		frag_hangjia_tv = (TextView) view.findViewById(R.id.frag_hangjia_tv);
		frag_hangjia_iv = (ImageView) view.findViewById(R.id.frag_hangjia_iv);
		frag_hangjia_rl.setOnClickListener(this);
		frag_hangjia_et.setOnClickListener(this);
		hjid = beBecomeBean.hjid;
		skillid = beBecomeBean.skillid;
		return view;
	}

	@Override
	public void onClick(View v) {
		Intent intent =new Intent(getActivity(), SkillShowAty.class);
		// Extras are added only when both ids are non-empty; otherwise SkillShowAty starts with no
		// extras. The existing media address is passed only if one is already set.
		if (!TextUtils.isEmpty(skillid) &&
				!TextUtils.isEmpty(hjid)) {
			intent.putExtra("who", "hjmedia");
			intent.putExtra("skillid", skillid);
			intent.putExtra("hjid", hjid);
			if (!TextUtils.isEmpty(beBecomeBean.hjmedia)) {
				intent.putExtra("Imagaddress", beBecomeBean.hjmedia);
			}
		}
		startActivityForResult(intent, 5);
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_CODE) {
			switch (requestCode) {
			case 5:
				// With result 101 the returned intent is read without a null check, so the caller
				// must return data. The value becomes the bean's hjmedia and the label switches to
				// "已设置".
				isskill = data.getStringExtra("isskill");
				// 技能捕获
				frag_hangjia_et.setText("已设置");
				// 设置技能
				beBecomeBean.hjmedia = isskill;
				break;
			}
		}
	}

	@Override
	public void initData() {
		// The label is only changed when media exists, so an empty value leaves the layout's
		// default text.
		if (!TextUtils.isEmpty(beBecomeBean.hjmedia)) {
			frag_hangjia_et.setText("已设置");
		}
		introduction_et.setText(beBecomeBean.spec);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	public void savetoBean() {
		// The edited text reaches the bean only when the owner calls this method.
		beBecomeBean.spec = introduction_et.getText().toString();
	}
	public BeBecomeBean getBeBecomeBean() {
		return beBecomeBean;
	}

	public void setBeBecomeBean(BeBecomeBean beBecomeBean) {
		this.beBecomeBean = beBecomeBean;
	}
	
}
