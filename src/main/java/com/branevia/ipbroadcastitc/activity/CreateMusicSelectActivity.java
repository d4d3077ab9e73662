/*
 * Lets the user pick songs from the server's media libraries and add them to a song sheet.
 * onCreate clears the local selection store through the presenter and asks it to load the
 * libraries. The presenter calls back setMediaLibraryData, which fills a horizontal library strip
 * and a vertical song list. Each check is written through the presenter as a "true"/"false" flag
 * keyed by library name and song path, and every count on screen is read back from it. The Sure
 * button merges the checked paths into the sheet model and sends an update, whose reply arrives as
 * an EventBus event; the Next button opens terminal selection instead.
 */
package com.branevia.ipbroadcastitc.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.branevia.ipbroadcastitc.R;
import com.branevia.ipbroadcastitc.adapter.MusicMediaLibAdapter;
import com.branevia.ipbroadcastitc.adapter.MusicSelectAdapter;
import com.branevia.ipbroadcastitc.beans.MediaLibraryBean;
import com.branevia.ipbroadcastitc.beans.SongSheetsModel;
import com.branevia.ipbroadcastitc.cache.AppDataCache;
import com.branevia.ipbroadcastitc.clientorder.NetSession;
import com.branevia.ipbroadcastitc.event.CancelSearchEvent;
import com.branevia.ipbroadcastitc.event.sendevent.UpdateMusicSheetsNetEvent;
import com.branevia.ipbroadcastitc.fragment.BoyinFragment;
import com.branevia.ipbroadcastitc.fragment.child.MusicListGequFragment;
import com.branevia.ipbroadcastitc.interfaces.IMediaLibraryView;
import com.branevia.ipbroadcastitc.presenter.MediaLibraryPresenterImpl;
import com.branevia.ipbroadcastitc.utils.ActivityCollector;
import com.branevia.ipbroadcastitc.utils.LanguageJudgeUtil;
import com.branevia.ipbroadcastitc.utils.NetWorkUtil;
import com.branevia.ipbroadcastitc.utils.ScreenUtil;
import com.branevia.ipbroadcastitc.utils.ToastUtil;
import com.branevia.ipbroadcastitc.widget.custom.SpacesItemDecoration;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import ren.solid.skinloader.base.SkinBaseActivity;

/**
 * Description : 选择添加到歌单的音乐
 */
