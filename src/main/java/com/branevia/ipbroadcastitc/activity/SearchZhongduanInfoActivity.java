/*
 * Lets the user search terminals that arrive as a list of groups, then either open one terminal's
 * details or pick several and return their addresses to the caller. The stored boolean
 * isZhongduanFragment chooses the mode. When it is true, a row click starts ZhongduanInfoActivity;
 * otherwise rows toggle checkboxes, the add button is enabled once an address is selected, and
 * pressing it returns the merged address list with RESULT_OK. Each text change refills the shared
 * newChildList through getNewData and builds a new adapter over it. A ZhongduanStateEvent from
 * EventBus copies fresh online states onto the shown rows; registering in onCreate is paired with
 * unregistering in onDestroy.
 */
package com.branevia.ipbroadcastitc.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branevia.ipbroadcastitc.R;
import com.branevia.ipbroadcastitc.adapter.EditTextListViewAdapter;
import com.branevia.ipbroadcastitc.beans.AllZoomPortListModel;
import com.branevia.ipbroadcastitc.cache.AppDataCache;
import com.branevia.ipbroadcastitc.event.ZhongduanStateEvent;
import com.branevia.ipbroadcastitc.interfaces.IAdapterClickListener;
import com.branevia.ipbroadcastitc.utils.ActivityCollector;
import com.branevia.ipbroadcastitc.utils.StringUtil;
import com.umeng.message.PushAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import ren.solid.skinloader.base.SkinBaseActivity;
import ren.solid.skinloader.load.SkinManager;

/**
 * @Description 搜索终端列表界面
 */
