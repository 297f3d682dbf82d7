/*
 * Wraps the captcha layout in a dialog. Callers supply the refresh and confirm actions, set the
 * image, read the typed text and toggle the error hint.
 */
package cn.m4399.recharge.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import cn.m4399.recharge.utils.common.FtnnRes;

/**
 * 验证码输入框：图片（点击刷新）、输入框、错误提示和确定按钮
 */
public class CaptchaDialog extends Dialog {
    private ImageView image;
    private EditText input;
    private View error;

    public CaptchaDialog(Context context) {
        super(context);
        setTitle(FtnnRes.RStringStr("m4399_rec_captcha_title"));
        // The content view must be set before the lookups below, or findViewById finds nothing.
        setContentView(FtnnRes.RLayout("m4399_rec_dialog_captcha"));
        image = (ImageView) findViewById(FtnnRes.RId("captcha_image"));
        input = (EditText) findViewById(FtnnRes.RId("captcha_input"));
        error = findViewById(FtnnRes.RId("captcha_error"));
    }

    public void setOnRefreshListener(View.OnClickListener listener) {
        image.setOnClickListener(listener);
    }

    public void setOnConfirmListener(View.OnClickListener listener) {
        // Looks the button up on each call instead of keeping a field.
        findViewById(FtnnRes.RId("captcha_confirm")).setOnClickListener(listener);
    }

    public void setCaptchaImage(Bitmap bitmap) {
        image.setImageBitmap(bitmap);
    }

    public String getCaptchaInput() {
        return input.getText().toString();
    }

    public void setErrorVisibility(int visibility) {
        error.setVisibility(visibility);
    }

    public void resetCaptcha() {
        input.setText("");
        image.setImageBitmap(null);
        // INVISIBLE keeps the hint's space, so the layout does not shift when the hint reappears.
        error.setVisibility(View.INVISIBLE);
    }
}
