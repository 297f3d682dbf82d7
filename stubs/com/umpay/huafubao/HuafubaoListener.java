// Stand-in for the Huafubao phone-bill payment SDK's result listener (billing).
package com.umpay.huafubao;

public interface HuafubaoListener {
    boolean onError(int errCode, String errMsg);
}
