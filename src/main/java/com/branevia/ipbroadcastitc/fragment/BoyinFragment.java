/*
 * Shows the account's song sheets in a three-column grid, with pull-to-refresh and a multi-select
 * delete mode. Loading goes through BoyinFragmentPresenter, and this fragment implements the view
 * callbacks (setDatas, loadFailed, deleteSuccess) that update the grid. A batch delete sends the
 * selected task ids to NetSession and finishes when a DeleteMusicListNetEvent arrives and is
 * relayed through the Handler. mData is the list the adapter shows, and the adapter's isSelected
 * flags are keyed by positions in it, so selection, deletion and reload all work on the same
 * positions. Delete mode is switched only by changeDelState; the back key leaves it, and so do
 * hiding the fragment or an UpdateboyinDelEvent when the edit button opened it.
 */
package com.branevia.ipbroadcastitc.fragment;

import android.annotation.SuppressLint;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branevia.ipbroadcastitc.R;
import com.branevia.ipbroadcastitc.activity.CreateMusicListActivity;
import com.branevia.ipbroadcastitc.activity.HomeActivity;
import com.branevia.ipbroadcastitc.activity.MusicListActivity;
import com.branevia.ipbroadcastitc.adapter.BoyinMusicListAdapter;
import com.branevia.ipbroadcastitc.beans.SongSheetsModel;
import com.branevia.ipbroadcastitc.cache.AppDataCache;
import com.branevia.ipbroadcastitc.clientorder.NetSession;
import com.branevia.ipbroadcastitc.event.BoyinSongEvent;
import com.branevia.ipbroadcastitc.event.ConnectFailEvent;
import com.branevia.ipbroadcastitc.event.UpdateBoyinshiEvent;
import com.branevia.ipbroadcastitc.event.UpdateboyinDelEvent;
import com.branevia.ipbroadcastitc.event.sendevent.DeleteMusicListNetEvent;
import com.branevia.ipbroadcastitc.fragment.base.BaseFragment;
import com.branevia.ipbroadcastitc.fragment.presenter.BoyinFragmentPresenter;
import com.branevia.ipbroadcastitc.fragment.view.BoyinFragmentView;
import com.branevia.ipbroadcastitc.utils.NetWorkUtil;
import com.branevia.ipbroadcastitc.utils.ToastUtil;
import com.branevia.ipbroadcastitc.widget.custom.CommonShowDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;

import ren.solid.skinloader.load.SkinManager;
import ren.solid.skinloader.util.SkinUiUtil;

/**
 * Acts as the presenter's view and as the click and refresh listener for its own widgets, so every
 * callback reads and writes the same fields on the same instance.
 */
public class BoyinFragment extends BaseFragment implements BoyinFragmentView, View.OnClickListener, SwipeRefreshLayout.OnRefreshListener{
    /**
     * Bundle key under which the tapped sheet is handed to MusicListActivity.
     */
    public static String SONG_SHEETS_MODEL = "song_sheets_model";
    private RelativeLayout rlNoMusicContent;
    private SwipeRefreshLayout music_list_gequ_list_swipe_refresh;
    private RecyclerView boyin_music_list_rv;
    /**
     * Backing list for the grid, whose positions match adapter positions and selection flags.
     * setDatas clears and refills this same object; only the default-account branch of initView
     * assigns a new list.
     */
    private List<SongSheetsModel> mData = new ArrayList<>();
    private BoyinMusicListAdapter adapter;
    private Context context;
    private BoyinFragmentPresenter presenter;
    private ImageView boyin_top_bar_add, boyin_top_bar_edit;
    private CheckBox selectAllCB;
    private TextView boyin_top_bar_complete;
    private CommonShowDialog mCommonShowDialog = null;
    /**
     * Task ids gathered by the complete button. The list must keep its contents until the delete
     * result arrives, because handler case 1 matches removals against it.
     */
    List<Integer> selectItemId = new ArrayList<>();
    /**
     * Set when a selected sheet appears in HomeActivity.newSongSheets. It is cleared with each new
     * selection and after the matching toast is shown.
     */
    boolean isHasPlayingMusic = false;

