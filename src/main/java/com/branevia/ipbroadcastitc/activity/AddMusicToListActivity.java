/*
 * Lists rows in a vertical RecyclerView on a fullscreen screen. onCreate inflates the layout,
 * registers with ActivityCollector, reports app start to the push agent and calls initView.
 * initView redirects to LoginActivity if the saved language differs from the system locale, then
 * attaches the inner adapter.
 */
package com.branevia.ipbroadcastitc.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.branevia.ipbroadcastitc.R;
import com.branevia.ipbroadcastitc.cache.AppDataCache;
import com.branevia.ipbroadcastitc.utils.ActivityCollector;
import com.umeng.message.PushAgent;

import java.util.Locale;

import ren.solid.skinloader.base.SkinBaseActivity;

public class AddMusicToListActivity extends SkinBaseActivity {
    private Context context;
    private RecyclerView add_music_list_content_rv;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);//隐藏状态栏
        }
        setContentView(R.layout.activity_add_music_to_list);
        ActivityCollector.addActivity("AddMusicToListActivity", this);
        context = this;
        PushAgent.getInstance(context).onAppStart();
        initView();
    }

    private void initView() {
        //判断当前语言是否切换
        String locale = AppDataCache.getInstance().getString("localeLanguage");
        // On a mismatch all tracked activities are closed and login starts, but the setup below
        // still runs.
        if (locale != null) {
            if (!locale.equals(Locale.getDefault().toString())) {//当前语言和系统变化了
                ActivityCollector.closeAllActivity();
                Log.e("==判断语言切换==", "判断语言切换");
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
            }
        }
        add_music_list_content_rv= (RecyclerView) findViewById(R.id.add_music_list_content_rv);
        // The layout manager is set before the adapter; a RecyclerView with no layout manager lays
        // out no rows.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        add_music_list_content_rv.setLayoutManager(linearLayoutManager);
        add_music_list_content_rv.setAdapter(new MusicAddListAdapter());
    }

    /**
     * Inner (non-static) class, so it can read the activity's context field when inflating rows.
     */
    class MusicAddListAdapter extends RecyclerView.Adapter<MusicAddListAdapter.ViewHolder>{
        @Override
        public MusicAddListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView adds the row view itself; the parent is
            // passed only so the item layout's layout params resolve.
            return new MusicAddListAdapter.ViewHolder(LayoutInflater.from(context).inflate(R.layout.add_music_to_list_item,parent,false));
        }

        @Override
        public void onBindViewHolder(MusicAddListAdapter.ViewHolder holder, int position) {

        }

        @Override
        public int getItemCount() {
            // The count is fixed: seven rows are always shown, independent of any data.
            return 7;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public ViewHolder(View itemView) {
                super(itemView);
            }
        }
    }
}
