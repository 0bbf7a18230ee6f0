package prinedor.tv.com.prinedor;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;

import prinedor.tv.com.prinedor.View.CustomerTextView;
import prinedor.tv.com.prinedor.common.Common;
import prinedor.tv.com.prinedor.common.FocusHelper;
import prinedor.tv.com.prinedor.inf.FocusHelperInterface;
import prinedor.tv.com.prinedor.inf.OnSelectFireInterface;
import prinedor.tv.com.prinedor.inf.OnTextViewSelectInterface;

/**
 * Fault report of a video (extras "tvid" and "url"). OK on a fault kind sends the report with the
 * kind's index as type, then returns result 1; BACK returns without a report (result 0).
 */
public class ErrorActivity extends BaseActivity implements FocusHelperInterface {

    public final static String[] _types = {"无法播放", "播放卡顿", "音画不同步", "内容错误", "其他问题"};
    public final static int _focus_list = 0;
    public final static int _handler_done = 2;
    private FocusHelper _fh;
    private Handler _handler;
    private LinearLayout _ll_list;
    private int _tvid = 0;
    private String _url = "";
    /**
     * True while a report is being sent, so a second OK does not send it again.
     */
    private volatile boolean _sending = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_error);
        _tvid = getIntent().getIntExtra("tvid", 0);
        String url = getIntent().getStringExtra("url");
        _url = url == null ? "" : url;
        initView();
        initEvent();
        initData();
    }

    public void initView() {
        _ll_list = (LinearLayout) findViewById(R.id.ll_list);
        _fh = new FocusHelper(new int[]{0}, this);
    }

    public void initEvent() {
        _handler = new MyHandler(this);
    }

    public void initData() {
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        for (int i = 0; i < _types.length; i++) {
            final int type = i;
            CustomerTextView tv = new CustomerTextView(this);
            tv.setText(_types[i]);
            tv.setTextColor(getResources().getColor(R.color.fff));
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
            tv.setGravity(Gravity.CENTER);
            tv.setPadding(padding, padding, padding, padding);
            tv.setBackgroundResource(R.drawable.list_yybg);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    send(type);
                }
            });
            tv.setOnSelectInterface(new OnTextViewSelectInterface() {
                @Override
                public void OnSelect(View view) {

                }

                @Override
                public void OnUnSelect(View view) {

                }

                @Override
                public void OnFocus(View view) {
                    view.setBackgroundResource(R.drawable.gridview_selectbg);
                    view.startAnimation(Common.getInstance().getSa());
                }

                @Override
                public void OnUnFocus(View view) {
                    view.setBackgroundResource(R.drawable.list_yybg);
                    view.clearAnimation();
                }
            });
            _ll_list.addView(tv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        _fh.refreshMap(_types.length, _focus_list);
        _fh.nextFocus(0, _focus_list);
    }

    public void send(final int type) {
        if (_sending)
            return;
        _sending = true;
        Common.getInstance().getThreadPools().execute(new MyThread(this, type));
    }

    private static class MyThread implements Runnable {

        WeakReference<ErrorActivity> mWeakReference;
        int type;

        public MyThread(ErrorActivity acitivty, int type) {
            mWeakReference = new WeakReference<ErrorActivity>(acitivty);
            this.type = type;
        }

        @Override
        public void run() {
            ErrorActivity activity = mWeakReference.get();
            if (activity != null) {
                activity.report(type);
            }
        }
    }

    public void report(int type) {
        showLoading();
        try {
            String url = "http://videoserver.example/IFS/DataGet/ErrReport.ashx?tvid=" + _tvid
                    + "&url=" + URLEncoder.encode(_url, "UTF-8") + "&type=" + type;
            getHttpJsonString(url, true);
            _handler.sendEmptyMessage(_handler_done);
        } catch (Exception e) {
            e.printStackTrace();
            _sending = false;
            toast(getResources().getString(R.string.loaderr));
        } finally {
            dimssLoading();
        }
    }

    private static class MyHandler extends Handler {

        WeakReference<ErrorActivity> mWeakReference;

        public MyHandler(ErrorActivity acitivty) {
            mWeakReference = new WeakReference<ErrorActivity>(acitivty);
        }

        @Override
        public void handleMessage(Message msg) {
            ErrorActivity activity = mWeakReference.get();
            if (activity != null) {
                switch (msg.what) {
                    case _handler_done:
                        activity.setResult(1);
                        activity.finish();
                        break;
                }
                super.handleMessage(msg);
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            FocusHelper.FocusObj focusObj = _fh.getCurIndex();
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    break;
                case KeyEvent.KEYCODE_DPAD_UP:
                    if (focusObj.getX() - 1 >= 0)
                        _fh.nextFocus(focusObj.getX() - 1, _focus_list);
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    if (focusObj.getX() + 1 < _fh.getRowCount(_focus_list))
                        _fh.nextFocus(focusObj.getX() + 1, _focus_list);
                    break;
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER:
                    View view = (View) _fh.getCurView();
                    if (view != null) {
                        view.performClick();
                    }
                    break;
                case KeyEvent.KEYCODE_BACK:
                    setResult(0);
                    finish();
                    break;
                default:
                    return super.dispatchKeyEvent(event);
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public OnSelectFireInterface getView(int x, int y) {
        switch (y) {
            case _focus_list:
                return (OnSelectFireInterface) _ll_list.getChildAt(x);
        }
        return null;
    }

    @Override
    public FocusHelper getFh() {
        return _fh;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        _handler.removeCallbacksAndMessages(null);
    }
}
