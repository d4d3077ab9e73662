/*
 * Shows the available skins in a two-column grid and opens a detail screen for the one tapped.
 * initView builds the RecyclerView with SelectSkinAdapter over two parallel arrays of preview
 * images and name strings and routes item clicks back through IAdapterClickListener. adapterClick
 * passes the tapped position and the adapter's current-skin flag for it to
 * SelectSkinDetailActivity; when that activity returns RESULT_OK the adapter recomputes the
 * selected theme and redraws. The back button only posts changeSkinFragmentEvent(2); this class
 * posts events but never registers for any.
 */
package com.branevia.ipbroadcastitc.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branevia.ipbroadcastitc.R;
import com.branevia.ipbroadcastitc.activity.SelectSkinDetailActivity;
import com.branevia.ipbroadcastitc.adapter.SelectSkinAdapter;
import com.branevia.ipbroadcastitc.event.changeSkinFragmentEvent;
import com.branevia.ipbroadcastitc.interfaces.IAdapterClickListener;
import com.branevia.ipbroadcastitc.utils.RecycleViewSpacesUtil;

import org.greenrobot.eventbus.EventBus;

import ren.solid.skinloader.base.SkinBaseFragment;

/**
 * 切换皮肤页面
 */
public class SkinFragment extends SkinBaseFragment implements View.OnClickListener, IAdapterClickListener {


    /**
     * Parallel to strSkins: the same index is one skin's preview and its name, and that index is
     * the position sent to the detail screen, so both arrays must keep the same order and length
     * (five each).
     */
    private int[] images = {R.mipmap.skin_blue, R.mipmap.skin_green, R.mipmap.skin_red, R.mipmap.skin_orange, R.mipmap.skin_purple};
    private int[] strSkins = {R.string.set_skin_sea_blue, R.string.set_skin_sea_green, R.string.set_change_skin_red, R.string.set_change_skin_orange, R.string.set_change_skin_violet};
    private SelectSkinAdapter mAdapter;


    /**
     * Request code for SelectSkinDetailActivity, matched in onActivityResult.
     */
    private final static int SKIN_CHANGE_CODE = 1;

    private Context context;
    private TextView zhongduan_info_top_bar_txt;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_select_skin, container, false);
        context = getActivity();
        initView(view);
        return view;
    }

    private void initView(View view) {
        view.findViewById(R.id.zhongduan_info_top_bar_back).setOnClickListener(this);
        zhongduan_info_top_bar_txt = (TextView) view.findViewById(R.id.zhongduan_info_top_bar_txt);
        RecyclerView skin_recyclerView = (RecyclerView) view.findViewById(R.id.skin_recyclerView);

        // Two columns with vertical scrolling: five skins fill three rows, the last holding one
        // item.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 2);
        gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        skin_recyclerView.setLayoutManager(gridLayoutManager);
        skin_recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Spacing decoration, created with 20.
        skin_recyclerView.addItemDecoration(new RecycleViewSpacesUtil(20));
        mAdapter = new SelectSkinAdapter(context, images, strSkins);
        skin_recyclerView.setAdapter(mAdapter);
        // Set after the adapter is attached; item taps then arrive in adapterClick with the
        // adapter position.
        mAdapter.setIAdapterClickListener(this);
        zhongduan_info_top_bar_txt.setText(R.string.set_change_skin);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.zhongduan_info_top_bar_back:

                // Code 2 is posted to leave this page; the settings page posts 1 on the same event
                // type to open it, and whatever subscribes handles the switch.
                EventBus.getDefault().post(new changeSkinFragmentEvent(2));
                break;
        }
    }

    @Override
    public void adapterClick(View view, int position) {
        Intent intent = new Intent(context, SelectSkinDetailActivity.class);
        intent.putExtra("position", position);
        // Tells the detail screen whether the tapped skin is the current one, using the adapter's
        // per-position map.
        intent.putExtra("isCurPlaySkin", mAdapter.booleanHashMap.get(position));
        startActivityForResult(intent, SKIN_CHANGE_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result other than RESULT_OK leaves the grid as it was.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case SKIN_CHANGE_CODE://切换皮肤回调
                    // The selected theme is recomputed before notifying, so the redraw shows the
                    // new current-skin mark.
                    mAdapter.initSelectTheme();
                    mAdapter.notifyDataSetChanged();
                    break;
            }
        }
    }
}
