/*
 * Splash screen that picks either a full startup image or an icon-and-text layout, based on the
 * cached "service_theme" value and the device language. One second later it either shows a
 * three-page guide or opens LoginActivity. The guide is shown only when the cached "isFirstEnter"
 * flag is not true, and the flag is then stored so later launches go straight to login. In the
 * guide ViewPager, pages 0 and 1 show the dots and the skip text; page 2 shows the open button
 * instead. Skip and open both lead to LoginActivity. onDestroy cancels the timer if it is still
 * pending.
 */
package com.branevia.ipbroadcastitc.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branevia.ipbroadcastitc.R;
import com.branevia.ipbroadcastitc.cache.AppDataCache;
import com.branevia.ipbroadcastitc.utils.LanguageJudgeUtil;
import com.branevia.ipbroadcastitc.utils.StringUtil;
import com.branevia.ipbroadcastitc.utils.UiUtil;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import ren.solid.skinloader.base.SkinBaseActivity;

/**
 * @Description 欢迎界面，如果是第一次进入程序，弹出程序说明，
 */
public class StartUpActivity extends SkinBaseActivity implements View.OnClickListener {

	private ImageView imageStartUp;
	private RelativeLayout rl_jiazaiye_image;
	private TextView jiazaiye_text ;
	private RelativeLayout allViewWelcome;
	private ViewPager startUpViewPager;
	private LinearLayout layout_dots;
	private Button btn_open;
	private TextView skip_text;
	private Context context;

	/** 引导页的图片 */
	private List<ImageView> imagesId = new ArrayList<>();
	private ImageView dot_one;
	private ImageView dot_two;
	private ImageView dot_three;
	/**
	 * One-shot timer. Its own task cancels it and sets this field to null, and onDestroy checks
	 * the field for null.
	 */
	private Timer timer;
	/**
	 * The three guide pages, created in initData and placed into imagesId in this order.
	 */
	private ImageView view ,view2 ,view3;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {//19版本手机
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		setContentView(R.layout.activity_startup);
		// initView does not use context, so it can run before context is assigned. initData needs
		// context and must come after the assignment.
		initView();
		context = this;
		PushAgent.getInstance(context).onAppStart();
		initData();
	}

	private void initView() {
		// 开机欢迎界面的陈列布局和按钮
		imageStartUp = (ImageView) findViewById(R.id.jiazaiye_image);
		rl_jiazaiye_image = findViewById(R.id.rl_jiazaiye_image);
		jiazaiye_text = findViewById(R.id.jiazaiye_text);
		allViewWelcome = (RelativeLayout) findViewById(R.id.allView_welcome);
		startUpViewPager = (ViewPager) findViewById(R.id.startup_viewPager);
		layout_dots = (LinearLayout) findViewById(R.id.layout_dots);
		btn_open = (Button) findViewById(R.id.btn_open);
		skip_text = (TextView) findViewById(R.id.skip_text);

		dot_one = (ImageView) findViewById(R.id.dot_01);
		dot_two = (ImageView) findViewById(R.id.dot_02);
		dot_three = (ImageView) findViewById(R.id.dot_03);

		btn_open.setOnClickListener(this);
		skip_text.setOnClickListener(this);

	}

