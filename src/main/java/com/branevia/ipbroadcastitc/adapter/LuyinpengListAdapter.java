/*
 * Lists the saved recordings and turns row taps into callbacks for a player that the caller owns.
 * The constructor and notifyDataSetChange both run loadFiles, which fills fileNames and durations
 * as parallel arrays that onBindViewHolder indexes by position. showPosition is the one piece of
 * row state kept across binds. The play handler moves it and rebinds the old row, and the public
 * setSeekBarShow can move or clear it as playback starts and stops. Each row handler checks
 * isTouchable first, and deleting a file reloads the whole list and posts a
 * BoyinshiEditReStateEvent.
 */
package com.branevia.ipbroadcastitc.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.branevia.ipbroadcastitc.R;
import com.branevia.ipbroadcastitc.cache.AppDataCache;
import com.branevia.ipbroadcastitc.event.BoyinshiEditReStateEvent;
import com.branevia.ipbroadcastitc.utils.FileUtil;
import com.branevia.ipbroadcastitc.utils.StringUtil;
import com.branevia.ipbroadcastitc.utils.TimeUtil;
import com.branevia.waveview.AudioPlayer;
import com.branevia.waveview.FileUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * The recordings in FileUtils.getAppPath(), one row per file in the order FileUtil.getFileNames
 * gives, so adapter positions index those names. A row shows the name the user typed when saving
 * (stored in AppDataCache under StringUtil.getfilename of the path), or the file name when there
 * is none. Seek bars work in whole seconds. While the listener's onTouch returns true (a
 * recording is running), taps on the rows are ignored.
 */
public class LuyinpengListAdapter extends RecyclerView.Adapter<LuyinpengListAdapter.LuyinpengViewHolder> {

    private Context context;
    private boolean isEdit;
    private String appPath;
    private String[] fileNames = new String[0];
    /**
     * Durations in ms, read once per file when the list is loaded.
     */
    private int[] durations = new int[0];
    /**
     * The row whose seek bar and stop button are shown, -1 for none.
     */
    private int showPosition = -1;
    /**
     * Receives every row action. While it is null, isTouchable is false and all row taps are
     * dropped.
     */
    private OnItemClickListener mOnItemClickLitener;

    public LuyinpengListAdapter(Context context, boolean isEdit) {
        this.context = context;
        this.isEdit = isEdit;
        loadFiles();
    }

    /**
     * Replaces both arrays together, so durations[i] always belongs to fileNames[i]. Each duration
     * is read from its file here, so the cost grows with the number of recordings and falls on the
     * calling thread.
     */
    private void loadFiles() {
        appPath = FileUtils.getAppPath();
        String[] names = FileUtil.getFileNames(appPath);
        // A null name array becomes an empty one, so getItemCount and onBindViewHolder never index
        // null.
        fileNames = names == null ? new String[0] : names;
        durations = new int[fileNames.length];
        for (int i = 0; i < fileNames.length; i++) {
            durations[i] = AudioPlayer.getDurationLocation(context, appPath + fileNames[i]);
        }
    }

    /**
     * Reads the recordings folder again and redraws every row.
     */
    public void notifyDataSetChange() {
        loadFiles();
        // Cleared because positions may now point at other files, so no row keeps a seek bar from
        // before the reload.
        showPosition = -1;
        notifyDataSetChanged();
    }

    /**
     * True shows a delete button on every row.
     */
    public void setIsEditListData(boolean isEdit) {
        this.isEdit = isEdit;
        notifyDataSetChanged();
    }

