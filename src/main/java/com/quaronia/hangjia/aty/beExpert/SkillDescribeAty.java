/*
 * Shows a free-text description passed in through the "content" extra and hands the edited text
 * back to the caller. onCreate renders the incoming string as HTML in the text view. onClick
 * either closes the screen without a result (back) or returns the view's current text under
 * "content" with result code 101 (save). The returned value is the displayed plain text, not the
 * HTML markup that came in.
 */
package com.quaronia.hangjia.aty.beExpert;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaronia.hangjia.R;

public class SkillDescribeAty extends Activity implements View.OnClickListener{
	private LinearLayout skill_describe_back;
	private TextView skill_describe_save;
	private TextView skill_describe_et;
	private String content;
	/**
	 * Passed to setResult in place of RESULT_OK, so the caller must check for 101 to detect a
	 * save.
	 */
	final int RESULT_CODE = 101;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_skill_describe);
		skill_describe_back = (LinearLayout) findViewById(R.id.skill_describe_back);
		skill_describe_save = (TextView) findViewById(R.id.skill_describe_save);
		skill_describe_et = (TextView) findViewById(R.id.skill_describe_et);
		skill_describe_back.setOnClickListener(this);
		skill_describe_save.setOnClickListener(this);
		content = getIntent().getStringExtra("content");
		// A null or empty extra leaves the view with whatever text the layout gives it.
		if (content != null && !"".equals(content)) {
			skill_describe_et.setText(Html.fromHtml(content));
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.skill_describe_back:
			// No setResult here, so the caller receives Android's default RESULT_CANCELED.
			finish();
			break;

		case R.id.skill_describe_save:
			content = skill_describe_et.getText().toString();
			Intent intent = new Intent();
			intent.putExtra("content", content);
			setResult(RESULT_CODE, intent);
			finish();
			break;
		default:
			break;
		}

	}

}
