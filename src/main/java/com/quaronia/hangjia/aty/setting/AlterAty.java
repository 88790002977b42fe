/*
 * Lets the user edit the profile passed in by the caller as an ExpertBean extra, then saves the
 * changes to the server. initView shows the current values as hints and wires the rows to onClick.
 * Gender and age open single-choice dialogs, the city row opens CityListActivity with request code
 * 4, and the avatar row offers gallery or camera. Picked or captured images go through IconUtils
 * cropping, and getImageToView writes the crop to a JPEG named after the phone number in external
 * storage. saveInfo sends only the non-empty fields plus that file if it exists; on success it
 * returns the updated bean with RESULT_CODE and finishes.
 */
package com.quaronia.hangjia.aty.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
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
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quaronia.hangjia.MyContants;
import com.quaronia.hangjia.R;
import com.quaronia.hangjia.aty.aty.Ctiy.selector.CityListActivity;
import com.quaronia.hangjia.bean.ExpertBean;
import com.quaronia.hangjia.receive.MyApplication;
import com.quaronia.hangjia.utilis.IconUtils;
import com.quaronia.hangjia.utilis.Tools;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 修改个人信息界面
 * */
public class AlterAty extends Activity implements OnClickListener {
	/**
	 * Passed to setResult after a successful save; the caller receives the updated expertBean with
	 * this code.
	 */
	final int RESULT_CODE = 101;
	@ViewInject(R.id.aty_alter_headpic_iv)
	private ImageView aty_alter_headpic_iv;
	@ViewInject(R.id.aty_alter_headpic_rl)
	private RelativeLayout aty_alter_headpic_rl;
	@ViewInject(R.id.aty_alter_name_rl)
	private RelativeLayout aty_alter_name_rl;
	@ViewInject(R.id.aty_alter_name_et)
	private EditText aty_alter_name_et;
	@ViewInject(R.id.aty_alter_gender_rl)
	private RelativeLayout aty_alter_gender_rl;
	@ViewInject(R.id.aty_alter_gender_et)
	private TextView aty_alter_gender_et;
	@ViewInject(R.id.aty_alter_age_rt)
	private RelativeLayout aty_alter_age_rt;
	@ViewInject(R.id.aty_alter_age_et)
	private TextView aty_alter_age_et;
	@ViewInject(R.id.aty_alter_area_rl)
	private RelativeLayout aty_alter_area_rl;
	@ViewInject(R.id.aty_alter_area_et)
	private EditText aty_alter_area_et;
	@ViewInject(R.id.aty_alter_back)
	private LinearLayout aty_alter_back;
	@ViewInject(R.id.aty_alter_tv_baocun)
	private TextView aty_alter_tv_baocun;
	@ViewInject(R.id.aty_alter_city_rl)
	private RelativeLayout aty_alter_city_rl;
	@ViewInject(R.id.aty_alter_city_et)
	private TextView aty_alter_city_et;
	/**
	 * Read from the application data in onCreate. It names the single avatar file,
	 * <phoneNum>hag.jpg in the external storage root, which the camera capture, the crop save and
	 * the upload all share.
	 */
	private String phoneNum;
	private BitmapUtils bitmapUtils;
	private ExpertBean expertBean;
	/**
	 * Caches loaded avatars in memory and on disk and decodes them as RGB_565, which uses two
	 * bytes per pixel instead of four.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
	.cacheInMemory(true).cacheOnDisc(true)
	.bitmapConfig(Bitmap.Config.RGB_565).build();
	private String imgaddr;
	/**
	 * Filled in saveInfo from the views. Each empty value is left out of the request and leaves
	 * the matching bean field unchanged.
	 */
	private String nickname;
	private String gender;
	private String ages;
	private String residecity;
	private String region;
	private String freetime;
	final int REQUEST_CODE = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_alter);
		// Must be read before any image flow, because every avatar file path is built from it.
		phoneNum = ((MyApplication) getApplication()).getAppData()
				.getPhoneNum();
		bitmapUtils = new BitmapUtils(this.getBaseContext());
		ViewUtils.inject(this);
		initView();
	}

	private void initView() {
		//接收到传过来的expertBean（里面开始就放了从服务器拿到的用户信息）
		expertBean = (ExpertBean) getIntent().getSerializableExtra("expertBean");
		// All hints, not only the avatar, are set only when the bean has a non-empty image
		// address; otherwise every field starts blank. A hint is not returned by getText, so an
		// untouched field reads as empty in saveInfo and is not sent.
		if(expertBean.imgaddr != null && !expertBean.imgaddr.equals("")){
			//设置头像
			ImageLoader.getInstance().displayImage(expertBean.imgaddr,aty_alter_headpic_iv,options);
			//设置昵称
			aty_alter_name_et.setHint(""+expertBean.nickname);
			
			//设置性别
			aty_alter_gender_et.setHint(""+expertBean.gender);
			
			//设置年龄
			aty_alter_age_et.setHint(""+expertBean.ages);

			//设置地区
			aty_alter_city_et.setHint(expertBean.residecity);
			//设置常住地区
			aty_alter_area_et.setHint(expertBean.region);
		}
		//初始化监听器
		aty_alter_back.setOnClickListener(this);
		aty_alter_tv_baocun.setOnClickListener(this);
		aty_alter_headpic_rl.setOnClickListener(this);
		aty_alter_age_rt.setOnClickListener(this);
		aty_alter_gender_rl.setOnClickListener(this);
		aty_alter_city_rl.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.aty_alter_back:
			finish();
			break;
		case R.id.aty_alter_tv_baocun://将用户修改过的资料保存到服务器
			saveInfo();
			break;
		case R.id.aty_alter_headpic_rl: 
			showDialog();
			break;
		case R.id.aty_alter_gender_rl:
			//提供对话框选择性别
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			  builder.setTitle("请选择性别");
			  //    指定下拉列表的显示数据
			  final String[] sex = {"男", "女"};
			  //    设置一个下拉的列表选择项
			  builder.setSingleChoiceItems(sex, 1, new DialogInterface.OnClickListener() {
			      public void onClick(DialogInterface dialog, int which)
			      {
			    	  aty_alter_gender_et.setText(sex[which]);   
			          dialog.dismiss();
			      }
			  });
			  builder.show();
			break;
		case R.id.aty_alter_age_rt:
			//提供对话框选择年龄段
			AlertDialog.Builder agebuilder = new AlertDialog.Builder(this);
			agebuilder.setTitle("请选年龄层");
			  //    指定下拉列表的显示数据
			  final String[] agesex = {"60前", "60后", "70后", "80后", "90后", "00后"};
			  //    设置一个下拉的列表选择项
			  agebuilder.setSingleChoiceItems(agesex, 1, new DialogInterface.OnClickListener() {
			      public void onClick(DialogInterface dialog, int which)
			      {
			    	  aty_alter_age_et.setText(agesex[which]);   
			          dialog.dismiss();
			      }
			  });
			  agebuilder.show();
			break;
		case R.id.aty_alter_city_rl:
			//启动城市选择界面
			Intent intent = new Intent(AlterAty.this, CityListActivity.class);
			// Request code 4 is matched by the case 4 branch of onActivityResult, which reads the
			// "city" extra.
			startActivityForResult(intent, 4);
			break;
		}

	}

	/**保存用户的新资料到服务器*/
	private void saveInfo() {
		//获得修改过的信息
		    nickname = aty_alter_name_et.getText().toString();//昵称
			gender = aty_alter_gender_et.getText().toString();//性别
			ages = aty_alter_age_et.getText().toString();//年龄
			residecity = aty_alter_city_et.getText().toString();//地区
			region = aty_alter_area_et.getText().toString();//常住地区
		 
			//拿到修改的头像
			 final File file = new File(Environment.getExternalStorageDirectory() + "/"
					+ phoneNum + "hag.jpg");
			 //网络请求
			HttpUtils httpUtils = new HttpUtils();
			RequestParams params = new RequestParams();
			// userid is sent on every save. Each other field is added only when non-empty and is
			// copied into expertBean at the same moment, so the bean holds the edits before the
			// server replies.
			params.addBodyParameter("userid",((MyApplication) getApplication()).getAppData().getUserid());
			if (!TextUtils.isEmpty(nickname)) {
				expertBean.nickname = nickname;
				params.addBodyParameter("nickname",nickname);
			}
			if (!TextUtils.isEmpty(gender)) {
				expertBean.gender = gender;
				params.addBodyParameter("gender",gender);
			}
			if (!TextUtils.isEmpty(ages)) {
				expertBean.ages = ages;
				params.addBodyParameter("ages", ages);
			}
			if (!TextUtils.isEmpty(residecity)) {
				expertBean.residecity = residecity;
				params.addBodyParameter("residecity", residecity);
			}
			if (!TextUtils.isEmpty(region)) {
				expertBean.region = region;
				params.addBodyParameter("region", region);
			}
			// Attaches the avatar only if a cropped image is on disk, so a save with only text
			// changes sends no file.
			if (null != file && !"".equals(file) && file.exists()) {
				params.addBodyParameter("file", file);
			} 
			httpUtils.send(HttpRequest.HttpMethod.POST, "https://www.app.example:8080/hjIf/user/update.do", params,
					new RequestCallBack<String>() {
						//请求失败的回调
						@Override
						public void onFailure(HttpException error, String msg) {
							//留着裁剪好的头像，重新保存时再上传
							Toast.makeText(AlterAty.this, "修改失败", Toast.LENGTH_SHORT).show();
						}
						//请求成功之后的回调
						@Override
						public void onSuccess(
								ResponseInfo<String> responseInfo) {
							String json = responseInfo.result;
							try {
								JSONTokener jsonParser = new JSONTokener(json);
								// 此时还未读取任何json文本，直接读取就是一个JSONObject对象。
								// 如果此时的读取位置在"userid" : 1了，那么nextValue就是"userid"的值
								// 注意“{ }”标识 JSONObject ，"[ ]"JSONArray
								JSONObject person = (JSONObject) jsonParser
										.nextValue();
								// An empty userid is handled like a network failure: the same
								// toast appears and the screen stays open. A missing userid or
								// imgaddr key throws JSONException and ends the same way through
								// the catch.
								if (TextUtils.isEmpty(person.getString("userid"))) {
									//服务器没有保存（如不认识这个用户）
									onFailure(null, json);
									return;
								}
								// The returned address replaces the bean's image address and is
								// also stored in the application data through setFaceURL.
								imgaddr = person.getString("imgaddr");
								expertBean.imgaddr = imgaddr;
								((MyApplication)(getApplication())).getAppData().setFaceURL(imgaddr);
								if (null != file && !"".equals(file)
										&& file.exists()) {
									// Once the file is deleted, the next save sends no avatar
									// unless a new crop is written.
									file.delete();
								}
							} catch (JSONException ex) {
								ex.printStackTrace();
								onFailure(null, json);
								return;
							}
							//把修改后的expertBean返回给上一个界面
							Intent intent = new Intent();
							intent.putExtra("expertBean", expertBean);
							// Reached only when the reply parsed and carried a non-empty userid.
							setResult(RESULT_CODE, intent);
							finish();
						}
					});
		
	}

	// 定义对话框显示的内容
	private String[] items = { "选择本地图片", "拍照" };
	/**
	 * 显示选择对话框
	 */
	private void showDialog() {
		new AlertDialog.Builder(this).setTitle("设置头像")
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							IconUtils.getInstance().selectPicture(AlterAty.this);
							break;
						case 1:
							Intent intentFromCapture = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);

							// Without an SD card the camera starts with no output file, and the
							// CAMERA_REQUEST_CODE branch then shows a toast instead of cropping.
							if (Tools.hasSdcard()) {
								intentFromCapture.putExtra(
										MediaStore.EXTRA_OUTPUT,
										Uri.fromFile(new File(Environment
												.getExternalStorageDirectory(),
												phoneNum + "hag.jpg")));

							}

							startActivityForResult(intentFromCapture,
									MyContants.CAMERA_REQUEST_CODE);
							break;
						}
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}
	/*
	 * 在这里实现接收数据后的方法，如果要在这里使用Context就用this代替
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled child activity is ignored whatever its request code, so backing out of the
		// picker, camera, crop or city list leaves everything as it was.
		if(resultCode!=RESULT_CANCELED){
			switch (requestCode) {
				// The crop is the last step of both image flows; any exception from reading or
				// saving the result is only printed.
				case MyContants.INTENT_CROP://裁剪完毕，显示图片
					if (data != null) {
						try {
							getImageToView(data);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					break;
				// This result's Uri is first resolved to a file path by IconUtils.getPath and then
				// wrapped again as a file Uri for cropping. The KITKAT_LESS branch passes its Uri
				// to the crop unchanged.
				case MyContants.KITKAT_ABOVE://相册选取
					if (data != null) {
						Uri uri = data.getData();
						Log.d("tag", "uri=" + uri);
						String path=IconUtils.getInstance().getPath(this, uri);
						IconUtils.getInstance().cropPicture(this,
								Uri.fromFile(new File(path)));
					}
					break;
					
				case MyContants.CAMERA_REQUEST_CODE://拍照完成，裁剪
					// The camera was given the fixed <phoneNum>hag.jpg file as EXTRA_OUTPUT, so
					// the photo is read from that file rather than from data.
					if (Tools.hasSdcard()) {
						File tempFile = new File(
								Environment.getExternalStorageDirectory()
										+ "/"
											+ phoneNum
												+ "hag.jpg");
						IconUtils.getInstance().cropPicture(this,
								Uri.fromFile(tempFile));
					} else {
						Toast.makeText(this, "未找到存储卡，无法存储照片！",
								Toast.LENGTH_LONG).show();
					}
					break;
				case MyContants.KITKAT_LESS:
					if (data != null) {
						Uri uri = data.getData();
						Log.d("tag", "uri=" + uri);
						IconUtils.getInstance().cropPicture(this,
								uri);
					}
					break;
				case 4://接收从城市选择界面传回的结果
					if (data != null) {
						//显示用户所选择的城市
						aty_alter_city_et.setText(data.getStringExtra("city"));
						
					}
					break;
				
			}
		}
		
	}

	/**
	 * 自定义一个getImageToView的函数来接收封装截切后的图片
	 * 
	 * @param data
	 * @throws FileNotFoundException
	 *             这一步实现了预览截切好的图片，即显示在你的视图中，再利用bitmap把它转化为file就可以上传到服务器了
	 */
	private void getImageToView(Intent data) throws FileNotFoundException {
		Bundle extras = data.getExtras();
		if (extras != null) {
			// The crop returns the bitmap itself under the "data" extra. It is shown at once and
			// then written over the avatar file that the next save uploads.
			Bitmap photo = extras.getParcelable("data");
			aty_alter_headpic_iv.setImageBitmap(photo);
			// 把得到的图片保存到指定的文件夹
			File file = new File(Environment.getExternalStorageDirectory()
					+ "/" + phoneNum + "hag.jpg");
			BufferedOutputStream bos;
			try {
				bos = new BufferedOutputStream(new FileOutputStream(file));
				// 把数据写入文件,参数1.保存的文件类型 2.保存质量 3.保存的文件路径
				photo.compress(Bitmap.CompressFormat.JPEG, 80, bos);
				bos.flush();
				// 关闭资源
				bos.close();
			} catch (IOException e) {
				// A write failure is only printed; the preview still shows the new image, but
				// saveInfo uploads whatever file is on disk, or none.
				e.printStackTrace();
			}

		}
	}
}
