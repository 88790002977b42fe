/*
 * Shows a splash screen for half a second, then opens the guide on the first launch or the main
 * screen on later launches, and closes itself. onCreate opens the "splash" preferences before
 * posting the delayed message, so the handler can read them.
 */
package com.quaronia.hangjia.aty;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;

import com.quaronia.hangjia.MainActivity;
import com.quaronia.hangjia.R;

/***
 * 启动界面
 */
public class SplashAty extends Activity {
    private SharedPreferences sp;

    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            // A missing flag reads as true, so a fresh install counts as the first launch.
            boolean isFirst = sp.getBoolean("isFirst", true);
            if (isFirst){
                // 将不是第一次进入状态 改为false
                SharedPreferences.Editor editor = sp.edit();
                editor.putBoolean("isFirst", false);
                // commit writes synchronously, so the flag is stored before the guide starts.
                editor.commit();
                Intent intent = new Intent(SplashAty.this, GuideAty.class);
                startActivity(intent);
            } else {
                Intent intent = new Intent(SplashAty.this, MainActivity.class);
                startActivity(intent);
            }
            // Both branches finish the splash, so it is removed from the back stack.
            finish();
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.spalsh_aty);
        sp = getSharedPreferences("splash", MODE_PRIVATE);
        handler.sendEmptyMessageDelayed(99, 500);
    }
}