public class SearchZhongduanInfoActivity extends SkinBaseActivity implements View.OnClickListener {
    private Context mContext;
    private EditText zhongduan_search_et;
    private RecyclerView rlv_search;
    private TextView tv_common_cancel;
    private Button sign_in_button;
    /**
     * Terminals grouped as the caller passed them in the intent; it is the search source and is
     * forwarded as it stands to the details screen.
     */
    private List<List<AllZoomPortListModel>> groupChildFormatList = new ArrayList<>();
    private InputMethodManager imm;
    private EditTextListViewAdapter mAdapter;
    private RelativeLayout rl_add;
    private RelativeLayout rl_no_search_result;
    /**
     * Search results built by getNewData. Rows are copies rather than the grouped models, so
     * status events must be copied onto them explicitly.
     */
    private List<AllZoomPortListModel> newChildList = new ArrayList<>();
    /**
     * Addresses already selected before this screen opened, read from the intent only in selection
     * mode; they are merged back in when the result is returned.
     */
    private ArrayList<String> selectAddressListFirst = new ArrayList<>();
    /**
     * Addresses selected in the current results. The add button is enabled only while this list is
     * non-empty.
     */
    private ArrayList<String> selectAddressList = new ArrayList<>();
    /**
     * Number of leading groups that are searched and scanned for positions; groups beyond this
     * count are ignored.
     */
    private int parentListSize = 0;
    /**
     * Holds the right-hand compound drawable of the search field, read again on every touch.
     */
    Drawable drawable = null;
    private List<String> parentList;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On KitKat and later the window is made fullscreen before the layout is inflated.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.activity_search_zhongduan_info);
        //传递状态码事件的注册
        EventBus.getDefault().register(this);
        //添加活动管理
        ActivityCollector.addActivity("SearchZhongduanInfoActivity", this);
        mContext = this;
        //统计应用启动数据
        PushAgent.getInstance(mContext).onAppStart();
        initView();
        initData();
    }

    private void initView() {
        // If the saved language no longer matches the device locale, every activity is closed and
        // the login screen is started; the rest of the view setup still runs afterwards.
        String locale = AppDataCache.getInstance().getString("localeLanguage");
        if (locale != null) {
            if (!locale.equals(Locale.getDefault().toString())) {
                ActivityCollector.closeAllActivity();
                Log.e("==判断语言切换==", "判断语言切换");
                startActivity(new Intent(SearchZhongduanInfoActivity.this, LoginActivity.class));
            }
        }
        zhongduan_search_et = (EditText) findViewById(R.id.zhongduan_search_et);
        rlv_search = (RecyclerView) findViewById(R.id.rlv_search);
        rl_add = (RelativeLayout) findViewById(R.id.rl_add);
        sign_in_button = (Button) findViewById(R.id.sign_in_button);
        // Uses the loaded external skin's selector when one is active, otherwise the app's own
        // drawable, so the button follows the current theme.
        sign_in_button.setBackground(SkinManager.getInstance().isExternalSkin() ?
                SkinManager.getInstance().getDrawable(R.drawable.view_button_selector) :
                getResources().getDrawable(R.drawable.view_button_selector));
        sign_in_button.setOnClickListener(this);
        rl_no_search_result = (RelativeLayout) findViewById(R.id.rl_no_search_result);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        rlv_search.setLayoutManager(layoutManager);
        // Tells the RecyclerView that changes to its items do not change its own size, so its
        // layout is not measured again for each update.
        rlv_search.setHasFixedSize(true);
        rlv_search.setItemAnimator(new DefaultItemAnimator());
        tv_common_cancel = (TextView) findViewById(R.id.tv_common_cancel);
        tv_common_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initData() {
        //获取键盘管理对象
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        //获取intent数据
        groupChildFormatList = (List<List<AllZoomPortListModel>>) getIntent().getSerializableExtra("groupChildFormatList");
        // In detail mode there is no selection, so the previous selections are read only when
        // picking terminals.
        if (!AppDataCache.getInstance().getBoolean("isZhongduanFragment")) {
            //记录之前已经选中的终端
            selectAddressListFirst = getIntent().getStringArrayListExtra("selectAddressList");
        }
        parentListSize = getIntent().getIntExtra("parentListSize", 0);
        //editText点击事件
        editEmptyTouch();
        //搜索后的信息变化
        searchAfterInfo();
    }

    /**
     * 传递状态码事件
     */
    @Subscribe
    public void onEventMainThread(ZhongduanStateEvent event) {
        // Runs only when results are shown and an adapter exists. The group count comes from the
        // cached parentList, so the event data must hold at least that many groups.
        if (newChildList.size() != 0) {
            if (mAdapter != null) {
                parentList = AppDataCache.getInstance().getDataList("parentList");
                if (parentList != null) {
                    List<List<AllZoomPortListModel>> updateGroupChildFormatList = event.getEventData();
                    //更新状态值
                    for (int i = 0; i < parentList.size(); i++) {
                        List<AllZoomPortListModel> allZoomPortListModels = updateGroupChildFormatList.get(i);
                        for (int j = 0; j < allZoomPortListModels.size(); j++) {
                            for (int k = 0; k < newChildList.size(); k++) {
                                // Rows are matched by endpoint address; every row with that
                                // address takes the event's online flag.
                                if (newChildList.get(k).getJs_endpoint_address().equals(allZoomPortListModels.get(j).getJs_endpoint_address())) {
                                    newChildList.get(k).setJs_endpoint_online(allZoomPortListModels.get(j).getJs_endpoint_online());
                                }
                            }
                        }
                    }
                    //重新设置EditTextListViewAdapter的终端信息
                    mAdapter.setDataEditTextListViewAdapter(newChildList);
                }
            }
        }
    }

    /**
     * 点击editText
     */
    private void editEmptyTouch() {
        zhongduan_search_et.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Index 2 of getCompoundDrawables is the right-hand drawable, which is the clear
                // icon set by the text watcher.
                drawable = zhongduan_search_et.getCompoundDrawables()[2];
                //如果右边没有图片，不再处理
                if (drawable != null) {
                    //如果不是抬起事件，不再处理
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        //如果触摸的坐标在右侧图标区域内，设置相关动作
                        if (event.getX() > (zhongduan_search_et.getWidth() - zhongduan_search_et.getPaddingRight() - drawable.getIntrinsicWidth())) {
                            zhongduan_search_et.setText("");//清除文本信息
                        }
                    }
                }
                // Returning false lets the EditText still handle the touch itself, for focus,
                // cursor placement and the keyboard.
                return false;
            }
        });
    }

    /**
     * 搜索之后的信息变化
     */
    private void searchAfterInfo() {
        zhongduan_search_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    Drawable drawable = ContextCompat.getDrawable(mContext, R.drawable.search_del);
                    //这一步必须要做,否则不会显示.
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    zhongduan_search_et.setCompoundDrawables(null, null, drawable, null);
                    // In selection mode, a non-empty query shows the add bar and merges the
                    // earlier selections into selectAddressList, skipping addresses already
                    // present, so they can be preselected in the results.
                    if (!AppDataCache.getInstance().getBoolean("isZhongduanFragment")) {
                        rl_add.setVisibility(View.VISIBLE);
                        //将之前选中的加入到集合
                        for (String address : selectAddressListFirst) {
                            if (!selectAddressList.contains(address)) {
                                selectAddressList.add(address);
                            }
                        }
                        //设置可点击
                        setAddButtonIsCheck();
                    }
                } else {
                    // With an empty query the clear icon is removed and, in selection mode, the
                    // add bar is hidden.
                    zhongduan_search_et.setCompoundDrawables(null, null, null, null);
                    if (!AppDataCache.getInstance().getBoolean("isZhongduanFragment")) {
                        rl_add.setVisibility(View.GONE);
                    }
                }

                //清除集合数据
                newChildList.clear();
                if (!StringUtil.isEmpty(zhongduan_search_et.getText().toString())) {
                    String input_info = zhongduan_search_et.getText().toString();
                    //查询匹配的终端
                    newChildList = getNewData(input_info);
                    if (newChildList.size() == 0) {
                        rl_no_search_result.setVisibility(View.VISIBLE);
                        rlv_search.setVisibility(View.GONE);
                    } else {
                        rl_no_search_result.setVisibility(View.GONE);
                        rlv_search.setVisibility(View.VISIBLE);
                    }
                    //创建适配器对象
                    mAdapter = new EditTextListViewAdapter(mContext, newChildList);
                    //设置适配器
                    rlv_search.setAdapter(mAdapter);
                    // Preselects rows whose address is in selectAddressList by setting the
                    // adapter's isSelected flag at that row position.
                    if (!AppDataCache.getInstance().getBoolean("isZhongduanFragment")) {
                        //自动选中之前就选中的终端
                        for (int i = 0; i < newChildList.size(); i++) {
                            for (int j = 0; j < selectAddressList.size(); j++) {
                                if (newChildList.get(i).getJs_endpoint_address().equals(selectAddressList.get(j))) {
                                    mAdapter.isSelected.put(i, true);
                                    mAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                    mAdapter.setAdapterClickListener(new IAdapterClickListener() {
                        @Override
                        public void adapterClick(View view, int position) {
                            // Detail mode: passes the row's name, address and copied model,
                            // together with the full grouped list, to the details screen.
                            if (AppDataCache.getInstance().getBoolean("isZhongduanFragment")) {//点击终端条目
                                //跳转到终端详情界面
                                Intent intent = new Intent(mContext, ZhongduanInfoActivity.class);
                                String name = newChildList.get(position).getJs_endpoint_name();
                                String serviceId = newChildList.get(position).getJs_endpoint_address();
                                intent.putExtra("groupChildFormatList", (Serializable) groupChildFormatList);
                                intent.putExtra("name", name);
                                intent.putExtra("serviceId", serviceId);
                                intent.putExtra("allZoomPortListModel", newChildList.get(position));
                                // Searches the grouped list for the clicked address to pass its
                                // group and child positions, online state and volume. If the
                                // address appears in several groups, the last match's values
                                // overwrite the earlier extras.
                                for (int i = 0; i < parentListSize; i++) {
                                    for (int j = 0; j < groupChildFormatList.get(i).size(); j++) {
                                        if (groupChildFormatList.get(i).get(j).getJs_endpoint_address().equals(serviceId)) {
                                            intent.putExtra("groupPosition", i);
                                            intent.putExtra("childPosition", j);
                                            intent.putExtra("point_online", groupChildFormatList.get(i).get(j).getJs_endpoint_online());
                                            intent.putExtra("volume", groupChildFormatList.get(i).get(j).getJs_endpoint_volume());
                                            intent.putExtra("type", 0);
                                        }
                                    }
                                }
                                startActivity(intent);
                            } else {
                                // Selection mode: hides the keyboard, toggles the row's checkbox
                                // and then rebuilds the selected-address list from the adapter
                                // flags.
                                if (imm != null) {
                                    //关闭键盘
                                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0); //强制隐藏键盘
                                }
                                mAdapter.setItemCheckBoxStatus(view, position);
                                //添加到已选终端的集合中
                                getSelectData();
                            }
                        }
                    });
                } else {
                    // Empty query: newChildList has just been cleared, and the existing adapter is
                    // told to refresh.
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * 查询新数据
     */
    private List<AllZoomPortListModel> getNewData(String input_info) {
        // Returns every terminal in the first parentListSize groups whose address or name contains
        // the query, using case-sensitive String.contains. Only address, name and online state are
        // copied into each result. For example, if the same address is listed under "Hall" in two
        // groups, a search for "Hall" yields a single row.
        for (int i = 0; i < parentListSize; i++) {
            for (int j = 0; j < groupChildFormatList.get(i).size(); j++) {
                AllZoomPortListModel domain = groupChildFormatList.get(i).get(j);
                if (domain.getJs_endpoint_address().contains(input_info) || domain.getJs_endpoint_name().contains(input_info)) {
                    AllZoomPortListModel newDomain = new AllZoomPortListModel();
                    newDomain.setJs_endpoint_address(domain.getJs_endpoint_address());
                    newDomain.setJs_endpoint_name(domain.getJs_endpoint_name());
                    newDomain.setJs_endpoint_online(domain.getJs_endpoint_online());
                    // A terminal listed in several groups is shown once: a hit is skipped if a row
                    // with its address was already added.
                    if (newChildList.size() != 0) {
                        boolean isHasEndpointName = false;
                        for (int k = 0; k < newChildList.size(); k++) {
                            // A terminal listed in several groups is shown once: a hit is skipped
                            // when a row with its address was already added.
                            if (newDomain.getJs_endpoint_address().equals(newChildList.get(k).getJs_endpoint_address())) {
                                isHasEndpointName = true;
                                break;
                            }
                        }
                        if (!isHasEndpointName) {
                            newChildList.add(newDomain);
                        }
                    } else {
                        newChildList.add(newDomain);
                    }
                }
            }
        }
        return newChildList;
    }

    /**
     * 获取已选终端地址
     */
    private void getSelectData() {
        // Rebuilt only from the rows now shown, in order of position, so the list reflects the
        // adapter's checkbox flags for the current results.
        selectAddressList.clear();
        for (int i = 0; i < newChildList.size(); i++) {
            if (mAdapter.isSelected.get(i)) {
                selectAddressList.add(newChildList.get(i).getJs_endpoint_address());
            }
        }
        setAddButtonIsCheck();
    }

    /**
     * 设置添加按钮是否可以点击
     */
    private void setAddButtonIsCheck() {
        // With no selection the button stops taking clicks and turns gray; otherwise it uses the
        // highlight color from the external skin when one is active.
        if (selectAddressList.size() == 0) {
            sign_in_button.setClickable(false);
            sign_in_button.setBackgroundColor(ContextCompat.getColor(mContext, R.color.tab_text_gray));
        } else {
            sign_in_button.setClickable(true);
            sign_in_button.setBackgroundColor(SkinManager.getInstance().isExternalSkin() ?
                    SkinManager.getInstance().getColor(R.color.click_hit_color) :
                    ContextCompat.getColor(mContext, R.color.click_hit_color));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sign_in_button:
                Intent intent = new Intent();
                //将selectAddressList与selectAddressListFirst两者集合去重合并
                for (int i = 0; i < selectAddressList.size(); i++) {
                    for (int j = 0; j < selectAddressListFirst.size(); j++) {
                        if (selectAddressList.get(i).equals(selectAddressListFirst.get(j))) {
                            selectAddressListFirst.remove(j);
                        }
                    }
                }
                selectAddressList.addAll(selectAddressListFirst);
                intent.putExtra("selectAddressList", selectAddressList);
                // The caller receives the merged addresses under the extra "selectAddressList"
                // with RESULT_OK.
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops status events from reaching this activity after it has been
        // destroyed.
        super.onDestroy();
        //反注册EventBus
        EventBus.getDefault().unregister(this);
    }
}
