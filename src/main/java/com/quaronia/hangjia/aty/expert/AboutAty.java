/*
 * Shows a static text page in a WebView: the about page when the "about" extra equals "about", the
 * help page when the "help" extra equals "help". The back area simply finishes the activity.
 */
package com.quaronia.hangjia.aty.expert;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaronia.hangjia.R;

public class AboutAty extends Activity {
    private LinearLayout aty_about_back;
    private TextView aty_about_title;
    private WebView webView;
    private String about_webUrl = "https://appserver.example/54web/text/about_text.html";
    private String help_webUrl = "https://appserver.example/54web/text/help_text.html";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_about);
        aty_about_back = (LinearLayout) findViewById(R.id.aty_about_back);
        aty_about_title = (TextView) findViewById(R.id.aty_about_title);
        aty_about_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        webView = (WebView) findViewById(R.id.setting_about_web);
        Intent intent = getIntent();
        // Both keys are read from the same extras bundle; a missing key just yields null and fails
        // its equals check.
        Bundle bundle = intent.getExtras();
        String about = bundle.getString("about");
        String help = bundle.getString("help");
        // The two checks are independent. If both extras match, the help title and page are
        // applied second and win. If neither matches, the WebView stays blank and the title keeps
        // its layout text.
        if ("about".equals(about)) {
            aty_about_title.setText("关于54行家");
            webView.loadUrl(about_webUrl);
        }
        if ("help".equals(help)) {
            aty_about_title.setText("帮助中心");
            webView.loadUrl(help_webUrl);
        }

    }

}
