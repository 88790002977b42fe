/*
 * Shows one skill of an expert, read from the expert JSON passed in the starting intent, with
 * position choosing the entry in its skills list. The appointment button is hidden when isopen
 * equals the stop-taking-orders label. Tapping it sends a user who is not logged in to LoginAty
 * and refuses with a toast when the expert's hjid is the user's own. Otherwise it opens
 * AppointmentAty2 with the chosen skill's fields and the same JSON.
 */
package com.quaronia.hangjia.aty.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.quaronia.hangjia.R;
import com.quaronia.hangjia.aty.login.LoginAty;
import com.quaronia.hangjia.bean.ExpertinfoBean;
import com.quaronia.hangjia.receive.MyApplication;

import java.util.ArrayList;
import java.util.List;

public class SkillInfoAty extends Activity implements View.OnClickListener {
    private BitmapUtils bitmapUtils;
    /**
     * Index into expertinfoBean.skills; every use assumes it lies inside that list.
     */
    private int position;
    private String skillid;
    private LinearLayout aty_skillinfo_back;
    private TextView aty_skillinfo_skill;
    private TextView aty_skillinfo_tag;
    private TextView aty_skillinfo_name;
    private TextView aty_skillinfo_content;
    private ImageView aty_skillinfo_imagview;
    private TextView aty_skillinfo_meet;
    private String json;
    private ExpertinfoBean expertinfoBean;
    private List<ExpertinfoBean.SkillsEntity> skillsList = new ArrayList<ExpertinfoBean.SkillsEntity>();
    private String isopen;

    @SuppressLint("NewApi") @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_skillinfo);
        bitmapUtils = new BitmapUtils(getBaseContext());

        Intent intent = getIntent();
        // The caller must supply extras; with none, bundle is null and the next line throws.
        Bundle bundle = intent.getExtras();
        position = bundle.getInt("position");
        skillid = bundle.getString("skillid");
        isopen = bundle.getString("isopen");
        json = bundle.getString("json");
        initView();
    }

    private void initView() {
        Gson gson = new Gson();
        // Parses the whole expert record here, so json must hold an object whose skills list has
        // an entry at position.
        expertinfoBean = gson.fromJson(json, ExpertinfoBean.class);
        skillsList = expertinfoBean.skills;
        aty_skillinfo_skill = (TextView) findViewById(R.id.aty_skillinfo_skill);
        aty_skillinfo_skill.setText(skillsList.get(position).title);

        aty_skillinfo_tag = (TextView) findViewById(R.id.aty_skillinfo_tag);
        aty_skillinfo_tag.setText(expertinfoBean.honorary);
        aty_skillinfo_name = (TextView) findViewById(R.id.aty_skillinfo_name);
        aty_skillinfo_name.setText(expertinfoBean.nickname);

        aty_skillinfo_content = (TextView) findViewById(R.id.aty_skillinfo_content);
        // skillspec is rendered as HTML, so markup in it becomes formatting.
        aty_skillinfo_content.setText(Html.fromHtml(skillsList.get(position).skillspec));

        aty_skillinfo_imagview = (ImageView) findViewById(R.id.aty_skillinfo_imagview);
        // BitmapUtils loads the image from the skillmedia address into the view.
        bitmapUtils.display(aty_skillinfo_imagview, skillsList.get(position).skillmedia);

        aty_skillinfo_back = (LinearLayout) findViewById(R.id.aty_skillinfo_back);
        aty_skillinfo_meet = (TextView) findViewById(R.id.aty_skillinfo_meet);
        aty_skillinfo_back.setOnClickListener(this);
        aty_skillinfo_meet.setOnClickListener(this);
        // A null isopen, or any other value, leaves the button visible.
        if (isopen != null && isopen.equals("停止接单")) {
            aty_skillinfo_meet.setVisibility(View.GONE);
        } else {
            aty_skillinfo_meet.setVisibility(View.VISIBLE);
        }
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.aty_skillinfo_back:
                this.finish();
                break;
            case R.id.aty_skillinfo_meet:
                // A null or empty user id counts as logged out.
                if (TextUtils.isEmpty(((MyApplication) getApplication()).getAppData().getUserid())) {

                    Intent intent = new Intent(this, LoginAty.class);
                    startActivity(intent);
                } else {
                    String hjid = ((MyApplication) getApplication()).getAppData().getHjid();
                    // Matching ids mean the expert is the current user, who may not book their own
                    // skill.
                    if (!expertinfoBean.hjid.equals(hjid)) {

                        Intent intent = new Intent();
                        intent.setClass(this, AppointmentAty2.class);
                        Bundle b = new Bundle();
                        b.putString("skillid", skillsList.get(position).skillid);
                        b.putString("sislock", skillsList.get(position).islock);
                        // The index is sent as text, for example position 2 becomes "2", so the
                        // receiver must read it with getString.
                        b.putString("position", position + "");
                        b.putString("splace", skillsList.get(position).place);

                        // The full JSON is forwarded so the next screen can rebuild the same
                        // expert record.
                        b.putString("json", json);

                        intent.putExtras(b);
                        startActivity(intent);
                    } else {
                        Toast.makeText(getBaseContext(), "行家不能约见自己", Toast.LENGTH_SHORT).show();
                    }
                }
                break;

            default:
                break;
        }
    }
}