    private LinearLayout layout_select_all;//全部选中布局
    private TextView select_music_num;//选中item数量
    private TextView text_all;

    /**
     * True once the edit button opened delete mode; hiding the fragment and UpdateboyinDelEvent
     * close delete mode only while this is set.
     */
    private boolean isCheckDelBtn = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_boyin, container, false);
        // context must be set before initListView, which passes it to the grid layout manager and
        // the adapter.
        context = getActivity();
        EventBus.getDefault().register(this);
        // initListView must run first because initView may use the adapter and the swipe layout,
        // which initListView creates.
        initListView(view);
        initView(view);
        return view;
    }

    private void initView(View view) {
        rlNoMusicContent = view.findViewById(R.id.rl_no_music_content);
        layout_select_all = view.findViewById(R.id.layout_select_all);
        layout_select_all.setOnClickListener(this);
        selectAllCB = view.findViewById(R.id.checkBox_select_all);
        select_music_num = view.findViewById(R.id.select_music_num);
        // The counter always reads "(n)"; with three sheets ticked it shows "(3)".
        select_music_num.setText("(" + 0 + ")");
        text_all = view.findViewById(R.id.text_all);
        boyin_top_bar_add = view.findViewById(R.id.boyin_top_bar_add);
        boyin_top_bar_add.setOnClickListener(this);
        boyin_top_bar_edit = view.findViewById(R.id.boyin_top_bar_edit);
        boyin_top_bar_edit.setImageResource(R.drawable.nav_delete);
        boyin_top_bar_edit.setOnClickListener(this);
        boyin_top_bar_complete = view.findViewById(R.id.boyin_top_bar_complete);
        boyin_top_bar_complete.setOnClickListener(this);

        //设置换肤
        SkinUiUtil.setTextViewDrawableft(context,0,text_all, SkinManager.getInstance().isExternalSkin() ? SkinManager.getInstance().getDrawable(R.drawable.gedan) : getResources().getDrawable(R.drawable.gedan));
        // Each skinned drawable comes from the skin manager when an external skin is loaded and
        // from the app's own resources otherwise. icon_del_02 is the unchecked select-all look and
        // icon_del_01 the checked one.
        selectAllCB.setButtonDrawable(SkinManager.getInstance().isExternalSkin() ? SkinManager.getInstance().getDrawable(R.drawable.icon_del_02) : getResources().getDrawable(R.drawable.icon_del_02));

        // Offline, only a toast is shown and the spinner is stopped. The default account gets four
        // local placeholder sheets named from the music_list string plus 0 to 3, with no request
        // sent. Any other account loads from the presenter.
        if(NetWorkUtil.isConnectedByState(context)){
            if(AppDataCache.getInstance().getBoolean("isDefaultAccount")){
                mData = new ArrayList<>();
                for(int i=0;i<4;i++){
                    SongSheetsModel sheetsModel = new SongSheetsModel();
                    sheetsModel.setJs_name(context.getResources().getString(R.string.music_list)+i);
                    mData.add(sheetsModel);
                }
                if(adapter!=null){
                    adapter.setData(mData);
                    adapter.notifyDataSetChanged();
                }
                music_list_gequ_list_swipe_refresh.setRefreshing(false);
            }else{
                onLoadDatas();
            }
        }else{
            ToastUtil.show(context, R.string.network_connect_fail);
            hideLoading();
        }

    }

    private void initListView(View view) {
        music_list_gequ_list_swipe_refresh = (SwipeRefreshLayout) view.findViewById(R.id.music_list_gequ_list_swipe_refresh);
        // The spinner shows from the start. It stops through setDatas, loadFailed, the offline or
        // default-account branch of initView, or a ConnectFailEvent.
        music_list_gequ_list_swipe_refresh.setRefreshing(true);
        //刷新的颜色
        music_list_gequ_list_swipe_refresh.setColorSchemeResources(R.color.click_enable_blue);

        boyin_music_list_rv = (RecyclerView) view.findViewById(R.id.boyin_music_list_rv);
        // Three columns. MusicListItemDecoration adds 7 px on each side, so neighbouring tiles sit
        // 14 px apart.
        boyin_music_list_rv.setLayoutManager(new GridLayoutManager(context, 3));
        boyin_music_list_rv.setItemAnimator(new DefaultItemAnimator());
        music_list_gequ_list_swipe_refresh.setOnRefreshListener(this);
        adapter = new BoyinMusicListAdapter(context);
        boyin_music_list_rv.setAdapter(adapter);
        boyin_music_list_rv.addItemDecoration(new MusicListItemDecoration(7));
        adapter.setOnItemClickLitener(new BoyinMusicListAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                // Opening a sheet needs a connection; offline, the tap only shows a toast.
                if(!NetWorkUtil.isConnectedByState(context)){
                    ToastUtil.show(context, context.getResources().getString(R.string.network_connect_fail));
                    return;
                }
                Intent intent = new Intent(context, MusicListActivity.class);
                Bundle bundle = new Bundle();
                // Both the tapped sheet and the whole list are passed on. The Serializable cast
                // holds because mData is always an ArrayList, which is Serializable.
                bundle.putSerializable(SONG_SHEETS_MODEL, mData.get(position));
                bundle.putSerializable("musicList", (Serializable) mData);
                intent.putExtras(bundle);
                ImageView boyin_music_list_item_iv = (ImageView) view.findViewById(R.id.boyin_music_list_item_iv);
                String transitionName = getString(R.string.music_list_transitionname);
                // On Lollipop and later, the tile's cover image becomes the shared element of a
                // scene transition named by the music_list_transitionname string.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    startActivity(
                            intent,
                            ActivityOptions.makeSceneTransitionAnimation(getActivity(), boyin_music_list_item_iv, transitionName).toBundle()
                    );
                } else {
                    startActivity(intent);
                }
            }

        });
        adapter.setOnDeleteItemClickLitener(new BoyinMusicListAdapter.OnDeleteItemClickListener() {

            @Override
            public void onDeleteItemClick(View view, int position) {
                // Toggles the tile's own checkbox, records its state in the adapter's map under
                // the tile position, and redraws every tile.
                CheckBox cb_selecr_item = view.findViewById(R.id.boyin_music_list_item_iv_delete);
                cb_selecr_item.toggle();
                adapter.getIsSelected().put(position, cb_selecr_item.isChecked());
                adapter.notifyDataSetChanged();
                //更新主界面选中的个数
                int number = 0;
                // Counts the true flags for positions 0 to size-1. With 5 sheets and 5 ticked, the
                // select-all box turns checked with icon_del_01; with 4 ticked it stays unchecked.
                for (int i = 0; i < adapter.isSelected.size(); i++) {
                    if (adapter.isSelected.get(i)) {
                        number++;
                    }
                }
                select_music_num.setText("(" + number + ")");
                if (number == mData.size()) {
                    selectAllCB.setButtonDrawable(SkinManager.getInstance().isExternalSkin() ? SkinManager.getInstance().getDrawable(R.drawable.icon_del_01) : getResources().getDrawable(R.drawable.icon_del_01));
                    selectAllCB.setChecked(true);
                } else {
                    selectAllCB.setButtonDrawable(SkinManager.getInstance().isExternalSkin() ? SkinManager.getInstance().getDrawable(R.drawable.icon_del_02) : getResources().getDrawable(R.drawable.icon_del_02));
                    selectAllCB.setChecked(false);
                }


            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.boyin_top_bar_add:
                // Adding needs a connection and a non-default account; the current list goes along
                // as musicListData.
                if(!NetWorkUtil.isConnectedByState(context)){
                    ToastUtil.show(context, context.getResources().getString(R.string.network_connect_fail));
                    return;
                }
                if(!AppDataCache.getInstance().getBoolean("isDefaultAccount")){
                    Intent intent = new Intent(context , CreateMusicListActivity.class);
                    intent.putExtra("musicListData",(Serializable) mData);
                    startActivity(intent);
                }
                break;
            case R.id.boyin_top_bar_edit:
                // Delete mode opens only when online, when the list is non-empty and when the
                // account is not the default one.
                if(!NetWorkUtil.isConnectedByState(context)){
                    ToastUtil.show(context, context.getResources().getString(R.string.network_connect_fail));
                    return;
                }
                if(mData.size()==0){
                    ToastUtil.show(context, getResources().getString(R.string.no_music_list));
                    return;
                }
                if(!AppDataCache.getInstance().getBoolean("isDefaultAccount")){
                    isCheckDelBtn = true;
                    changeDelState();
                }
                break;
            case R.id.boyin_top_bar_complete:
                // selectItemId and isHasPlayingMusic are reset first so nothing carries over from
                // an earlier pass. If nothing is ticked, the button only leaves delete mode.
                selectItemId.clear();
                isHasPlayingMusic = false;
                int i = 0;
                for (i = 0; i < mData.size(); i++) {
                    if (adapter.isSelected.get(i)) {
                        selectItemId.add(mData.get(i).getJs_task_id());
                    }
                }
                if (selectItemId.size() == 0) {
                    changeDelState();
                    return;
                }

                //进入app最后一首播放的歌单是否存在  存在不可删除并提示用户

                List<SongSheetsModel> newSongSheets = HomeActivity.newSongSheets;
                // Matching ids are dropped from the batch and flagged. For example, ticking ids 4
                // and 9 while 9 is in newSongSheets leaves [4] with isHasPlayingMusic set.
                if (newSongSheets != null && newSongSheets.size() > 0) {
                    for (i = 0; i < newSongSheets.size(); i++) {
                        for (int j = 0; j < selectItemId.size(); j++) {
                            if (newSongSheets.get(i).getJs_task_id() == selectItemId.get(j)) {  //如果包含最后一首播放的歌单
                                isHasPlayingMusic = true;
                                selectItemId.remove(j);
                            }
                        }
                    }
                }

                // The dialog is built once and then reused. Its listeners read the fields at click
                // time, so each later pass sees the current selectItemId and isHasPlayingMusic.
                if (mCommonShowDialog == null) {
                    mCommonShowDialog = new CommonShowDialog(context, getResources().getString(R.string.friendly_reminder), getResources().getString(R.string.show51),
                            new CommonShowDialog.OncencleClickListener() {
                                @Override
                                public void onClick() {

                                    // Cancel clears every selection flag and the counter, and
                                    // sends no request.
                                    adapter.initSelectedData();
                                    select_music_num.setText("(" + 0 + ")");
                                    if (selectAllCB.isChecked()) {
                                        selectAllCB.setChecked(false);
                                        selectAllCB.setButtonDrawable(SkinManager.getInstance().isExternalSkin() ? SkinManager.getInstance().getDrawable(R.drawable.icon_del_02) : getResources().getDrawable(R.drawable.icon_del_02));
                                    }

                                }
                            }, new CommonShowDialog.OnOkClickListener() {

                        @Override
                        public void onClick() {
                            // OK dismisses the dialog and clears the selection UI and flags before
                            // deciding whether anything remains to delete.
                            mCommonShowDialog.dismiss();
                            if (selectAllCB.isChecked()) {
                                selectAllCB.setChecked(false);
                                select_music_num.setText("(" + 0 + ")");
                                selectAllCB.setButtonDrawable(SkinManager.getInstance().isExternalSkin() ? SkinManager.getInstance().getDrawable(R.drawable.icon_del_02) : getResources().getDrawable(R.drawable.icon_del_02));
                            }
                            adapter.initSelectedData();
                            if (selectItemId.size() == 0 && isHasPlayingMusic) {    //如果只选择了最后一首播放的歌单 则不执行删除操作
                                ToastUtil.show(context, R.string.show64);
                                isHasPlayingMusic = false;
                                return;
                            }
                            deleteBatchesMusicSheets(selectItemId);
                        }
                    });
                }

                // Delete mode ends before the dialog shows, so the grid returns to normal mode
                // whether the user confirms or cancels. selectItemId is already built and is
                // unaffected.
                adapter.setSelectItem(false);

                changeDelState();
                mCommonShowDialog.show();
                break;
            case R.id.layout_select_all:
                // Select-all flips between all and none. The counter then shows (0) or the list
                // size, for example (6) for six sheets.
                if (selectAllCB.isChecked()) {
                    adapter.setSelectItem(false);
                    selectAllCB.setChecked(false);
                    selectAllCB.setButtonDrawable(SkinManager.getInstance().isExternalSkin() ? SkinManager.getInstance().getDrawable(R.drawable.icon_del_02) : getResources().getDrawable(R.drawable.icon_del_02));
                    select_music_num.setText("(" + 0 + ")");
                } else {
                    adapter.setSelectItem(true);
                    selectAllCB.setChecked(true);
                    selectAllCB.setButtonDrawable(SkinManager.getInstance().isExternalSkin() ? SkinManager.getInstance().getDrawable(R.drawable.icon_del_01) : getResources().getDrawable(R.drawable.icon_del_01));
                    select_music_num.setText("(" + mData.size() + ")");
                }
                break;
        }
    }

    /**
     * Sends the ids as a JSON array string, so ids 4 and 12 become "[4,12]". A null or empty list
     * sends nothing and shows no dialog. The loading dialog stays up until handler case 1 closes
     * it.
     */
    private void deleteBatchesMusicSheets(List<Integer> selectItemId) {
        if (selectItemId != null && selectItemId.size() > 0) {
            showLoadingDialog(context, getResources().getString(R.string.load_wait));
            JSONArray array = new JSONArray();
            for (int i=0;i<selectItemId.size();i++){
                array.put(selectItemId.get(i));
            }
            NetSession.getInstance().deleteMusicList(array.toString());
        }
    }

    @Subscribe
    public void onEventMainThread(DeleteMusicListNetEvent event){
        Message message=new Message();
        message.what = 1;
        message.arg1 = event.getResultCode();
        handler.sendMessage(message);
    }

    /**
     * Message 1 carries a delete result code in arg1, and message 2 resets delete mode.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    closeLoadingDialog();
                    hideLoading();
                    // Code 200 counts as success. For each id in selectItemId, the sheet in mData
                    // with that task id has the cache entry under its bare id blanked, and its row
                    // is removed.
                    if (msg.arg1 == 200) {
                        for (int i = 0; i < selectItemId.size(); i++) {
                            for (int j = 0; j < mData.size(); j++) {
                                if (selectItemId.get(i) == mData.get(j).getJs_task_id()) {
                                    if (mData.size() != 0) {
                                        String userName = AppDataCache.getInstance().getString("login_account");
                                        String cover_path = mData.get(j).getJs_name()+userName+mData.get(j).getJs_task_id();
                                        AppDataCache.getInstance().getString(cover_path);
                                        AppDataCache.getInstance().putString(""+mData.get(j).getJs_task_id(), "");
                                        mData.remove(j);
                                        // After removal at j the later rows shift up and are
                                        // rebound. Removing j=1 from 5 rows leaves 4 and rebinds
                                        // positions 1 to 3; removing the last row needs no range
                                        // update.
                                        adapter.notifyItemRemoved(j);
                                        if(j!=mData.size()){
                                            adapter.notifyItemRangeChanged(j,(mData.size()-j));
                                        }
                                    } else {
                                        boyin_music_list_rv.setVisibility(View.GONE);
                                        rlNoMusicContent.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        }
                        select_music_num.setText("(" + 0 + ")");
                        // The show64 toast replaces the success toast when protected sheets were
                        // left out of the batch.
                        if (isHasPlayingMusic) {
                            ToastUtil.show(context, R.string.show64);
                            isHasPlayingMusic = false;
                        } else {
                            ToastUtil.show(context, R.string.delete_successed);
                        }
                    } else {
                        // Any other code leaves mData and the grid unchanged.
                        ToastUtil.show(context, R.string.load_fail);
                    }

                    break;
                // Sent for UpdateboyinDelEvent. It resets delete mode and the selection the same
                // way as hiding the fragment does.
                case 2:
                    if (isCheckDelBtn && isDelShow) {
                        changeDelState();
                        isCheckDelBtn = false;
                    }
                    if (selectAllCB.isChecked()) {
                        selectAllCB.setChecked(false);
                        selectAllCB.setButtonDrawable(SkinManager.getInstance().isExternalSkin() ? SkinManager.getInstance().getDrawable(R.drawable.icon_del_02) : getResources().getDrawable(R.drawable.icon_del_02));
                    }
                    select_music_num.setText("(" + 0 + ")");
                    if (adapter != null) {
                        adapter.initSelectedData();
                    }
                    break;
            }

        }
    };

    /**
     * Delivered on the main thread, so the spinner can be stopped directly, and only when it is
     * running.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ConnectFailEvent event) {
        if(music_list_gequ_list_swipe_refresh.isRefreshing()){
            music_list_gequ_list_swipe_refresh.setRefreshing(false);
        }
    }

    /**
     * True while the grid is in delete mode; only changeDelState writes it.
     */
    private boolean isDelShow;

    /**
     * 改变删除按钮的状态
     */
    public void changeDelState() {
        // The adapter receives the new state before isDelShow is flipped below, hence the
        // negation.
        adapter.setIsDelShow(!isDelShow);
        adapter.notifyDataSetChanged();

        if (isDelShow) {//收起
            boyin_top_bar_edit.setVisibility(View.VISIBLE);
            boyin_top_bar_add.setVisibility(View.VISIBLE);
            boyin_top_bar_complete.setVisibility(View.GONE);
            layout_select_all.setVisibility(View.GONE);
            text_all.setVisibility(View.VISIBLE);
            music_list_gequ_list_swipe_refresh.setEnabled(true);
            isDelShow = false;
        } else {
            boyin_top_bar_edit.setVisibility(View.GONE);
            boyin_top_bar_add.setVisibility(View.GONE);
            boyin_top_bar_complete.setVisibility(View.VISIBLE);
            layout_select_all.setVisibility(View.VISIBLE);
            text_all.setVisibility(View.GONE);
            // Pull-to-refresh is turned off while selecting, which keeps a reload from replacing
            // mData while selection flags are keyed by its positions.
            music_list_gequ_list_swipe_refresh.setEnabled(false);
            isDelShow = true;
        }


    }

    @Override
    public BoyinFragmentPresenter initPresenter() {
        // Each call builds a fresh presenter bound to this view; onLoadDatas stores it in
        // presenter.
        return new BoyinFragmentPresenter(context, this);
    }

    @Override
    public void setDatas(List<SongSheetsModel> songSheets) {
        // The received list is broadcast as a BoyinSongEvent before any cover lookup or list
        // handling below.
        EventBus.getDefault().post(new BoyinSongEvent(songSheets));
        // mData is cleared in place rather than replaced, so every holder of the same list
        // reference sees the new contents.
        if (mData == null) {
            mData = new ArrayList<>();
        } else {
            mData.clear();
        }
        if(songSheets!=null){
            if(songSheets.size()>0){
                // Covers are cached under name + login account + task id. A sheet "Rock" with
                // account "user1" and id 7 uses key "Rockuser17", and the value found is stored on
                // the sheet before it is copied into mData.
                String userName = AppDataCache.getInstance().getString("login_account");
                for(int i=0;i<songSheets.size();i++){
                    String cover_path = songSheets.get(i).getJs_name()+userName+songSheets.get(i).getJs_task_id();
                    String path = AppDataCache.getInstance().getString(cover_path);
                    songSheets.get(i).setItemSongImage(path);
                }
            }
            // A non-null list, even an empty one, shows the grid; only a null list shows the empty
            // placeholder.
            boyin_music_list_rv.setVisibility(View.VISIBLE);
            rlNoMusicContent.setVisibility(View.GONE);
            mData.addAll(songSheets);
            adapter.setData(mData);
            adapter.notifyDataSetChanged();
        }else{
            boyin_music_list_rv.setVisibility(View.GONE);
            rlNoMusicContent.setVisibility(View.VISIBLE);
        }
        hideLoading();
    }

    /**
     * Handles a single removal at the given position the same way handler case 1 does, and also
     * rebroadcasts the shortened mData as a BoyinSongEvent.
     */
    @Override
    public void deleteSuccess(int position) {
        if (mData.size() != 0) {
            String userName = AppDataCache.getInstance().getString("login_account");
            String cover_path = mData.get(position).getJs_name()+userName+mData.get(position).getJs_task_id();
            AppDataCache.getInstance().getString(cover_path);
            AppDataCache.getInstance().putString(""+mData.get(position).getJs_task_id(), "");
            mData.remove(position);
            adapter.notifyItemRemoved(position);
            if(position!=mData.size()){
                adapter.notifyItemRangeChanged(position,(mData.size()-position));
            }
        } else {
            boyin_music_list_rv.setVisibility(View.GONE);
            rlNoMusicContent.setVisibility(View.VISIBLE);
        }
        ToastUtil.show(context, R.string.delete_successed);
        EventBus.getDefault().post(new BoyinSongEvent(mData));
    }

    @Override
    public void deleteFailed() {
        ToastUtil.show(context, R.string.delete_failed);
    }

    @Override
    public void loadFailed() {
        // A failed load hides the grid behind the empty placeholder and stops the spinner.
        boyin_music_list_rv.setVisibility(View.GONE);
        rlNoMusicContent.setVisibility(View.VISIBLE);
        ToastUtil.show(context, R.string.load_fail);
        hideLoading();
    }

    @Override
    public void showLoading() {
        music_list_gequ_list_swipe_refresh.setRefreshing(true);
    }

    @Override
    public void hideLoading() {
        music_list_gequ_list_swipe_refresh.setRefreshing(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The root view must be focusable and focused, or it gets no key events.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back on release leaves delete mode and is consumed. Every other key event,
                // including the back press's ACTION_DOWN, is consumed exactly while delete mode is
                // on.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK){
                    if(isDelShow){
                        changeDelState();
                        return true;
                    }
                }
                return isDelShow;
            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only the hide transition resets anything; becoming visible again changes nothing.
        if (hidden) {
            // Delete mode closes here only when the edit button opened it.
            if (isCheckDelBtn && isDelShow) {
                changeDelState();
                isCheckDelBtn = false;
            }
            if (selectAllCB.isChecked()) {
                selectAllCB.setChecked(false);
                selectAllCB.setButtonDrawable(SkinManager.getInstance().isExternalSkin() ? SkinManager.getInstance().getDrawable(R.drawable.icon_del_02) : getResources().getDrawable(R.drawable.icon_del_02));
            }
            select_music_num.setText("(" + 0 + ")");
            if (adapter != null) {
                adapter.initSelectedData();
            }
        }
    }

    @Subscribe
    public void onEventMainThread(UpdateboyinDelEvent event) {
        Message message = new Message();
        message.what = 2;
        handler.sendMessage(message);
    }

    @Subscribe
    public void onEventMainThread(UpdateBoyinshiEvent event) {
        // Reloads through onLoadDatas, which builds a new presenter.
        onLoadDatas();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // presenter stays null until onLoadDatas has run, for example offline or on the default
        // account.
        if (presenter != null) {
            presenter.dettach();
        }
    }

    @Override
    public void onRefresh() {
        showLoading();
        if(!NetWorkUtil.isConnectedByState(context)){
            ToastUtil.show(context, context.getResources().getString(R.string.network_connect_fail));
            hideLoading();
        }else{
            // The reload starts 1000 ms after the pull and runs only once a presenter exists,
            // which happens after onLoadDatas has been called; without one the spinner stops.
            music_list_gequ_list_swipe_refresh.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (presenter != null) {
                        presenter.loadData();
                    } else {
                        hideLoading();
                    }
                }
            }, 1000);
        }
    }

    /**
     * 列表数据初始化加载
     */
    public void onLoadDatas() {
        // Builds a new presenter on every call; loadData reports back through the view callbacks
        // implemented above.
        presenter = initPresenter();
        if (presenter != null) {
            presenter.loadData();
        }
    }

    /**
     * 详细描述：设置Item之间的间隔
     */
    public class MusicListItemDecoration extends RecyclerView.ItemDecoration {

        /**
         * Gap in pixels applied to each side of every tile.
         */
        private int space;

        public MusicListItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Offsets apply only while the RecyclerView has attached children. Every side gets
            // space, so two neighbouring tiles end up twice space apart.
            if (parent.getChildCount() != 0) {
                outRect.top = space;
                outRect.bottom = space;
                outRect.left = space;
                outRect.right = space;
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register call in onCreateView. EventBus rejects registering the same
        // subscriber twice, so a recreated view needs this unregister first.
        EventBus.getDefault().unregister(this);
    }
}
