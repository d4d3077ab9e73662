/*
 * Search screen that filters either media-library songs or broadcast terminals as the user types,
 * picked by the intent's "type" extra, and lets the user tick results. The text watcher queries
 * the matching presenter, drops entries already in the passed song sheet, and fills the music or
 * terminal adapter. Item clicks write each tick straight into the presenter and recompute the
 * confirm button state. Cancel rolls terminal ticks back to the snapshot taken in onCreate and
 * posts CancelSearchEvent, while confirm returns the ticked terminal addresses; a
 * ZhongduanStateEvent re-runs the terminal filter with fresh online states.
 */
package com.branevia.ipbroadcastitc.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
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
import com.branevia.ipbroadcastitc.adapter.MusicSearchAdapter;
import com.branevia.ipbroadcastitc.adapter.TerminalSearchAdapter;
import com.branevia.ipbroadcastitc.beans.AllZoomPortListModel;
import com.branevia.ipbroadcastitc.beans.MediaLibraryBean;
import com.branevia.ipbroadcastitc.beans.SongSheetsModel;
import com.branevia.ipbroadcastitc.cache.AppDataCache;
import com.branevia.ipbroadcastitc.event.CancelSearchEvent;
import com.branevia.ipbroadcastitc.event.ZhongduanStateEvent;
import com.branevia.ipbroadcastitc.fragment.BoyinFragment;
import com.branevia.ipbroadcastitc.presenter.MediaLibraryPresenterImpl;
import com.branevia.ipbroadcastitc.presenter.TerminalPresenterImpl;
import com.branevia.ipbroadcastitc.utils.ActivityCollector;
import com.umeng.message.PushAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ren.solid.skinloader.base.SkinBaseActivity;
import ren.solid.skinloader.load.SkinManager;

/**
 * 媒体库或者终端搜索
 */
public class SearchMusicOrTerminalActivity extends SkinBaseActivity implements View.OnClickListener {

    /**
     * Layout holding the confirm button; it is looked up but never read again in this class.
     */
    private RelativeLayout flButton;
    /**
     * Confirm button; its background and, for terminal searches, its clickability follow the
     * current tick count.
     */
    private Button btnComplete;
    private TextView cancel;
    private EditText etSearchMusicOrTerminal;
    private RecyclerView recyclerViewSearchResult;
    private MusicSearchAdapter adapterMusic;
    private TerminalSearchAdapter adapterTerminal;

    private MediaLibraryPresenterImpl presenterMusic;
    private TerminalPresenterImpl presenterTerminal;
    /**
     * Latest search text, shared by the text watcher, the confirm handler and the state-event
     * handler so that all of them query the presenter with the same string.
     */
    private String curEditStr;
    /**
     * Terminal results after filtering; also used by the confirm handler as a marker that a
     * terminal search has run at least once.
     */
    private List<AllZoomPortListModel> allZoomPortListModelsList;
    private List<MediaLibraryBean> MediaLibraryBeanList;
    private RelativeLayout rlNoSearchResult;
    private Context context;
    /**
     * Set in onCreate and cleared on the first terminal text change; nothing else in this class
     * reads it.
     */
    private boolean isFirstLoad;
    private Drawable drawable = null;
    private InputMethodManager imm;
    /**
     * Either "music" or "terminal" from the launching intent; the text watcher ignores input for
     * any other value.
     */
    private String searchType;

    /**
     * 前一次终端选中数据
     */
    private List<AllZoomPortListModel> allZoomPortListModelsListOldData = new ArrayList<>();

    /**
     * Addresses of ticked terminals, built on confirm and returned to the caller as a Serializable
     * extra.
     */
    private List<String> intentDataEndportSearchs;
    /**
     * Song sheet being edited, if any; its music and endpoint lists mark entries that must not
     * appear in search results.
     */
    private SongSheetsModel songSheetsModel;

    /**
     * Endpoint addresses already in the song sheet; assigned only during a terminal search with a
     * non-null song sheet, otherwise null and counted as zero.
     */
    private List<String> js_endpoint_list;
    /**
     * Group names from the cache; the filter loops use its size as the number of groups to walk in
     * groupChildFormatList.
     */
    private List<String> parentList;
    /**
     * Terminals per group, index-aligned with parentList; supplies each terminal's online state
     * during filtering.
     */
    private List<List<AllZoomPortListModel>> groupChildFormatList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Fullscreen is requested only on KitKat and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        setContentView(R.layout.activity_search_music_and_terminal);
        // Registered under a fixed key so that ActivityCollector can close this screen together
        // with the others.
        ActivityCollector.addActivity("SearchMusicOrTerminalActivity", this);
        // Subscribes to ZhongduanStateEvent; the matching unregister happens in onDestroy.
        EventBus.getDefault().register(this);

