/*
 * Shows broadcast endpoints grouped by zone in a pull-to-refresh expandable list. The data comes
 * from two sources: zone lists fetched through NetSession, and endpoint, task and play-status
 * messages pushed through a SubAsyncReqUtil subscription. Replies from either source are wrapped
 * in Messages and handled by one Handler, so all list work happens on that Handler's thread.
 * Endpoint updates are regrouped by zone, narrowed to the user's zones, ordered online first with
 * per-group online counts, cached in AppDataCache and posted on EventBus. A six-second Timer shows
 * the connection-failure view unless endpoint data arrives first, and a popup filter and a search
 * screen work on the last grouped lists.
 */
package com.branevia.ipbroadcastitc.fragment;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.branevia.ipbroadcastitc.R;
import com.branevia.ipbroadcastitc.activity.SearchZhongduanInfoActivity;
import com.branevia.ipbroadcastitc.activity.ZhongduanInfoActivity;
import com.branevia.ipbroadcastitc.adapter.SearchPopuListAdapter;
import com.branevia.ipbroadcastitc.adapter.ZhongduanServiceIpListAdapter;
import com.branevia.ipbroadcastitc.beans.AllZoomListModel;
import com.branevia.ipbroadcastitc.beans.AllZoomPortListModel;
import com.branevia.ipbroadcastitc.beans.AllZoomTaskModel;
import com.branevia.ipbroadcastitc.beans.SongPlayStatusModel;
import com.branevia.ipbroadcastitc.cache.AppDataCache;
import com.branevia.ipbroadcastitc.clientorder.NetSession;
import com.branevia.ipbroadcastitc.event.ActiveUpdateSubEvent;
import com.branevia.ipbroadcastitc.event.ConnectFailEvent;
import com.branevia.ipbroadcastitc.event.SongPalyStatusEvent;
import com.branevia.ipbroadcastitc.event.StartMultiBroadcastEvent;
import com.branevia.ipbroadcastitc.event.ZhongduanStateEvent;
import com.branevia.ipbroadcastitc.event.ZhongduanTaskEvent;
import com.branevia.ipbroadcastitc.event.sendevent.LoadAllZoneNetEvent;
import com.branevia.ipbroadcastitc.event.sendevent.LoadUserZoneNetEvent;
import com.branevia.ipbroadcastitc.interfaces.IGetData;
import com.branevia.ipbroadcastitc.service.MyDBService;
import com.branevia.ipbroadcastitc.utils.ConfigUtil;
import com.branevia.ipbroadcastitc.utils.GsonUtil;
import com.branevia.ipbroadcastitc.utils.NetWorkUtil;
import com.branevia.ipbroadcastitc.utils.ScreenUtil;
import com.branevia.ipbroadcastitc.utils.StringUtil;
import com.branevia.ipbroadcastitc.utils.SubAsyncReqUtil;
import com.branevia.ipbroadcastitc.utils.ToastUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import ren.solid.skinloader.base.SkinBaseFragment;

/**
 * The fragment is its own refresh, click and child-click listener; its EventBus registration in
 * onCreateView is paired with unregistration in onDestroyView.
 */
