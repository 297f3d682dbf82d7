/*
 * Gives each recharge page the hosting RechargeActivity, the shared RechargeOrder and resource
 * lookups by name. onCreateView fills navigator and order, calls loadData, then returns null, so
 * each subclass must inflate rootView itself. onActivityCreated then calls initListeners, by which
 * point rootView exists.
 */
package cn.m4399.recharge.ui.fragment.abs;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.m4399.recharge.core.channel.base.ChannelCallback;
import cn.m4399.recharge.model.RechargeOrder;
import cn.m4399.recharge.ui.activity.RechargeActivity;
import cn.m4399.recharge.utils.common.FtnnRes;

/**
 * 充值界面各页的基类。子类在 onCreateView 中先调用 super（加载数据），再构建视图。
 */
public abstract class BaseFragment extends Fragment {
    protected View rootView;
    protected RechargeOrder order;
    protected RechargeActivity navigator;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        navigator = (RechargeActivity) getActivity();
        order = RechargeOrder.getInstance();
        loadData();
        // Subclasses must assign rootView and return their own view; findView throws
        // NullPointerException while rootView is unset.
        return null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initListeners();
    }

    protected abstract void loadData();

    protected void initListeners() {
    }

    protected View findView(String name) {
        return rootView.findViewById(RId(name));
    }

    /**
     * A page built without arguments throws here; a missing key gives 0.
     */
    protected int getChannelId() {
        return getArguments().getInt("channel_id");
    }

    protected String getResultMessage(int code) {
        return ChannelCallback.messageFor(code);
    }

    protected int RLayout(String name) {
        return FtnnRes.RLayout(name);
    }

    protected int RString(String name) {
        return FtnnRes.RString(name);
    }

    protected String RStringStr(String name) {
        return FtnnRes.RStringStr(name);
    }

    protected int RId(String name) {
        return FtnnRes.RId(name);
    }

    protected int RDrawable(String name) {
        return FtnnRes.RDrawable(name);
    }
}
