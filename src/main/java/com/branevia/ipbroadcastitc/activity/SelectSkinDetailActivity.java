/*
 * Shows the details of one of five built-in skins, chosen by the int extra "position", and lets
 * the user apply that skin or view its three preview images full size. onCreate binds the views,
 * sets SKIN_DIR and then fills the screen from parallel resource arrays indexed by
 * curSkinPosition. On apply, position 0 restores the default theme; the other positions copy a
 * named skin file into SKIN_DIR and load it through SkinManager. Either way the activity then
 * posts UpdateSkinEvent, sets RESULT_OK and finishes. Tapping a preview flips isEnlarge, which
 * switches between the detail layout and a ViewPager of the full-size images.
 */
package com.branevia.ipbroadcastitc.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branevia.ipbroadcastitc.R;
import com.branevia.ipbroadcastitc.event.UpdateSkinEvent;
import com.branevia.ipbroadcastitc.utils.ActivityCollector;
import com.branevia.ipbroadcastitc.utils.BitmapUtil;
import com.branevia.ipbroadcastitc.utils.ToastUtil;
import com.umeng.message.PushAgent;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

import ren.solid.library.utils.FileUtils;
import ren.solid.skinloader.base.SkinBaseActivity;
import ren.solid.skinloader.listener.ILoaderListener;
import ren.solid.skinloader.load.SkinManager;

/**
 *  选择换肤 -- 皮肤详情页
 */

public class SelectSkinDetailActivity extends SkinBaseActivity implements View.OnClickListener {

	//上边部分控件
	private RelativeLayout ll_common_top_allView;
	private TextView zhongduan_info_top_bar_txt;
	//图片的皮肤描述布局部分
	private ImageView skin_detail_left_image; //图片左侧的image
	private TextView skin_detail_name_text; //皮肤名称
	private TextView skin_detail_context_text; //皮肤分主题描述

	//按钮
	private TextView skin_detail_play_text; //换肤--分主题按钮

	//不显示大图的时候要隐藏的部分
	private LinearLayout ll_top_view;

	//大图显示展示的ViewPager
	private ViewPager skin_detail_viewPager;
	/**
	 * Hidden together with the top bar and ll_top_view while the enlarged ViewPager is showing.
	 */
	private HorizontalScrollView hsv_bottom_view; //图片列表的父布局
	/**
	 * Its first three children are cast to ImageView. onClick tells them apart by the ids
	 * skin_perView_image01 to 03, so the layout must keep that order and those ids.
	 */
	private LinearLayout ll_skin_detail_images;
	private ImageView previewImage01; //预览图片
	private ImageView previewImage02;
	private ImageView previewImage03;
	private ImageView skin_zoom_image; //大图图片
	private Context context;
	/**
	 * Built again on every enlarge, so it only ever holds the images of the skin currently shown.
	 */
	private MySkinDetailViewPagerAdapter detailViewPagerAdapter;

	//定义换肤信息的数据资源
	private int[] imageLefts= {R.mipmap.skin_blue_small , R.mipmap.skin_green_small , R.mipmap.skin_red_small ,
			R.mipmap.skin_orange_small , R.mipmap.skin_purple_small
	} ;
	/**
	 * Both this array and imageLefts are indexed by curSkinPosition 0 to 4. Their order must match
	 * the SKIN_INDEX cases and the skin file names used in onClick.
	 */
	private int[] skin_describe = {R.string.skin_blue_describe , R.string.skin_green_describe , R.string.skin_red_describe ,
			R.string.skin_orange_describe , R.string.skin_purple_describe} ;

