/*
 * Shows a titled edit dialog prefilled with a given text and hands the edited text to an
 * OnOkClickListener when it is confirmed. The constructor only stores the title, content, context
 * and callback, and onCreate builds the views. A text watcher on the edit box shows the clear icon
 * only while there is text. The confirm button rejects empty input, and input that equals the
 * original text once trimmed, with a toast and keeps the dialog open. Cancel, the back key and the
 * clear icon never call the callback.
 */
package com.branevia.ipbroadcastitc.widget.custom;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.branevia.ipbroadcastitc.R;
import com.branevia.ipbroadcastitc.utils.ToastUtil;

public class CommonDialog extends Dialog implements TextWatcher {
    private String title;
    private String content;
    private EditText custom_edit_dialog_content;
    private ImageView custom_edit_dialog_content_delete;
    private Context context;

    public CommonDialog(Context context, String title, String content, OnOkClickListener OkListener) {
        super(context);
        this.context = context;
        this.title = title;
        this.content = content;
        this.mOkListener = OkListener;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView below, because Android
        // rejects it once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);//始终显示软键盘
        this.setContentView(R.layout.custom_edit_dialog);
        TextView custom_okcancel_dialog_title = (TextView) findViewById(R.id.custom_edit_dialog_title);
        custom_okcancel_dialog_title.setText(title);
        custom_edit_dialog_content = (EditText) findViewById(R.id.custom_edit_dialog_content);
        custom_edit_dialog_content.addTextChangedListener(this);//添加文本变化监听事件
        //删除内容项
        custom_edit_dialog_content_delete = (ImageView) findViewById(R.id.custom_edit_dialog_content_delete);
        custom_edit_dialog_content_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                custom_edit_dialog_content.setText("");
            }
        });
        // Setting the text fires the watcher added above, which uses the delete icon found above,
        // so a nonempty initial text shows the icon and an empty one hides it.
        custom_edit_dialog_content.setText(content);
        // Puts the cursor after the last character; content must not be null, since its length is
        // read here and the OK check calls content.equals.
        custom_edit_dialog_content.setSelection(content.length());
        InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager != null) {
            inputManager.showSoftInputFromInputMethod(custom_edit_dialog_content.getWindowToken(), 0);
        }
        //确认按钮
        TextView custom_ok_dialog_confirm = (TextView) findViewById(R.id.custom_ok_dialog_confirm);
        // This is the field named OnOkClickListener, not the interface; it validates the text
        // before it calls mOkListener.
        custom_ok_dialog_confirm.setOnClickListener(OnOkClickListener);
        //取消按钮
        TextView custom_cancel_dialog_confirm = (TextView) findViewById(R.id.custom_cancel_dialog_confirm);
        custom_cancel_dialog_confirm.setOnClickListener(OnCancelClickListener);
        setCanceledOnTouchOutside(false);//设置点击空白处的时候，是否隐藏窗口
    }

    /***
     * 弹出软键盘
     */
    public void showKeyboard() {
        // The edit box exists only after onCreate has run, so a call before that does nothing.
        if (custom_edit_dialog_content != null) {
            //设置可获得焦点
            custom_edit_dialog_content.setFocusable(true);
            custom_edit_dialog_content.setFocusableInTouchMode(true);
            //请求获得焦点
            custom_edit_dialog_content.requestFocus();
            //调用系统输入法
            InputMethodManager inputManager =
                    (InputMethodManager) custom_edit_dialog_content.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputManager != null) {
                inputManager.showSoftInput(custom_edit_dialog_content, 0);
            }
        }
    }

    /***
     * 返回键关闭弹出框
     */
    @Override
    public boolean onKeyDown(int keyCode, @NonNull android.view.KeyEvent event) {
        // Only the first key-down of a back press closes the dialog and consumes the event;
        // auto-repeat events from a held key, and all other keys, get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            dismiss();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
    //取消按钮销毁弹出框对象
    private View.OnClickListener OnCancelClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            //销毁Dialog对象
            dismiss();
        }
    };

    //确定按钮销毁弹出框对象
    private View.OnClickListener OnOkClickListener = new View.OnClickListener() {
        //调用以下方法刷新UI
        @Override
        public void onClick(View v) {
            // Example with content "abc": an empty box shows the show62 toast, "abc " trims to
            // "abc" and shows the show63 toast with the dialog still open, and "abd" closes the
            // dialog and delivers "abd".
            if (custom_edit_dialog_content.getText().length() > 0) {
                if (content.equals(custom_edit_dialog_content.getText().toString().trim())) {
                    ToastUtil.show(getContext(), context.getResources().getString(R.string.show63));
                } else {
                    //销毁Dialog对象
                    dismiss();
                    // The dialog is already dismissed when the callback runs, and the callback
                    // receives the untrimmed text; with a null mOkListener the dialog just closes.
                    if (mOkListener != null) {
                        mOkListener.refreshActivityUI(custom_edit_dialog_content.getText().toString());
                    }
                }
            } else {
                ToastUtil.show(getContext(), context.getResources().getString(R.string.show62));
            }
        }
    };

    /**
     * 给外界提供的接口，在哪个Activity上调用就实现哪个Activity上的这个方法
     */
    public OnOkClickListener mOkListener;

    /**
     * Called only for confirmed, nonempty, changed text; mOkListener is public and read only when
     * OK is pressed, so it can be replaced after construction.
     */
    public interface OnOkClickListener {
        void refreshActivityUI(String content);
    }

    /**
     * 设置删除图片是否可见
     */
    protected void setClearIconVisible(boolean visible) {
        // GONE, unlike INVISIBLE, also frees the icon's space in the layout.
        if (visible) {
            custom_edit_dialog_content_delete.setVisibility(View.VISIBLE);
        } else {
            custom_edit_dialog_content_delete.setVisibility(View.GONE);
        }
    }

    //添加文本变化监听事件
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Reads the edit box, which already holds the change, so the icon follows every edit,
     * including the clear icon's setText("").
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        //根据长度决定是否显示删除图片
        if (custom_edit_dialog_content.getText().length() > 0) {
            setClearIconVisible(true);
        } else {
            setClearIconVisible(false);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
