/*
 * Lets the user supply up to four certificate photos, each taken with the camera or picked from
 * the gallery, then cropped, saved under a fixed per-slot file name in external storage, shown on
 * its button and uploaded by POST together with the user id and a category name. The field IMAG
 * carries the chosen slot's file name from setPicture through onActivityResult to getImageToView,
 * so only one pick can be in flight at a time. After each upload succeeds, the slot's status field
 * is set to 200 and the server's address is stored in the shared bean. savetoBean then copies the
 * four statuses into the bean. On each pass, initData reads those statuses back and loads remote
 * images for slots marked 200.
 */
package com.quaronia.hangjia.fragment.beExpert;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.quaronia.hangjia.MyContants;
import com.quaronia.hangjia.R;
import com.quaronia.hangjia.bean.BeBecomeBean;
import com.quaronia.hangjia.fragment.BaseFragment;
import com.quaronia.hangjia.receive.MyApplication;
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

public class PersonalCertificateFrag extends BaseFragment implements
		View.OnClickListener {
	View view;
	private ImageButton person_image_1;
	private ImageButton person_image_2;
	private ImageButton person_image_3;
	private ImageButton person_image_4;
	private TextView person_text_1;
	private TextView person_text_2;
	private TextView person_text_3;
	private Bitmap bitmap;
	private AlertDialog dialog;
	private ImageButton dialog_shili_close;
	private ImageView dialog_shili_image;
	private TextView dialog_shili_text1;
	private TextView dialog_shili_text2;
	private TextView dialog_shili_text3;
	private TextView dialog_shili_text4;

	/**
	 * Per-slot status values. initData overwrites these four fields with the bean's values, the
	 * upload callback sets a slot to 200 on success, and savetoBean copies them back into the
	 * bean.
	 */
	int imgaddr_1 = 1;
	int imgaddr_2 = 2;
	int imgaddr_3 = 3;
	int imgaddr_4 = 4;

	/**
	 * Each slot has its own file in the external storage root. getImageToView compares IMAG
	 * against these names to decide which button, category and slot index a cropped photo belongs
	 * to.
	 */
	private static String IMAG_1 = "personcertificatefrag_1.jpg";
	private static String IMAG_2 = "personcertificatefrag_2.jpg";
	private static String IMAG_3 = "personcertificatefrag_3.jpg";
	private static String IMAG_4 = "personcertificatefrag_4.jpg";

	private File file;
	/**
	 * Set in setPicture before any picker opens. It must still hold the same name when the camera
	 * and crop results come back, because both results rebuild the file path from it.
	 */
	private String IMAG;
	private BitmapUtils bitmapUtils;
	private BeBecomeBean beBecomeBean;
	private String userid;

	public BeBecomeBean getBeBecomeBean() {
		return beBecomeBean;
	}

	public void setBeBecomeBean(BeBecomeBean beBecomeBean) {
		this.beBecomeBean = beBecomeBean;
	}

	/**
	 * The bean has to be supplied here, because initView calls initData, which reads it without a
	 * null check.
	 */
	public static final Fragment newInstance(BeBecomeBean beBecomeBean) {
		PersonalCertificateFrag bf = new PersonalCertificateFrag();
		bf.setBeBecomeBean(beBecomeBean);
		return bf;
	}

	@Override
	public View initView() {
		view = View.inflate(ctx, R.layout.frag_personal_certificate, null);
		bitmapUtils = new BitmapUtils(ctx);
		// Sent as the "userid" body field with every upload in submit.
		userid = ((MyApplication) ctx.getApplicationContext()).getAppData()
				.getUserid();
		person_image_1 = (ImageButton) view.findViewById(R.id.person_image_1);
		person_image_2 = (ImageButton) view.findViewById(R.id.person_image_2);
		person_image_3 = (ImageButton) view.findViewById(R.id.person_image_3);
		person_image_4 = (ImageButton) view.findViewById(R.id.person_image_4);
		person_text_1 = (TextView) view.findViewById(R.id.person_text_1);
		person_text_2 = (TextView) view.findViewById(R.id.person_text_2);
		person_text_3 = (TextView) view.findViewById(R.id.person_text_3);
		person_image_1.setOnClickListener(this);
		person_image_2.setOnClickListener(this);
		person_image_3.setOnClickListener(this);
		person_image_4.setOnClickListener(this);
		person_text_1.setOnClickListener(this);
		person_text_2.setOnClickListener(this);
		person_text_3.setOnClickListener(this);
		// Runs last because initData needs bitmapUtils and the four buttons created above.
		initData();

		return view;
	}

	@Override
	public void initData() {
		imgaddr_1 = beBecomeBean.imgaddr_1;
		imgaddr_2 = beBecomeBean.imgaddr_2;
		imgaddr_3 = beBecomeBean.imgaddr_3;
		imgaddr_4 = beBecomeBean.imgaddr_4;
		if (beBecomeBean.imgaddr_1==200) {
			bitmapUtils.display(person_image_1, beBecomeBean.identification1);
		}
		if (beBecomeBean.imgaddr_2==200) {
			bitmapUtils.display(person_image_2, beBecomeBean.identification2);
		}
		if (beBecomeBean.imgaddr_3==200) {
			bitmapUtils.display(person_image_3, beBecomeBean.identification3);
		}
		if (beBecomeBean.imgaddr_4==200) {
			bitmapUtils.display(person_image_4, beBecomeBean.prizeimg);
		}
	}

	/**
	 * Decodes the named file from the external storage root into the shared bitmap field and puts
	 * it on the given button. The field is only reassigned when the file exists, so otherwise the
	 * button gets whatever bitmap the field held before.
	 */
	private void setImag(String iMA, ImageButton person_image) {
		try {
			File file = new File(Environment.getExternalStorageDirectory()
					+ "/" + iMA);
			if (file.exists()) {
				bitmap = BitmapFactory.decodeFile(Environment
						.getExternalStorageDirectory() + "/" + iMA);
			}

		} catch (Exception e) {
			try {
				throw new Exception("personFragment+fileEception");
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		person_image.setImageDrawable(new BitmapDrawable(bitmap));
	}

	@Override
	public void onClick(View v) {
		// Only three example texts are wired up, so slot 4 has a photo button but no example
		// dialog.
		switch (v.getId()) {
		case R.id.person_text_1:
			// 示例1点击事件
			shiliDialog(1);
			break;
		case R.id.person_image_1:
			// 图片设置点击事件
			setPicture(IMAG_1);
			break;
		case R.id.person_text_2:
			// 示例2点击事件
			shiliDialog(2);
			break;
		case R.id.person_image_2:
			// 图片设置点击事件
			setPicture(IMAG_2);
			break;
		case R.id.person_text_3:
			// 示例3点击事件
			shiliDialog(3);
			break;
		case R.id.person_image_3:
			// 图片设置点击事件
			setPicture(IMAG_3);
			break;
		case R.id.person_image_4:
			// 图片设置点击事件
			setPicture(IMAG_4);
			break;
		}

	}

	/**
	 * Inflates a fresh layout on every call and fills its image and four hint lines for example 1,
	 * 2 or 3. Any other number leaves the layout's defaults.
	 */
	private void shiliDialog(int shili) {
		View view = getActivity().getLayoutInflater().inflate(
				R.layout.dialog_aty_shili1, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setView(view);

		dialog_shili_close = (ImageButton) view
				.findViewById(R.id.dialog_shili_close);
		dialog_shili_image = (ImageView) view
				.findViewById(R.id.dialog_shili_image);
		dialog_shili_text1 = (TextView) view
				.findViewById(R.id.dialog_shili_text1);
		dialog_shili_text2 = (TextView) view
				.findViewById(R.id.dialog_shili_text2);
		dialog_shili_text3 = (TextView) view
				.findViewById(R.id.dialog_shili_text3);
		dialog_shili_text4 = (TextView) view
				.findViewById(R.id.dialog_shili_text4);

		switch (shili) {
		case 1:
			// 示例1
			dialog_shili_image.setImageResource(R.drawable.verify);
			dialog_shili_text1.setText("1.免冠、建议未化妆，五官可见；");
			dialog_shili_text2.setText("2.身份证全部信息需清晰无遮挡，否则认证无法通过；");
			dialog_shili_text3.setText("3.请勿进行任何软件处理");
			dialog_shili_text4.setText("4.支持jpg/jpeg/bmp格式，最大不超过10M。");
			break;
		case 2:
			// 示例2
			dialog_shili_image.setImageResource(R.drawable.id_a);
			dialog_shili_text1.setText("1.身份证有效期需要在1个月以上；");
			dialog_shili_text2.setText("2.身份证上的信息不能被遮挡，且清晰可见；");
			dialog_shili_text3.setText("3.照片请勿进行任何软件处理");
			dialog_shili_text4.setText("4.支持jpg/jpeg/bmp格式，最大不超过10M。");
			break;
		case 3:
			// 示例3
			dialog_shili_image.setImageResource(R.drawable.id_b);
			dialog_shili_text1.setText("1.身份证有效期需要在1个月以上；");
			dialog_shili_text2.setText("2.身份证上的信息不能被遮挡，且清晰可见；");
			dialog_shili_text3.setText("3.照片请勿进行任何软件处理");
			dialog_shili_text4.setText("4.支持jpg/jpeg/bmp格式，最大不超过10M。");
			break;
		}
		dialog_shili_close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 关闭示例对话框
				dialog.dismiss();
			}
		});
		builder.create();
		// The dialog field takes the instance that show returns, which is the one the close
		// button's listener dismisses.
		dialog = builder.show();
	}

	/**
	 * The file name is stored before the sheet opens. The sheet offers two choices, "拍照" (camera)
	 * and "从相册选择照片" (gallery), and cannot be cancelled by touching outside it.
	 */
	private void setPicture(String iamgename) {
		IMAG = iamgename;
		new CustomDialog(this.getActivity())
				.builder()
				.setCancelable(false)
				.setCanceledOnTouchOutside(false)
				.addSheetItem("拍照", CustomDialog.SheetItemColor.Blue,
						new CustomDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								Intent intentFromCapture = new Intent(
										MediaStore.ACTION_IMAGE_CAPTURE);
								// EXTRA_OUTPUT is added only when an SD card is present. The
								// camera then writes to the same path that the CAMERA_REQUEST_CODE
								// branch later reads back.
								if (Tools.hasSdcard()) {
									intentFromCapture
											.putExtra(
													MediaStore.EXTRA_OUTPUT,
													Uri.fromFile(new File(
															Environment
																	.getExternalStorageDirectory(),
															IMAG)));
								}
								startActivityForResult(intentFromCapture, MyContants.CAMERA_REQUEST_CODE);
							}
						})
				.addSheetItem("从相册选择照片", CustomDialog.SheetItemColor.Blue,
						new CustomDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								// Gallery selection is handed to IconUtils, with this fragment
								// passed as the caller.
								IconUtils.getInstance().selectPicture2(
										PersonalCertificateFrag.this);
							}
						}).show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Uri uri;
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_CANCELED) {
			return;
		}
		switch (requestCode) {
		case MyContants.KITKAT_LESS:// 当选择的是图库选取图片
			if (data != null) {
				uri = data.getData();
				Log.d("tag", "uri=" + uri);
				IconUtils.getInstance().cropPicture2(this, uri);
			}
			break;
		case MyContants.KITKAT_ABOVE:
			if (data != null) {
				uri = data.getData();
				Log.d("tag", "uri=" + uri);
				String thePath = IconUtils.getInstance().getPath(getActivity(),
						uri);
				IconUtils.getInstance().cropPicture2(this, Uri.fromFile(new File(thePath)));
			}
			break;
		case MyContants.CAMERA_REQUEST_CODE:// 拍照返回
			// The SD card is checked again because the camera only received an output file when a
			// card was present.
			if (Tools.hasSdcard()) {
				File tempFile = new File(
						Environment.getExternalStorageDirectory() + "/" + IMAG);
				IconUtils.getInstance().cropPicture2(this, Uri.fromFile(tempFile));
			} else {
				Toast.makeText(ctx, "未找到存储卡，无法存储照片！", Toast.LENGTH_LONG).show();
			}
			break;
		case MyContants.INTENT_CROP:// 当裁剪了图片
			if (data != null) {
				// Exceptions from saving or uploading are only printed, so the user gets no
				// message from this path.
				try {
					getImageToView(data);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			break;
		default:
			break;
		}
	}

	/**
	 * Takes the cropped bitmap from the "data" extra and writes it over the slot's file as a JPEG
	 * at quality 80. Only then does it update the preview and upload, since submit reads the file
	 * from disk. For example, with IMAG "personcertificatefrag_3.jpg", the photo goes to
	 * person_image_3 and submit is called with category "identification3" and index 3.
	 */
	private void getImageToView(Intent data) throws FileNotFoundException {
		Bundle extras = data.getExtras();
		if (extras != null) {
			Bitmap photo = data.getParcelableExtra("data");
			file = new File(Environment.getExternalStorageDirectory() + "/"
					+ IMAG);
			BufferedOutputStream bos;
			try {
				bos = new BufferedOutputStream(new FileOutputStream(file));
				photo.compress(Bitmap.CompressFormat.JPEG, 80, bos);
				bos.flush();
				bos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (IMAG.equals(IMAG_1)) {
				person_image_1.setImageBitmap(photo);
				submit(IMAG_1, "identification1", 1);
			} else if (IMAG.equals(IMAG_2)) {
				person_image_2.setImageBitmap(photo);
				submit(IMAG_2, "identification2", 2);
			} else if (IMAG.equals(IMAG_3)) {
				person_image_3.setImageBitmap(photo);
				submit(IMAG_3, "identification3", 3);
			} else if (IMAG.equals(IMAG_4)) {
				person_image_4.setImageBitmap(photo);
				submit(IMAG_4, "prizeimg", 4);
			}

		}
	}

	/**
	 * Builds a multipart POST with the fields userid, cate and, when the slot file exists, file.
	 * The response arrives asynchronously in the callback below, which updates this fragment's
	 * fields and the bean.
	 */
	private void submit(String iamgname, final String cate,
			final int imgaddrs) {

		final File file = new File(Environment.getExternalStorageDirectory()
				+ "/" + iamgname);
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("userid", userid);
		params.addBodyParameter("cate", cate);
		if (!"".equals(file) && file !=null) {
			if (file.exists()) {
				params.addBodyParameter("file", file);
			}
		}
		httpUtils.send(HttpRequest.HttpMethod.POST, "https://www.upload-server.example:8080/hjIf/media/uploadimg.do",
				params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(ctx, "失败", Toast.LENGTH_SHORT).show();
						if (!"".equals(file) && file !=null) {
							if (file.exists()) {
								file.delete();
							}
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// A body that is not a JSON object raises JSONException or
						// ClassCastException and leaves person null. That case is handled as a
						// failure by calling onFailure with a null exception and the raw body,
						// which also deletes the local file.
						String json = responseInfo.result;
						Log.d("count", "json" + json);
						JSONObject person = null;
						try {
							JSONTokener jsonParser = new JSONTokener(json);
							person = (JSONObject) jsonParser.nextValue();
						} catch (JSONException | ClassCastException e) {
							e.printStackTrace();
						}
						if (person == null) {
							// 答复不是JSON对象: 按上传失败处理
							onFailure(null, json);
							return;
						}
						// The index picks the slot: its status becomes 200, and the server address
						// is read from the key with the same name as the category. If that key is
						// missing, the status is still 200 but the bean keeps its previous
						// address.
						switch (imgaddrs) {
						case 1:
							imgaddr_1 = 200;
							try {
								beBecomeBean.identification1 = person.getString("identification1");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							break;
						case 2:
							imgaddr_2 = 200;
							try {
								beBecomeBean.identification2 = person.getString("identification2");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							break;
						case 3:
							imgaddr_3 = 200;
							try {
								beBecomeBean.identification3 = person.getString("identification3");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							break;
						case 4:
							imgaddr_4 = 200;
							try {
								beBecomeBean.prizeimg = person.getString("prizeimg");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							break;
						}
						// The statuses are pushed into the bean so that initData on the next
						// resume shows the uploaded remote images.
						savetoBean();
					}
				});
	}

	@Override
	public void onResume() {
		// 每次进入界面都重新初始化数据
		initData();
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	/**
	 * Copies only the four statuses; the returned addresses were already written straight into the
	 * bean in onSuccess.
	 */
	public void savetoBean() {
		beBecomeBean.imgaddr_1 = imgaddr_1;
		beBecomeBean.imgaddr_2 = imgaddr_2;
		beBecomeBean.imgaddr_3 = imgaddr_3;
		beBecomeBean.imgaddr_4 = imgaddr_4;
	}
}