public class CreateMusicSelectActivity extends SkinBaseActivity implements IMediaLibraryView, View.OnClickListener {
    /**
     * Set to this activity in onCreate, before initView or the presenter use it.
     */
    private Context context;
    //顶部导航栏下一步控件
    private TextView music_select_top_bar_next;
    //音乐列表
    private RecyclerView music_select_media_rv;
    private RecyclerView music_select_media_select_check_rv;
    private MediaLibraryPresenterImpl presenter;
    private MusicMediaLibAdapter musicMediaLibAdapter;
    /**
     * Songs of the library last clicked, already filtered against the sheet's js_music_list when a
     * sheet model was passed in.
     */
    private List<MediaLibraryBean> lists;
    private MusicSelectAdapter selectMusicListAdapter;
    private TextView musicSelectCount,tv_no_media_datas;
    //搜索控件
    private FrameLayout search;
    private CheckBox music_select_media_select_check;
    //头部选择全部
    private CheckBox head_select_all_cb;
    //头部选中数
    private TextView head_select_num_text;
    //媒体库名称
    private String mediaLibraryName;
    /**
     * Items returned by the song adapter's updateAllSelect on the last header click; the presenter
     * flags are rewritten from this list.
     */
    List<MediaLibraryBean> mediaLibraryBeansAll;
    //媒体库列表
    private List<String> mediaLibraryNameList;
    //取消按钮
    private TextView tvCancel;
    //确定按钮
    private TextView tvSure;
    //判断是否是点击搜索时的返回
    private boolean isCancelSearch;
    private boolean isAllSend = true;
    //记录恢复时第几个媒体库
    private int positionTag;
    /*** 歌单列表 */
    private SongSheetsModel songSheetsModel;
    /***歌单名称*/
    private String musicSheetsName;
    /**
     * Root view, used only to post the update-reply handling onto the main thread.
     */
    private RelativeLayout create_music_select_allView;
    private TextView tvTitleText;
    private ImageView ivBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The full-screen flag is added only on API 19 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.activity_create_music_select);
        // Registered under this name so ActivityCollector can reach it, for example when all
        // activities are closed on a language change.
        ActivityCollector.addActivity("CreateMusicSelectActivity", this);
        context = this;
        PushAgent.getInstance(context).onAppStart();
        //注册
        EventBus.getDefault().register(this);
        // Missing or empty, this name selects the Cancel/Sure buttons and the merge-and-send path;
        // a non-empty name selects Back/Next.
        musicSheetsName = getIntent().getStringExtra(CreateMusicListActivity.MUSIC_SHEETS_NAME);
        //歌单列表
        songSheetsModel = (SongSheetsModel) getIntent().getSerializableExtra(BoyinFragment.SONG_SHEETS_MODEL);
        // initView runs before the presenter is created and loading starts, so the views and
        // adapters exist when setMediaLibraryData is called back.
        initView();
        // The presenter gets this activity as its view and is detached in onDestroy.
        presenter = new MediaLibraryPresenterImpl(this);
        //进去时先清空
        presenter.deleteMediaLibrary();
        // The request URL is built from the server_ip value in AppDataCache; the English and
        // French branches request the same URL with l=en, and any other language sends no language
        // parameter.
        if (LanguageJudgeUtil.isEnglishLanguage(context)){
            presenter.loadMediaLibrary("http://" + AppDataCache.getInstance().getString("server_ip") + "/index.php/Home/Media/int_get_all?l=en");
        }else if (LanguageJudgeUtil.isFranchLanguage(context)){
            //获取数据
            presenter.loadMediaLibrary("http://" + AppDataCache.getInstance().getString("server_ip") + "/index.php/Home/Media/int_get_all?l=en");
        }else{
            //获取数据
            presenter.loadMediaLibrary("http://" + AppDataCache.getInstance().getString("server_ip") + "/index.php/Home/Media/int_get_all");
        }

    }

    private void initView() {
        String language = AppDataCache.getInstance().getString("localeLanguage");
        // If the saved locale differs from the current default, every collected activity is closed
        // and LoginActivity is started, but the rest of initView still runs on this instance.
        if (language != null && !language.equals(Locale.getDefault().toString())) {

            ActivityCollector.closeAllActivity();
            Log.e("==判断语言切换==","判断语言切换");
            startActivity(new Intent(CreateMusicSelectActivity.this, LoginActivity.class));
        }
        create_music_select_allView = findViewById(R.id.create_music_select_allView);
        tvTitleText = findViewById(R.id.music_select_top_bar_txt);
        // The title is only replaced when there is no sheet name; otherwise the layout's own text
        // stays.
        if (TextUtils.isEmpty(musicSheetsName)) {
            tvTitleText.setText(R.string.select_music);
        }
        search = findViewById(R.id.music_select_search_click_fl);
        search.setOnClickListener(this);
        musicSelectCount = findViewById(R.id.music_select_media_number);
        tv_no_media_datas = findViewById(R.id.tv_no_media_datas);
        music_select_media_rv = findViewById(R.id.music_select_media_rv);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        music_select_media_rv.setLayoutManager(mLayoutManager);
        music_select_media_select_check_rv = findViewById(R.id.music_select_media_select_check_rv);
        LinearLayoutManager mLayoutManager1 = new LinearLayoutManager(context);
        mLayoutManager1.setOrientation(LinearLayoutManager.VERTICAL);
        music_select_media_select_check_rv.setLayoutManager(mLayoutManager1);
        SpacesItemDecoration decoration = new SpacesItemDecoration(ScreenUtil.dipToPx(context, 10), ScreenUtil.dipToPx(context, 10), ScreenUtil.dipToPx(context, 0), 0);
        music_select_media_rv.addItemDecoration(decoration);
        musicMediaLibAdapter = new MusicMediaLibAdapter(context);
        music_select_media_rv.setAdapter(musicMediaLibAdapter);
        selectMusicListAdapter = new MusicSelectAdapter(context);
        music_select_media_select_check_rv.setAdapter(selectMusicListAdapter);
        //选择媒体库列表
        musicMediaLibAdapter.setOnItemClickLitener(new MusicMediaLibAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Marks the clicked library in the strip and stores its position so onResume
                // reloads the same library later.
                musicMediaLibAdapter.click(position);
                positionTag = position;
                lists = presenter.getMediaLibrary(musicMediaLibAdapter.getItem(position));
                List<MediaLibraryBean> lists1 = new ArrayList<>();
                //过滤掉歌单中已有的歌曲
                if (songSheetsModel != null && lists.size() > 0) {
                    for (MediaLibraryBean mediaLibraryBean : lists) {
                        if (!songSheetsModel.getJs_music_list().contains(mediaLibraryBean.getSongPath())) {
                            lists1.add(mediaLibraryBean);
                        }
                    }
                    lists = lists1;
                    selectMusicListAdapter.setData(lists1);
                } else {
                    selectMusicListAdapter.setData(lists);
                }
                // The name is read from the name list at the same position as the adapter item, so
                // both lists must keep the same order.
                mediaLibraryName = mediaLibraryNameList.get(position);
                if (!TextUtils.isEmpty(mediaLibraryName)) {
                    // The denominator is the size of the visible, filtered list.
                    if (presenter.getSongWhereCheckCount(mediaLibraryName) > 0) {
                        if (mediaLibraryNameList != null && mediaLibraryNameList.size() > 0) {
                            int count = presenter.getSongWhereCheckCount(mediaLibraryName);
                            int countAll = lists.size();
                            String text = getResources().getString(R.string.selected_music) + "(" + count + "/" + countAll + ")" + getResources().getString(R.string.head);
                            head_select_num_text.setText(text);
                            head_select_all_cb.setChecked(count == countAll);
                        }
                    } else {
                        String text = getResources().getString(R.string.selected_music) + "(" + 0 + "/" + lists.size() + ")" + getResources().getString(R.string.head);
                        head_select_num_text.setText(text);
                        head_select_all_cb.setChecked(false);
                    }
                }
                selectMusicListAdapter.notifyDataSetChanged();
            }
        });
        //选择歌曲
        selectMusicListAdapter.setOnItemClickLitener(new MusicSelectAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, List<MediaLibraryBean> data, boolean isCheck, int position) {
                // Writes the new flag first, so the total across all libraries and the per-library
                // count read next already include this click.
                presenter.updateMediaLibrary(data.get(position).getMediaLibraryName(), data.get(position).getSongPath(), isCheck ? "true" : "false");
                musicSelectCount.setText(String.valueOf(presenter.getSongCheckCount()));
                mediaLibraryName = data.get(position).getMediaLibraryName();
                int count = presenter.getSongWhereCheckCount(mediaLibraryName);
                // The denominator is the size of the list the adapter handed back, e.g. 4 checked
                // of 5 shown gives (4/5) and leaves the all-box clear.
                String text = getResources().getString(R.string.selected_music) + "(" + count + "/" + data.size() + ")" + getResources().getString(R.string.head);
                head_select_num_text.setText(text);
                head_select_all_cb.setChecked(count == data.size());
            }
        });
        music_select_media_select_check = findViewById(R.id.music_select_media_select_check);
        // These header views are looked up after the listeners that use them are registered; that
        // works because the listeners only run on later clicks.
        head_select_all_cb = findViewById(R.id.head_select_all_cb);
        head_select_all_cb.setOnClickListener(this);
        head_select_num_text = (TextView) findViewById(R.id.head_select_num_text);
        music_select_media_select_check.setOnClickListener(this);
        //控件点击事件
        music_select_top_bar_next = (TextView) findViewById(R.id.music_select_top_bar_next);

        tvCancel = (TextView) findViewById(R.id.tv_cancel);
        tvSure = (TextView) findViewById(R.id.tv_sure);

        music_select_top_bar_next.setOnClickListener(this);
        ivBack = (ImageView) findViewById(R.id.top_bar_back);
        ivBack.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
        tvSure.setOnClickListener(this);
        // Exactly one button pair is visible: Cancel/Sure without a sheet name, Back/Next with
        // one.
        if (TextUtils.isEmpty(musicSheetsName)) {
            tvCancel.setVisibility(View.VISIBLE);
            tvSure.setVisibility(View.VISIBLE);
            ivBack.setVisibility(View.GONE);
            music_select_top_bar_next.setVisibility(View.GONE);
        } else {
            tvCancel.setVisibility(View.GONE);
            tvSure.setVisibility(View.GONE);
            ivBack.setVisibility(View.VISIBLE);
            music_select_top_bar_next.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Back and Cancel only finish; the stored flags are handled in onDestroy.
            case R.id.top_bar_back:
                finish();
                break;
            case R.id.tv_cancel:
                finish();
                break;
            //下一步，选择终端
            case R.id.music_select_top_bar_next:
                // Only the sheet name is put into the intent; the checked songs are not passed in
                // it.
                startActivity(new Intent(context, CreateZhongduanSelectActivity.class).putExtra(CreateMusicListActivity.MUSIC_SHEETS_NAME, musicSheetsName));
                break;
            //确定
            case R.id.tv_sure:
                //发送网络请求，更新歌单
                if (NetWorkUtil.isConnectedByState(context)) {
                    if (presenter.getSongCheckList().size() > 0) {
                        //新增歌曲
                        modifyMusicSheets();
                    } else {
                        ToastUtil.show(context, R.string.choose_song);
                    }
                } else {
                    ToastUtil.show(context, R.string.no_network);
                }
                break;
            //搜索
            case R.id.music_select_search_click_fl:
                // The sheet model goes along so the search screen can work with it; cancelling
                // there posts CancelSearchEvent, which makes the next onResume skip its refresh.
                Intent intent = new Intent(context, SearchMusicOrTerminalActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable(BoyinFragment.SONG_SHEETS_MODEL, songSheetsModel);
                intent.putExtras(bundle);
                intent.putExtra("type", "music");
                startActivity(intent);
                break;
            case R.id.head_select_all_cb:
                //全选
                if (!head_select_all_cb.isChecked()) {
                    mediaLibraryBeansAll = selectMusicListAdapter.updateAllSelect(false);
                    if (mediaLibraryBeansAll != null && mediaLibraryBeansAll.size() > 0) {
                        for (int i = 0; i < mediaLibraryBeansAll.size(); i++) {
                            //根据ischeck 判断是否更改数据库中数据
                            presenter.updateMediaLibrary(mediaLibraryBeansAll.get(i).getMediaLibraryName(), mediaLibraryBeansAll.get(i).getSongPath(), "false");
                        }
                    }
                } else {
                    mediaLibraryBeansAll = selectMusicListAdapter.updateAllSelect(true);
                    if (mediaLibraryBeansAll != null && mediaLibraryBeansAll.size() > 0) {
                        for (int i = 0; i < mediaLibraryBeansAll.size(); i++) {
                            //根据ischeck 判断是否更改数据库中数据
                            presenter.updateMediaLibrary(mediaLibraryBeansAll.get(i).getMediaLibraryName(), mediaLibraryBeansAll.get(i).getSongPath(), "true");
                        }
                    }
                }
                // The header count uses mediaLibraryName as last stored, and the denominator is
                // the size of the list the adapter returned; the box itself is left as the click
                // set it.
                musicSelectCount.setText(String.valueOf(presenter.getSongCheckCount()));
                if (mediaLibraryBeansAll != null && mediaLibraryBeansAll.size() > 0) {
                    int count = presenter.getSongWhereCheckCount(mediaLibraryName);
                    String text = getResources().getString(R.string.selected_music) + "(" + count + "/" + mediaLibraryBeansAll.size() + ")" + getResources().getString(R.string.head);
                    head_select_num_text.setText(text);
                }
                break;
        }
    }

    @Override
    public void setMediaLibraryData(List<String> mediaLibraryName) {
        // Kept so the library click handler can map a position back to a library name.
        mediaLibraryNameList = mediaLibraryName;
        // The total is shown even when no library arrived.
        musicSelectCount.setText(String.valueOf(presenter.getSongCheckCount()));
        if (mediaLibraryName != null && mediaLibraryName.size() > 0) {
            tv_no_media_datas.setVisibility(View.GONE);
            musicMediaLibAdapter.setData(mediaLibraryName);
            // The first library's songs are shown at once, and the header starts at 0 over the
            // filtered size without asking the presenter for a count.
            List<MediaLibraryBean> data = presenter.getMediaLibrary(musicMediaLibAdapter.getItem(0));
            if (songSheetsModel != null) {
                List<MediaLibraryBean> lists1 = new ArrayList<>();
                if (data.size() > 0) {
                    for (MediaLibraryBean mediaLibraryBean : data) {
                        if (!songSheetsModel.getJs_music_list().contains(mediaLibraryBean.getSongPath())) {
                            lists1.add(mediaLibraryBean);
                        }
                    }
                    data = lists1;
                }
            }
            String text = getResources().getString(R.string.selected_music) + "(" + 0 + "/" + data.size() + ")" + getResources().getString(R.string.head);
            head_select_num_text.setText(text);
            selectMusicListAdapter.setData(data);
            musicMediaLibAdapter.notifyDataSetChanged();
            selectMusicListAdapter.notifyDataSetChanged();
        }else {
            // A null or empty list shows the no-data text and leaves both adapters as they were.
            tv_no_media_datas.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showLoadFailMsg() {
        // Shown as a long toast when loading the libraries fails.
        ToastUtil.show(context, R.string.request_failure, Toast.LENGTH_LONG);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //判断是否是点击搜索取消按钮回来
        if (isCancelSearch) {
            isCancelSearch = false;
        } else {
            if (!TextUtils.isEmpty(musicSheetsName)) {
                // With a sheet name the library at positionTag is reloaded unfiltered, and the
                // header uses the last stored mediaLibraryName.
                List<MediaLibraryBean> mediaLibraryBeans = presenter.getMediaLibrary(musicMediaLibAdapter.getItem(positionTag));
                if (mediaLibraryBeans.size() > 0) {
                    selectMusicListAdapter.setData(mediaLibraryBeans);
                    selectMusicListAdapter.notifyDataSetChanged();
                    musicSelectCount.setText(String.valueOf(presenter.getSongCheckCount()));
                    int count = presenter.getSongWhereCheckCount(mediaLibraryName);
                    String text = getResources().getString(R.string.selected_music) + "(" + count + "/" + mediaLibraryBeans.size() + ")" + getResources().getString(R.string.head);
                    head_select_num_text.setText(text);
                    head_select_all_cb.setChecked(count == mediaLibraryBeans.size());
                }
            } else {
                List<MediaLibraryBean> mediaLibraryBeans = presenter.getMediaLibrary(musicMediaLibAdapter.getItem(positionTag));
                // Without a sheet name the reload happens only when a sheet model exists and the
                // library has songs; otherwise nothing on screen changes.
                if (songSheetsModel != null && mediaLibraryBeans.size() > 0) {
                    List<MediaLibraryBean> lists1 = new ArrayList<>();
                    for (MediaLibraryBean mediaLibraryBean : mediaLibraryBeans) {
                        if (!songSheetsModel.getJs_music_list().contains(mediaLibraryBean.getSongPath())) {
                            lists1.add(mediaLibraryBean);
                        }
                    }
                    mediaLibraryBeans = lists1;
                    selectMusicListAdapter.setData(mediaLibraryBeans);
                    selectMusicListAdapter.notifyDataSetChanged();
                    musicSelectCount.setText(String.valueOf(presenter.getSongCheckCount()));
                    // Every song of the list belongs to the shown library.
                    if (mediaLibraryBeans.size() > 0) {
                        mediaLibraryName = mediaLibraryBeans.get(0).getMediaLibraryName();
                        int count = presenter.getSongWhereCheckCount(mediaLibraryName);
                        String text = getResources().getString(R.string.selected_music) + "(" + count + "/" + mediaLibraryBeans.size() + ")" + getResources().getString(R.string.head);
                        head_select_num_text.setText(text);
                        head_select_all_cb.setChecked(count == mediaLibraryBeans.size());
                    }
                }
            }
        }


    }

    /**
     * 新增/修改 歌单
     */
    private void modifyMusicSheets() {
        /***选中的音乐 */
        List<String> lst = presenter.getSongCheckList();
        /**添加 js_music_list*/
        List<String> newm = songSheetsModel.getJs_music_list();
        // Each checked path is appended only if the sheet lacks it, e.g. sheet [a, b] and checked
        // [b, c] give [a, b, c], and the merged list is set back on the model.
        for (String s : lst) {
            if (!newm.contains(s)) {
                newm.add(s);
            }
        }
        songSheetsModel.setJs_music_list(newm);
        // The request is tagged with activity id 1, and the reply handler below acts only on
        // events carrying that id.
        NetSession.getInstance().updateMusicSheets(1, songSheetsModel);
    }

    /**
     * 更新歌单 返回值
     * @param event
     */
    @Subscribe
    public void onEventMainThread(final UpdateMusicSheetsNetEvent event) {
        if (event.getActivityId() == 1) {
            // Posting to the root view moves the UI work onto the main thread whatever thread
            // delivered the event.
            create_music_select_allView.post(new Runnable() {
                @Override
                public void run() {
                    // Only result code 200 counts as success; any other code shows the failure
                    // toast and keeps this screen open.
                    if (event.getResultCode() == 200) {
                        ToastUtil.show(context, R.string.add_successed);
                        // This checks only for null, unlike the isEmpty checks in initView, so an
                        // empty sheet name also opens MusicListActivity.
                        if (musicSheetsName != null) {
                            // 跳到歌单界面
                            Intent intent = new Intent(context, MusicListActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable(BoyinFragment.SONG_SHEETS_MODEL, songSheetsModel);
                            intent.putExtras(bundle);
                            startActivity(intent);
                            ActivityCollector.finishAllAboutMusicSheetsActivity();
                        } else {
                            // The updated model goes back to the caller as the activity result
                            // before this screen finishes.
                            Intent intent = new Intent();
                            //传到前一界面
                            Bundle bundle = new Bundle();
                            bundle.putSerializable(BoyinFragment.SONG_SHEETS_MODEL, songSheetsModel);
                            intent.putExtras(bundle);
                            // This result code hands the updated sheet model back to the caller,
                            // which must check for it to read it.
                            setResult(MusicListGequFragment.MUSICRESULTCODE, intent);
                            finish();
                        }
                    } else {
                        ToastUtil.show(context, R.string.add_failed);
                    }
                }
            });

        }
    }

    //点击搜索取消按钮
    @Subscribe
    public void onEventMainThread(CancelSearchEvent event) {
        // Set when the search screen is cancelled and cleared by the next onResume.
        isCancelSearch = true;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        //注销
        EventBus.getDefault().unregister(this);
        // The presenter's final update runs after unregistering, and dettach is called last.
        presenter.updateSongCheck();
        presenter.dettach();
    }
}
