/*
 * initView shows a single TextView with fixed text and initData loads nothing; the rest holds a
 * ten-cell time grid adapter. It works on the bean at index count in selecttime: each cell whose
 * canClick flag is set shows its begin time and turns green when selected, while cells without the
 * flag get the onclick colour. A tap on a cell inside the list records its text in getTime, marks
 * it selected, redraws the grid and tells any registered TextViewOnClickListener. getView reads
 * selecttime, count and skill, so those must hold data before the grid draws.
 */
package com.quaronia.hangjia.fragment;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.quaronia.hangjia.R;
import com.quaronia.hangjia.bean.SelecttimesBean;
import com.quaronia.hangjia.utilis.MyToast;

import java.util.List;

public class SelectorTimeFragment extends BaseFragment {
    @Override
    public View initView() {
        TextView textView = new TextView(ctx);
        textView.setText("fdsa");
        return textView;
    }

    @Override
    public void initData() {
    }

    private int count;
    private TextViewOnClickListener textViewOnClickListener;
    private List<SelecttimesBean> selecttime;
    private MyToast myToast;
    private List<SelecttimesBean.Skilltimes> skill;
    private TextView item_tv;
    private GridView order_time_gv;
    /**
     * Overwritten with each position getView draws, and that value is what textviewOnClick
     * reports.
     */
    private int timeposition;
    private MyGridAdapter adapter;
    private String getTime;

    private class MyGridAdapter extends BaseAdapter {
        /**
         * -1 means no selection, since no cell has that position.
         */
        private int clickTemp = -1;

        @Override
        public int getCount() {
            // Always ten cells; those at or past the skilltimes count get no text.
            return 10;
        }

        public void setSeclection(int position) {
            clickTemp = position;
            Log.i("json", "clickTemp" + clickTemp);
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final int textposition = position;
            timeposition = textposition;
            ViewHolder vh = null;
            // Recycled cells reuse the TextView cached in their tag instead of looking it up
            // again.
            if (convertView == null) {
                convertView = View.inflate(ctx, R.layout.item_order_time_select, null);
                vh = new ViewHolder();
                vh.item_select_time = (TextView) convertView.findViewById(R.id.item_select_time);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
//          检查那些是可以点击的
            final int skillCount = selecttime.get(count).skilltimes.size();
            if (skillCount > position) {
                boolean click = selecttime.get(count).skilltimes.get(position).canClick;
//              如果那个可以点击就改变他的颜色
                if (click) {
                    vh.item_select_time.setText(skill.get(position).begintime);
                    Log.e("josn", "click" + click);
                    if (clickTemp == position) {
                        Log.i("json", "clickTemp++true" + position + clickTemp);
                        vh.item_select_time.setBackgroundResource(R.color.order_pay_green);
                    } else {
                        Log.i("json", "clickTemp++false" + position + clickTemp);
                        vh.item_select_time.setBackgroundResource(R.color.white);
                    }
                } else {
//          如果不可以点击就改变他的颜色并禁止点击
                    vh.item_select_time.setText(skill.get(position).begintime);
                    vh.item_select_time.setBackgroundResource(R.color.onclick);
                    // setOnClickListener below makes the view clickable again, so the skillCount
                    // check in onClick is what keeps taps on cells past the list from doing
                    // anything.
                    vh.item_select_time.setClickable(false);
                    Log.e("josn", "click" + click);
                }

            } else {
//              超出可选时间数量的不可点击
                vh.item_select_time.setClickable(false);
            }
            final ViewHolder holder = vh;
            vh.item_select_time.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
//                  如果那个可以点击就把他的颜色改变
                    if (skillCount > textposition) {
                        getTime = holder.item_select_time.getText().toString();
                        // Storing the position and then redrawing turns only the tapped cell green
                        // and the previous one white again.
                        adapter.setSeclection(textposition);
                        adapter.notifyDataSetChanged();
                        Toast.makeText(ctx, "textposition" + textposition, Toast.LENGTH_SHORT).show();
                        // textviewOnClick ignores the listener passed in.
                        textviewOnClick(this);
                    }

                }
            });

            return convertView;
        }
    }

    private class ViewHolder {
        private TextView item_select_time;
    }

    public String getGetTime() {
        // Null until a cell has been tapped.
        return getTime;
    }

    /**
     * 响应布局中的选项卡
     */
    public interface TextViewOnClickListener {
        public void OnTextViewSet(SelectorTimeFragment setTabFragment, int position);
    }

    public void setTextViewOnClickListener(TextViewOnClickListener callBack1) {
        this.textViewOnClickListener = callBack1;
    }

    protected void textviewOnClick(View.OnClickListener onClickListener) {
        // With no callback registered, a tap only updates the selection.
        if (textViewOnClickListener != null) {
            textViewOnClickListener.OnTextViewSet(this, timeposition);
        }
    }
}
