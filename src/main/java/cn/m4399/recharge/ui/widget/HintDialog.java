/*
 * An alert dialog set up with a single confirm button whose label comes from a string resource.
 */
package cn.m4399.recharge.ui.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import cn.m4399.recharge.utils.common.FtnnRes;

/**
 * 带标题、消息和确定按钮的提示框
 */
public class HintDialog extends AlertDialog {

    public HintDialog(Context context) {
        super(context);
        // Because the listener is null, the button only closes the dialog.
        setButton(BUTTON_POSITIVE, FtnnRes.RStringStr("m4399_rec_confirm"), (DialogInterface.OnClickListener) null);
    }
}