    /**
     * Shows or hides the row's seek bar (with its time) and its stop button.
     */
    public void setSeekBarShow(LuyinpengViewHolder holder, boolean isShowSeekBar, boolean isShowStop) {
        // The position is read from the holder at this moment rather than from a bound value, so
        // it names the row where it sits in the adapter now.
        showPosition = isShowSeekBar ? holder.getAdapterPosition() : -1;
        holder.luyinpeng_item_show_sb.setVisibility(isShowSeekBar ? View.VISIBLE : View.INVISIBLE);
        holder.luyinpeng_item_start_time.setVisibility(isShowSeekBar ? View.VISIBLE : View.INVISIBLE);
        holder.luyinpeng_item_stop.setVisibility(isShowStop ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public LuyinpengViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LuyinpengViewHolder(LayoutInflater.from(context).inflate(R.layout.luyinpeng_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final LuyinpengViewHolder holder, final int position) {
        // The file name is appended directly to appPath as getAppPath returns it, with nothing
        // added between them.
        final String filePath = appPath + fileNames[position];
        String name = AppDataCache.getInstance().getString(StringUtil.getfilename(filePath));
        final String itemName = StringUtil.isEmpty(name) ? fileNames[position] : name;
        holder.luyinpeng_item_name.setText(itemName);
        holder.luyinpeng_item_end_time.setText(TimeUtil.getMSTime(durations[position]));
        holder.luyinpeng_item_start_time.setText(R.string.luyinpeng_base_time);
        holder.luyinpeng_item_play.setImageResource(R.drawable.luyinshi_play);
        // Whole seconds, truncated: a 65,400 ms file gives a max of 65, so the last 400 ms get no
        // step of their own.
        holder.luyinpeng_item_show_sb.setMax(durations[position] / 1000);
        // The old listener is removed before the reset to 0. Otherwise the setProgress call would
        // fire onProgressChanged and report an onSeekBarClick for the row that this recycled
        // holder showed before.
        holder.luyinpeng_item_show_sb.setOnSeekBarChangeListener(null);
        holder.luyinpeng_item_show_sb.setProgress(0);
        // Visibility is worked out from showPosition on every bind, so a recycled view never keeps
        // the seek bar of the row it showed before.
        boolean isShow = position == showPosition;
        holder.luyinpeng_item_show_sb.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
        holder.luyinpeng_item_start_time.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
        holder.luyinpeng_item_stop.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
        // GONE rather than INVISIBLE, so the delete button takes no room outside edit mode.
        holder.luyinpeng_item_delete.setVisibility(isEdit ? View.VISIBLE : View.GONE);

        holder.luyinpeng_item_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isTouchable()) {
                    mOnItemClickLitener.onSendClick(holder, itemName, position);
                }
            }
        });
        holder.luyinpeng_item_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isTouchable()) {
                    // The seek bar of the row being played is shown, and any other row's hidden.
                    if (showPosition != position) {
                        // The old row is saved before setSeekBarShow overwrites showPosition.
                        // Rebinding that row afterwards hides its bar, because its position no
                        // longer matches.
                        int oldPosition = showPosition;
                        setSeekBarShow(holder, true, true);
                        if (oldPosition >= 0) {
                            notifyItemChanged(oldPosition);
                        }
                    }
                    // Called on every permitted play tap, including when this row's bar was
                    // already shown.
                    mOnItemClickLitener.onPlayClick(holder, filePath, position);
                }
            }
        });
        holder.luyinpeng_item_stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isTouchable()) {
                    mOnItemClickLitener.onStopClick(position);
                }
            }
        });
        holder.luyinpeng_item_show_sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (isTouchable()) {
                    // Forwards both user drags and programmatic progress changes, which fromUser
                    // tells apart. Progress is in seconds.
                    mOnItemClickLitener.onSeekBarClick(seekBar, progress, fromUser, position, holder, filePath);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        holder.luyinpeng_item_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isTouchable()) {
                    // The file is deleted before the reload so that loadFiles no longer lists it.
                    // Every row is then rebound and any shown seek bar is cleared.
                    FileUtil.deleteFile(filePath);
                    notifyDataSetChange();
                    // Lets the page show its empty view once the last recording is gone.
                    EventBus.getDefault().post(new BoyinshiEditReStateEvent(false));
                }
            }
        });
    }

    /**
     * False when no listener is set, or while onTouch reports that taps must be ignored.
     */
    private boolean isTouchable() {
        return mOnItemClickLitener != null && !mOnItemClickLitener.onTouch();
    }

    @Override
    public int getItemCount() {
        return fileNames.length;
    }

    /**
     * The play button, seek bar and elapsed-time text are public, and they reach the listener
     * through the holder passed to onPlayClick and onSeekBarClick.
     */
    public class LuyinpengViewHolder extends RecyclerView.ViewHolder {
        public ImageView luyinpeng_item_play;
        public SeekBar luyinpeng_item_show_sb;
        public TextView luyinpeng_item_start_time;
        TextView luyinpeng_item_name;
        TextView luyinpeng_item_end_time;
        ImageView luyinpeng_item_send;
        ImageView luyinpeng_item_stop;
        ImageView luyinpeng_item_delete;

        public LuyinpengViewHolder(View view) {
            super(view);
            luyinpeng_item_play = (ImageView) view.findViewById(R.id.luyinpeng_item_play);
            luyinpeng_item_show_sb = (SeekBar) view.findViewById(R.id.luyinpeng_item_show_sb);
            luyinpeng_item_start_time = (TextView) view.findViewById(R.id.luyinpeng_item_start_time);
            luyinpeng_item_name = (TextView) view.findViewById(R.id.luyinpeng_item_name);
            luyinpeng_item_end_time = (TextView) view.findViewById(R.id.luyinpeng_item_end_time);
            luyinpeng_item_send = (ImageView) view.findViewById(R.id.luyinpeng_item_send);
            luyinpeng_item_stop = (ImageView) view.findViewById(R.id.luyinpeng_item_stop);
            luyinpeng_item_delete = (ImageView) view.findViewById(R.id.luyinpeng_item_delete);
        }
    }

    /**
     * 设置item点击监听的接口和set方法
     */
    public interface OnItemClickListener {
        /**
         * itemName is the name the row shows: the typed name, or else the file name.
         */
        void onSendClick(LuyinpengViewHolder holder, String itemName, int position);

        /**
         * filePath is appPath plus the file name, as bound for that row.
         */
        void onPlayClick(LuyinpengViewHolder holder, String filePath, int position);

        /**
         * Only the position is passed, so hiding the row's seek bar through setSeekBarShow is left
         * to the listener.
         */
        void onStopClick(int position);

        void onSeekBarClick(SeekBar seekBar, int progress, boolean fromUser, int position,
                            LuyinpengViewHolder holder, String filePath);

        /**
         * True while row taps must be ignored.
         */
        boolean onTouch();
    }

    public void setOnItemClickLitener(OnItemClickListener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }
}
