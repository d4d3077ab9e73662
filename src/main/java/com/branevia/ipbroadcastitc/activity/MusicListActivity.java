/*
 * Shows one song sheet: a header with the sheet's name and cover image above a two-tab pager whose
 * first tab lists songs and second lists terminals. The sheet and its song list arrive as
 * serializable intent extras; the sheet is handed to both tab fragments, which register callbacks
 * through the two setters so the top-bar edit and complete buttons can switch the visible tab in
 * or out of edit mode. Tapping the header opens the edit screen for a result, and on return the
 * name and cover are refreshed and an update event is posted. The cover's file path is read from
 * the app cache under a key joining sheet name, login account and task id.
 */
package com.branevia.ipbroadcastitc.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.branevia.ipbroadcastitc.R;
import com.branevia.ipbroadcastitc.beans.SongSheetsModel;
import com.branevia.ipbroadcastitc.cache.AppDataCache;
import com.branevia.ipbroadcastitc.event.IsFormTaskDeviceEvent;
import com.branevia.ipbroadcastitc.event.UpdateBoyinshiEvent;
import com.branevia.ipbroadcastitc.fragment.BoyinFragment;
import com.branevia.ipbroadcastitc.fragment.base.Basev4Fragment;
import com.branevia.ipbroadcastitc.fragment.child.MusicListGequFragment;
import com.branevia.ipbroadcastitc.fragment.child.MusicListZhongduanFragment;
import com.branevia.ipbroadcastitc.utils.ActivityCollector;
import com.branevia.ipbroadcastitc.utils.StringUtil;
import com.branevia.ipbroadcastitc.utils.ToastUtil;
import com.branevia.ipbroadcastitc.utils.UiUtil;
import com.branevia.ipbroadcastitc.widget.custom.PagerSlidingTabStrip;

