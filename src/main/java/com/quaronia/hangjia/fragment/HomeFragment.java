/*
 * Builds the home screen: a one-page ViewPager showing a HomePager3, a search icon that opens
 * SearchAty with the screen width, and a location label whose tap fetches sub-categories for
 * parentid 3. When any come back, it opens SportsAty with them and the stored coordinates.
 * initData relies on initView having run, since view injection fills the pager field that initData
 * gives an adapter. The coordinates arrive through setArguments or the public fields and stay 0.0
 * until then. A city chosen on another screen comes back through onActivityResult as an index into
 * the city array.
 */
package com.quaronia.hangjia.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.quaronia.hangjia.MainActivity;
import com.quaronia.hangjia.R;
import com.quaronia.hangjia.aty.SearchAty;
import com.quaronia.hangjia.aty.SportsAty;
import com.quaronia.hangjia.bean.CareCate;
import com.quaronia.hangjia.pager.BasePager;
import com.quaronia.hangjia.pager.HomePager3;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends BaseFragment implements RadioGroup.OnCheckedChangeListener {
    public static final String place_action = "place_action";
    /**
     * onActivityResult acts only when the request code is 1 and the result code is 101; any other
     * pair is ignored.
     */
    final  int RESULT_CODE = 101;
    final  int REQUEST_CODE = 1;

    @ViewInject(R.id.frag_home_search)
    private ImageView frag_home_search;

    @ViewInject(R.id.frag_home_viewpager_content)
    private ViewPager frag_home_viewpager_content;

    @ViewInject(R.id.frag_home_tv_location)
    private TextView frag_home_tv_location;

    private List<BasePager> pagerList;
    private MyPagerAdapter pageAdapter;
    private int screenWidth;
    private String address;
    public  double latitude;
    public  double longitude;
    private ArrayList<CareCate> subcateList;

    /**
     * Indexed by the number in the returned COMMENT_RESULT extra, e.g. "2" gives 深圳; the extra
     * must parse as an integer from 0 to 5.
     */
    private String[] city={"北京","上海","深圳","郑州","信阳","香港"};

    @Override
    public View initView() {
        View view=View.inflate(ctx, R.layout.frag_home, null);
        // Injection fills the @ViewInject fields from this view, so it has to come before the
        // listeners are attached below.
        ViewUtils.inject(this,view);
        // Read once per view creation from MainActivity's static field, then passed to SearchAty
        // as the screenWidth extra.
        screenWidth = MainActivity.screenWidth;

        //搜索
        frag_home_search.setOnClickListener(new MySearchListener());
        frag_home_tv_location.setOnClickListener(new MyCityListener());
        return view;
    }

    @Override
    public void initData() {
        pagerList= new ArrayList<BasePager>();
        pagerList.add(new HomePager3(ctx));
        pageAdapter = new MyPagerAdapter();
        frag_home_viewpager_content.setAdapter(pageAdapter);
        // The adapter only asks a pager for its view, so the single pager's data load is started
        // here.
        pagerList.get(0).initData();
    }

    @Override
    public void onDestroyView() {
        // This view's pager goes with it (the next view gets a new one from initData), so its
        // carousel ticker ends here.
        ((HomePager3) pagerList.get(0)).stopLoop();
        super.onDestroyView();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
    }

    private class MySearchListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
//            开启搜索功能
              Intent intent=new Intent(getActivity(), SearchAty.class);
              intent.putExtra("screenWidth",screenWidth);
              startActivity(intent);
        }
    }
    private class MyCityListener implements  View.OnClickListener{

        @Override
        public void onClick(View v) {
            getDanceData();

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE &&  resultCode == RESULT_CODE){
            String result = data.getStringExtra("COMMENT_RESULT");
            int index = Integer.parseInt(result);
            //根据下标取对应城市名
            frag_home_tv_location.setText(city[index]);
        }
    }

    private class MyPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Fixed at 1 to match the one pager in pagerList; raising it without adding pagers
            // would make instantiateItem index past the list.
            return 1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The pager keeps its view, so the same instance is added each time; it is returned as
            // the page key, which isViewFromObject matches by identity.
            View view = pagerList.get(position).getView();
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

    }
    private void getDanceData() {
        // 获取舞蹈分类下的子类
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params1 = new RequestParams();
        params1.addQueryStringParameter("parentid", "3");
        // Sends parentid as a query-string parameter on a POST; the same "3" goes on to SportsAty,
        // so both screens refer to the same category.
        httpUtils.send(HttpRequest.HttpMethod.POST,
                "https://www.api-host.example:8080/hjIf/carecate/subcares.do",
                params1,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String json = responseInfo.result;
                        Gson gson = new Gson();
                        Type type = new TypeToken<ArrayList<CareCate>>() {
                        }.getType();
                        //保存所有的搜索结果
                        subcateList = gson.fromJson(json, type);
                        if (subcateList == null || subcateList.size() == 0) {
                            Toast.makeText(ctx, "没有子类", Toast.LENGTH_SHORT).show();
                        } else {
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            intent.setClass(ctx, SportsAty.class);
                            bundle.putString("stotal","舞蹈");
                            bundle.putString("parentid", "3");
                            // Coordinates travel as strings made by concatenation, e.g. 39.9
                            // becomes "39.9", or "0.0" if setArguments was never called.
                            bundle.putString("latitude", latitude+"");
                            bundle.putString("longitude", longitude+"");
                            bundle.putSerializable("subcateList", subcateList);
                            intent.putExtras(bundle);
                            ctx.startActivity(intent);
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // Failures are only printed; the user sees no message.
                        System.out.println(error);
                    }
                }
        );
    }
    /**
     * Overloads Fragment.setArguments(Bundle) with a different signature, so it stores the values
     * in fields rather than replacing the fragment's argument bundle; the coordinates are read on
     * the next location tap.
     */
    public void setArguments(String address, double latitude, double longitude ) {
        this.address=address;
        this.latitude=latitude;
        this.longitude=longitude;
    }
}