public class ZhongduanFragment extends SkinBaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener, ExpandableListView.OnChildClickListener {
    private EditText zhongduan_search_et;
    private RelativeLayout ll_search, rl_connect_fail, rl_search;
    private ImageView zhongduan_search_filter, iv_up_down, zhongduan_search_filter_class;
    private ExpandableListView mListView;
    private ZhongduanServiceIpListAdapter mAdapter;
    private TextView tv_search_result;
    private LinearLayout ll_search_class;
    private PopupWindow window;
    private Context mContext;
    private ObjectAnimator animator;
    /**
     * String resource ids of the four filter choices; their order is the popup's row order, and
     * getSearchResult relies on it: 0 all, 1 online, 2 busy, 3 offline.
     */
    private ArrayList<Integer> search = new ArrayList<>();
    /**
     * Per group, the endpoints shown, online ones first then offline; index k lines up with
     * parentList and onlineNumList. It stays null until data is built, so onChildClick tests it
     * before use.
     */
    private List<List<AllZoomPortListModel>> groupChildFormatList;
    private SwipeRefreshLayout zhongduan_swipe_refresh;
    private SubAsyncReqUtil mSubAsyncReqUtil;
    /**
     * Flipped by loadUserZoneData on each zone-list reply, so the user-zone request goes out only
     * on every other reply.
     */
    boolean isLoaded;
    private List<AllZoomTaskModel> allZoomTaskList = new ArrayList<>();
    private List<AllZoomListModel> zhongduanList = new ArrayList<>();
    private List<String> parentList = new ArrayList<>();
    private List<String> onlineNumList = new ArrayList<>();
    /**
     * Raw BODY text of the last successful user-zone reply; setDataToAdapter searches it for
     * quoted addresses to drop endpoints outside the user's zones. Stays null until the first such
     * reply.
     */
    private String jsonUserZoneStr;
    /**
     * Set while collecting endpoints that no named zone claims, so the ungrouped heading is added
     * only when there is at least one such endpoint; reset right after use.
     */
    private boolean isHasNOGrouping = false;
    private ScrollView slv_zhongduan;
    /**
     * Set by a manual refresh and cleared by the next endpoint update that carries zones.
     */
    private boolean isOnRefresh = false;
    /**
     * Activity window attributes captured when the filter popup opens; reused to put alpha back to
     * 1 when it closes.
     */
    private WindowManager.LayoutParams params;
    /**
     * Request code for the endpoint detail screen; onActivityResult only acts on results that
     * carry it.
     */
    public static final int REQUESTCODE = 128;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Zone list reply: stops the spinner. On code 200 the envelope's BODY is parsed
                // into zhongduanList and a user-zone request follows; any other code shows the
                // failure view instead of the list.
                case 1:
                    zhongduan_swipe_refresh.setRefreshing(false);
                    if (msg.arg1 == 200) {
                        String jsonStr = GsonUtil.getInstance().loginJson((String) msg.obj).getBODY();
                        try {
                            // A parse failure is only printed, which keeps the previous zone list
                            // and skips the user-zone request.
                            zhongduanList = GsonUtil.getInstance().allZoneJson(jsonStr);
                            loadUserZoneData();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        ToastUtil.show(mContext, R.string.no_connect);
                        rl_connect_fail.setVisibility(View.VISIBLE);
                        mListView.setVisibility(View.GONE);
                    }
                    break;
                // Endpoint data arrived, so the pending timeout is cancelled and dropped. Nulling
                // the field lets the next loadTerminalData create a fresh Timer, since a cancelled
                // Timer cannot accept new tasks.
                case 2:
                    //设备所有值
                    if (endpointStatustimer != null) {
                        //取消定时
                        endpointStatustimer.cancel();
                        endpointStatustimer = null;
                    }
                    // Grouping uses the zone list held at this moment. If no zone reply has come
                    // in yet, zhongduanList is still empty and only the ungrouped group can be
                    // built.
                    List<AllZoomPortListModel> childList = (List<AllZoomPortListModel>) msg.obj;
                    setDataToAdapter(zhongduanList, childList);
                    //启动数据库服务保存数据
                    Intent serviceIntent = new Intent(mContext, MyDBService.class);
                    // The raw zone list and the endpoint list, not the grouped result, go to
                    // MyDBService as Serializable extras. The service is not started while
                    // getActivity returns null.
                    serviceIntent.putExtra("zhongduanList", (Serializable) zhongduanList);
                    serviceIntent.putExtra("childList", (Serializable) childList);
                    if (getActivity()!=null){
                        getActivity().startService(serviceIntent);
                    }
                    break;
                // Task status: the list is kept for the task-type lookup in onChildClick and then
                // rebroadcast. An empty list clears the isHasMusicTask flag, while a non-empty one
                // leaves the flag unchanged.
                case 3:
                    //任务状态
                    allZoomTaskList = (List<AllZoomTaskModel>) msg.obj;
                    if (allZoomTaskList.size() == 0) {
                        AppDataCache.getInstance().putBoolean("isHasMusicTask", false);
                    }
                    EventBus.getDefault().post(new ZhongduanTaskEvent(allZoomTaskList));
                    break;
                // Play status is only forwarded on EventBus; the fragment keeps no copy of it.
                case 4:
                    //播放状态
                    SongPlayStatusModel songPlayStatusModel = (SongPlayStatusModel) msg.obj;
                    EventBus.getDefault().post(new SongPalyStatusEvent(songPlayStatusModel));

                    break;
                // Posted by the six-second timer when no endpoint data came in; the timer is
                // dropped and the failure view replaces the list.
                case 5:
                    if (endpointStatustimer != null) {
                        //取消定时
                        endpointStatustimer.cancel();
                        endpointStatustimer = null;
                    }
                    rl_connect_fail.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.GONE);
                    break;
                // User-zone reply: stops the spinner and, only on code 200, replaces the stored
                // BODY text. A failed reply keeps the previous filter text.
                case 6:
                    zhongduan_swipe_refresh.setRefreshing(false);
                    //我的终端组
                    if (msg.arg1 == 200) {
                        jsonUserZoneStr = GsonUtil.getInstance().loginJson((String) msg.obj).getBODY();
                    }
                    break;
            }
        }
    };
    //服务组请求定时，6秒后没有数据就隐藏界面/有数据后取消
    private Timer endpointStatustimer = null;

    /**
     * Registers for EventBus and the network receiver before building views and starting the data
     * load, so replies to the requests sent from initData can reach this fragment.
     */
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_zhongduan, container, false);
        mContext = getActivity();
        EventBus.getDefault().register(this);
        //注册网络广播
        NetWorkUtil.registerReceiverNetwork(mContext);
        initView(view);
        initData();
        return view;
    }

    private void initView(View view) {
        zhongduan_search_et = (EditText) view.findViewById(R.id.zhongduan_search_et);
        // The search field is not focusable, so a tap opens the search screen through onClick
        // instead of raising the keyboard.
        zhongduan_search_et.setFocusable(false);
        zhongduan_search_et.setOnClickListener(this);
        ll_search = (RelativeLayout) view.findViewById(R.id.ll_search);
        ll_search.setFocusable(false);
        ll_search.setOnClickListener(this);
        zhongduan_search_filter = (ImageView) view.findViewById(R.id.zhongduan_search_filter);
        zhongduan_search_filter.setOnClickListener(this);
        zhongduan_search_filter_class = (ImageView) view.findViewById(R.id.zhongduan_search_filter_class);
        zhongduan_search_filter_class.setOnClickListener(this);
        iv_up_down = (ImageView) view.findViewById(R.id.iv_up_down);
        rl_connect_fail = (RelativeLayout) view.findViewById(R.id.rl_connect_fail);
        rl_search = (RelativeLayout) view.findViewById(R.id.rl_search);
        tv_search_result = (TextView) view.findViewById(R.id.tv_search_result);
        ll_search_class = (LinearLayout) view.findViewById(R.id.ll_search_class);
        slv_zhongduan = (ScrollView) view.findViewById(R.id.slv_zhongduan);
        zhongduan_swipe_refresh = (SwipeRefreshLayout) view.findViewById(R.id.zhongduan_swipe_refresh);
        mListView = (ExpandableListView) view.findViewById(R.id.zhongduan_list);
        // Places the spinner 30 dp below the top, converted to pixels for the current screen
        // density.
        zhongduan_swipe_refresh.setProgressViewOffset(false, 0,
                (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 30, getResources().getDisplayMetrics()));
        zhongduan_swipe_refresh.setColorSchemeResources(
                R.color.click_enable_blue);
        // The spinner shows from the start. It is stopped by the zone or user-zone reply, by a
        // ConnectFailEvent, or by the default-account path in initData.
        zhongduan_swipe_refresh.setRefreshing(true);
        zhongduan_swipe_refresh.setOnRefreshListener(this);
        //初始化groupView和childView(子列表点击事件)
        mListView.setOnChildClickListener(this);
    }

    /**
     * Picks the data source. A cached list from an earlier session is shown at once; after that
     * comes either a fixed demo list for the default account or a live zone request plus an
     * endpoint subscription.
     */
    private void initData() {
        // The cache is used only when both parentList and groupChildFormatList were saved
        // non-empty; onlineNumList is read without that check.
        if (AppDataCache.getInstance().getDataList("parentList").size() > 0 &&
                AppDataCache.getInstance().getDataMiuList("groupChildFormatList").size() > 0) {
            List<String> saveParentList = AppDataCache.getInstance().getDataList("parentList");
            List<String> saveOnlineNumList = AppDataCache.getInstance().getDataList("onlineNumList");
            List<List<AllZoomPortListModel>> saveGroupChildFormatList = AppDataCache.getInstance().getDataMiuList("groupChildFormatList");

            mAdapter = new ZhongduanServiceIpListAdapter(mContext, saveParentList, saveOnlineNumList, saveGroupChildFormatList);
            mListView.setAdapter(mAdapter);
            mListView.setFocusable(false);
            mListView.expandGroup(saveParentList.size() - 1);
            // The adapter reference is dropped after showing cached data. The first live endpoint
            // update then takes the mAdapter == null branch in setDataToAdapter and builds a fresh
            // adapter on the live lists.
            mAdapter = null;
        }
        //筛选条件
        search.add(R.string.search_all);
        search.add(R.string.search_online);
        search.add(R.string.search_busy);
        search.add(R.string.search_off_online);
        //判断是否使用默认账户
        if (AppDataCache.getInstance().getBoolean("isDefaultAccount")) {
            // Default account: demo data is built locally and the server is never contacted, so no
            // subscription or timeout is started.
            List<String> defaultParentList = new ArrayList<>();
            defaultParentList.add(mContext.getResources().getString(R.string.guangboshi));
            defaultParentList.add(mContext.getResources().getString(R.string.boyinshi));
            defaultParentList.add(mContext.getResources().getString(R.string.show52));
            defaultParentList.add("未分组");
            List<String> defaultOnlineNumList = new ArrayList<>();
            defaultOnlineNumList.add("4");
            defaultOnlineNumList.add("3");
            defaultOnlineNumList.add("2");
            defaultOnlineNumList.add("0");
            List<List<AllZoomPortListModel>> defaultGroupChildFormatList = new ArrayList<>();
            for (int i = 0; i < defaultParentList.size(); i++) {
                List<AllZoomPortListModel> list = new ArrayList<>();
                // Each of the four demo groups gets eight endpoints, numbered 0 to 7 in their
                // names.
                for (int j = 0; j < 8; j++) {
                    AllZoomPortListModel allZoomPortListModel = new AllZoomPortListModel();
                    allZoomPortListModel.setJs_endpoint_name(mContext.getResources().getString(R.string.zhongduan) + j);
                    allZoomPortListModel.setJs_endpoint_address("172.16.11." + (j + 10));
                    // Online states match the counts above. Group 0 has endpoints 0 to 3 online
                    // (4); group 1 has 0 to 2 online (3), and endpoint 0 also gets a task name;
                    // group 2 has 0 and 1 online (2); the last group is all offline (0).
                    if (i == 0) {
                        if (j < 4) {
                            allZoomPortListModel.setJs_endpoint_online(1);
                        } else {
                            allZoomPortListModel.setJs_endpoint_online(0);
                        }
                    } else if (i == 1) {
                        if (j < 1) {
                            allZoomPortListModel.setJs_endpoint_online(1);
                            allZoomPortListModel.setJs_task_name(mContext.getResources().getString(R.string.zhongduan));
                        } else if (j < 3) {
                            allZoomPortListModel.setJs_endpoint_online(1);
                        } else {
                            allZoomPortListModel.setJs_endpoint_online(0);
                        }
                    } else if (i == 2) {
                        if (j < 2) {
                            allZoomPortListModel.setJs_endpoint_online(1);
                        } else {
                            allZoomPortListModel.setJs_endpoint_online(0);
                        }

                    } else {
                        allZoomPortListModel.setJs_endpoint_online(0);
                    }
                    list.add(allZoomPortListModel);
                }
                defaultGroupChildFormatList.add(list);
            }
            // Unlike the cached path, this adapter is kept, so the popup filter works on demo
            // data.
            mAdapter = new ZhongduanServiceIpListAdapter(mContext, defaultParentList, defaultOnlineNumList, defaultGroupChildFormatList);
            mListView.setAdapter(mAdapter);
            mListView.setFocusable(false);
            mListView.expandGroup(defaultParentList.size() - 1);
            zhongduan_swipe_refresh.setRefreshing(false);
            // The demo lists become the current lists used by search, filter and child clicks.
            parentList = defaultParentList;
            onlineNumList = defaultOnlineNumList;
            groupChildFormatList = defaultGroupChildFormatList;
        } else {
            //加载所有终端组信息
            loadAllZoneData();
            //加载所有终端信息
            loadTerminalData();
        }

        //解决ScrollView的滑动事件冲突
        if (slv_zhongduan != null) {
            // Swipe refresh is enabled only while the ScrollView is at its top, so scrolling back
            // up inside it does not start a refresh.
            slv_zhongduan.getViewTreeObserver().addOnScrollChangedListener(
                    new ViewTreeObserver.OnScrollChangedListener() {
                        @Override
                        public void onScrollChanged() {
                            if (zhongduan_swipe_refresh != null) {
                                zhongduan_swipe_refresh.setEnabled((slv_zhongduan.getScrollY() == 0));
                            }
                        }

                    }
            );
        }
    }

    //加载所有终端组信息
    private void loadAllZoneData() {
        // The result comes back later as a LoadAllZoneNetEvent.
        NetSession.getInstance().loadAllZoneData();
    }

    /**
     * Requests the user's zones on a new thread; the reply comes back as a LoadUserZoneNetEvent.
     */
    private void loadUserZoneData() {
        // Alternates on each call: the first call sends the request and sets the flag, the next
        // only clears it, and so on. Example: zone replies 1, 2 and 3 trigger the user-zone
        // request on replies 1 and 3.
        if (!isLoaded) {
            isLoaded = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    NetSession.getInstance().loadUserZoneData();
                }
            }).start();
        } else {
            isLoaded = false;
        }
    }

    @Subscribe
    public void onEventMainThread(LoadAllZoneNetEvent event) {
        Message message = new Message();
        message.what = 1;
        message.arg1 = event.getResultCode();
        message.obj = event.getJsonStr();
        handler.sendMessage(message);
    }

    /**
     * Same hand-off as the zone reply, under what code 6.
     */
    @Subscribe
    public void onEventMainThread(LoadUserZoneNetEvent event) {
        Message message = new Message();
        message.what = 6;
        message.arg1 = event.getResultCode();
        message.obj = event.getJsonStr();
        handler.sendMessage(message);
    }

    /**
     * Delivered on the main thread, so the spinner is stopped directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ConnectFailEvent event) {
        if (zhongduan_swipe_refresh.isRefreshing()) {
            zhongduan_swipe_refresh.setRefreshing(false);
        }
    }

    /**
     * Restarts the endpoint subscription only when the current one reports its loop as closed.
     */
    @Subscribe
    public void onEventMainThread(ActiveUpdateSubEvent event) {
        //判断是否开启订阅
        if (mSubAsyncReqUtil != null && mSubAsyncReqUtil.isCloseWhile()) {
            loadTerminalData();
        }
    }

    //加载所有终端信息
    private void loadTerminalData() {
        // Starts or restarts endpoint monitoring: schedules the six-second timeout, then opens a
        // new subscription that replaces mSubAsyncReqUtil. An existing Timer is reused, so a
        // second call before data arrives adds a second timeout task to it.
        if (endpointStatustimer == null) {
            endpointStatustimer = new Timer();
        }
        // Runs once on the Timer's thread and only posts what 5, which leaves the view changes to
        // the handler.
        endpointStatustimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message message = handler.obtainMessage();
                message.what = 5;
                handler.sendMessage(message);
            }
        }, 6000);

        // Each incoming text is tested for three tags. One text may match more than one tag, and
        // each match is parsed and posted separately.
        mSubAsyncReqUtil = new SubAsyncReqUtil(mContext, ConfigUtil.ZMQ_SUB, new IGetData() {
            @Override
            public void result(String str) {
                // Empty or null text is skipped by each of the three checks.
                if (!StringUtil.isEmpty(str) && str.contains("json_endpoint_status_msg")) {
                    try {
                        // The tag is cut out of the text, and the rest is read as a JSON object
                        // whose PARA field holds the payload as a string. A missing PARA or
                        // malformed JSON is caught, and the message is dropped.
                        JSONObject jsonObject = new JSONObject(str.replace("json_endpoint_status_msg", ""));
                        String jsonStr = jsonObject.getString("PARA");
                        Log.e("main", "终端数据" + jsonStr);
                        // An empty payload posts nothing, so it does not cancel the timeout.
                        if (!jsonStr.isEmpty()) {
                            //json解析
                            List<AllZoomPortListModel> childList = GsonUtil.getInstance().allZonePortJson(jsonStr);
                            Message message = handler.obtainMessage();
                            message.what = 2;
                            message.obj = childList;
                            handler.sendMessage(message);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Task-status messages go through the same tag-strip and PARA steps and are posted
                // as what 3.
                if (!StringUtil.isEmpty(str) && str.contains("json_task_status_msg")) {
                    try {
                        JSONObject jsonObject = new JSONObject(str.replace("json_task_status_msg", ""));
                        String jsonStr = jsonObject.getString("PARA");
                        if (!jsonStr.isEmpty()) {
                            List<AllZoomTaskModel> allZoomTaskList = GsonUtil.getInstance().allZoneTaskJson(jsonStr);
                            Message message = handler.obtainMessage();
                            message.what = 3;
                            message.obj = allZoomTaskList;
                            handler.sendMessage(message);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Remote play-status messages go through the same steps and are posted as what 4.
                if (!StringUtil.isEmpty(str) && str.contains("json_remote_play_status_msg")) {
                    try {
                        JSONObject jsonObject = new JSONObject(str.replace("json_remote_play_status_msg", ""));
                        String jsonStr = jsonObject.getString("PARA");
                        if (!jsonStr.isEmpty()) {
                            SongPlayStatusModel songPlayStatusModel = GsonUtil.getInstance().songPlayStatusJson(jsonStr);
                            Message message = handler.obtainMessage();
                            message.what = 4;
                            message.obj = songPlayStatusModel;
                            handler.sendMessage(message);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        });
        mSubAsyncReqUtil.start();
    }

    /**
     * Scratch lists reused by setDataToAdapter; they hold only the latest build.
     */
    List<List<AllZoomPortListModel>> childFormatList = null;
    List<AllZoomPortListModel> childFormatData = null;
    List<AllZoomPortListModel> groupChildFormatData = null;

    /**
     * Rebuilds all grouped lists from a zone list and an endpoint list. It collects each named
     * zone's endpoints, then the unclaimed ones, drops those outside the user's zones, orders each
     * group online first with a count, then updates the adapter, caches and posts the result.
     * Example: zone A lists x and y, zone B lists z; x is online, y offline, z online at the local
     * address, w online; there is no user-zone text. Result: A, B and 未分组; A shows x then y with
     * count 1; B shows nothing with count 0; 未分组 shows w with count 1.
     */
    private void setDataToAdapter(List<AllZoomListModel> parentData, List<AllZoomPortListModel> childData) {
        // A null or empty endpoint list is treated like a failed load: the failure view is shown
        // and no list or cache is touched.
        if (childData == null || childData.isEmpty()) {
            rl_connect_fail.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        } else {
            rl_connect_fail.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
            childFormatList = new ArrayList<List<AllZoomPortListModel>>();
            // parentList keeps its identity: it is cleared and refilled rather than replaced.
            parentList.clear();
            if (parentData != null) {
                if (parentData.size() != 0) {
                    // A manual refresh triggers the expansion reset once, on the first update that
                    // carries zones.
                    if (isOnRefresh) {
                        setExpandGroupEnd();
                        isOnRefresh = false;
                    }
                    for (int i = 0; i < parentData.size(); i++) {
                        // A zone with no name is left out whole, so names and child lists stay in
                        // step; its endpoints count as ungrouped.
                        if (StringUtil.isEmpty(parentData.get(i).getJs_name())) {
                            continue;
                        }
                        parentList.add(parentData.get(i).getJs_name());
                        childFormatData = new ArrayList<AllZoomPortListModel>();
                        int size = childData.size();
                        for (int m = 0; m < size; m++) {
                            // Membership means the endpoint address appears in the zone's client
                            // list. An endpoint listed by several zones appears in each of them,
                            // and a zone with a null client list gets an empty group.
                            if (parentData.get(i).getJsn_client_list() != null && parentData.get(i).getJsn_client_list().contains(childData.get(m).getJs_endpoint_address())) {
                                childFormatData.add(childData.get(m));
                                // The grouped mark is what keeps this endpoint out of the
                                // ungrouped pass below.
                                childData.get(m).setGrouping(true);
                            }
                        }
                        childFormatList.add(childFormatData);
                    }
                }
                // The ungrouped list is always appended to childFormatList, even when empty, but
                // its heading is added only when it is non-empty. The loops below run over
                // parentList, so an empty trailing list is ignored.
                childFormatData = new ArrayList<AllZoomPortListModel>();
                int size = childData.size();
                for (int n = 0; n < size; n++) {
                    if (!childData.get(n).isGrouping()) {
                        isHasNOGrouping = true;
                        childFormatData.add(childData.get(n));
                    }
                }
                childFormatList.add(childFormatData);
                if (isHasNOGrouping) {
                    parentList.add("未分组");
                    isHasNOGrouping = false;
                }
                // Counts and display lists are rebuilt from scratch; onlineNumList is cleared in
                // place while groupChildFormatList is replaced by a new list.
                onlineNumList.clear();
                groupChildFormatList = new ArrayList<List<AllZoomPortListModel>>();
                for (int k = 0; k < parentList.size(); k++) {
                    groupChildFormatData = new ArrayList<AllZoomPortListModel>();
                    //去除非自己组的终端
                    for (Iterator<AllZoomPortListModel> it = childFormatList.get(k).iterator(); it.hasNext(); ) {
                        AllZoomPortListModel next = it.next();
                        // The user-zone filter only applies once a reply other than empty or "[]"
                        // has been stored; until then every endpoint is kept. The test searches
                        // the raw JSON text for the address as a quoted string, not a parsed
                        // comparison.
                        if (!TextUtils.isEmpty(jsonUserZoneStr) && !jsonUserZoneStr.equals("[]"))
                            if (!jsonUserZoneStr.contains("\"" + next.getJs_endpoint_address() + "\"")) {
                                it.remove();
                            }
                    }
                    // Size is read after the user-zone removal, so counts and display lists cover
                    // only the remaining endpoints.
                    int size2 = childFormatList.get(k).size();
                    for (int t = 0; t < size2; t++) {
                        // Online means a value of exactly 1. An online endpoint at the cached
                        // local_ip address is left out of both the list and the count. Endpoints
                        // whose online value is neither 0 nor 1 are not shown at all.
                        if (childFormatList.get(k).get(t).getJs_endpoint_online() == 1&&!childFormatList.get(k).get(t).getJs_endpoint_address().equals(AppDataCache.getInstance().getString("local_ip"))) {
                            groupChildFormatData.add(childFormatList.get(k).get(t));
                        }
                    }
                    // The count is taken before offline endpoints are appended, so it equals the
                    // number of shown online endpoints; it is stored as text.
                    onlineNumList.add(groupChildFormatData.size() + "");
                    int size3 = childFormatList.get(k).size();
                    for (int h = 0; h < size3; h++) {
                        if (childFormatList.get(k).get(h).getJs_endpoint_online() == 0) {
                            groupChildFormatData.add(childFormatList.get(k).get(h));
                        }
                    }
                    groupChildFormatList.add(groupChildFormatData);
                }
                // The first live build, including the first one after cached data, creates the
                // adapter and expands only the last group. That group is 未分组 whenever it exists.
                if (mAdapter == null) {
                    mAdapter = new ZhongduanServiceIpListAdapter(mContext, parentList, onlineNumList, groupChildFormatList);
                    mListView.setAdapter(mAdapter);
                    mListView.expandGroup(parentList.size() - 1);
                } else {
                    // While a filter is applied, the adapter keeps showing the filtered view. The
                    // new lists are still cached and posted below, and they appear once the filter
                    // is cleared.
                    if (!isFilter) {
                        List<String> parentListSave = AppDataCache.getInstance().getDataList("parentList");
                        if (parentListSave != null && parentListSave.size() > 0) {
                            // When the cached heading list has more groups than the new one, the
                            // adapter is recreated on the new lists and the shorter heading list
                            // is saved.
                            if (parentListSave.size() > parentList.size()) {
                                mAdapter = new ZhongduanServiceIpListAdapter(mContext, parentList, onlineNumList, groupChildFormatList);
                                mListView.setAdapter(mAdapter);
                                AppDataCache.getInstance().setDataList("parentList", parentList);
                            }
                        }
                        // The new counts and children are pushed into the existing adapter.
                        mAdapter.setAdapter(onlineNumList, groupChildFormatList);
                        // Collapsing then expanding, or the reverse, makes each group redraw while
                        // it ends in the state it had before.
                        for (int i = 0; i < parentList.size(); i++) {
                            if (mListView.isGroupExpanded(i)) {
                                mListView.collapseGroup(i);
                                mListView.expandGroup(i);
                            } else {
                                mListView.expandGroup(i);
                                mListView.collapseGroup(i);
                            }
                        }
                    }
                }
                //保存数据
                AppDataCache.getInstance().setDataList("onlineNumList", onlineNumList);
                // The three lists are saved for the cached path of initData; after that,
                // ZhongduanStateEvent carries the grouped lists to other subscribers.
                AppDataCache.getInstance().setDataList("parentList", parentList);
                AppDataCache.getInstance().setDataList("groupChildFormatList", groupChildFormatList);
                //发送终端状态
                EventBus.getDefault().post(new ZhongduanStateEvent(groupChildFormatList));
            }
        }
    }

    /**
     * 刷新后，解决列表刷新后折叠不正确问题
     */
    private void setExpandGroupEnd() {
        // Toggles every group in parentList to force a redraw while keeping its state, then
        // expands the last group.
        for (int i = 0; i < parentList.size(); i++) {
            if (mListView.isGroupExpanded(i)) {
                mListView.collapseGroup(i);
                mListView.expandGroup(i);
            } else {
                mListView.expandGroup(i);
                mListView.collapseGroup(i);
            }
            if (i == parentList.size() - 1) {
                mListView.expandGroup(parentList.size() - 1);
            }
        }
    }

    /**
     * Pull-to-refresh. Without a network connection it only shows a message and stops the spinner.
     * Otherwise the zone list is requested again, and the subscription is restarted only if its
     * loop has closed.
     */
    @Override
    public void onRefresh() {
        if (!NetWorkUtil.isConnectedByState(mContext)) {
            ToastUtil.show(mContext, getResources().getString(R.string.no_connect));
            if (zhongduan_swipe_refresh != null) {
                zhongduan_swipe_refresh.setRefreshing(false);
            }
        } else {
            // Marks the next zone-bearing endpoint update to reset group expansion.
            isOnRefresh = true;
            loadAllZoneData();
            //判断是否开启订阅
            if (mSubAsyncReqUtil != null && mSubAsyncReqUtil.isCloseWhile()) {
                loadTerminalData();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.zhongduan_search_et:
                //跳转
                AppDataCache.getInstance().putBoolean("isZhongduanFragment",true);
                // Opens the search screen with the current grouped lists and the number of groups.
                Intent it = new Intent(mContext, SearchZhongduanInfoActivity.class);
                it.putExtra("groupChildFormatList", (Serializable) groupChildFormatList);
                it.putExtra("parentListSize", parentList.size());
                startActivity(it);
                break;
            case R.id.zhongduan_search_filter:
                //筛选
                ll_search_class.setVisibility(View.VISIBLE);
                rl_search.setVisibility(View.GONE);
                // Swaps the search bar for the filter bar, which grows in horizontally over 200
                // ms.
                animator = ObjectAnimator.ofFloat(ll_search_class, "scaleX", 0f, 1f);
                animator.setDuration(200);
                animator.start();
                break;
            case R.id.ll_search:
                //筛选结果下拉
                ObjectAnimator animators = ObjectAnimator.ofFloat(iv_up_down, "rotation", 0, 180);
                animators.setDuration(250);
                animators.start();
                // A new popup view and row adapter are built on each tap, while the PopupWindow
                // itself is created once and reused.
                View popupView = LayoutInflater.from(mContext).inflate(R.layout.search_popuwindow_list, null);
                ListView lv_popupWindow = (ListView) popupView.findViewById(R.id.lv_popupWindow);
                SearchPopuListAdapter searchPopuListAdapter = new SearchPopuListAdapter(mContext, search);
                lv_popupWindow.setAdapter(searchPopuListAdapter);
                lv_popupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        ObjectAnimator animators = ObjectAnimator.ofFloat(iv_up_down, "rotation", 180, 360);
                        animators.setDuration(250);
                        animators.start();
                        // Choosing a row closes the popup, turns the arrow back, restores full
                        // window alpha and applies the filter for that row's position.
                        if (window != null && window.isShowing()) {
                            window.dismiss();
                        }
                        params.alpha = 1f;
                        getActivity().getWindow().setAttributes(params);
                        getSearchResult(position);
                    }
                });
                int width = ScreenUtil.getScreenWidth(mContext);
                // The popup is as wide as the screen and as tall as its rows; being focusable lets
                // outside touches and back close it.
                if (window == null) {
                    window = new PopupWindow(popupView, width, LinearLayout.LayoutParams.WRAP_CONTENT, true);
                    // A touch outside the popup or back also closes it: the window's alpha goes
                    // back to 1 then too.
                    window.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            params.alpha = 1f;
                            getActivity().getWindow().setAttributes(params);
                        }
                    });
                }
                window.showAsDropDown(rl_search);
                // Attributes are read after the popup is shown, and the window is dimmed to 70%
                // alpha while the popup is open.
                params = getActivity().getWindow().getAttributes();
                params.alpha = 0.7f;
                getActivity().getWindow().setAttributes(params);
                // A touch delivered to the popup's root view closes it the same way; returning
                // false leaves the touch unconsumed.
                popupView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        ObjectAnimator animators = ObjectAnimator.ofFloat(iv_up_down, "rotation", 180, 360);
                        animators.setDuration(250);
                        animators.start();
                        if (window != null && window.isShowing()) {
                            window.dismiss();
                        }
                        params.alpha = 1f;
                        getActivity().getWindow().setAttributes(params);
                        return false;
                    }
                });
                break;
            case R.id.zhongduan_search_filter_class:
                //取消筛选
                isFilter = false;
                // Clearing the filter restores the full lists and counts from the last build, then
                // brings the search bar back.
                setNewDataToAdapter(onlineNumList, groupChildFormatList);
                ll_search_class.setVisibility(View.GONE);
                rl_search.setVisibility(View.VISIBLE);
                animator = ObjectAnimator.ofFloat(rl_search, "scaleX", 0f, 1f);
                animator.setDuration(200);
                animator.start();
                break;
        }
    }

    /**
     * True while a popup filter is applied. It decides whether onChildClick reads searchList or
     * groupChildFormatList, and whether live updates reach the adapter.
     */
    boolean isFilter = false;
    /**
     * Filtered lists, one per group, built by getSearchResult.
     */
    List<List<AllZoomPortListModel>> searchList;

    //获取筛选结果
    private void getSearchResult(int position) {
        // Until the first live data builds the adapter there is nothing to filter.
        if (mAdapter == null) {
            return;
        }
        // Each filter builds one list and one count per group, in parentList order, so group
        // positions stay aligned with the full view.
        isFilter = true;
        searchList = new ArrayList<List<AllZoomPortListModel>>();
        List<String> searchNumList = new ArrayList<>();
        switch (position) {
            case 0:
                tv_search_result.setText(R.string.search_all);
                // Choice 0 reuses the full lists themselves rather than copies of them.
                searchList = groupChildFormatList;
                searchNumList = onlineNumList;
                setNewDataToAdapter(searchNumList, searchList);
                break;
            case 1:
                //在线
                tv_search_result.setText(R.string.search_online);
                // Online filter keeps endpoints whose value is exactly 1, and the count is the
                // size of what is kept. Example: a group showing x online and y offline gives [x]
                // and count 1.
                for (int i = 0; i < parentList.size(); i++) {
                    List<AllZoomPortListModel> items = new ArrayList<AllZoomPortListModel>();
                    for (int j = 0; j < groupChildFormatList.get(i).size(); j++) {
                        if (groupChildFormatList.get(i).get(j).getJs_endpoint_online() == 1) {
                            items.add(groupChildFormatList.get(i).get(j));
                        }
                    }
                    searchNumList.add(items.size() + "");
                    searchList.add(items);
                }
                setNewDataToAdapter(searchNumList, searchList);
                break;
            case 2:
                //占用
                tv_search_result.setText(R.string.search_busy);
                for (int i = 0; i < parentList.size(); i++) {
                    List<AllZoomPortListModel> items = new ArrayList<AllZoomPortListModel>();
                    for (int j = 0; j < groupChildFormatList.get(i).size(); j++) {
                        // Busy means a non-empty task user, whatever the online state.
                        if (!StringUtil.isEmpty(groupChildFormatList.get(i).get(j).getJs_task_user())) {
                            items.add(groupChildFormatList.get(i).get(j));
                        }
                    }
                    searchNumList.add(items.size() + "");
                    searchList.add(items);
                }
                setNewDataToAdapter(searchNumList, searchList);
                break;
            case 3:
                //离线
                tv_search_result.setText(R.string.search_off_online);
                for (int i = 0; i < parentList.size(); i++) {
                    List<AllZoomPortListModel> items = new ArrayList<AllZoomPortListModel>();
                    for (int j = 0; j < groupChildFormatList.get(i).size(); j++) {
                        // Offline means an online value of exactly 0.
                        if (groupChildFormatList.get(i).get(j).getJs_endpoint_online() == 0) {
                            items.add(groupChildFormatList.get(i).get(j));
                        }
                    }
                    searchNumList.add(items.size() + "");
                    searchList.add(items);
                }
                setNewDataToAdapter(searchNumList, searchList);
                break;
        }
    }

    /**
     * 重新装载数据到界面
     */
    private void setNewDataToAdapter(List<String> searchNumList, List<List<AllZoomPortListModel>> searchList) {
        // searchList must hold one entry for each entry of parentList. Groups with results are
        // opened and empty ones closed. Before the first live data there is no adapter to reload.
        if (mAdapter == null) {
            return;
        }
        mAdapter.setAdapter(searchNumList, searchList);
        // An expanded group is collapsed first, so expandGroup redraws it with the new children.
        for (int m = 0; m < parentList.size(); m++) {
            if (searchList.get(m).size() > 0) {
                //重置列表
                if (mListView.isGroupExpanded(m)) {
                    mListView.collapseGroup(m);
                }
                mListView.expandGroup(m);
            } else {
                mListView.collapseGroup(m);
            }
        }
    }

    /**
     * Result of the endpoint detail screen: on OK with a non-empty intentEndPortAddress extra, a
     * multi-broadcast start is posted for that address.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUESTCODE && resultCode == Activity.RESULT_OK) {
            String intentEndPortAddress = data.getStringExtra("intentEndPortAddress");
            if (!StringUtil.isEmpty(intentEndPortAddress)) {
                EventBus.getDefault().post(new StartMultiBroadcastEvent(intentEndPortAddress));
            }
        }
    }

    /**
     * 点击子项发生的事件
     */
    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                int childPosition, long id) {
        // Opens the detail screen for the tapped endpoint. While a filter is applied the model is
        // read from searchList, since list positions then refer to it. Passes the model, its
        // positions, name, address, online state, volume and task name, and waits for a result
        // under REQUESTCODE.
        if (groupChildFormatList != null) {
            if (groupChildFormatList.get(groupPosition) != null) {
                if (groupChildFormatList.get(groupPosition).get(childPosition) != null) {
                    Intent intent = new Intent(mContext, ZhongduanInfoActivity.class);
                    AllZoomPortListModel allZoomPortListModel;
                    if (!isFilter) {
                        allZoomPortListModel = groupChildFormatList.get(groupPosition).get(childPosition);
                    } else {
                        allZoomPortListModel = searchList.get(groupPosition).get(childPosition);
                    }
                    String name = allZoomPortListModel.getJs_endpoint_name();
                    String serviceId = allZoomPortListModel.getJs_endpoint_address();
                    int point_online = allZoomPortListModel.getJs_endpoint_online();
                    intent.putExtra("allZoomPortListModel", allZoomPortListModel);
                    intent.putExtra("groupPosition", groupPosition);
                    intent.putExtra("childPosition", childPosition);
                    intent.putExtra("name", name);
                    intent.putExtra("serviceId", serviceId);
                    intent.putExtra("point_online", point_online);
                    intent.putExtra("volume", allZoomPortListModel.getJs_endpoint_volume());
                    //任务类型
                    if (allZoomTaskList.size() > 0) {
                        for (int i = 0; i < allZoomTaskList.size(); i++) {
                            // The task type comes from the task whose hash key matches the
                            // endpoint's. If several match, the last one wins; with no match or no
                            // tasks, no type extra is sent.
                            if (allZoomPortListModel.getJs_task_hashkey().equals(allZoomTaskList.get(i).getJs_task_hashkey())) {
                                intent.putExtra("type", allZoomTaskList.get(i).getJs_task_type());
                            }
                        }
                    }
                    intent.putExtra("task_name", allZoomPortListModel.getJs_task_name());
                    startActivityForResult(intent, REQUESTCODE);
                }
            }
        }
        // Returning true marks the click as handled.
        return true;
    }

    /**
     * Unregisters from EventBus, matching the registration in onCreateView.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Unregisters the network receiver registered in onCreateView and stops the filter-bar
     * animation if it is still running.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        NetWorkUtil.unregisterReceiverNetwork(mContext);
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
    }
}
