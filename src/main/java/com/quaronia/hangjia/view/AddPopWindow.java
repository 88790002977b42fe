/*
 * Popup menu for MainActivity. The constructor inflates the popupwindow_add layout, makes the
 * window focusable and closable by an outside touch, and wires two rows so each switches
 * MainActivity's view pager to a page and then closes. showPopupWindow toggles the window,
 * dropping it below an anchor view when hidden and dismissing it when shown. The activity passed
 * in must be a MainActivity, because both click handlers cast it.
 */
package com.quaronia.hangjia.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.quaronia.hangjia.MainActivity;
import com.quaronia.hangjia.R;

public class AddPopWindow extends PopupWindow {

	private View conentView;
	
	RelativeLayout  re_layout1;
	RelativeLayout  re_layout3;
	public AddPopWindow(final Activity context) {
		  
		LayoutInflater inflater = (LayoutInflater) context 
		        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		conentView=inflater.inflate(R.layout.popupwindow_add, null);
		  // 设置弹出窗体的View
		  this.setContentView(conentView);
		  // 设置弹出窗体的宽高
		  this.setWidth(LayoutParams.WRAP_CONTENT);
		  this.setHeight(LayoutParams.WRAP_CONTENT);
		  // 设置弹出窗体可获取焦点，点击外部可关闭
		  this.setFocusable(true);
		  this.setOutsideTouchable(true);
		 this.update();
		  // 设置弹出窗体的背景
		  ColorDrawable dw = new ColorDrawable(context.getResources().getColor(R.color.white));
		  this.setBackgroundDrawable(dw);
		re_layout1=(RelativeLayout) conentView.findViewById(R.id.re_layout1);
		re_layout3=(RelativeLayout) conentView.findViewById(R.id.re_layout3);
		re_layout3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainActivity mainav=(MainActivity)context;
				// Selects pager page 5, then dismiss closes the popup so it does not stay over the
				// new page.
				mainav.main_activity_viewpager.setCurrentItem(5);
				dismiss();
			}
		});
		re_layout1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainActivity mainav=(MainActivity)context;
				// Selects pager page 2 before closing, in the same order as the other row.
				mainav.main_activity_viewpager.setCurrentItem(2);
				dismiss();
	
			}
		});
	}
	
	 /** 
     * 显示popupWindow，已显示时关闭
     *  
     * @param parent 
     */  
    public void showPopupWindow(View parent) {  
        // A second call closes the window, so a single button can both open and close it.
        if (!this.isShowing()) {  
            // 以下拉方式显示popupwindow  
            this.showAsDropDown(parent, 10, 30);  
        } else {  
            this.dismiss();  
        }  
    }  
}
