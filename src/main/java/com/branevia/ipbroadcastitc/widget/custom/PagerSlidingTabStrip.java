/*
 * Keeps a horizontally scrolling row of TextView tabs in step with a ViewPager. setViewPager
 * stores the pager, adds an internal PageListener and builds one tab per adapter page. That
 * listener then stores the scroll position and offset, scrolls the strip, restyles tabs on
 * selection and forwards each event to the delegate. onDraw paints the indicator and dividers from
 * the tabs' current bounds. Style setters work before or after setViewPager, because they restyle
 * whatever tabs exist and redraw.
 */
package com.branevia.ipbroadcastitc.widget.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs over a support ViewPager. The titles come from the adapter's getPageTitle, a line
 * under the current tab follows the pager while it scrolls, and a tap on a tab shows its page.
 * Page events also go to the listener given to setOnPageChangeListener. Sizes are in pixels.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    /**
     * The scroll view's only child, holding the tabs in page order, so child index equals page
     * position.
     */
    private LinearLayout tabsContainer;
    private ViewPager pager;
    /**
     * Receives each page event after the strip has handled it; when null, nothing is forwarded.
     */
    private ViewPager.OnPageChangeListener delegatePageListener;

    private int tabCount;
    /**
     * The left page of the current scroll, which drives the indicator; selectedPosition drives the
     * text colour, and the two differ mid-swipe.
     */
    private int currentPosition = 0;
    private int selectedPosition = 0;
    /**
     * Fraction, from 0 up to 1, of the way from currentPosition toward the next page.
     */
    private float currentPositionOffset = 0f;

    private Paint rectPaint;
    private Paint dividerPaint;

    private boolean shouldExpand = false;
    /**
     * ARGB defaults: opaque white indicator, divider black at 0x1A/0xFF (about 10%), text white at
     * 0xB3/0xFF (about 70%).
     */
    private int indicatorColor = 0xFFFFFFFF;
    private int dividerColor = 0x1A000000;
    private int textColor = 0xB3FFFFFF;
    private int selectedTextColor = 0xFFFFFFFF;
    private int indicatorHeight;
    private int dividerPadding;
    private int tabPadding;
    private int textSize;
    private int tabBackgroundResId = 0;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stretches the container to the strip's width, so expanded tabs have that width to share.
        setFillViewport(true);
        // Without this the view group skips onDraw and no indicator or divider appears.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);

        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        tabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(tabsContainer);

        // Defaults are converted to pixels here, since the setters and drawing work in pixels.
        indicatorHeight = dip(2);
        dividerPadding = dip(12);
        tabPadding = dip(24);
        textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics());

        rectPaint = new Paint();
        rectPaint.setAntiAlias(true);
        rectPaint.setStyle(Paint.Style.FILL);
        dividerPaint = new Paint();
        dividerPaint.setAntiAlias(true);
        dividerPaint.setStrokeWidth(dip(1));
    }

    /**
     * The cast truncates: 3 dp at density 1.5 is 4.5, giving 4 px.
     */
    private int dip(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * The pager must already have its adapter; one tab is built for each page.
     */
    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        // Added rather than set, so other listeners on the pager keep receiving events.
        pager.addOnPageChangeListener(new PageListener());
        // Starting both positions at the current item lines up the indicator and the highlighted
        // title when the pager is not on page 0.
        currentPosition = pager.getCurrentItem();
        selectedPosition = currentPosition;
        notifyDataSetChanged();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.delegatePageListener = listener;
    }

    private void notifyDataSetChanged() {
        // Rebuilds every tab; tabCount is read from the adapter only here.
        tabsContainer.removeAllViews();
        tabCount = pager.getAdapter().getCount();
        for (int i = 0; i < tabCount; i++) {
            // The click listener captures this copy; setCurrentItem then makes the pager emit the
            // scroll and selection events that move the indicator.
            final int position = i;
            TextView tab = new TextView(getContext());
            CharSequence title = pager.getAdapter().getPageTitle(i);
            tab.setText(title == null ? "" : title);
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setFocusable(true);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
            tabsContainer.addView(tab, i);
        }
        updateTabStyles();
    }

    private void updateTabStyles() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            if (shouldExpand) {
                // Width 0 with weight 1 gives each of N tabs 1/N of the container, and dropping
                // the padding centres each title in its share.
                tab.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
                tab.setPadding(0, 0, 0, 0);
            } else {
                tab.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
                tab.setPadding(tabPadding, 0, tabPadding, 0);
            }
            tab.setBackgroundResource(tabBackgroundResId);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            tab.setTextColor(i == selectedPosition ? selectedTextColor : textColor);
        }
        invalidate();
    }

    private void scrollToChild(int position, int offset) {
        // Skips the scroll when there are no tabs or no tab at that position.
        if (tabCount == 0 || position >= tabsContainer.getChildCount()) {
            return;
        }
        // Adding how far the swipe has gone into the tab makes the strip follow the pager; a tab
        // at left 300 and width 200, half swiped, gives 400.
        int newScrollX = tabsContainer.getChildAt(position).getLeft() + offset;
        // Only page 0 at rest scrolls to the tab's exact left edge.
        if (position > 0 || offset > 0) {
            // Keeps the previous tab partly in view.
            newScrollX -= tabPadding;
        }
        scrollTo(newScrollX, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isInEditMode() || tabCount == 0) {
            return;
        }
        final int height = getHeight();

        // The line under the current tab moves toward the next tab as the pager scrolls.
        View currentTab = tabsContainer.getChildAt(currentPosition);
        float lineLeft = currentTab.getLeft();
        float lineRight = currentTab.getRight();
        // At offset 0.25, with the current tab spanning 0..200 and the next 200..360, the line
        // spans 50..240.
        if (currentPositionOffset > 0f && currentPosition < tabCount - 1) {
            View nextTab = tabsContainer.getChildAt(currentPosition + 1);
            lineLeft = currentPositionOffset * nextTab.getLeft() + (1f - currentPositionOffset) * lineLeft;
            lineRight = currentPositionOffset * nextTab.getRight() + (1f - currentPositionOffset) * lineRight;
        }
        rectPaint.setColor(indicatorColor);
        // The bar fills the bottom indicatorHeight pixels of the strip.
        canvas.drawRect(lineLeft, height - indicatorHeight, lineRight, height, rectPaint);

        dividerPaint.setColor(dividerColor);
        // One divider at the right edge of each tab except the last, inset dividerPadding from top
        // and bottom.
        for (int i = 0; i < tabCount - 1; i++) {
            View tab = tabsContainer.getChildAt(i);
            canvas.drawLine(tab.getRight(), dividerPadding, tab.getRight(), height - dividerPadding, dividerPaint);
        }
    }

    private class PageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            currentPosition = position;
            currentPositionOffset = positionOffset;
            if (position < tabsContainer.getChildCount()) {
                scrollToChild(position, (int) (positionOffset * tabsContainer.getChildAt(position).getWidth()));
            }
            invalidate();
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // When scrolling settles, the strip snaps to the pager's final item with no offset.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                scrollToChild(pager.getCurrentItem(), 0);
            }
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Only selection changes the text colours; scrolling alone does not.
            selectedPosition = position;
            updateTabStyles();
            if (delegatePageListener != null) {
                delegatePageListener.onPageSelected(position);
            }
        }
    }

    /**
     * True shares the width equally among the tabs; false sizes each tab to its title.
     */
    public void setShouldExpand(boolean shouldExpand) {
        this.shouldExpand = shouldExpand;
        updateTabStyles();
    }

    public void setDividerColor(int dividerColor) {
        this.dividerColor = dividerColor;
        invalidate();
    }

    public void setIndicatorHeight(int indicatorLineHeightPx) {
        this.indicatorHeight = indicatorLineHeightPx;
        invalidate();
    }

    /**
     * Applied with COMPLEX_UNIT_PX in updateTabStyles, so the value is not scaled again.
     */
    public void setTextSize(int textSizePx) {
        this.textSize = textSizePx;
        updateTabStyles();
    }

    /**
     * The colour is resolved once, at this call, and stored as an ARGB int.
     */
    public void setTextColorResource(Context context, int resId) {
        this.textColor = ContextCompat.getColor(context, resId);
        updateTabStyles();
    }

    public void setIndicatorColorResource(Context context, int resId) {
        this.indicatorColor = ContextCompat.getColor(context, resId);
        invalidate();
    }

    public void setSelectedTextColorResource(Context context, int resId) {
        this.selectedTextColor = ContextCompat.getColor(context, resId);
        updateTabStyles();
    }

    /**
     * A drawable resource for every tab's background; 0 gives no background.
     */
    public void setTabBackground(int resId) {
        this.tabBackgroundResId = resId;
        updateTabStyles();
    }
}
