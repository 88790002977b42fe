/*
 * Fetches a list of interest items from the server, shows them in a Gallery and lets the user tick
 * at most two; the Next button then sends a registration request. The beans in listData carry a
 * checked flag that is the only selection state, and both the click handler and the Next handler
 * read it. initView must run before squareGetJson, because it creates the HttpUtils and
 * BitmapUtils that the fetch callback uses. A successful registration stores the returned user id
 * and image address in the application data and replaces this screen with MainActivity.
 */
package com.quaronia.hangjia.aty.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.quaronia.hangjia.MainActivity;
import com.quaronia.hangjia.R;
import com.quaronia.hangjia.adapter.MyAdapter;
import com.quaronia.hangjia.bean.ConcernDownBean;
import com.quaronia.hangjia.receive.MyApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ConcernAty3 extends Activity implements AdapterView.OnItemClickListener{
    private BitmapUtils utils;
    private Gallery gallery;
    private MyAdapter adapter;
    private String url = "https://www.app-host.example:8080/hjIf/util/allcares.do";
    private HttpUtils mHttpUtils;
    /**
     * Starts empty, so taps and Next do nothing useful until the fetch succeeds; the fetch
     * callback then replaces the whole list with the parsed beans.
     */
    private List<ConcernDownBean> listData;
    private TextView tvSelect,concern_select ,concern_select_item2;
    private TextView next;
    String phoneNum;//手机号
    String nickname;
    private MyApplication myapp;
    boolean flag = true;
    boolean flag2 = true;
    @Override  
    public void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        setContentView(R.layout.aty_concern2);
        myapp = (MyApplication) getApplicationContext();
        gallery = (Gallery) findViewById(R.id.gallery);
        // Phone number and nickname are read once, at creation; later changes to the app data are
        // not seen by this screen.
        phoneNum = myapp.getAppData().getPhoneNum();
        nickname = myapp.getAppData().getNickname();
        initView();  
        squareGetJson();
    }  
    
    private void initView() {
        tvSelect = (TextView) findViewById(R.id.concern_select_item);
        concern_select_item2 = (TextView) findViewById(R.id.concern_select_item2);
        concern_select = (TextView) findViewById(R.id.concern_select);
        next = (TextView) findViewById(R.id.next);
        gallery.setOnItemClickListener(this);
        
        // The image path is fixed when the view is built, but whether the file exists is checked
        // only when Next is pressed.
        File file = new File(Environment.getExternalStorageDirectory()
                + "/hag.jpg");
        
        mHttpUtils = new HttpUtils();
        utils = new BitmapUtils(this, "//mnt/sdcard/hangjia", 0.3f);// 设置图片的存储路径和压缩比
        listData = new ArrayList<ConcernDownBean>();
        next.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Joins the ids of checked beans with commas, in list order; for example, checked
                // ids 4 and 7 give "4,7". With nothing checked, an empty string is still sent.
                String carepoi = "";
                for (ConcernDownBean bean : listData) {
                    if (bean.checked) {
                        if (!carepoi.equals("")) {
                            carepoi+=","+bean.id;
                        } else {
                            carepoi = bean.id;
                        }
                    }
                }
                RequestParams params = new RequestParams();
                params.addBodyParameter("phoneNum", phoneNum);
                params.addBodyParameter("nickname", nickname);
                params.addBodyParameter("carepoi", carepoi);
                if (!"".equals(file) && file != null && file.exists()) {
                    params.addBodyParameter("file", file);
                }
                mHttpUtils.send(
                        HttpRequest.HttpMethod.POST,
                        "https://www.app-host.example:8080/hjIf/user/reguser.do",
                        params, new RequestCallBack<String>() {
                            
                            @Override
                            public void onFailure(HttpException arg0, String arg1) {
                                Toast.makeText(ConcernAty3.this,"失败", Toast.LENGTH_LONG).show();
                            }
                            
                            @Override
                            public void onSuccess(ResponseInfo<String> arg0) {
                                String json = arg0.result;
                                String userid = null;
                                JSONObject jsobj;
                                try {
                                    jsobj = new JSONObject(json);
                                    // If "userid" is missing, getString throws, userid stays null
                                    // and the failure toast runs. If only "imgaddr" is missing,
                                    // the user id has already been stored, so navigation still
                                    // goes ahead.
                                    userid = jsobj.getString("userid");
                                    ((MyApplication) getApplication()).getAppData().setUserid(userid);
                                ((MyApplication) getApplication()).getAppData().setFaceURL(jsobj.getString("imgaddr"));
                                } catch (JSONException e) {
                                    
                                    e.printStackTrace();
                                }
                                
                                // A null or empty id counts as failure and keeps this screen open,
                                // so the user can press Next again.
                                if (TextUtils.isEmpty(userid)) {
                                    Toast.makeText(ConcernAty3.this,"失败", Toast.LENGTH_LONG).show();
                                    return;
                                }
                                Intent intent = new Intent(ConcernAty3.this, MainActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        });
            }
        });
                
    }

    private void squareGetJson() {
                // The request carries no body parameters, and the response is parsed as a JSON
                // array of beans.
                mHttpUtils.send(HttpRequest.HttpMethod.POST, url, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                super.onLoading(total, current, isUploading);
            }

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                Toast.makeText(getApplicationContext(), "数据加载失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                listData = parseJson(arg0.result);
                // A new adapter is built around the new list, so the adapter and listData share
                // the same bean objects.
                adapter = new MyAdapter(getBaseContext(), utils, listData);
                adapter.notifyDataSetChanged();
                gallery.setAdapter(adapter);
            }
        });

    }

    private List<ConcernDownBean> parseJson(String json) {
        List<ConcernDownBean> lstBean = new ArrayList<ConcernDownBean>();
        Gson gson = new Gson();

        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
        // ConcernDownBean objects instead of generic maps.
        java.lang.reflect.Type type = new TypeToken<ArrayList<ConcernDownBean>>() {
        }.getType();
        lstBean = gson.fromJson(json, type);

        return lstBean;

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // Counts the selections before this tap, to enforce the limit of two.
        int hascheck = 0;
        for (ConcernDownBean obj : listData) {
            if (obj.checked) {
                hascheck++;
            }
        }
        
        // Only a tap that would add a third selection is refused; tapping an already checked item
        // is always allowed, so it can be unticked. Example: with A and B checked, tapping C shows
        // the toast, while tapping A drops the count to one.
        if (!listData.get(position).checked && hascheck >= 2) {
            Toast.makeText(this, "最多选择两个关注点", Toast.LENGTH_LONG).show();
            return ;
        }
        
        // Relies on the adapter having stored its ViewHolder as the row view's tag.
        MyAdapter.ViewHolder holder = (MyAdapter.ViewHolder) view.getTag();
        

        
        holder.cb.setChecked(!holder.cb.isChecked());//CheckBox设置选中状态
        // The visible CheckBox and the bean flag are toggled separately and must stay in step,
        // because only the bean flag is read by Next.
        listData.get(position).checked = listData.get(position).checked ? false : true;//刷新数据源中的状态信息
        // Builds the summary from the titles of all checked beans, joined with "、"; for example,
        // titles A and B give "A、B".
        String strtext = ""; //更新选中状态
        for (ConcernDownBean obj : listData) {
             if (obj.checked) {
                 if (TextUtils.isEmpty(strtext)) {
                     strtext = obj.title;
                 } else {
                    strtext += "、"+obj.title;
                 }
             }
        }
        tvSelect.setText(strtext);
        // The label colour changes on every accepted tap and is not reset when everything is
        // unticked.
        concern_select.setTextColor(getResources().getColor(R.color.order_pay_red));
    }
    
    /**
     * 刷新数据
     */
    private void dataChanged(){
        // Needs a non-null adapter, which exists only after the list has loaded.
        adapter.notifyDataSetChanged();
    }
}