        //判断语言切换
        String localeLanguage = AppDataCache.getInstance().getString("localeLanguage");
        Locale locale = Locale.getDefault();
        // A stored language that no longer matches the current locale closes every screen and
        // sends the user back to login; onCreate still runs to the end afterwards.
        if (localeLanguage != null && !localeLanguage.equals(locale.toString())) {
            //关闭所有界面
            ActivityCollector.closeAllActivity();
            //跳回登录界面
            Log.e("==判断语言切换==", "判断语言切换");
            startActivity(new Intent(this, LoginActivity.class));
        }
        context = this;

        isFirstLoad = true;
        PushAgent.getInstance(context).onAppStart();

        presenterMusic = new MediaLibraryPresenterImpl(null);
        presenterTerminal = new TerminalPresenterImpl();
        // Snapshot of every terminal, including its tick state, taken before any edit here, so
        // that cancel can restore it.
        allZoomPortListModelsListOldData = presenterTerminal.getAllTerminal();

        //获取分组列表信息
        parentList = AppDataCache.getInstance().getDataList("parentList");
        // Both group lists may be null if the cache has nothing stored; the terminal filter then
        // keeps no results.
        groupChildFormatList = AppDataCache.getInstance().getDataMiuList("groupChildFormatList");

        //获取搜索类型
        Intent intent = getIntent();
        searchType = intent.getStringExtra("type");

        // Null when the screen is not opened for a song sheet; no filtering against existing
        // entries happens then.
        songSheetsModel = (SongSheetsModel) getIntent().getSerializableExtra(BoyinFragment.SONG_SHEETS_MODEL);

        rlNoSearchResult = findViewById(R.id.rl_no_search_result);
        flButton = findViewById(R.id.fl_complete);
        btnComplete = findViewById(R.id.sign_in_button);
        btnComplete.setOnClickListener(this);
        cancel = findViewById(R.id.music_select_top_bar_next);
        cancel.setOnClickListener(this);

        adapterMusic = new MusicSearchAdapter(context);
        adapterTerminal = new TerminalSearchAdapter(context);
        recyclerViewSearchResult = findViewById(R.id.rv_search_result);
        LinearLayoutManager mLayoutManage = new LinearLayoutManager(context);
        recyclerViewSearchResult.setLayoutManager(mLayoutManage);

        etSearchMusicOrTerminal = findViewById(R.id.et_search_music_or_terminal);

        // 设置自定义皮肤
        if (SkinManager.getInstance().isExternalSkin()) {
            etSearchMusicOrTerminal.setBackground(SkinManager.getInstance().getDrawable(R.drawable.search_edit_text_bg));
        } else {
            etSearchMusicOrTerminal.setBackground(getResources().getDrawable(R.drawable.search_edit_text_bg));
        }

