/*
 * Lets the user pick one image from the camera or the gallery, crop it, preview it and upload it
 * as either an expert image or a skill image. Tapping the image opens a sheet dialog. The camera
 * writes to skillshow1.jpg on external storage, and both sources are routed through
 * onActivityResult into a crop. getImageToView shows the cropped bitmap, re-saves it as JPEG to
 * that same file and records it in the file field. The title bar's right button calls submit,
 * which posts the form and, when result_code is "0", returns "isskill" with result code 101. An
 * image shown from the Imagaddress extra is only displayed, never uploaded.
 */
package com.quaronia.hangjia.aty.beExpert;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.quaronia.hangjia.MyContants;
import com.quaronia.hangjia.R;
import com.quaronia.hangjia.utilis.IconUtils;
import com.quaronia.hangjia.utilis.Tools;
import com.quaronia.hangjia.view.CustomDialog;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SkillShowAty extends Activity implements View.OnClickListener {
	@ViewInject(R.id.titlebar_back)
	private LinearLayout titlebar_back;
	@ViewInject(R.id.titlebar_ringt)
	private TextView titlebar_ringt;
	@ViewInject(R.id.titlebar_title)
	private TextView titlebar_title;
	@ViewInject(R.id.aty_skil_show_imag)
	private ImageView aty_skil_show_imag;
	@ViewInject(R.id.tv_skill_show)
	private TextView tv_skill_show;
	@ViewInject(R.id.skill_show_piccount)
	private TextView skill_show_piccount;
	@ViewInject(R.id.title_rl)
	private RelativeLayout title_rl;
	private BitmapUtils bitmapUtils;
	private Bitmap bitmap;
	private String skillid;
	private String hjid;
	private String who;
	/**
	 * Address of an already existing image, shown on start through bitmapUtils.
	 */
	private String Imagaddress;
	/**
	 * Never changed in this class, so submit always returns "isskill" as "1".
	 */
	private int imagcount = 1;
	/**
	 * Stays null until a crop result has been handled, so submitting before picking sends no file
	 * part.
	 */
	private File file;
	final int RESULT_CODE = 101;

	@SuppressLint("ResourceAsColor")
	private void initTitleBar() {
		if (!TextUtils.isEmpty(who) && "hjmedia".equals(who)) {
			titlebar_title.setText("行家展示");
			tv_skill_show.setText("");
		} else if (!TextUtils.isEmpty(who) && "skillmedia".equals(who)) {
			titlebar_title.setText("技能展示");
			tv_skill_show.setText("行家展示图片要为本人的技能展示图片");
		} else {
			titlebar_title.setText("图片展示");
			tv_skill_show.setText("行家展示图片要为本人的技能展示图片");
		}

		titlebar_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}

		});
		titlebar_ringt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				submit();
			}

		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_skill_show2);
		skillid = getIntent().getStringExtra("skillid");
		hjid = getIntent().getStringExtra("hjid");
		who = getIntent().getStringExtra("who");
		Imagaddress = getIntent().getStringExtra("Imagaddress");
		bitmapUtils = new BitmapUtils(getBaseContext());
		// Injection must run before initTitleBar and setImag, because the annotated view fields
		// are null until then.
		ViewUtils.inject(this);
		initTitleBar();
		aty_skil_show_imag.setOnClickListener(this);
		setImag();
		

	}

	private void setImag() {
		// With no address the image view keeps its layout default and the counter is left
		// unchanged.
		if (!TextUtils.isEmpty(Imagaddress)) {
			bitmapUtils.display(aty_skil_show_imag, Imagaddress);
			skill_show_piccount.setText(1+"/"+1);
		}
	}

	private void setPicture() {
		// The dialog cannot be dismissed by back or by an outside touch, so the user must pick one
		// of the items.
		new CustomDialog(this).builder().setCancelable(false)
				.setCanceledOnTouchOutside(false)
				.addSheetItem("拍照", CustomDialog.SheetItemColor.Blue, new CustomDialog.OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						Intent intentFromCapture = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						// Without external storage no EXTRA_OUTPUT is set, yet the
						// CAMERA_REQUEST_CODE handler still only reads skillshow1.jpg from that
						// storage.
						if (Tools.hasSdcard()) {

							intentFromCapture.putExtra(
									MediaStore.EXTRA_OUTPUT,
									Uri.fromFile(new File(Environment
											.getExternalStorageDirectory(),
											"skillshow1.jpg")));
						}
						startActivityForResult(intentFromCapture, MyContants.CAMERA_REQUEST_CODE);
					}
				})
				.addSheetItem("从相册选择照片", CustomDialog.SheetItemColor.Blue,
						new CustomDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								IconUtils.getInstance().selectPicture(
										SkillShowAty.this);
							}
						}).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result except cancel is processed, including custom result codes.
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			// picked image, crop it directly
			case MyContants.KITKAT_LESS:
				if (data != null) {
					Uri uri = data.getData();

					Log.d("tag", "uri=" + uri);
					IconUtils.getInstance().cropPicture(this, uri);
				}

				break;

			// picked image, resolve its file path before cropping
			case MyContants.KITKAT_ABOVE:
				if (data != null) {
					Uri uri = data.getData();
					Log.d("tag", "uri=" + uri);
					// The content URI is resolved to a filesystem path and wrapped back into a
					// file URI before cropping.
					String thePath = IconUtils.getInstance().getPath(this, uri);
					IconUtils.getInstance().cropPicture(this,
							Uri.fromFile(new File(thePath)));
				}
				break;

			// cropped result
			case MyContants.INTENT_CROP:
				if (data != null)
					try {
						getImageToView(data);
					} catch (Exception e) {
						e.printStackTrace();
					}
				break;

			// camera capture
			case MyContants.CAMERA_REQUEST_CODE:

				// The result intent is not read here, because the photo was written to the
				// EXTRA_OUTPUT path set in setPicture.
				if (Tools.hasSdcard()) {
					File tempFile = new File(
							Environment.getExternalStorageDirectory()
									+ "/skillshow1.jpg");

					IconUtils.getInstance().cropPicture(this,
							Uri.fromFile(tempFile));

				} else {
					Toast.makeText(this, "未找到存储卡，无法存储照片！",
							Toast.LENGTH_LONG).show();
				}

				break;
				
			default:
				break;
			}
		}
	}

	private void getImageToView(Intent data) throws FileNotFoundException {
		// Extras are checked before the bitmap is read from the "data" extra.
		Bundle extras = data.getExtras();
		if (extras != null) {

			bitmap = data.getParcelableExtra("data");
			aty_skil_show_imag.setImageBitmap(bitmap);
			skill_show_piccount.setText(1+"/"+1);
			// Reuses the camera's file name, so the cropped JPEG (quality 80) overwrites the
			// full-size photo. The field is assigned before the write succeeds.
			file = new File(Environment.getExternalStorageDirectory()
					+ "/skillshow1.jpg");
			try {
				BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
				bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
				bos.flush();
				bos.close();
				

			} catch (IOException e) {
				e.printStackTrace();
			}

		}

	}


	/**
	 * With "hjmedia" the form carries cate=hj plus hjid. Otherwise, with a non-empty skillid, it
	 * carries cate=skill plus skillid. If neither applies, no cate is sent at all.
	 */
	private void submit() {
		// 只上传本次选取的图片, 不上传以前留下的文件
		File file = this.file;
		HttpUtils httpUtils = new HttpUtils();

		RequestParams params = new RequestParams();
		if ("hjmedia".equals(who)) {
			params.addBodyParameter("cate", "hj");
			params.addBodyParameter("hjid", hjid);

		} else if (!TextUtils.isEmpty(skillid)) {
			params.addBodyParameter("cate", "skill");
			params.addBodyParameter("skillid", skillid);
		}

		// The file part is attached only when a picked image was actually written to disk.
		if (!"".equals(file) && file != null && file.exists()) {
			params.addBodyParameter("file", file);
		}
		httpUtils.send(HttpRequest.HttpMethod.POST, "https://www.appserver.example:8080/hjIf/media/uploadimg.do",
				params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(SkillShowAty.this, "上传失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// Failure covers any result_code other than "0", a non-object body
				// (ClassCastException) and unparsable JSON. Each goes through onFailure, which
				// shows the toast and keeps the screen open. For example, {"result_code":"1"}
				// shows the toast, while {"result_code":"0"} finishes with isskill "1".
				String json = responseInfo.result;
				System.out.println("json" + json);
				JSONTokener jsonParser;
				try {
					jsonParser = new JSONTokener(json);
					JSONObject object = (JSONObject) jsonParser.nextValue();
					if (!"0".equals(object.getString("result_code"))) {
						onFailure(null, json);
						return;
					}
				} catch (JSONException | ClassCastException e) {
					e.printStackTrace();
					onFailure(null, json);
					return;
				}
				Intent intent = new Intent();
				intent.putExtra("isskill", imagcount + "");
				setResult(RESULT_CODE, intent);
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only the image view uses this listener; the title bar buttons have their own anonymous
		// listeners.
		case R.id.aty_skil_show_imag:
			setPicture();

			break;
		default:
			break;
		}

	}



}
