/*
 * Lets an expert edit their profile. The caller passes an ExpertBean whose current values appear
 * as hints. Dialogs set gender and age bracket, CityListActivity returns a city under request code
 * 4, and the avatar goes through gallery or camera, then cropping, then a JPEG named from phoneNum
 * in external storage. Saving posts only the non-empty fields plus that file. A reply that
 * contains imgaddr updates the app-wide data, deletes the file and hands the updated bean back
 * with result code 101.
 */
package com.quaronia.hangjia.aty.expert;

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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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

public class HJAlterAty extends Activity implements View.OnClickListener {

    /**
     * Caches avatars in memory and on disc and decodes them as RGB_565, which uses 2 bytes per
     * pixel instead of 4 for ARGB_8888.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisc(true)
            .bitmapConfig(Bitmap.Config.RGB_565).build();//显示图片参数

    /**
     * These annotated fields are only assigned by ViewUtils.inject in onCreate, so they are null
     * before that call.
     */
    @ViewInject(R.id.aty_hjalter_back)
    private LinearLayout aty_hjalter_back;
    @ViewInject(R.id.aty_hjalter_tv_baocun)
    private TextView aty_hjalter_tv_baocun;

    @ViewInject(R.id.aty_hjalter_headpic_rl)
    private RelativeLayout aty_hjalter_headpic_rl;
    @ViewInject(R.id.aty_hjalter_headpic_iv)
    private ImageView aty_hjalter_headpic_iv;
    @ViewInject(R.id.aty_hjalter_name_rl)
    private RelativeLayout aty_hjalter_name_rl;
    @ViewInject(R.id.aty_hjalter_name_et)
    private EditText aty_hjalter_name_et;
    @ViewInject(R.id.aty_hjalter_gender_rl)
    private RelativeLayout aty_hjalter_gender_rl;
    @ViewInject(R.id.aty_hjalter_gender_et)
    private TextView aty_hjalter_gender_et;

    @ViewInject(R.id.aty_hjalter_age_rt)
    private RelativeLayout aty_hjalter_age_rt;
    @ViewInject(R.id.aty_hjalter_age_et)
    private TextView aty_hjalter_age_et;
    @ViewInject(R.id.aty_hjalter_city_rl)
    private RelativeLayout aty_hjalter_city_rl;
    @ViewInject(R.id.aty_hjalter_city_et)
    private TextView aty_hjalter_city_et;

    @ViewInject(R.id.aty_hjalter_area_rl)
    private RelativeLayout aty_hjalter_area_rl;
    @ViewInject(R.id.aty_hjalter_area_et)
    private EditText aty_hjalter_area_et;
    @ViewInject(R.id.aty_hjalter_time_rl)
    private RelativeLayout aty_hjalter_time_rl;
    @ViewInject(R.id.aty_hjalter_time_et)
    private EditText aty_hjalter_time_et;

    /**
     * Trimmed copies of the inputs, taken at the moment of saving; an empty one means "leave that
     * field unchanged".
     */
    private String nickname;
    private String gender;
    private String ages;
    private String residecity;
    private String region;
    private String freetime;