	private void initData() {
		// 隐藏启动主题
		allViewWelcome.setVisibility(View.GONE);
		String service_theme = AppDataCache.getInstance().getString("service_theme") ;
		// An empty or missing theme falls back to the same full-image splash as themes "0" and
		// "2".
		if(StringUtil.isEmpty(service_theme)){

			//根据不同语言进行不同页面的适配
			imageStartUp.setVisibility(View.VISIBLE);
			rl_jiazaiye_image.setVisibility(View.GONE);
			// The French branch and the default branch set the same drawable; only English gets
			// its own image.
			if (LanguageJudgeUtil.isEnglishLanguage(context)) {
				imageStartUp.setImageResource(R.drawable.jiazaiye_itc_en);
			} else if (LanguageJudgeUtil.isFranchLanguage(context)) {
				imageStartUp.setImageResource(R.drawable.jiazaiye);
			}else {
				imageStartUp.setImageResource(R.drawable.jiazaiye);
			}
		}else {
			// A theme string other than "0" to "5" matches no case, so both splash views keep
			// their inflated visibility.
			switch (service_theme){
				case "0":
				case "2":

					//根据不同语言进行不同页面的适配
					imageStartUp.setVisibility(View.VISIBLE);
					rl_jiazaiye_image.setVisibility(View.GONE);
					if (LanguageJudgeUtil.isEnglishLanguage(context)) {
						imageStartUp.setImageResource(R.drawable.jiazaiye_itc_en);
					} else if (LanguageJudgeUtil.isFranchLanguage(context)) {
						imageStartUp.setImageResource(R.drawable.jiazaiye);
					}else {
						imageStartUp.setImageResource(R.drawable.jiazaiye);
					}
					break;

				// Themes "1", "3", "4" and "5" show the icon-and-text layout and differ only in
				// the drawable UiUtil attaches to jiazaiye_text.
				case "1":

					imageStartUp.setVisibility(View.GONE);
					rl_jiazaiye_image.setVisibility(View.VISIBLE);
					UiUtil.setTextViewDrawable(context, jiazaiye_text, R.drawable.icon_start_crx);
					break ;

				case "3":

					imageStartUp.setVisibility(View.GONE);
					rl_jiazaiye_image.setVisibility(View.VISIBLE);
					UiUtil.setTextViewDrawable(context, jiazaiye_text, R.drawable.icon_start_3a);
					break ;

				case "4":

					imageStartUp.setVisibility(View.GONE);
					rl_jiazaiye_image.setVisibility(View.VISIBLE);
					UiUtil.setTextViewDrawable(context, jiazaiye_text, R.drawable.icon_start_ls);
					break ;

				case "5":

					imageStartUp.setVisibility(View.GONE);
					rl_jiazaiye_image.setVisibility(View.VISIBLE);
					UiUtil.setTextViewDrawable(context, jiazaiye_text, R.drawable.icon_start_itc);

					break ;
			}


		}


		// The TimerTask runs on the timer's background thread, so every view change and activity
		// start inside it is posted through runOnUiThread.
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						StartUpActivity.this.imageStartUp.setVisibility(View.GONE);
						if (!AppDataCache.getInstance().getBoolean("isFirstEnter")) {
							StartUpActivity.this.allViewWelcome.setVisibility(View.VISIBLE);
							AppDataCache.getInstance().putBoolean("isFirstEnter" ,true);
						}else {
							StartUpActivity.this.startActivity(new Intent(StartUpActivity.this.context ,LoginActivity.class));
							StartUpActivity.this.finish();
						}
					}
				});
				// Cancelling from inside its own task makes this run the timer's last. Clearing
				// the field lets onDestroy skip the cancel.
				timer.cancel();
				timer = null;
			}
		}, 1000);// 这里的时间定为1秒钟，设置数值即可

		/** 这里是viewpager显示的内容 */
		view = new ImageView(this);
		view2 = new ImageView(this);
		view3 = new ImageView(this);

		if (LanguageJudgeUtil.isEnglishLanguage(context)) {
			view.setImageResource(R.drawable.ydy_itc_en_01);
			view2.setImageResource(R.drawable.ydy_itc_en_02);
			view3.setImageResource(R.drawable.ydy_itc_en_03);
		} else if (LanguageJudgeUtil.isFranchLanguage(context)) {
			view.setImageResource(R.drawable.start_up_pic_fr_0);
			view2.setImageResource(R.drawable.start_up_pic_fr_1);
			view3.setImageResource(R.drawable.start_up_pic_fr_2);
		}else {
			view.setImageResource(R.drawable.ydy_itc_01);
			view2.setImageResource(R.drawable.ydy_itc_02);
			view3.setImageResource(R.drawable.ydy_itc_03);
		}

		view.setScaleType(ImageView.ScaleType.FIT_XY);
		view2.setScaleType(ImageView.ScaleType.FIT_XY);
		view3.setScaleType(ImageView.ScaleType.FIT_XY);

		// Insertion order fixes the page indexes 0 to 2 that onPageSelected maps to dots and
		// buttons.
		imagesId.add(0, view);
		imagesId.add(1, view2);
		imagesId.add(2, view3);
		// 适配
		MyViewPagerAdapter pagerAdapter = new MyViewPagerAdapter(imagesId);
		startUpViewPager.setAdapter(pagerAdapter);

		// onPageSelected does not fire for the initial page, so the first dot is marked here.
		changSelectDot(dot_one);

		startUpViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset , int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// Pages 0 and 1 show the dots and the skip text; the last page swaps both for the
				// open button.
				if (position == 0) {
					changSelectDot(dot_one);
					layout_dots.setVisibility(View.VISIBLE);
					btn_open.setVisibility(View.GONE);
					skip_text.setVisibility(View.VISIBLE);

				} else if (position == 1) {
					changSelectDot(dot_two);
					layout_dots.setVisibility(View.VISIBLE);
					btn_open.setVisibility(View.GONE);
					skip_text.setVisibility(View.VISIBLE);

				} else if (position == 2) {
					layout_dots.setVisibility(View.GONE);
					btn_open.setVisibility(View.VISIBLE);
					skip_text.setVisibility(View.GONE);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

	}

	private class MyViewPagerAdapter extends PagerAdapter {

		/**
		 * Holds the same list instance as the activity's imagesId, not a copy.
		 */
		private List<ImageView> imagesId;

		public MyViewPagerAdapter(List<ImageView> imagesId) {
			this.imagesId = imagesId;
		}

		@Override
		public int getCount() {
			return imagesId.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page is keyed by its ImageView, so a page matches only its own view.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView view = imagesId.get(position);
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(imagesId.get(position));
		}
	}

	/**
	 * 引导页选中状态变化
	 * @param iv
	 */
	private void changSelectDot(ImageView iv) {
		// All three dots are first reset to one drawable, then iv gets the other, so only one dot
		// is ever marked.
		dot_one.setImageResource(R.drawable.weixuan_startup_itc);
		dot_two.setImageResource(R.drawable.weixuan_startup_itc);
		dot_three.setImageResource(R.drawable.weixuan_startup_itc);
		iv.setImageResource(R.drawable.weixuan_startup);
	}

	/**
	 * 底部按钮的点击
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Skip falls through to the open-button case, so both start LoginActivity and close
			// the splash.
			case R.id.skip_text :  //跳过按钮
			case R.id.btn_open:
				startActivity(new Intent(StartUpActivity.this, LoginActivity.class));
				finish();
				break ;
		}


	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Leaving the splash before its second is up cancels its pending step. The field is read
		// once, since the timer's own task clears it.
		Timer pending = timer;
		if (pending != null) {
			pending.cancel();
		}
	}

}
