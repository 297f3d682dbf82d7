/*
 * A dialog fragment whose only view is a WebView that opens the help link, read from a string
 * resource.
 */
package cn.m4399.recharge.ui.widget;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import cn.m4399.recharge.utils.common.FtnnRes;

/**
 * 充值帮助页
 */
public class FtnnHelpWebDialog extends DialogFragment {
    public static FtnnHelpWebDialog newInstance() {
        return new FtnnHelpWebDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // FtnnRes must be initialised before this runs, because the link lookup goes through its
        // stored context.
        WebView web = new WebView(getActivity());
        web.loadUrl(FtnnRes.RStringStr("m4399_rec_help_link"));
        return web;
    }
}
