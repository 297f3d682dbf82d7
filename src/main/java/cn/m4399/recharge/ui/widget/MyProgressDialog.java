/*
 * A loading dialog the user cannot cancel, built through a factory, whose show and hide calls do
 * nothing when it is already in the wanted state.
 */
package cn.m4399.recharge.ui.widget;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 加载中对话框
 */
public class MyProgressDialog extends ProgressDialog {

    private MyProgressDialog(Context context) {
        super(context);
        // Back cannot close it, so callers must call hideDialog to remove it.
        setCancelable(false);
    }

    public static MyProgressDialog create(Context context, String message) {
        MyProgressDialog dialog = new MyProgressDialog(context);
        dialog.setMessage(message);
        return dialog;
    }

    public void showDialog() {
        if (!isShowing()) {
            show();
        }
    }

    public void hideDialog() {
        if (isShowing()) {
            dismiss();
        }
    }
}