	//预览的图片
	private int[] previewImageOnes = {R.mipmap.skin_preview_blue01 , R.mipmap.skin_preview_blue02 , R.mipmap.skin_preview_blue03 } ;
	/**
	 * Each preview array has three entries, one per preview ImageView. The same array also sets
	 * the page count of the enlarged ViewPager.
	 */
	private int[] previewImageTwos = {R.mipmap.skin_preview_green01 , R.mipmap.skin_preview_green02 , R.mipmap.skin_preview_green03 } ;
	private int[] previewImageThrees = {R.mipmap.skin_preview_red01 , R.mipmap.skin_preview_red02 , R.mipmap.skin_preview_red03 } ;
	private int[] previewImageFours = {R.mipmap.skin_preview_orange01 , R.mipmap.skin_preview_orange02 , R.mipmap.skin_preview_orange03 } ;
	private int[] previewImageFives = {R.mipmap.skin_preview_purple01 , R.mipmap.skin_preview_purple02 , R.mipmap.skin_preview_purple03 } ;


	//图片的压缩大小
	private static final int ZOOM_WIDTH = 300 ;
	/**
	 * Passed to BitmapUtil as the requested width and height when the three small previews are
	 * decoded.
	 */
	private static final int ZOOM_HEIGHT = 534 ;
	/**
	 * True means the next preview tap opens the enlarged view. changeSkinEnlarge flips it on every
	 * call.
	 */
	private boolean isEnlarge = true ; //设置是否显示大图

	private static final int SKIN_INDEX00 = 0;
	private static final int SKIN_INDEX01 = 1;
	private static final int SKIN_INDEX02 = 2;
	private static final int SKIN_INDEX03 = 3;
	private static final int SKIN_INDEX04 = 4;
	/**
	 * Read from the intent, with 0 as the default. A value outside 0 to 4 matches no case, so the
	 * labels stay as inflated and the apply button does nothing.
	 */
	private int curSkinPosition = 0 ; //当前展示的 皮肤位置

	/**
	 * Static, but reassigned in every onCreate before any click can reach sureChangeSkin, which
	 * joins it with a skin file name.
	 */
	private static String SKIN_DIR ; //皮肤文件目录

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fullscreen flag is added only on API 19 and above.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {//19版本手机
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		setContentView(R.layout.activity_select_skin_detail);
		// Registered under a fixed string key.
		ActivityCollector.addActivity("SelectSkinDetailActivity" ,this);
		context = this;
		PushAgent.getInstance(context).onAppStart();
		initView();
		SKIN_DIR = FileUtils.getSkinDirPath(context);
		initData();

	}

	private void initView() {

		findViewById(R.id.zhongduan_info_top_bar_back).setOnClickListener(this);

		//上边的布局
		ll_common_top_allView = findViewById(R.id.ll_common_top_allView);
		zhongduan_info_top_bar_txt = findViewById(R.id.zhongduan_info_top_bar_txt);
		//皮肤图片描述
		skin_detail_left_image = findViewById(R.id.skin_detail_left_image);
		skin_detail_name_text = findViewById(R.id.skin_detail_name_text);
		skin_detail_context_text = findViewById(R.id.skin_detail_context_text);
		//换肤 -- 分主题
		skin_detail_play_text = findViewById(R.id.skin_detail_play_text);
		//隐藏的父布局
		ll_top_view = findViewById(R.id.ll_top_view);

		//大图图片的横向滑动布局
		skin_detail_viewPager = findViewById(R.id.skin_detail_viewPager);
		hsv_bottom_view = findViewById(R.id.hsv_bottom_view);
		ll_skin_detail_images = findViewById(R.id.ll_skin_detail_images);
		// These casts assume the first three children of the container are ImageViews.
		previewImage01 = (ImageView)ll_skin_detail_images.getChildAt(0);
		previewImage02 = (ImageView)ll_skin_detail_images.getChildAt(1);
		previewImage03 = (ImageView)ll_skin_detail_images.getChildAt(2);

		skin_detail_play_text.setOnClickListener(this);
		previewImage01.setOnClickListener(this);
		previewImage02.setOnClickListener(this);
		previewImage03.setOnClickListener(this);
		zhongduan_info_top_bar_txt.setText(R.string.set_change_skin);

	}