        // Any type other than "music" gets the terminal hint, even though the watcher only
        // searches for "music" or "terminal".
        if ("music".equals(searchType)) {
            etSearchMusicOrTerminal.setHint(getResources().getString(R.string.search_music_name));
        } else {
            etSearchMusicOrTerminal.setHint(getResources().getString(R.string.search_terminal_name_or_ip));
        }
        etSearchMusicOrTerminal.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                /**
                 * 媒体库搜索
                 */
                if ("music".equals(searchType)) {
                    // Songs matching the text are fetched again on every edit, so each keystroke
                    // rebuilds the list from the presenter.
                    curEditStr = s.toString();
                    MediaLibraryBeanList = presenterMusic.querySongs(curEditStr);
                    //过滤已存在的数据
                    if (songSheetsModel != null) {
                        // Songs whose path is already in the sheet are dropped; for example, with
                        // 10 matches and 3 of their paths in the sheet, 7 remain.
                        List<String> songPathList = songSheetsModel.getJs_music_list();
                        List<MediaLibraryBean> mediaLibraryBeanListNew = new ArrayList<>();
                        for (MediaLibraryBean model : MediaLibraryBeanList) {
                            if (!songPathList.contains(model.getSongPath())) {
                                mediaLibraryBeanListNew.add(model);
                            }
                        }
                        MediaLibraryBeanList = mediaLibraryBeanListNew;
                    }

                    // Empty text or no match shows the no-result view and leaves the adapter and
                    // list untouched.
                    if (MediaLibraryBeanList.size() == 0 || TextUtils.isEmpty(curEditStr)) {
                        rlNoSearchResult.setVisibility(View.VISIBLE);
                    } else {
                        // Tick count comes from the presenter, so ticks set earlier, even under
                        // another query, still count.
                        int mSongCount = presenterMusic.getSongCheckCount();
                        // 媒体库选中按钮显示
                        // 设置自定义皮肤
                        if (mSongCount > 0) {
                            if (SkinManager.getInstance().isExternalSkin()) {
                                btnComplete.setBackground(SkinManager.getInstance().getDrawable(R.drawable.view_button_selector));
                            } else {
                                btnComplete.setBackground(getResources().getDrawable(R.drawable.view_button_selector));
                            }
                        } else {
                            btnComplete.setBackgroundResource(R.drawable.view_button_selector);
                        }

                        rlNoSearchResult.setVisibility(View.GONE);
                        // The adapter is attached here rather than in onCreate because the same
                        // RecyclerView serves both search types.
                        recyclerViewSearchResult.setAdapter(adapterMusic);
                        adapterMusic.setData(MediaLibraryBeanList);
                        adapterMusic.notifyDataSetChanged();
                    }
                } else if ("terminal".equals(searchType)) {
                    /**
                     * 终端搜索
                     */
                    curEditStr = s.toString();
                    // Terminals matching the text by name or IP, as the hint suggests, with their
                    // stored tick state.
                    allZoomPortListModelsList = presenterTerminal.getTerminal(curEditStr);

                    //过滤已存在的数据
                    if (songSheetsModel != null) {
                        js_endpoint_list = songSheetsModel.getJs_endpoint_list();
                        List<AllZoomPortListModel> allZoomPortListModelsListNew = new ArrayList<>();
                        // For each grouped terminal, every result not already in the sheet with
                        // the same address gets that terminal's online state and is added. A
                        // terminal in two groups is therefore added twice, which the dedup below
                        // removes. The loops assume groupChildFormatList has at least
                        // parentList.size() entries.
                        if (parentList != null && groupChildFormatList != null){
                            for (int i = 0; i < parentList.size(); i++) {
                                for (int j = 0; j < groupChildFormatList.get(i).size(); j++) {
                                    AllZoomPortListModel model = groupChildFormatList.get(i).get(j);
                                    for (AllZoomPortListModel dataModel : allZoomPortListModelsList) {
                                        if (!js_endpoint_list.contains(dataModel.getJs_endpoint_address())) {
                                            if (model.getJs_endpoint_address().equals(dataModel.getJs_endpoint_address())) {
                                                dataModel.setJs_endpoint_online(model.getJs_endpoint_online());
                                                allZoomPortListModelsListNew.add(dataModel);
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        // Without group data this list stays empty, so the screen then shows no
                        // results.
                        allZoomPortListModelsList = allZoomPortListModelsListNew;

                        if (allZoomPortListModelsList.size() > 0){
                            // 去除重复元素
                            for (int i = 0; i < allZoomPortListModelsList.size(); i++) {
                                for (int j = allZoomPortListModelsList.size() - 1; j > i; j--) {
                                    if (allZoomPortListModelsList.get(i).getJs_endpoint_address().equals(allZoomPortListModelsList.get(j).getJs_endpoint_address())) {
                                        allZoomPortListModelsList.remove(j);
                                    }
                                }
                            }
                        }
                    }

                    if (isFirstLoad == true) {
                        isFirstLoad = false;
                    }
                    if (allZoomPortListModelsList.size() == 0 || TextUtils.isEmpty(s.toString())) {
                        rlNoSearchResult.setVisibility(View.VISIBLE);
                    } else {
                        // Sheet endpoints are ticked in the presenter too, so they are subtracted
                        // to count only new picks; for example, 5 ticked with 3 already in the
                        // sheet gives 2, which enables the button.
                        int mTerminalCount = presenterTerminal.getTerminalCheckCount() - (js_endpoint_list == null ? 0 : js_endpoint_list.size());
                        //终端选中按钮显示
                        if (mTerminalCount > 0) {
                            btnComplete.setClickable(true);

                            // 设置自定义皮肤
                            if (SkinManager.getInstance().isExternalSkin()) {
                                btnComplete.setBackground(SkinManager.getInstance().getDrawable(R.drawable.view_button_selector));
                            } else {
                                btnComplete.setBackground(getResources().getDrawable(R.drawable.view_button_selector));
                            }
                        } else {
                            // With no new pick, the button is made unclickable and greyed so
                            // confirm cannot return an empty choice.
                            btnComplete.setClickable(false);

                            btnComplete.setBackgroundResource(R.drawable.button_unable_click_gray);
                        }

                        rlNoSearchResult.setVisibility(View.GONE);
                        recyclerViewSearchResult.setAdapter(adapterTerminal);
                        adapterTerminal.setData(allZoomPortListModelsList);
                        adapterTerminal.notifyDataSetChanged();
                    }
                }
            }
        });

        /**
         * 点击右侧清除图标清空搜索内容
         */
        etSearchMusicOrTerminal.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Index 2 of the compound drawables is the right-hand drawable, the clear icon.
                drawable = etSearchMusicOrTerminal.getCompoundDrawables()[2];
                //如果右边没有图片，不再处理
                if (drawable == null) {
                    return false;
                }
                //如果不是抬起事件，不再处理
                if (event.getAction() != MotionEvent.ACTION_UP) {
                    return false;
                }
                // Only a release over the icon clears the text; for example, with width 600, right
                // padding 20 and a 40 px icon, any x above 540 counts. Clearing fires the text
                // watcher, which then shows the no-result view.
                if (event.getX() > etSearchMusicOrTerminal.getWidth()
                        - etSearchMusicOrTerminal.getPaddingRight()
                        - drawable.getIntrinsicWidth()) {
                    etSearchMusicOrTerminal.setText("");
                }

                // Returning false lets the EditText still handle the touch itself, placing the
                // cursor and opening the keyboard.
                return false;
            }
        });

