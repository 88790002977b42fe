/*
 * Shows one expert's profile from the ExpertBean in the launching intent under "expertBean":
 * avatar, nickname, two counters, and a five-row list that pairs the labels in type with the
 * values in item. The edit button sends the bean to AlterAty for a result. A result with code 101
 * replaces the bean and refreshes the rows and the avatar. Both the back button and the hardware
 * back key return the current bean to the caller with result code 101 and then finish, so edits
 * made here reach whoever opened the screen.
 */
package com.quaronia.hangjia.aty.setting;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quaronia.hangjia.R;
import com.quaronia.hangjia.bean.ExpertBean;

import java.util.ArrayList;
import java.util.List;

public class PersonAty extends Activity implements View.OnClickListener {
    @ViewInject(R.id.aty_pserson_back)
    private LinearLayout aty_pserson_back;
    @ViewInject(R.id.aty_person_phonenum)
    private TextView aty_person_phonenum;
    @ViewInject(R.id.aty_setting_person_yuejian)
    private TextView aty_setting_person_yuejian;
    @ViewInject(R.id.aty_setting_person_comment)
    private TextView aty_setting_person_comment;
    private MyListAdapter adapter;
    @ViewInject(R.id.aty_pserson_listview)
    private ListView aty_pserson_listview;
    /**
     * Row values kept in the same order as type: index 0 nickname, 1 gender, 2 ages, 3 residecity,
     * 4 region. onActivityResult overwrites these slots by index.
     */
    private List<String> item = new ArrayList<String>();
    /**
     * Caches each loaded avatar in memory and on disk, and decodes it as RGB_565, which uses two
     * bytes per pixel instead of four for ARGB_8888.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true)
            .bitmapConfig(Bitmap.Config.RGB_565).build();
    private String[] type = {"姓名", "性别", "年龄层", "城市", "活动区域"};
    private BitmapUtils bitmapUtils;
    @ViewInject(R.id.aty_person_imagerview)
    private  ImageView aty_person_imagerview;
    @ViewInject(R.id.aty_person_tv_bianji)
    private TextView aty_person_tv_bianji;

    /**
     * Result code sent back to the caller on leaving, and also the only AlterAty result code that
     * onActivityResult applies.
     */
    final int RESULT_CODE = 101;
    final int REQUEST_CODE = 1;
    private ExpertBean expertBean;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_setting_person);

        bitmapUtils = new BitmapUtils(getBaseContext());
        aty_pserson_back = (LinearLayout) findViewById(R.id.aty_pserson_back);
        aty_pserson_back.setOnClickListener(this);
        aty_person_tv_bianji = (TextView) findViewById(R.id.aty_person_tv_bianji);
        aty_person_tv_bianji.setOnClickListener(this);
        // Injection must run before initData, which uses the annotated text views, list view and
        // image view that only this call assigns. The listeners set above stay on the same view
        // objects, because injection looks up the same ids.
        ViewUtils.inject(this);
        initData();
    }

    public void initData() {
        //获取信息型跳转过来类对象expertBean;
        expertBean = (ExpertBean) getIntent().getSerializableExtra("expertBean");
        // The bean is dereferenced without a null check, so the launching intent must carry it. A
        // null or empty imgaddr skips loading and leaves the image view as the layout set it.
        if (expertBean.imgaddr != null && !"".equals(expertBean.imgaddr)) {
            ImageLoader.getInstance().displayImage(expertBean.imgaddr, aty_person_imagerview, options);
        }
        // The phone-number view gets the nickname, and only when pid is non-empty; otherwise it
        // keeps its layout text.
        if (!TextUtils.isEmpty(expertBean.pid)) {
            aty_person_phonenum.setText(expertBean.nickname);
        }
        // Concatenating with "" turns the int counts into text, because an int passed to setText
        // would be read as a string resource id.
        aty_setting_person_yuejian.setText("" + expertBean.nmomo);
        aty_setting_person_comment.setText("" + expertBean.ncomment);

        item.add(expertBean.nickname);
        item.add(expertBean.gender);
        item.add(expertBean.ages);
        item.add(expertBean.residecity);
        item.add(expertBean.region);
        adapter = new MyListAdapter();
        aty_pserson_listview.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.aty_pserson_back:
                Intent intent = new Intent();
                intent.putExtra("expertBean", expertBean);
                setResult(RESULT_CODE, intent);
                finish();
                break;
            case R.id.aty_person_tv_bianji:
                Intent intent1 = new Intent(this, AlterAty.class);
                intent1.putExtra("expertBean",expertBean);
                startActivityForResult(intent1, REQUEST_CODE);
               break;
            default:
                break;
        }
    }

    /**
     * 点击返回
     *
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press is handled here; repeat events from a held key go to the default
        // handling. Returning true consumes the press so the default back action does not also
        // run.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            Intent intent = new Intent();
            intent.putExtra("expertBean", expertBean);
            setResult(RESULT_CODE, intent);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 用户名条目适配器ListView
     */
    private class MyListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The row count comes from the five labels, not from item, so item must hold at least
            // five entries before the list is shown.
            return type.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            ViewHolder vh;
            if (convertView == null) {
                view = View.inflate(getBaseContext(), R.layout.item_aty_person, null);
                vh = new ViewHolder();
                view.setTag(vh);
            } else {
                view = convertView;
                vh = (ViewHolder) view.getTag();
            }
            // Both text views are looked up again on every call, then filled from type and item at
            // the same position.
            vh.item_aty_person_type = (TextView) view.findViewById(R.id.item_aty_person_type);
            vh.item_aty_person_name = (TextView) view.findViewById(R.id.item_aty_person_name);
            vh.item_aty_person_type.setText(type[position]);
            vh.item_aty_person_name.setText(item.get(position));
            return view;
        }
    }

    private class ViewHolder {
        private TextView item_aty_person_type;
        private TextView item_aty_person_name;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request or result code, including a cancelled edit, leaves the screen
        // unchanged.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_CODE) {
            // The whole bean is replaced, but each row below is overwritten only when its new
            // value is non-null and non-empty. For example, a returned gender of "" keeps the old
            // gender on screen, while the bean handed back on leaving holds "".
            expertBean = (ExpertBean) data.getSerializableExtra("expertBean");
            if ((!"".equals(expertBean.nickname) && expertBean.nickname != null)) {
                item.set(0, expertBean.nickname);
            }
            if ((!"".equals(expertBean.gender) && expertBean.gender != null)) {
                item.set(1, expertBean.gender);
            }
            if ((!"".equals(expertBean.ages) && expertBean.ages != null)) {
                item.set(2, expertBean.ages);
            }
            if ((!"".equals(expertBean.residecity) && expertBean.residecity != null)) {
                item.set(3, expertBean.residecity);
            }
            if ((!"".equals(expertBean.region) && expertBean.region != null)) {
                item.set(4, expertBean.region);
            }
            //头像 更新
            ImageLoader.getInstance().displayImage(expertBean.imgaddr, aty_person_imagerview, options);
            adapter.notifyDataSetChanged();
        }
    }
}
