/*
 * Settings screen that shows the phone number saved in the "psninfo" preferences and handles three
 * taps. Back finishes the screen, and the cache item shows a confirmation message. Logout calls
 * removeparas on the application's data, shows a message, moves the main activity to its first
 * page with the home radio button checked, and finishes.
 */
package com.quaronia.hangjia.aty.setting;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.quaronia.hangjia.R;
import com.quaronia.hangjia.receive.MyApplication;
import com.quaronia.hangjia.utilis.MyToast;

public class SystemSetAty extends Activity implements View.OnClickListener {
    @ViewInject(R.id.aty_alter_name_et)
    private TextView aty_alter_name_et;
    @ViewInject(R.id.aty_system_exit)
    private TextView aty_system_exit;
    @ViewInject(R.id.aty_system_clean)
    private TextView aty_system_clean;
    private SharedPreferences sp;
    private MyApplication application;
    private MyToast myToast;
    @ViewInject(R.id.aty_systemset_back)
    private LinearLayout aty_systemset_back;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android rejects window features requested after
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.aty_system_set);
        myToast=new MyToast(this);
        // An empty string is shown when no "phoneNum" has been stored.
        sp = getSharedPreferences("psninfo", MODE_PRIVATE);
        application = (MyApplication) getApplicationContext();
        String phone = sp.getString("phoneNum", "");
        // The text views and the back layout are assigned only by this injection, so it has to
        // come before the setText and listener calls below.
        ViewUtils.inject(this);
        aty_alter_name_et.setText(phone);
        aty_systemset_back.setOnClickListener(this);
        aty_system_clean.setOnClickListener(this);
        aty_system_exit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.aty_systemset_back:
                finish();
                break;
            case R.id.aty_system_clean:
                //清除缓存
                myToast.show("清除缓存成功", Toast.LENGTH_LONG);
                break;
            case R.id.aty_system_exit:
                ((MyApplication) getApplication()).getAppData().removeparas();
                myToast.show("退出账号成功", Toast.LENGTH_LONG);
                // Reaches the main activity through the application object. Page 0 and the home
                // button are set together so the pager and the radio group show the same tab.
                application.mainActivity.main_activity_viewpager.setCurrentItem(0);
                application.mainActivity.main_activity_main_radio.check(R.id.main_activity_rbt_home);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        myToast.cancel();
        super.onDestroy();
    }
}