        // Used to hide the keyboard after each item tap so that it no longer covers the list.
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        /**
         * 设置搜索Item项item点击事件
         */
        adapterMusic.setOnItemClickLitener(new MusicSearchAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(View view, List<MediaLibraryBean> dataListAllItem, boolean isCheck, int position) {
                //更新媒体库数据
                presenterMusic.updateMediaLibrary(dataListAllItem.get(position).getMediaLibraryName(),
                        dataListAllItem.get(position).getSongPath(), isCheck == true ? "true" : "false");
                if (imm != null) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }

                int mSongCount = presenterMusic.getSongCheckCount();
                // 媒体库选中按钮显示
                if (mSongCount > 0) {
                    if (SkinManager.getInstance().isExternalSkin()) {
                        btnComplete.setBackground(SkinManager.getInstance().getDrawable(R.drawable.view_button_selector));
                    } else {
                        btnComplete.setBackground(getResources().getDrawable(R.drawable.view_button_selector));
                    }
                } else {
                    btnComplete.setBackgroundResource(R.drawable.view_button_selector);
                }

            }
        });

        adapterTerminal.setOnItemClickLitener(new TerminalSearchAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(View view, List<AllZoomPortListModel> dataListAllItem, boolean isCheck, int position) {
                // Saves the terminal tick immediately; cancel undoes it by replaying the snapshot
                // taken in onCreate.
                presenterTerminal.updateTerminal(dataListAllItem.get(position).getJs_endpoint_name(),
                        dataListAllItem.get(position).getJs_endpoint_address(), isCheck == true ? "true" : "false");

                if (imm != null) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                // Same new-pick count as in the text watcher; the sheet endpoint list is whatever
                // the last terminal search left in the field.
                int mTerminalCount = presenterTerminal.getTerminalCheckCount() - (js_endpoint_list == null ? 0 : js_endpoint_list.size());
                //终端选中按钮显示
                if (mTerminalCount > 0) {
                    btnComplete.setClickable(true);

                    // 设置自定义皮肤
                    if (SkinManager.getInstance().isExternalSkin()) {
                        btnComplete.setBackground(SkinManager.getInstance().getDrawable(R.drawable.view_button_selector));
                    } else {
                        btnComplete.setBackground(getResources().getDrawable(R.drawable.view_button_selector));
                    }
                } else {
                    btnComplete.setClickable(false);

                    btnComplete.setBackgroundResource(R.drawable.button_unable_click_gray);
                }
            }
        });

    }

    @Override
    protected void onResume() {

        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.music_select_top_bar_next:
                //恢复上一次终端选中状态
                if ("terminal".equals(searchType) && allZoomPortListModelsListOldData != null
                        && allZoomPortListModelsListOldData.size() != 0) {
                    for (int i = 0; i < allZoomPortListModelsListOldData.size(); i++) {
                        presenterTerminal.updateTerminal(allZoomPortListModelsListOldData.get(i).getJs_endpoint_name(),
                                allZoomPortListModelsListOldData.get(i).getJs_endpoint_address(),
                                allZoomPortListModelsListOldData.get(i).getIsSelect());
                    }
                }

                /**
                 * 发送取消搜索事件给原界面
                 */
                EventBus.getDefault().post(new CancelSearchEvent());
                finish();
                break;

            case R.id.sign_in_button://确认完成
                // The list is fetched again for the last query so that ticks made by item clicks
                // are read from the presenter and not from stale models.
                if (searchType.equals("terminal") && allZoomPortListModelsList != null) {
                    allZoomPortListModelsList = presenterTerminal.getTerminal(curEditStr);
                    intentDataEndportSearchs = new ArrayList<String>();
                    for (int i = 0; i < allZoomPortListModelsList.size(); i++) {
                        AllZoomPortListModel model = allZoomPortListModelsList.get(i);
                        // Each ticked terminal adds its address to the shared list and sets the
                        // result again; the last call therefore carries every ticked address of
                        // this query. If nothing is ticked no result is set, and the caller gets
                        // RESULT_CANCELED by default.
                        if (model.getIsSelect() != null && model.getIsSelect().equals("true")) {
                            intentDataEndportSearchs.add(model.getJs_endpoint_address());
                            Intent intent = new Intent();
                            intent.putExtra("intentDataEndportSearchs", (Serializable) intentDataEndportSearchs);
                            setResult(RESULT_OK, intent);
                        }
                    }

                }

                // Music searches return no data; their ticks were already saved in the media
                // library.
                finish();
                break;
        }
    }

    /**
     * 更新当前页面在线离线状态
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ZhongduanStateEvent eventBusGroupChild) {
        // Runs only while a search text exists, and rebuilds the list only when a song sheet is
        // present; otherwise the event changes nothing.
        if (adapterTerminal != null && !TextUtils.isEmpty(curEditStr)) {
            //获取所有数据
            allZoomPortListModelsList = presenterTerminal.getTerminal(curEditStr);
            //过滤已存在的数据
            if (songSheetsModel != null) {
                List<String> endpointList = songSheetsModel.getJs_endpoint_list();

                List<AllZoomPortListModel> allZoomPortListModelsListNew = new ArrayList<>();
                //新数据
                parentList = AppDataCache.getInstance().getDataList("parentList");
                // Online states come from the event's own group lists, not from the cached ones
                // read in onCreate, so the list reflects the new state.
                List<List<AllZoomPortListModel>> updateGroupChildFormatList = eventBusGroupChild.getEventData();
                if (parentList != null && updateGroupChildFormatList != null){
                    for (int i = 0; i < parentList.size(); i++) {
                        for (int j = 0; j < updateGroupChildFormatList.get(i).size(); j++) {
                            AllZoomPortListModel model = updateGroupChildFormatList.get(i).get(j);
                            for (AllZoomPortListModel dataModel : allZoomPortListModelsList) {
                                // Same filter as in the text watcher: skip endpoints already in
                                // the sheet and copy the online state from each matching grouped
                                // terminal.
                                if (!endpointList.contains(dataModel.getJs_endpoint_address())) {
                                    if (model.getJs_endpoint_address().equals(dataModel.getJs_endpoint_address())) {
                                        dataModel.setJs_endpoint_online(model.getJs_endpoint_online());
                                        allZoomPortListModelsListNew.add(dataModel);
                                    }
                                }
                            }
                        }
                    }
                }

                allZoomPortListModelsList = allZoomPortListModelsListNew;

                if (allZoomPortListModelsList.size() > 0){
                    // 去除重复元素
                    for (int i = 0; i < allZoomPortListModelsList.size(); i++) {
                        for (int j = allZoomPortListModelsList.size() - 1; j > i; j--) {
                            // Unlike the watcher's dedup, a duplicate replaces the entry at i
                            // before being removed, so the later occurrence's object is the one
                            // kept.
                            if (allZoomPortListModelsList.get(i).getJs_endpoint_address().
                                    equals(allZoomPortListModelsList.get(j).getJs_endpoint_address())) {
                                allZoomPortListModelsList.set(i, allZoomPortListModelsList.get(j));
                                allZoomPortListModelsList.remove(j);
                            }
                        }
                    }
                }
                // The adapter gets fresh data even if the music adapter is currently attached to
                // the RecyclerView.
                adapterTerminal.setData(allZoomPortListModelsList);
                adapterTerminal.notifyDataSetChanged();
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops the bus from delivering events to this finished screen and from
        // holding a reference to it.
        EventBus.getDefault().unregister(this);
    }

}
