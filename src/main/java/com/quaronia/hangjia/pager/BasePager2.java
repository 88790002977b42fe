/*
 * Base for pages that build their own view and load their own data: a subclass supplies initView
 * and initData, and getView calls initView and keeps what it returns. The constructor stores the
 * Context for subclasses. requestUrl sends xUtils HTTP requests through one HttpUtils, and the
 * given callback receives the result.
 */
package com.quaronia.hangjia.pager;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public abstract class BasePager2
{
    /**
     * 页面的根 view
     */
    private View view;

    /**
     * 上下文环境
     */
    protected Context ctx;

    /**
     * 构造方法中保存上下文环境
     */
    public BasePager2 (Context ctx)
    {
        this.ctx = ctx;

    }

    /**
     * 由子类实现, 创建页面的 view
     */
    public abstract View initView();

    /**
     * 数据初始化
     */
    public abstract void initData();

    /**
     * 创建并返回页面的 view
     */
    public View getView ()
    {
        // Each call builds a new view through initView and replaces the stored one.
        view = initView();
        return view;

    }

    private HttpUtils httpUtils;

    /**
     * 通过 xutils 封装的类来请求数据
     *
     * @param callBack 返回请求结果
     */
    public void requestUrl (HttpRequest.HttpMethod method, String url, RequestParams params, RequestCallBack callBack)
    {

        // Created on the first request and reused for every later request made through this pager.
        if (httpUtils == null)
        {

            httpUtils = new HttpUtils();

        }
        httpUtils.send (method, url, params, callBack);
    }


    /**
     * 打印请求数据失败
     */
    public void printfErrorLog (Exception e)
    {
        e.printStackTrace ();
    }

    private SharedPreferences sp;

}