import java.io.Serializable;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class MusicListActivity extends BaseFragmentActivity implements  View.OnClickListener {

    /**
     * Sent with the edit screen's request; onActivityResult only refreshes when this comes back
     * paired with RESULTCODE.
     */
    public final static int REQUESTCODE = 555;
    /**
     * The edit screen must finish with this code for the name and cover to be reloaded here.
     */
    public final static int RESULTCODE = 666;
    private ViewPager music_list_pager;
    private MusicListGequFragment gequMusicListFragment;
    private MusicListZhongduanFragment zhongduanFragment;
    private PagerSlidingTabStrip music_list_tabs;
    private ImageView music_list_top_bar_edit;
    private ImageView ivBack;
    private ImageView ivSongSheetsBg;
    private TextView music_list_top_bar_edit_complete;
    private TextView music_list_details_list_name;
    /**
     * Passed on unchanged to the edit screen when the header is tapped.
     */
    private List<SongSheetsModel> mMusicData;//歌单下的歌曲
    private SongSheetsModel songSheetsModel;
    /**
     * Set by the songs tab through its setter; stays null until that fragment registers, which is
     * why onResume checks it.
     */
    private OnClickChangeMusicState onClickChangeMusicState;
    private OnClickChangeTerminalState onClickChangeTerminalState;
    /**
     * Index of the selected tab, 0 for songs and 1 for terminals, used to route the edit toggle to
     * the matching callback.
     */
    private int whatFragment = 0;
    private Context context;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {//设置全屏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.activity_music_list);
        ActivityCollector.addActivity("MusicListActivity", this);
        context = this;
        initView();
        initTabs();
        initData();
    }

    private void initView() {
        // If the language saved in the cache differs from the current default locale, every
        // activity is closed and the login screen started; the views below are still bound, since
        // the method does not return early.
        String localeLanguage = AppDataCache.getInstance().getString("localeLanguage");
        if(localeLanguage != null){
            if(!localeLanguage.equals(Locale.getDefault().toString())){
                ActivityCollector.closeAllActivity();//关闭所有activity
                Log.e("==判断语言切换==","判断语言切换");
                startActivity(new Intent(MusicListActivity.this,LoginActivity.class));
            }
        }
        findViewById(R.id.music_list_details_rl).setOnClickListener(this);
        music_list_details_list_name = (TextView) findViewById(R.id.music_list_details_name);
        ivSongSheetsBg = (ImageView) findViewById(R.id.music_list_details_iv);
        ivBack = (ImageView) findViewById(R.id.music_list_top_bar_back);
        music_list_top_bar_edit = (ImageView) findViewById(R.id.music_list_top_bar_edit);
        music_list_top_bar_edit.setImageResource(R.drawable.nav_bianji);
        music_list_top_bar_edit_complete = (TextView) findViewById(R.id.music_list_top_bar_edit_complete);
        music_list_top_bar_edit.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        music_list_top_bar_edit_complete.setOnClickListener(this);
    }

    private void initData() {
        // The unchecked cast trusts the sender to put a List under "musicList"; a missing extra
        // leaves the field null.
        mMusicData = (List<SongSheetsModel>) getIntent().getSerializableExtra("musicList");
        songSheetsModel = (SongSheetsModel)getIntent().getSerializableExtra(BoyinFragment.SONG_SHEETS_MODEL);
        if(songSheetsModel != null){
            music_list_details_list_name.setText(songSheetsModel.getJs_name());
            //设置图片
            String userName = AppDataCache.getInstance().getString("login_account");
            // Plain concatenation with no separator, e.g. name "Morning", account "user1" and task
            // id 12 give the key "Morninguser112".
            String cover_path = songSheetsModel.getJs_name()+userName+songSheetsModel.getJs_task_id(); //不同歌单名存储
            String path = AppDataCache.getInstance().getString(cover_path);
            if (!StringUtil.isEmpty(path)) {
                try {
                    Bitmap bitmap = BitmapFactory.decodeFile(path);
                    // A missing or unreadable file shows the default image, as on a return from
                    // editing.
                    if (bitmap != null) {
                        ivSongSheetsBg.setImageBitmap(bitmap);
                    } else {
                        UiUtil.setBitmapToImageView(context, ivSongSheetsBg, R.drawable.defalt_music_image_xhdpi);
                    }
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }
            } else {
                UiUtil.setBitmapToImageView(context, ivSongSheetsBg, R.drawable.defalt_music_image_xhdpi);
            }
        }
    }

    /**
     * 初始化Tabs
     */
    private void initTabs() {
        music_list_tabs = (PagerSlidingTabStrip) findViewById(R.id.music_list_tabs);
        music_list_pager = (ViewPager) findViewById(R.id.music_list_pager);
        music_list_pager.setAdapter(new MusicListViewPagerAdapter(getSupportFragmentManager()));
        music_list_tabs.setViewPager(music_list_pager);
        music_list_tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // Switching tabs always leaves edit mode: the complete button is hidden and both
                // tabs are told to turn editing off, so both callbacks are expected to be
                // registered by the time a page is selected.
                whatFragment = position;//判断当前处于哪两个页面
                music_list_top_bar_edit_complete.setVisibility(View.GONE);
                music_list_top_bar_edit.setVisibility(View.VISIBLE);
                onClickChangeMusicState.clickChangeMusicState(false);
                onClickChangeTerminalState.clickChangeTerminalState(false);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        //改变tab底部指示线颜色
        DisplayMetrics dm = this.getResources().getDisplayMetrics();
        // 底部游标
        music_list_tabs.setShouldExpand(false);
        music_list_tabs.setDividerColor(Color.TRANSPARENT);
        // The indicator line is 2dp and the tab text 15sp, both converted to pixels with the
        // screen's display metrics.
        music_list_tabs.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                2, dm));
        music_list_tabs.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, dm));
        music_list_tabs.setTextColorResource(context, R.color.text_light_conmon);
        music_list_tabs.setIndicatorColorResource(context, R.color.main_color);
        music_list_tabs.setSelectedTextColorResource(context,R.color.text_dark_conmon);
        music_list_tabs.setTabBackground(0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.music_list_top_bar_back:
                // Only when the caller set this extra is an event posted, so that screen can react
                // to this one closing.
                if(getIntent().hasExtra("isFormTaskDevice")){
                    EventBus.getDefault().post(new IsFormTaskDeviceEvent());
                }
                finish();
                break;
            case R.id.music_list_top_bar_edit:
                // For the default account the edit button does nothing at all.
                if(AppDataCache.getInstance().getBoolean("isDefaultAccount")){
                }else {
                    // Reads a static flag on the songs fragment; while it is true, edit mode is
                    // refused and a message is shown instead.
                    boolean isEdit = MusicListGequFragment.isPlaying;
                    if(!isEdit){
                        music_list_top_bar_edit_complete.setVisibility(View.VISIBLE);
                        music_list_top_bar_edit.setVisibility(View.GONE);
                        // Only the visible tab enters edit mode; the other tab's state is left as
                        // it is.
                        if (whatFragment == 0) {
                                onClickChangeMusicState.clickChangeMusicState(true);
                        } else {
                                onClickChangeTerminalState.clickChangeTerminalState(true);
                        }
                    }else {
                        ToastUtil.show(context, R.string.show3);
                    }
                }
                break;
            case R.id.music_list_top_bar_edit_complete:
                // Restores the edit button and turns editing off on the visible tab only.
                music_list_top_bar_edit_complete.setVisibility(View.GONE);
                music_list_top_bar_edit.setVisibility(View.VISIBLE);
                if (whatFragment == 0) {
                        onClickChangeMusicState.clickChangeMusicState(false);
                } else {
                        onClickChangeTerminalState.clickChangeTerminalState(false);
                }
                break;
            case R.id.music_list_details_rl:
                Bundle bundle = new Bundle();
                // The edit screen receives the same sheet and song list this screen was opened
                // with.
                bundle.putSerializable(BoyinFragment.SONG_SHEETS_MODEL, songSheetsModel);
                bundle.putSerializable("musicList",(Serializable) mMusicData);
                Intent intent = new Intent(MusicListActivity.this, MusicListEditActivity.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, REQUESTCODE);
                break;

        }
    }

    //从编辑页面返回后，更新歌单名和封面图片
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULTCODE && requestCode == REQUESTCODE) {
            EventBus.getDefault().post(new UpdateBoyinshiEvent());
            // Assumes data is non-null whenever the result code matches; only the name is copied
            // from the returned sheet, not the whole object.
            if(data.hasExtra(BoyinFragment.SONG_SHEETS_MODEL)){
                // The tabs share this sheet object, so the new name reaches their later changes.
                songSheetsModel.setJs_name(((SongSheetsModel) data.getSerializableExtra(BoyinFragment.SONG_SHEETS_MODEL)).getJs_name());
                music_list_details_list_name.setText(songSheetsModel.getJs_name());
            }
            String userName = AppDataCache.getInstance().getString("login_account");
            // Rebuilt after a possible rename, so the cover is looked up under the key for the new
            // name, e.g. "Evening" + "user1" + 12.
            String cover_path = songSheetsModel.getJs_name()+userName+songSheetsModel.getJs_task_id(); //不同歌单名存储
            String path = AppDataCache.getInstance().getString(cover_path);
            if (!StringUtil.isEmpty(path)) {
                try {
                    Bitmap bitmap = BitmapFactory.decodeFile(path);
                    // A path that no longer decodes, such as a deleted file, falls back to the
                    // default image.
                    if(bitmap != null){
                        ivSongSheetsBg.setImageBitmap(bitmap);
                    }else {
                        UiUtil.setBitmapToImageView(context, ivSongSheetsBg, R.drawable.defalt_music_image_xhdpi);
                    }

                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }
            } else {
                UiUtil.setBitmapToImageView(context, ivSongSheetsBg, R.drawable.defalt_music_image_xhdpi);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to this screen, including after the edit screen, resets the top bar and both
        // tabs to non-edit mode.
        music_list_top_bar_edit_complete.setVisibility(View.GONE);
        music_list_top_bar_edit.setVisibility(View.VISIBLE);
        // On first launch onResume can run before the fragments have registered, so both callbacks
        // may still be null here.
        if(onClickChangeMusicState != null){
            onClickChangeMusicState.clickChangeMusicState(false);
        }
        if(onClickChangeTerminalState != null){
            onClickChangeTerminalState.clickChangeTerminalState(false);
        }
    }

    /**
     * facgment接口回调，改变fragment中的ui
     */
    public interface OnClickChangeMusicState {
        void clickChangeMusicState(boolean b);
    }

    public void setOnClickChangeMusicState(OnClickChangeMusicState onClickChangeMusicState){
        this.onClickChangeMusicState = onClickChangeMusicState;
    }

    /**
     * Implemented by the terminals tab with the same meaning of the flag as the songs callback.
     */
    public interface OnClickChangeTerminalState{
        void clickChangeTerminalState(boolean b);
    }

    public void setOnClickChangeTerminalState(OnClickChangeTerminalState onClickChangeTerminalState){
        this.onClickChangeTerminalState = onClickChangeTerminalState;
    }


    /**
     * 内部类
     */
    private class MusicListViewPagerAdapter extends FragmentPagerAdapter {

        /**
         * Built once when the adapter is created, from the activity's resources in the current
         * locale.
         */
        private final String[] titles = {getResources().getString(R.string.music),
                getResources().getString(R.string.zhongduan1)};


        public MusicListViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        // 这里就是对应显示的标题
        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        /**
         * Each fragment is created once and kept in the activity's fields, so later calls return
         * the same instance; any position other than 0 or 1 would return null, but getCount limits
         * positions to those two.
         */
        @Override
        public Fragment getItem(int position) {
            Basev4Fragment fragment = null;
            switch (position) {
                case 0:
                    if (gequMusicListFragment == null) {
                        // Reads songSheetsModel at the moment the pager asks for the page, so the
                        // fragment receives whatever initData has stored by then.
                        gequMusicListFragment = MusicListGequFragment.getInstance(songSheetsModel);
                    }
                    fragment = gequMusicListFragment;
                    break;
                case 1:
                    if (zhongduanFragment == null) {
                        zhongduanFragment = MusicListZhongduanFragment.getInstance(songSheetsModel);
                    }
                    fragment = zhongduanFragment;
                    break;
            }
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only delegates to the default, which detaches rather than destroys the fragment, so
            // the cached instances stay usable.
            super.destroyItem(container, position, object);
        }
    }
}
