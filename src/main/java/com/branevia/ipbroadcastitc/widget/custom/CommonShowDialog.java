package com.branevia.ipbroadcastitc.widget.custom;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.branevia.ipbroadcastitc.R;

/**
 * Two-button confirm dialog with the same structure as CommonDialog: OK and Cancel each dismiss
 * the dialog and then call their listener; Back only dismisses. setTextCancel(null) leaves
 * only the OK button.
 */
public class CommonShowDialog extends Dialog {
    private String title;
    private String content;
    private String textOK;
    private String textCancel;
    private boolean isShowCancel = true;
    private TextView custom_show_dialog_ok;
    private TextView custom_show_dialog_cancel;

    public CommonShowDialog(Context context, String title, String content, OnOkClickListener OkListener) {
        this(context, title, content, null, OkListener);
    }

    public CommonShowDialog(Context context, String title, String content, OncencleClickListener cencleListener,
                            OnOkClickListener OkListener) {
        super(context);
        this.title = title;
        this.content = content;
        this.mCencleListener = cencleListener;
        this.mOkListener = OkListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before setContentView, because Android rejects window features requested
        // after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.custom_show_dialog);
        TextView custom_show_dialog_title = (TextView) findViewById(R.id.custom_show_dialog_title);
        custom_show_dialog_title.setText(title);
        TextView custom_show_dialog_content = (TextView) findViewById(R.id.custom_show_dialog_content);
        custom_show_dialog_content.setText(content);
        //确认按钮
        custom_show_dialog_ok = (TextView) findViewById(R.id.custom_show_dialog_ok);
        custom_show_dialog_ok.setOnClickListener(OnOkClickListener);
        //取消按钮
        custom_show_dialog_cancel = (TextView) findViewById(R.id.custom_show_dialog_cancel);
        custom_show_dialog_cancel.setOnClickListener(OnCancelClickListener);
        setCanceledOnTouchOutside(false);
        updateButtons();
    }

    /**
     * Label of the OK button. It may be set before or after the dialog is first shown.
     */
    public void setTextOK(String textOK) {
        this.textOK = textOK;
        updateButtons();
    }

    /**
     * Label of the Cancel button; null removes the button.
     */
    public void setTextCancel(String textCancel) {
        this.textCancel = textCancel;
        this.isShowCancel = textCancel != null;
        updateButtons();
    }

    /**
     * The buttons exist only after onCreate, so labels set earlier are applied there.
     */
    private void updateButtons() {
        if (custom_show_dialog_ok == null) {
            return;
        }
        if (textOK != null) {
            custom_show_dialog_ok.setText(textOK);
        }
        if (textCancel != null) {
            custom_show_dialog_cancel.setText(textCancel);
        }
        custom_show_dialog_cancel.setVisibility(isShowCancel ? View.VISIBLE : View.GONE);
    }

    //取消按钮销毁弹出框对象
    private View.OnClickListener OnCancelClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            dismiss();
            if (mCencleListener != null) {
                mCencleListener.onClick();
            }
        }
    };

    //确定按钮销毁弹出框对象
    private View.OnClickListener OnOkClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
            if (mOkListener != null) {
                mOkListener.onClick();
            }
        }
    };

    private OnOkClickListener mOkListener;
    private OncencleClickListener mCencleListener;

    public interface OnOkClickListener {
        void onClick();
    }

    public interface OncencleClickListener {
        void onClick();
    }
}