	private void initData() {
		// The button text also serves as state: onClick compares it with the in_of_use string to
		// decide whether applying is allowed.
		skin_detail_play_text.setText(R.string.application); //换肤应用
		Intent intent = getIntent();
		boolean isCurPlaySkin = intent.getBooleanExtra("isCurPlaySkin" ,false) ;
		if(isCurPlaySkin == true){
			skin_detail_play_text.setText(R.string.in_of_use); //正在使用中
		}
		// Example: position 2 gives the red name, the red button shape, imageLefts[2],
		// skin_describe[2] and the three previewImageThrees images.
		curSkinPosition = intent.getIntExtra("position" ,0);
		switch (curSkinPosition){
			case SKIN_INDEX00 : //第一个
				skin_detail_name_text.setText(R.string.set_skin_sea_blue);//蓝色
				//设置按钮的背景
				skin_detail_play_text.setBackground(ContextCompat.getDrawable(context ,R.drawable.button_shape_blue_deep));
				//设置预览图和图片描述
				skinPreViewChange(imageLefts[0] ,skin_describe[0] ,
						previewImageOnes[0] ,previewImageOnes[1] ,previewImageOnes[2]);
				break ;

			case SKIN_INDEX01 : //第二个
				skin_detail_name_text.setText(R.string.set_skin_sea_green);//绿色
				skin_detail_play_text.setBackground(ContextCompat.getDrawable(context ,R.drawable.button_shape_green_deep));
				//设置预览图和图片描述
				skinPreViewChange(imageLefts[1] ,skin_describe[1] ,
						previewImageTwos[0] ,previewImageTwos[1] ,previewImageTwos[2]);
				break ;

			case SKIN_INDEX02 : //第三个
				skin_detail_name_text.setText(R.string.set_change_skin_red); //红色
				skin_detail_play_text.setBackground(ContextCompat.getDrawable(context ,R.drawable.button_shape_red_deep));
				//设置预览图和图片描述
				skinPreViewChange(imageLefts[2] ,skin_describe[2] ,
						previewImageThrees[0] ,previewImageThrees[1] ,previewImageThrees[2]);
				break ;

			case SKIN_INDEX03 : //第四个
				skin_detail_name_text.setText(R.string.set_change_skin_orange); //橙色
				skin_detail_play_text.setBackground(ContextCompat.getDrawable(context ,R.drawable.button_shape_orange_deep));
				//设置预览图和图片描述
				skinPreViewChange(imageLefts[3] ,skin_describe[3] ,
						previewImageFours[0] ,previewImageFours[1] ,previewImageFours[2]);
				break ;

			case SKIN_INDEX04 : //第五个
				skin_detail_name_text.setText(R.string.set_change_skin_violet); //紫色
				skin_detail_play_text.setBackground(ContextCompat.getDrawable(context ,R.drawable.button_shape_purple_deep));
				//设置预览图和图片描述
				skinPreViewChange(imageLefts[4] ,skin_describe[4] ,
						previewImageFives[0] ,previewImageFives[1] ,previewImageFives[2]);
				break ;
		}

	}

	/**
	 * 皮肤预览图片 及描述文字 变化
	 */
	private void skinPreViewChange(int imageLeft ,int skin_describe ,
								   int previewImageOne , int previewImageOne2 ,int previewImageOne3){
		skin_detail_left_image.setImageResource(imageLeft);
		skin_detail_context_text.setText(skin_describe);
		//图片压缩 下边的三个
		Bitmap bitmap01 = BitmapUtil.decodeSampledBitmapFromResource(context.getResources() , previewImageOne , ZOOM_WIDTH , ZOOM_HEIGHT);
		Bitmap bitmap02 = BitmapUtil.decodeSampledBitmapFromResource(context.getResources() , previewImageOne2 , ZOOM_WIDTH , ZOOM_HEIGHT);
		Bitmap bitmap03 = BitmapUtil.decodeSampledBitmapFromResource(context.getResources() , previewImageOne3, ZOOM_WIDTH , ZOOM_HEIGHT);

		previewImage01.setImageBitmap(bitmap01);
		previewImage02.setImageBitmap(bitmap02);
		previewImage03.setImageBitmap(bitmap03);

	}


