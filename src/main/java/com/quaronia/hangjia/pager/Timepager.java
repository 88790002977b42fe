/*
 * Shows a ten-cell grid of times for one entry of a time list, chosen by the count index passed
 * in. The constructor copies the list and that entry's skilltimes, then builds the grid. Each cell
 * shows the matching time's begintime, greys out times whose canClick is false, and highlights the
 * last tapped cell. A tap on an available cell stores its text for getGetTime, marks it selected,
 * redraws the grid and reports the pager, count and cell position to the listener set through
 * setTextViewOnClickListener.
 */
package com.quaronia.hangjia.pager;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.quaronia.hangjia.R;
import com.quaronia.hangjia.bean.SelecttimesBean;
import com.quaronia.hangjia.utilis.MyToast;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单时间界面
 *
 */
public class Timepager extends BasePager2 {
    private GridView order_time_gv;
    /**
     * Copy of the full list passed to the constructor; only the entry at index count is read.
     */
    private List<SelecttimesBean> selecttime = new ArrayList<SelecttimesBean>();
    private MyGridAdapter adapter;
    private int timeposition;
    /**
     * Index into selecttime of the entry this pager shows; it is also passed back to the listener
     * on every tap.
     */
    private int count;
    private TextView item_tv;
    /**
     * Text of the last tapped available cell; null until one is tapped.
     */
    private String getTime;
    /**
     * Copy of the chosen entry's skilltimes; cell n shows the begintime of element n.
     */
    private List<SelecttimesBean.Skilltimes> skill = new ArrayList<SelecttimesBean.Skilltimes>();
    private TextViewOnClickListener textViewOnClickListener;//这是一个接口用于内部通过自定义View获取数据（selectTime）
    private MyToast myToast;
    public Timepager(Context ctx,List<SelecttimesBean> selecttimeBean,int count) {
        super(ctx);
        myToast = new MyToast(ctx);
        // With a null list both lists stay empty and every cell is blank; otherwise count must be
        // a valid index or get throws IndexOutOfBoundsException.
        if(selecttimeBean!=null){
            this.selecttime.addAll(selecttimeBean);//选择时间的Json的数据储存到List中
            this.count = count;//这个参数是由adapter当前对应的适配器Position传递过来
            this.skill.addAll(selecttime.get(count).skilltimes);//这个是这个ID对应的参数有哪些
        }
        initView();
    }

    @Override
    public View initView() {
        View view = View.inflate(ctx, R.layout.pager_select_time, null);
        order_time_gv = (GridView) view.findViewById(R.id.order_time_gv);
        adapter = new MyGridAdapter();
        order_time_gv.setAdapter(adapter);

        return view;
    }

    @Override
    public void initData() {

    }

    private class ViewHolder {
        private TextView item_select_time;
    }

    private class MyGridAdapter extends BaseAdapter {
        /**
         * Position of the highlighted cell; -1 means none is selected, so every available cell
         * starts white.
         */
        private int clickTemp = -1;

        @Override
        public int getCount() {
            // The grid has ten cells whatever the data holds; cells past the number of times get
            // no text.
            return 10;
        }

        /**
         * Only records the position; the caller must call notifyDataSetChanged to redraw the
         * highlight.
         */
        public void setSeclection(int position) {
            clickTemp = position;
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            final int textposition = position;
            timeposition = textposition;
            View view;
            ViewHolder vh;
            if (convertView == null) {
                view = View.inflate(ctx, R.layout.item_order_time_select, null);
                vh = new ViewHolder();
                vh.item_select_time = (TextView) view.findViewById(R.id.item_select_time);
                view.setTag(vh);
            } else {
                view = convertView;
                vh = (ViewHolder) view.getTag();
            }
            // Computed per bind and captured by the click listener, so a tap uses the size seen
            // when the cell was last drawn; a null time list leaves no times.
            final int skillCount=selecttime.isEmpty()?0:selecttime.get(count).skilltimes.size();
            // Only positions inside the time list are bound, e.g. with 6 times cells 0 to 5 get
            // text and cells 6 to 9 are left as they are.
            if(skillCount>position) {
                boolean click = selecttime.get(count).skilltimes.get(position).canClick;
                if (click) {
                    vh.item_select_time.setText(skill.get(position).begintime);
                    Log.e("josn","click"+click);
                    // Only the cell matching clickTemp turns green; every other available cell is
                    // reset to white, which also clears a recycled view's old highlight.
                    if (clickTemp == position) {
                        Log.i("json", "clickTemp++true" + position + clickTemp);
                        vh.item_select_time.setBackgroundResource(R.color.order_pay_green);
                    } else {
                        Log.i("json", "clickTemp++false" + position + clickTemp);
                        vh.item_select_time.setBackgroundResource(R.color.white);
                    }
                } else {
                    vh.item_select_time.setText(skill.get(position).begintime);
                    vh.item_select_time.setBackgroundResource(R.color.onclick);
                    vh.item_select_time.setClickable(false);
                    Log.e("josn","click"+click);
                }
            }else{
                vh.item_select_time.setClickable(false);
            }
            final ViewHolder holder=vh;

            // A new listener is attached on every bind, including empty cells, and makes the cell
            // clickable again; the size and canClick checks inside keep taps on empty and
            // unavailable cells from doing anything.
            vh.item_select_time.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (skillCount>textposition && selecttime.get(count).skilltimes.get(textposition).canClick) {
                        getTime = holder.item_select_time.getText().toString();//这里用户回引选择时间用户序列化数据
                        // Storing the position and redrawing moves the green background to this
                        // cell on the next bind.
                        adapter.setSeclection(textposition);//点击状态
                        adapter.notifyDataSetChanged();
                        Log.e("count", "------count++" + count + "textposition++" + textposition);
                        textviewOnClick(this, count, textposition);//这个暴露出去的方法用于通知父类数据的改变，这个函数需要3个参数：View,当前适配器Bean的位置,当前textView的位置
                    }
                }
            });
            return view;
        }

    }

    public String getGetTime() {
        return getTime;
    }

    /**
     * 这个接口是OrderAdapter自定义控件一个接口用于实现textview通过自定义View获取String数据
     */
    public interface TextViewOnClickListener {
        /**
         * Receives the pager, the index of its entry and the tapped cell's position; the chosen
         * text can be read back with getGetTime.
         */
        public void OnTextViewSet(Timepager timepager, int count, int textposition);
    }

    public void setTextViewOnClickListener(TextViewOnClickListener textViewOnClickListener) {
        this.textViewOnClickListener = textViewOnClickListener;
    }

    /**
     * Forwards a tap to the registered listener with this pager, count and position; with no
     * listener set the tap only changes the selection.
     */
    protected void textviewOnClick(View.OnClickListener onClickListener, int count, int textposition) {
        if (textViewOnClickListener != null) {
            textViewOnClickListener.OnTextViewSet(this, count, textposition);
        }
    }

}
