package cn.m4399.recharge.ui.widget;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * 充值帮助页
 */
public class FtnnHelpWebDialog extends DialogFragment {
    public static final String HELP_URL = "http://m.recharge.example/pay/help.html";

    public static FtnnHelpWebDialog newInstance() {
        return new FtnnHelpWebDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView web = new WebView(getActivity());
        web.loadUrl(HELP_URL);
        return web;
    }
}
