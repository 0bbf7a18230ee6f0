/*
 * Stand-in for the ad SDK's ad container (ad services are not rebuilt): see DangbeiAdManager.
 */
package com.dangbei.euthenia.ui;

import android.view.ViewGroup;

import com.dangbei.euthenia.manager.OnAdDisplayListener;

public interface IAdContainer {
    void setOnAdDisplayListener(OnAdDisplayListener listener);

    void setParentView(ViewGroup parent);

    void open();

    void close();

    boolean isDisplaying();
}
