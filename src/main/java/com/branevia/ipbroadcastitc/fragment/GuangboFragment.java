/*
 * Hosts a two-page ViewPager under a PagerSlidingTabStrip and turns page actions into EventBus
 * posts. onCreateView registers with EventBus, then initView builds the GuangboshiFragment and
 * LuyinpengFragment pages, fills fragmentList that the inner adapter reads for count and items,
 * and styles the tab strip. A page listener keeps curPosition, shows the edit button only on the
 * second page, and posts a PageScrollEvent when a drag starts on the first page. onDestroyView
 * unregisters, pairing with the register call.
 */
package com.branevia.ipbroadcastitc.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branevia.ipbroadcastitc.R;
import com.branevia.ipbroadcastitc.event.BoyinshiEditReStateEvent;
import com.branevia.ipbroadcastitc.event.LuyinpengEditEvent;
import com.branevia.ipbroadcastitc.event.PageScrollEvent;
import com.branevia.ipbroadcastitc.fragment.child.GuangboshiFragment;
import com.branevia.ipbroadcastitc.fragment.child.LuyinpengFragment;
import com.branevia.ipbroadcastitc.widget.custom.PagerSlidingTabStrip;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import ren.solid.skinloader.base.SkinBaseFragment;

/**
 * 广播
 */
public class GuangboFragment extends SkinBaseFragment {

    /**
     * Set in onCreateView from getActivity; setTabsValue passes it when resolving the white colour
     * resources.
     */
    private Context context;
    private PagerSlidingTabStrip guangbo_tabs;
    private ViewPager guangbo_pager;
    /**
     * Backs the adapter's getCount and getItem; index 0 is GuangboshiFragment and index 1
     * LuyinpengFragment, the same order as the titles array.
     */
    private ArrayList<Fragment> fragmentList = new ArrayList<>();
    private GuangboViewPagerAdapter guangboViewPagerAdapter;

    private GuangboshiFragment guangboshiFragment;
    private LuyinpengFragment luyinpengFragment;

    private TextView tv_edit_luyinpeng;
    /**
     * Index of the last selected page, 0 until the user switches; onPageScrollStateChanged reads
     * it to decide whether to post a scroll event.
     */
    private int curPosition = 0;




    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_guangbo, container, false);
        context = getActivity();
        // Registered here and unregistered in onDestroyView, so the subscription lives exactly as
        // long as the view; EventBus throws if the same object is registered twice without an
        // unregister in between.
        EventBus.getDefault().register(this);
        initView(view);
        return view;
    }

    private void initView(View view) {
        guangbo_tabs = (PagerSlidingTabStrip) view.findViewById(R.id.guangbo_tabs);
        guangbo_pager = (ViewPager) view.findViewById(R.id.guangbo_pager);
        tv_edit_luyinpeng = (TextView) view.findViewById(R.id.tv_edit_luyinpeng);
        // Switches the booth's list in and out of its delete mode.
        tv_edit_luyinpeng.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This fragment only posts the event with true; whatever subscribes to
                // LuyinpengEditEvent does the actual mode change.
                EventBus.getDefault().post(new LuyinpengEditEvent(true));
            }
        });

        guangboshiFragment = new GuangboshiFragment();
        luyinpengFragment = new LuyinpengFragment();

        // A view made again starts from an empty list, so the pages stay two as the titles.
        fragmentList.clear();
        fragmentList.add(guangboshiFragment);
        fragmentList.add(luyinpengFragment);

        // FragmentPagerAdapter attaches the pages it creates to the manager it is given, here the
        // host activity's support manager.
        guangboViewPagerAdapter = new GuangboViewPagerAdapter(((FragmentActivity) getActivity()).getSupportFragmentManager());
        guangbo_pager.setAdapter(guangboViewPagerAdapter);
        guangbo_tabs.setViewPager(guangbo_pager);

        guangbo_pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Saved before any later drag so the next scroll-state change knows which page is
                // showing.
                curPosition = position;
                // The edit button belongs to the booth's page.
                tv_edit_luyinpeng.setVisibility(position == 1 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Only the start of a drag while page 0 is showing is reported; settling and idle
                // states, and any drag from page 1, post nothing. Example: on the
                // GuangboshiFragment page the user swipes, state DRAGGING arrives with curPosition
                // 0, and one PageScrollEvent carrying that state is posted.
                if (curPosition == 0 && state == ViewPager.SCROLL_STATE_DRAGGING) {
                    EventBus.getDefault().post(new PageScrollEvent(state));
                }
            }
        });

        // Runs after the strip is bound to the pager, so the styling applies to the tabs built
        // from the adapter.
        setTabsValue();
    }

    @Subscribe
    public void onEventMainThread(BoyinshiEditReStateEvent event) {

    }

    /**
     * 对PagerSlidingTabStrip的各项属性进行赋值。
     */
    private void setTabsValue() {
        // 获取屏幕的显示参数
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // 设置Tab不是自动填充满屏幕的
        guangbo_tabs.setShouldExpand(false);
        // 设置Tab的分割线是透明的
        guangbo_tabs.setDividerColor(Color.TRANSPARENT);
        // 设置Tab底部线的高度
        guangbo_tabs.setIndicatorHeight((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 2, dm));
        // 设置Tab标题文字的大小
        guangbo_tabs.setTextSize((int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, dm));
        // 设置Tab底部线的颜色
        guangbo_tabs.setIndicatorColorResource(context,R.color.white);
        // 设置选中Tab文字的颜色
        guangbo_tabs.setSelectedTextColorResource(context,R.color.white);
        // 取消点击Tab时的背景色
        guangbo_tabs.setTabBackground(Color.TRANSPARENT);
    }

    private class GuangboViewPagerAdapter extends FragmentPagerAdapter {
        /**
         * Two titles in page order; the array is built when the adapter is constructed, which
         * needs the fragment attached for getResources to work.
         */
        private final String[] titles = {getResources().getString(R.string.guangboshi),getResources().getString(R.string.show52)};

        public GuangboViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // The count follows the list rather than the titles, so getPageTitle would index past
            // the array if the list ever held more than two pages.
            return fragmentList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instances made in initView rather than creating new ones.
            return fragmentList.get(position);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }
}
