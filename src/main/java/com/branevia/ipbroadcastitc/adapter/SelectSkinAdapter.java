/*
 * Shows a list of skin choices, each row an image and a name taken from two parallel resource-id
 * arrays, and marks the row that matches the skin now applied. The constructor calls
 * initSelectTheme, which asks SkinManager whether an external skin is loaded and, if one is, maps
 * its file name to row 1, 2, 3 or 4; with no external skin, row 0 is marked. onBindViewHolder
 * reads booleanHashMap to show or hide the check text for each row. It also forwards row taps,
 * with the row position, to the IAdapterClickListener.
 */
package com.branevia.ipbroadcastitc.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branevia.ipbroadcastitc.R;
import com.branevia.ipbroadcastitc.interfaces.IAdapterClickListener;

import java.util.HashMap;
import java.util.LinkedHashMap;

import ren.solid.library.utils.FileUtils;
import ren.solid.skinloader.load.SkinManager;

public class SelectSkinAdapter extends RecyclerView.Adapter<SelectSkinAdapter.MySelectSkinAdapterHolder> {

    private Context context;
    /**
     * 皮肤图片数组
     */
    private int[] images;
    /**
     * 皮肤文本名称数组
     */
    private int[] strSkins;
    /**
     * Must be set through setIAdapterClickListener before any row is tapped, since the click
     * handler calls it without a null check.
     */
    private IAdapterClickListener listener;
    /**
     * Keys are row positions. After initSelectTheme runs it holds one entry per row, and at most
     * one of them is true.
     */
    public HashMap<Integer, Boolean> booleanHashMap = new LinkedHashMap<>();

    public void setIAdapterClickListener(IAdapterClickListener listener){
        this.listener = listener;
    }

    public SelectSkinAdapter(Context context,int[] images,int[] strSkins){
        this.context = context;
        this.images = images;
        this.strSkins = strSkins;
        initSelectTheme();
    }

    @Override
    public MySelectSkinAdapterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MySelectSkinAdapterHolder(
                LayoutInflater.from(context).inflate(R.layout.activity_select_skin_item, parent, false));
    }

    @Override
    public void onBindViewHolder(MySelectSkinAdapterHolder holder, final int position) {

        holder.rl_skin_all_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is the one captured when the row was bound.
                listener.adapterClick(view,position);
            }
        });
        holder.skin_image_view.setImageResource(images[position]);
        holder.skin_text_name.setText(strSkins[position]);
        // get returns a Boolean that is unboxed here, so every bound position needs an entry;
        // initSelectTheme puts one in for 0 up to images.length - 1.
        holder.skin_text_check.setVisibility(booleanHashMap.get(position) ? View.VISIBLE : View.GONE);

    }




    @Override
    public int getItemCount() {
        // The row count follows images, so strSkins needs at least as many entries for
        // onBindViewHolder to index.
        return images.length;
    }

    public void initSelectTheme(){
        // Without an external skin, row 0 is marked.
        if(!SkinManager.getInstance().isExternalSkin()){
            selectSeekBox(0);
        }else {
            String skinPath = SkinManager.getInstance().getSkinPath();
            String skinName = FileUtils.getFileName(skinPath);
            // The literal file name is the receiver, so this matches when skinName is that whole
            // name or a substring of it; e.g. a path ending in skin_green_release.skin gives that
            // name and selects row 1.
            if("skin_green_release.skin".contains(skinName)){
                selectSeekBox(1);
            }else if("skin_red_release.skin".contains(skinName)){
                selectSeekBox(2);
            }else if("skin_orange_release.skin".contains(skinName)){
                selectSeekBox(3);
            }else if("skin_purple_release.skin".contains(skinName)){
                selectSeekBox(4);
            }else {
                // A skin file of any other name is none of these rows, so no row is marked.
                for (int i = 0; i < images.length; i++) {
                    booleanHashMap.put(i, false);
                }
            }

        }
    }

    /**
     * Clears every row first and then marks one, so calling it again moves the mark instead of
     * adding a second one.
     */
    private void selectSeekBox(int position) {
        for (int i = 0; i < images.length; i++) {
            booleanHashMap.put(i, false);
        }
        booleanHashMap.put(position, true);
    }

    class MySelectSkinAdapterHolder extends RecyclerView.ViewHolder {
        private RelativeLayout rl_skin_all_view;
        private ImageView skin_image_view;
        private TextView skin_text_check;
        private TextView skin_text_name;
        MySelectSkinAdapterHolder(View itemView) {
            super(itemView);

            rl_skin_all_view = itemView.findViewById(R.id.rl_skin_all_view);
            skin_image_view = itemView.findViewById(R.id.skin_image_view);
            skin_text_check = itemView.findViewById(R.id.skin_text_check);
            skin_text_name = itemView.findViewById(R.id.skin_text_name);
        }


    }
}
