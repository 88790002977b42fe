/*
 * Lets a new user pick an avatar, either from local pictures or from the camera, crop it and enter
 * a nickname, and then sends the registration. The flow runs from photoListener to showDialog,
 * then to the picker or camera, then to onActivityResult, which hands the image to IconUtils for
 * cropping. The crop result comes back to getImageToView, which shows the bitmap, writes it as a
 * JPEG named after the phone number and sets flag. LoginListener checks the nickname and flag and
 * then calls visiURL. On success, visiURL stores the user id, face URL and nickname in the
 * application data and opens MainActivity.
 */
package com.quaronia.hangjia.aty.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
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
import com.quaronia.hangjia.MainActivity;
import com.quaronia.hangjia.MyContants;
import com.quaronia.hangjia.R;
import com.quaronia.hangjia.receive.MyApplication;
import com.quaronia.hangjia.utilis.IconUtils;
import com.quaronia.hangjia.utilis.MyToast;
import com.quaronia.hangjia.utilis.Tools;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class HeadPicAty extends Activity{
    @ViewInject(R.id.aty_headpic_photo)
    private ImageView aty_headpic_photo;
    @ViewInject(R.id.aty_login_tv_login)
    private TextView aty_login_tv_login;
    @ViewInject(R.id.aty_headpic_name)
    private EditText aty_headpic_name;
    /**
     * Holds the most recently created instance; it is set in onCreate.
     */
    public static HeadPicAty instance = null;
    private ProgressDialog pd;
    /**
     * Stays null until a cropped image has been saved by getImageToView.
     */
    private File file;//头像文件
    private MyToast myToast;
    private String nickname;//昵称
    private String phoneNum;//手机号
    String userid = null; //用户id
    String imgaddr;
    private MyApplication myapp;
    private HttpUtils mHttpUtils;    
/***********跟头像设置有关的字段****************/    
    private View.OnClickListener photoListener = new View.OnClickListener() {        
        @Override
        public void onClick(View v) {
            showDialog();
        }
    };
    
    private String[] items = new String[] { "选择本地图片", "拍照" };                                                                                                                                            
    /**
     * Becomes true only after a crop result has been shown, and LoginListener requires it before
     * uploading.
     */
    private boolean flag = false;  
/*****************end*************************/
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_headpic);
        
        myapp = (MyApplication) getApplicationContext();
        myToast = new MyToast(this);
        phoneNum = myapp.getAppData().getPhoneNum();
        instance = this;
        // Must come before the listeners are attached, because the injected views are null until
        // this call.
        ViewUtils.inject(this);
        aty_headpic_photo.setOnClickListener(photoListener);
        aty_login_tv_login.setOnClickListener(new LoginListener());
    }

    private class LoginListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            // The nickname is trimmed, so input made only of spaces counts as empty. The nickname
            // is checked before the avatar.
            nickname = aty_headpic_name.getText().toString().trim();
            if (!TextUtils.isEmpty(nickname)) {
                if (flag) {
                    // The progress dialog is shown before the request starts, and both callbacks
                    // dismiss it.
                    pd = ProgressDialog.show(HeadPicAty.this, null, "正在上传头像");
                    visiURL();
                } else {
                    myToast.show("您还没有设置头像", Toast.LENGTH_LONG);
                }
            } else {
                myToast.show("您还没有设置昵称", Toast.LENGTH_LONG);
            }
        }
    };
    
    private void visiURL(){
        mHttpUtils = new HttpUtils();        
        RequestParams params = new RequestParams();
        params.addBodyParameter("phoneNum", phoneNum);
        params.addBodyParameter("nickname", nickname);
        // The interest value here is the fixed "3", not a user selection.
        params.addBodyParameter("carepoi", "3");
        if (!"".equals(file) && file != null && file.exists()) {
            params.addBodyParameter("file", file);
        }
        mHttpUtils.send(HttpRequest.HttpMethod.POST, "https://www.app-host.example:8080/hjIf/user/reguser.do", params,
                new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                pd.dismiss();
                myToast.show("失败", 10);
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                String json = arg0.result;
                JSONObject jsobj;
                try {
                    jsobj = new JSONObject(json);
                    // Both keys must be present. If either getString throws, the catch resets
                    // userid to null, nothing is stored in the app data, and the failure toast
                    // runs.
                    userid = jsobj.getString("userid");
                    imgaddr = jsobj.getString("imgaddr");
                    ((MyApplication) getApplication()).getAppData().setUserid(userid);
                    ((MyApplication) getApplication()).getAppData().setFaceURL(imgaddr);
                    ((MyApplication) getApplication()).getAppData().setNickname(nickname);
                } catch (JSONException e) {
                    e.printStackTrace();
                    userid = null;
                }
                pd.dismiss();
                if (TextUtils.isEmpty(userid)) {
                    myToast.show("失败", 10);
                    return;
                }
                Intent intent = new Intent(HeadPicAty.this, MainActivity.class);
                startActivity(intent);
                finish();
            };
        });
    };
    
    @Override
    protected void onDestroy() {
        // Cancels any pending toast so it does not stay on screen after the activity is gone.
        myToast.cancel();
        super.onDestroy();
    }
    
    private void showDialog() {
        new AlertDialog.Builder(this).setTitle("设置头像").setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Index 0 opens the local picture picker through IconUtils, and index 1
                        // starts the camera.
                        switch (which) {
                        case 0:
                            //打开本地图片
                            IconUtils.getInstance().selectPicture(HeadPicAty.this);
                            break;
                        case 1:
                            // 调用系统相机
                            Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // 判断存储卡是否可用，存储照片文件
                            if (Tools.hasSdcard()) {
                                // The camera writes to external storage under the phone number
                                // plus "hag.jpg", and the camera result case reads the same path
                                // back. Without a card the intent still starts, but without
                                // EXTRA_OUTPUT.
                                intentFromCapture
                                        .putExtra(MediaStore.EXTRA_OUTPUT, Uri
                                                .fromFile(new File(Environment
                                                        .getExternalStorageDirectory(), phoneNum+"hag.jpg")));
                            }
                            startActivityForResult(intentFromCapture, MyContants.CAMERA_REQUEST_CODE);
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 点击取消按钮
        if (resultCode == RESULT_CANCELED) {
            return;
        }
        switch (requestCode) {
        // 如果是直接从相册获取
        case MyContants.KITKAT_LESS:
            // For KITKAT_LESS the returned Uri is cropped as it is. KITKAT_ABOVE first turns the
            // Uri into a file path with getPath and then crops that file.
            if (data != null) {
                // 得到图片的全路径
                Uri uri = data.getData();
                Log.d("tag", "uri=" + uri);
                IconUtils.getInstance().cropPicture(this, uri);
            }
            break;
        case MyContants.KITKAT_ABOVE:
            if (data != null) {
                Uri uri = data.getData();
                Log.d("tag", "uri=" + uri);
                String thePath = IconUtils.getInstance().getPath(this, uri);
                IconUtils.getInstance().cropPicture(this, Uri.fromFile(new File(thePath)));
            }
            break;
        // 裁剪结果
        case MyContants.INTENT_CROP:
            if (data != null) {
                try {
                    // Any exception while saving the crop is only printed, so flag and the preview
                    // may already be set.
                    getImageToView(data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            break;
        // 相机拍照结果
        case MyContants.CAMERA_REQUEST_CODE:
            // The camera result ignores data and crops the file the camera wrote to the agreed
            // path.
            if (Tools.hasSdcard()) {
                File tempFile = new File(Environment.getExternalStorageDirectory() + "/"+
                        phoneNum+"hag.jpg");
                IconUtils.getInstance().cropPicture(this, Uri.fromFile(tempFile));
            } else {
                Toast.makeText(this, "未找到存储卡，无法存储照片！", Toast.LENGTH_LONG).show();
            }
            break;
        }
    }

    /**
     * 保存裁剪之后的图片数据
     * 
     * @param data
     * @throws FileNotFoundException
     */
    private void getImageToView(Intent data) throws FileNotFoundException {
        Bundle extras = data.getExtras();
        if (extras != null) {
            // Expects the cropped bitmap in the "data" extra; if the extras are missing, nothing
            // changes.
            Bitmap photo = extras.getParcelable("data");
            aty_headpic_photo.setImageBitmap(photo);
            // flag is set before the file is written, and the upload attaches the file only if it
            // exists at that moment.
            flag = true;
            
            // Uses the same path as the camera output, so the cropped image replaces the captured
            // photo.
            file = new File(Environment.getExternalStorageDirectory()+"/" +
                    phoneNum+"hag.jpg");
            BufferedOutputStream bos;
            try {
                bos = new BufferedOutputStream(new FileOutputStream(file));
                // Writes the JPEG at quality 80; the stream is closed only when no IOException
                // occurs first.
                photo.compress(Bitmap.CompressFormat.JPEG, 80, bos);  
                bos.flush();  
                bos.close();  
            } catch (IOException e) {
                e.printStackTrace();
            }  
        }
    }
}