	@Override
	public void onClick(View view) {
		switch (view.getId()){
			case R.id.skin_detail_play_text : //换肤 --应用
				switch (curSkinPosition){
					case SKIN_INDEX00 : //第一个
						// The check compares the displayed label with the string resource, so any
						// change to how the label is set also changes whether applying is blocked.
						if(skin_detail_play_text.getText().equals(getResources().getString(R.string.in_of_use))){
							ToastUtil.show (context ,getResources().getString(R.string.skin_in_of_use_show));
						}else {
							//恢复默认皮肤
							SkinManager.getInstance().restoreDefaultTheme();
							//发送到主页面刷新
							EventBus.getDefault().post(new UpdateSkinEvent(true));
							// The result is set before finish so the calling activity receives
							// RESULT_OK.
							setResult(RESULT_OK);
							ToastUtil.show (context ,R.string.change_skin_success_show);
							finish();
						}

						break ;

					case SKIN_INDEX01 : //第二个
						if(skin_detail_play_text.getText().equals(getResources().getString(R.string.in_of_use))){
							ToastUtil.show (context ,getResources().getString(R.string.skin_in_of_use_show));
						}else {
							// The name is used both as the source passed to FileUtils.moveRawToDir
							// and as the file name under SKIN_DIR.
							sureChangeSkin("skin_green_release.skin");
						}


						break ;

					case SKIN_INDEX02 : //第三个

						if(skin_detail_play_text.getText().equals(getResources().getString(R.string.in_of_use))){
							ToastUtil.show (context ,getResources().getString(R.string.skin_in_of_use_show));
						}else {
							sureChangeSkin("skin_red_release.skin");
						}

						break ;

					case SKIN_INDEX03 : //第四个

						if(skin_detail_play_text.getText().equals(getResources().getString(R.string.in_of_use))){
							ToastUtil.show (context ,getResources().getString(R.string.skin_in_of_use_show));
						}else {
							sureChangeSkin("skin_orange_release.skin");
						}

						break ;

					case SKIN_INDEX04 : //第五个
						if(skin_detail_play_text.getText().equals(getResources().getString(R.string.in_of_use))){
							ToastUtil.show (context ,getResources().getString(R.string.skin_in_of_use_show));
						}else {
							sureChangeSkin("skin_purple_release.skin");
						}

						break ;
				}

				break ;
			// The three preview taps pass index 0, 1 or 2, which becomes the first page shown when
			// the view is enlarged.
			case R.id.skin_perView_image01 :
				changeSkinEnlarge(0);
				break ;

			case R.id.skin_perView_image02 :
				changeSkinEnlarge(1);
				break ;

			case R.id.skin_perView_image03 :
				changeSkinEnlarge(2);
				break ;


			case R.id.zhongduan_info_top_bar_back:
				finish();
				break ;

		}
	}

	/**
	 * 确定应用切换皮肤
	 * @param skinName 皮肤名称
	 */
	private void sureChangeSkin(String skinName){
		// The target path is built as SKIN_DIR, then the file separator, then the skin file name.
		String skinFullName = SKIN_DIR + File.separator + skinName ;
		//移动到指定磁盘路径
		FileUtils.moveRawToDir(context  ,skinName , skinFullName);
		//判断文件是否存在，
		File skin = new File(skinFullName);
		// If the copy did not produce the file, nothing follows: no toast is shown and the
		// activity stays open.
		if(skin.exists()){
			//加载皮肤
			SkinManager.getInstance().load(skin.getAbsolutePath(), new ILoaderListener() {
				@Override
				public void onStart() {

				}

				@Override
				public void onSuccess() {
					//发送到主页面刷新
					EventBus.getDefault().post(new UpdateSkinEvent(true));
					setResult(RESULT_OK);
					finish();
					ToastUtil.show (context ,R.string.change_skin_success_show);
				}

				@Override
				public void onFailed() {

				}
			});
		}

	}

