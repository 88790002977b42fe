/*
 * Shows a progress dialog ("正在上传..", uploading) as soon as its view is built, then waits for its
 * owner to call submit with the outcome. submit posts message 1 or 2 to a Handler, which dismisses
 * the dialog and shows a toast. On success it also finishes the activity; on failure it stays
 * open.
 */
package com.quaronia.hangjia.fragment.beExpert;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Toast;

import com.quaronia.hangjia.R;
import com.quaronia.hangjia.bean.BeBecomeBean;
import com.quaronia.hangjia.fragment.BaseFragment;
import com.quaronia.hangjia.receive.MyApplication;

public class SubmitCheckFrag extends BaseFragment {
	private View view;
	private ProgressDialog pd;
	private BeBecomeBean beBecomeBean;
	private String userid;

	public BeBecomeBean getBeBecomeBean() {
		return beBecomeBean;
	}

	public void setBeBecomeBean(BeBecomeBean beBecomeBean) {
		this.beBecomeBean = beBecomeBean;
	}

	public static final Fragment newInstance(BeBecomeBean beBecomeBean) {
		SubmitCheckFrag bf = new SubmitCheckFrag();
		bf.setBeBecomeBean(beBecomeBean);
		return bf;
	}

	@Override
	public View initView() {
		view = View.inflate(ctx, R.layout.aty_submitcheck, null);
		userid = ((MyApplication) ctx.getApplicationContext()).getAppData()
				.getUserid();
		// pd is created here, so submit must not be called before initView, or the handler will
		// dereference null.
		pd = ProgressDialog.show(ctx, "提示", "正在上传..");
		return view;
	}

	@Override
	public void initData() {

	}

	public void savetoBean() {

	}
	/**
	 * A Handler built without a Looper argument binds to the looper of the thread that constructs
	 * the fragment, and handleMessage runs on that thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				pd.dismiss();
				Toast.makeText(ctx, "上传成功", Toast.LENGTH_SHORT).show();
				getActivity().finish();
				break;
			case 2:
				pd.dismiss();
				Toast.makeText(ctx, "上传失败,请填写完成信息", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	/**
	 * May be called from any thread: true posts 1 (success, finish) and false posts 2 (failure
	 * toast asking the user to complete the information).
	 */
	public void submit(boolean success) {
		// 技能由BecomeExpertFragArty提交, 按服务器的答复发送上传成功或失败消息
		handler.sendEmptyMessage(success ? 1 : 2);
	}
}