    private ExpertBean expertBean;
    private String phoneNum;
    /**
     * The caller receives the edited bean with this result code, not RESULT_OK.
     */
    final int RESULT_CODE = 101;
    final int REQUEST_CODE = 1;
    /**
     * The order matters: showDialog treats index 0 as the gallery and index 1 as the camera.
     */
    private String[] items = new String[] { "选择本地图片", "拍照" };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_hjalter);

        //应用全局参数
        phoneNum = ((MyApplication) this.getApplication()).getAppData()
                .getPhoneNum();

        // Must follow setContentView, because the injected ids are looked up in the layout it
        // inflates.
        ViewUtils.inject(this);

        //组件初始化
        initView();
    }

    private void initView() {

        //获取传来专家的信息
        expertBean = (ExpertBean) this.getIntent().getSerializableExtra(
                "expertBean");

        if (expertBean.imgaddr != null && !expertBean.imgaddr.equals("")) {
            ImageLoader.getInstance().displayImage(expertBean.imgaddr,
                    aty_hjalter_headpic_iv, options);
        }
        // Current values go in as hints, not text, so a field the user does not touch reads as
        // empty in saveInfo and is skipped; the "" + turns a null value into the hint "null".
        aty_hjalter_name_et.setHint("" + expertBean.nickname);
        aty_hjalter_gender_et.setHint("" + expertBean.gender);
        aty_hjalter_age_et.setHint("" + expertBean.ages);
        aty_hjalter_city_et.setHint(expertBean.residecity);
        aty_hjalter_area_et.setHint(expertBean.region);
        aty_hjalter_time_et.setHint(expertBean.freetime);

        aty_hjalter_back.setOnClickListener(this);
        aty_hjalter_tv_baocun.setOnClickListener(this);
        aty_hjalter_headpic_rl.setOnClickListener(this);
        aty_hjalter_gender_rl.setOnClickListener(this);
        aty_hjalter_age_rt.setOnClickListener(this);
        aty_hjalter_city_rl.setOnClickListener(this);
        // Both the row and the text itself open the city picker, with request code 4.
        aty_hjalter_city_et.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.aty_hjalter_back:
                finish();
                break;
            case R.id.aty_hjalter_tv_baocun:
                saveInfo();
                break;
            case R.id.aty_hjalter_headpic_rl:
                showDialog();
                break;
            //选择性别
            case R.id.aty_hjalter_gender_rl:
                //dialog
                AlertDialog.Builder builder = new AlertDialog.Builder(HJAlterAty.this);
                builder.setTitle("请选择性别");
                final String[] sex = { "男", "女" };
                // Index 1 is preselected. The choice is written as real text rather than a hint,
                // so it is sent on the next save.
                builder.setSingleChoiceItems(sex, 1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String gende = sex[which];
                        aty_hjalter_gender_et.setText(gende);
                        dialog.dismiss();
                    }
                });
                builder.show();
                break;
            case R.id.aty_hjalter_age_rt:
                //dialog
                AlertDialog.Builder agebuilder = new AlertDialog.Builder(HJAlterAty.this);
                agebuilder.setTitle("请选年龄层");
                final String[] agesex = { "60前", "60后", "70后", "80后", "90后", "00后"};
                // Same pattern as gender: six brackets, the second preselected, and the chosen
                // label becomes real text.
                agebuilder.setSingleChoiceItems(agesex, 1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String age = agesex[which];
                        aty_hjalter_age_et.setText(age);
                        dialog.dismiss();
                    }
                });
                agebuilder.show();
                break;
            case R.id.aty_hjalter_city_rl:
                Intent intent=new Intent(this,CityListActivity.class);
                // Code 4 must match the city case in onActivityResult.
                startActivityForResult(intent, 4);
                break;
            case R.id.aty_hjalter_city_et:
                Intent intent2=new Intent(this,CityListActivity.class);
                startActivityForResult(intent2, 4);
                break;

            default:
                break;
        }
    }

    /**
     * Each non-empty field is copied into expertBean and added to the request. Empty ones are left
     * out, and the bean keeps its old value. Example: if only the name "Li" was typed, the body
     * holds userid and nickname=Li, plus the file if it exists. The bean is changed before the
     * request is sent, so it keeps the edits even if the request fails.
     */
    private void saveInfo() {

        nickname = aty_hjalter_name_et.getText().toString().trim();
        gender = aty_hjalter_gender_et.getText().toString().trim();
        ages = aty_hjalter_age_et.getText().toString().trim();
        residecity = aty_hjalter_city_et.getText().toString().trim();
        region = aty_hjalter_area_et.getText().toString().trim();
        freetime = aty_hjalter_time_et.getText().toString().trim();

        // The same path is used as the camera output and the crop destination. It can also remain
        // from an earlier failed save, because only a successful reply deletes it.
        final File file = new File(Environment.getExternalStorageDirectory()
                + "/" + phoneNum + "hag.jpg");

        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("userid",
                ((MyApplication) this.getApplication()).getAppData().getUserid());
        if (!TextUtils.isEmpty(nickname)) {
            expertBean.nickname = nickname;
            params.addBodyParameter("nickname", nickname);
        }
        if (!TextUtils.isEmpty(gender)) {
            expertBean.gender = gender;
            params.addBodyParameter("gender", gender);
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
        if (!TextUtils.isEmpty(freetime)) {
            expertBean.freetime = freetime;
            params.addBodyParameter("freetime", freetime);
        }
        if (!"".equals(file)
                && file != null && file.exists()) {
            // Uploaded only when the file exists, so a save with no new avatar sends text fields
            // only.
            params.addBodyParameter("file", file);
        }
        httpUtils.send(HttpRequest.HttpMethod.POST,
                "https://api.example:8080/hjIf/user/update.do",
                params, new RequestCallBack<String>() {
                    // The temp file is kept here, so the chosen avatar is uploaded again on the
                    // next save.
                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        //留着选好的头像，重新保存时再上传
                        Toast.makeText(HJAlterAty.this, "网络连接异常,请检查网络",
                                Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {

                        String json = responseInfo.result;
                        try {
                            JSONTokener jsonParser = new JSONTokener(json);
                            JSONObject person = (JSONObject) jsonParser
                                    .nextValue();
                            ((MyApplication) HJAlterAty.this.getApplication())
                                    .getAppData().setFaceURL(
                                    person.getString("imgaddr"));
                            ((MyApplication) HJAlterAty.this.getApplication())
                                    .getAppData().setNickname(expertBean.nickname);
                            expertBean.imgaddr = person.getString("imgaddr");
                            //删除头像临时文件
                            if (!""
                                    .equals(file)
                                    && file != null && file.exists()) {
                                // Deleted only after success, so the same avatar is not uploaded
                                // again by a later save.
                                file.delete();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            //没有头像地址的回答不是保存成功
                            Toast.makeText(HJAlterAty.this, "修改失败",
                                    Toast.LENGTH_LONG).show();
                            return;
                        }

                        Intent intent = new Intent();
                        //传回上个页面进行展示
                        intent.putExtra("expertBean", expertBean);
                        // Passes the bean, with its new fields and imgaddr, back to the calling
                        // screen, which checks for code 101.
                        HJAlterAty.this.setResult(RESULT_CODE, intent);
                        finish();
                    }
                });
    }

    /**
     * 显示修改图像的对话框
     */
    private void showDialog() {
        // Option 0 hands picking over to IconUtils. Option 1 starts the camera, and the photos
        // from both come back through onActivityResult for cropping.
        new AlertDialog.Builder(this)
                .setTitle("设置头像")
                .setItems(items,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                switch (which) {
                                    case 0:
                                        IconUtils.getInstance().selectPicture(
                                                HJAlterAty.this);
                                        break;
                                    case 1:
                                        Intent intentFromCapture = new Intent(
                                                MediaStore.ACTION_IMAGE_CAPTURE);
                                        // Without external storage no output file is set, and the
                                        // camera result handler then shows an error instead of
                                        // cropping.
                                        if (Tools.hasSdcard()) {
                                            intentFromCapture
                                                    .putExtra(
                                                            MediaStore.EXTRA_OUTPUT,
                                                            Uri.fromFile(new File(
                                                                    Environment.getExternalStorageDirectory(),
                                                                    phoneNum
                                                                            + "hag.jpg")));
                                        }
                                        startActivityForResult(
                                                intentFromCapture, MyContants.CAMERA_REQUEST_CODE);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        })
                .setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        }).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancel stops every flow here, so a cancelled city pick or crop leaves the current
        // field and avatar unchanged.
        if (resultCode == RESULT_CANCELED)
            return;
        File tempFile;
        String thePath;
        Uri uri;
        switch (requestCode) {
            case MyContants.KITKAT_LESS:
                if (data != null) {
                    uri = data.getData();
                    Log.d("tag", "uri=" + uri);
                    IconUtils.getInstance().cropPicture(this, uri);
                }
                break;
            case MyContants.KITKAT_ABOVE:
                if (data != null) {
                    uri = data.getData();
                    Log.d("tag", "uri=" + uri);
                    // For this code the returned uri is turned into a file path by
                    // IconUtils.getPath and cropped as a file uri; a null path would make the File
                    // constructor throw.
                    thePath = IconUtils.getInstance().getPath(this, uri);
                    IconUtils.getInstance().cropPicture(this, Uri.fromFile(new File(thePath)));
                }
                break;
            // The final step of both picture flows: the cropped bitmap is shown and saved for
            // upload.
            case MyContants.INTENT_CROP:
                if (data != null) {
                    try {
                        getImageToView(data);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case MyContants.CAMERA_REQUEST_CODE:
                // The camera wrote to the same phoneNum-based file, so that file is what gets
                // cropped.
                if (Tools.hasSdcard()) {
                    tempFile = new File(
                            Environment.getExternalStorageDirectory() + "/"
                                    + phoneNum + "hag.jpg");
                    IconUtils.getInstance().cropPicture(this, Uri.fromFile(tempFile));
                } else {
                    Toast.makeText(HJAlterAty.this, "未找到存储卡，无法存储照片！",
                            Toast.LENGTH_LONG).show();
                }
                break;
            //城市选择
            case 4:
                // CityListActivity returns the chosen name under "city"; it is set as real text so
                // that saveInfo sends it.
                if (data!=null) {
                    String city=data.getStringExtra("city");
                    aty_hjalter_city_et.setText(city);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 保存裁剪之后的图片数据
     */
    private void getImageToView(Intent data) throws FileNotFoundException {
        // The crop result carries the bitmap in the "data" extra. It is shown right away and then
        // written as JPEG at quality 80 over the temp file, which is the file saveInfo uploads.
        // Write errors are only logged, so the preview can show an avatar that was never stored.
        Bundle extras = data.getExtras();
        if (extras != null) {
            Bitmap bitmap = data.getParcelableExtra("data");
            aty_hjalter_headpic_iv.setImageBitmap(bitmap);
            File file = new File(Environment.getExternalStorageDirectory()
                    + "/" + phoneNum + "hag.jpg");
            try {
                BufferedOutputStream bos = new BufferedOutputStream(
                        new FileOutputStream(file));
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
                bos.flush();
                bos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