	/**
	 * 图片放大 （大图）展示功能
	 * @param index 当前小图的下标
	 */
	private void changeSkinEnlarge(int index ){

		// The enlarge branch hides the top bar, the description block and the thumbnail strip,
		// then fills the ViewPager from the preview array of the current skin.
		if(isEnlarge == true){
			ll_common_top_allView.setVisibility(View.GONE);
			ll_top_view.setVisibility(View.GONE);
			hsv_bottom_view.setVisibility(View.GONE);
			skin_detail_viewPager.setVisibility(View.VISIBLE);
			switch (curSkinPosition){
				case SKIN_INDEX00 : //第一个
					showViewPagerImages(index ,previewImageOnes);
					break ;

				case SKIN_INDEX01 : //第二个
					showViewPagerImages(index ,previewImageTwos);
					break ;

				case SKIN_INDEX02 : //第三个
					showViewPagerImages(index ,previewImageThrees);
					break ;

				case SKIN_INDEX03 : //第四个
					showViewPagerImages(index ,previewImageFours);
					break ;

				case SKIN_INDEX04 : //第五个
					showViewPagerImages(index ,previewImageFives);
					break ;
			}
			isEnlarge = false ;
		}else {
			// The collapse branch ignores index. It restores the three hidden sections and hides
			// the ViewPager, whose adapter stays in place until the next enlarge replaces it.
			ll_common_top_allView.setVisibility(View.VISIBLE);
			ll_top_view.setVisibility(View.VISIBLE);
			hsv_bottom_view.setVisibility(View.VISIBLE);
			skin_detail_viewPager.setVisibility(View.GONE);
			isEnlarge = true ;
		}

	}

	/**
	 * 显示 viewPage 图片
	 * @param index  显示item的下标
	 * @param curImages 当前状态下的图片集合
	 */
	private void showViewPagerImages( int index , int[] curImages){
		// New ImageViews are created on every call, one per resource, each showing the full image
		// without the downsampling used for the thumbnails.
		ImageView[] imageViews = new ImageView[curImages.length];
		for (int i = 0 ; i < imageViews.length ; i ++){
			ImageView view = new ImageView(context);
			view.setImageResource(curImages[i]);
			imageViews[i] = view ;
		}
		detailViewPagerAdapter = new MySkinDetailViewPagerAdapter(imageViews);
		skin_detail_viewPager.setAdapter(detailViewPagerAdapter);
		// This is called after setAdapter so that index is a valid page. Example: tapping the
		// third preview gives index 2, so the last of the three pages opens.
		skin_detail_viewPager.setCurrentItem(index);

	}

	/**
	 * Each page's key is its own ImageView, which is why isViewFromObject compares by identity.
	 */
	private class MySkinDetailViewPagerAdapter extends PagerAdapter {

		/**
		 * 大图预览所用到的图片
		 */
		private ImageView[] imageViews;

		private MySkinDetailViewPagerAdapter(ImageView[] imageViews) {
			this.imageViews = imageViews;
		}

		@Override
		public Object instantiateItem(ViewGroup container , int position) {
			container.addView(imageViews[position]);
			//添加点击按钮
			imageViews[position].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// isEnlarge is false while the pager is visible, so tapping any full image
					// runs the collapse branch and returns to the detail layout.
					changeSkinEnlarge(position);
				}
			});
			return imageViews[position];
		}

		@Override
		public void destroyItem(ViewGroup container , int position , Object object) {
			// The view is removed by position from the same array that instantiateItem added it
			// from.
			container.removeView(imageViews[position]);
		}

		@Override
		public int getCount() {
			return imageViews.length;
		}

		@Override
		public boolean isViewFromObject(View view , Object object) {
			return view == object;
		}

	}



}
