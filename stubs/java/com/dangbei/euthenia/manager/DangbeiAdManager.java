/*
 * Stand-in for the ad SDK (ad services are not rebuilt): it shows no ad. A container, when opened,
 * tells its listener at once that the ad is over, so the screen goes on.
 */
package com.dangbei.euthenia.manager;

import android.content.Context;
import android.view.ViewGroup;

import com.dangbei.euthenia.ui.IAdContainer;

public class DangbeiAdManager {
    private static final DangbeiAdManager _instance = new DangbeiAdManager();

    public static void init(Context context, String key, String secret) {
    }

    public static DangbeiAdManager getInstance() {
        return _instance;
    }

    public IAdContainer createSplashAdContainer(Context context) {
        return new NoAdContainer();
    }

    public IAdContainer createVideoPauseAdContainer(Context context) {
        return new NoAdContainer();
    }

    static class NoAdContainer implements IAdContainer {
        private OnAdDisplayListener _listener;

        public void setOnAdDisplayListener(OnAdDisplayListener listener) {
            _listener = listener;
        }

        public void setParentView(ViewGroup parent) {
        }

        public void open() {
            if (_listener != null)
                _listener.onFinished();
        }

        public void close() {
        }

        public boolean isDisplaying() {
            return false;
        }
    }
}
