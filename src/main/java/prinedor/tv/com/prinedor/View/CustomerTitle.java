/*
 * Title bar inflated from R.layout.title_main, with search, my, history and VIP buttons, a clock
 * and a version tip line. The attribute constructor inflates the layout and then runs initView and
 * initEvent; the other two constructors do neither. initEvent wires each button to start its
 * activity and runs a pool task that posts clock and tip messages to a MyHandler. The handler
 * calls back into this view on the thread that created it. The clock message reschedules itself
 * every second. The tip message sets VIP visibility, shows the version with a config value, and
 * moves focus to the tip line.
 */
package prinedor.tv.com.prinedor.View;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import prinedor.tv.com.prinedor.HistoryActivity;
import prinedor.tv.com.prinedor.MyActivity;
import prinedor.tv.com.prinedor.PayActivity;
import prinedor.tv.com.prinedor.R;
import prinedor.tv.com.prinedor.SearchActivity;
import prinedor.tv.com.prinedor.common.Common;
import prinedor.tv.com.prinedor.inf.OnTextViewSelectInterface;

public class CustomerTitle extends LinearLayout {
    private CustomerLinearLayout _btn_search, _btn_my, _btn_record, _btn_cache, _btn_download, _btn_vip;
    /**
     * Parent of the buttons. getBtn and getBtnCount index its children.
     */
    private LinearLayout _ll_btns;
    /**
     * Used by the VIP click, which casts it to Activity. If it is not an Activity, the
     * ClassCastException is caught and printed, and nothing starts.
     */
    private Context _context;

    /**
     * Does not inflate the layout or call initView and initEvent, so no child views or handler
     * exist afterwards.
     */
    public CustomerTitle(Context context) {
        super(context);
        this._context = context;
    }

    public CustomerTitle(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this._context = context;
        LayoutInflater.from(context).inflate(R.layout.title_main, this, true);
        initView();
        initEvent();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (_ted != null && _ted.isShowing()) {
            _ted.dismiss();
        }
    }


    public void initView() {
        _btn_search = (CustomerLinearLayout) this.findViewById(R.id.btn_search);
        _btn_record = (CustomerLinearLayout) this.findViewById(R.id.btn_record);
        _btn_my = (CustomerLinearLayout) this.findViewById(R.id.btn_my);
        _ll_btns = (LinearLayout) this.findViewById(R.id.ll_btns);
        _btn_vip = (CustomerLinearLayout) this.findViewById(R.id.btn_vip);
        _tv_weather = (TextView) this.findViewById(R.id.tv_weather);
        // Each button gets its own OnBtnFocus, which swaps background and animation when focus
        // changes.
        _btn_search.setOnSelectInterface(new OnBtnFocus());
        _btn_record.setOnSelectInterface(new OnBtnFocus());
        _btn_my.setOnSelectInterface(new OnBtnFocus());
        _btn_vip.setOnSelectInterface(new OnBtnFocus());

        _tv_tip_text = (TextView) this.findViewById(R.id.tv_tip_text);
    }

    public void initEvent() {
        // Must exist before the pool task below sends to it. Created without a Looper, it binds to
        // the calling thread, so its messages run there.
        _handler = new MyHandler(this);
        _btn_my.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), MyActivity.class);
                // REORDER_TO_FRONT brings an existing instance of the activity forward instead of
                // stacking a new one.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                getContext().startActivity(intent);
            }
        });
        _btn_search.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), SearchActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                getContext().startActivity(intent);
            }
        });
        _btn_record.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), HistoryActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                getContext().startActivity(intent);
            }
        });
        _btn_vip.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The first entry of the config's ka array supplies the pid. An empty array or
                    // a missing key throws, and the click only prints the trace.
                    JSONArray kas = Common.getInstance().getSysCon().getJSONArray("ka");
                    // The result returns to the hosting activity's onActivityResult with request
                    // code 300.
                    Intent intent = new Intent();
                    intent.setClass(_context, PayActivity.class);
                    intent.putExtra("pid", kas.getJSONObject(0).getString("pid"));
                    ((Activity) _context).startActivityForResult(intent, 300);
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        });
        // Loads the config on a pool thread, and all view updates go through the handler. The
        // clock message is sent first, so the clock runs even if loading the config fails; the tip
        // message is sent only once the config has loaded.
        Common.getInstance().getThreadPools().execute(new Runnable() {
            @Override
            public void run() {
                _handler.sendEmptyMessage(_handler_weather);
                try {
                    // A failure here is dropped and leaves _obj_syscon null.
                    _obj_syscon = Common.getInstance().getSysCon();
                } catch (Exception ex) {

                }
                if (_obj_syscon != null)
                    _handler.sendEmptyMessage(_handler_tip_text);
            }
        });
    }

    /**
     * Like the one-argument constructor, this one skips inflation and wiring, so getBtn and the
     * message handlers have no views to work with.
     */
    public CustomerTitle(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }


    public View getBtn(int idx) {
        // Returns null for an index outside the child range, as ViewGroup.getChildAt does.
        return _ll_btns.getChildAt(idx);
    }

    public int getBtnCount() {
        // Example: with 4 children and _show_vip false, callers see 3, so the last child is left
        // out of iteration.
        if (Common._show_vip)
            return _ll_btns.getChildCount();
        return _ll_btns.getChildCount() - 1;
    }

    /**
     * _obj_syscon is written by the pool task and read in handleTipText on the handler's thread.
     */
    private JSONObject _obj_weather, _obj_syscon;

    /**
     * Message codes for MyHandler. The weather code drives the clock.
     */
    public static final int _handler_weather = 0;
    public static final int _handler_tip_text = 1;
    private Handler _handler;

    // shows the current time and re-schedules itself every second
    public void handleWeather() {
        try {
            // Only HH:mm is shown while it refreshes every second, so the visible text changes
            // once per minute.
            _tv_weather.setText(Common.dateFormat(new Date(), "HH:mm"));
            // Each run queues the next one, so a single message starts a loop that lasts as long
            // as MyHandler still reaches this view.
            _handler.sendEmptyMessageDelayed(_handler_weather, 1000);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private TextView _tv_tip_text;
    private TextView _tv_weather;
    TimeEndDialog _ted;

    public void handleTipText() {
        try {
            // Set here, after the config has loaded, from the static Common._show_vip.
            if (Common._show_vip)
                _btn_vip.setVisibility(VISIBLE);
            else
                _btn_vip.setVisibility(GONE);
            String version_code = Common.getVerName(getContext());
            // getString throws JSONException if qqun is missing. The tip text and focus steps are
            // then skipped, but the VIP visibility above has already been applied.
            String qq_qun = _obj_syscon.getString("qqun");
            _tv_tip_text.setText("版本:" + version_code
                    + " " + qq_qun
            );
            _tv_tip_text.setFocusable(true);
            // Pulls D-pad focus onto the tip line once the config has loaded.
            _tv_tip_text.requestFocus();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * A static class holding a weak reference, so queued messages, including the repeating clock
     * one, do not keep the title bar alive.
     */
    private static class MyHandler extends Handler {

        WeakReference<CustomerTitle> titleRef;

        public MyHandler(CustomerTitle title) {
            this.titleRef = new WeakReference<>(title);
        }

        @Override
        public void handleMessage(Message msg) {
            CustomerTitle title = this.titleRef.get();
            // Once the title has been collected, the message is dropped, which also ends the
            // clock's rescheduling.
            if (title == null)
                return;
            switch (msg.what) {
                case _handler_weather:
                    title.handleWeather();
                    break;
                case _handler_tip_text:
                    title.handleTipText();
                    break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * OnSelect and OnUnSelect are empty. Only focus changes alter how the button looks.
     */
    class OnBtnFocus implements OnTextViewSelectInterface {

        @Override
        public void OnSelect(View view) {

        }

        @Override
        public void OnUnSelect(View view) {

        }

        @Override
        public void OnFocus(View view) {
            view.startAnimation(Common.getInstance().getBtnSa());
            // Padding is read before setBackgroundResource and restored afterwards, because
            // setting a background can replace the padding with the drawable's own.
            int paddingTop = view.getPaddingTop();
            int paddingLeft = view.getPaddingLeft();
            int paddingRight = view.getPaddingRight();
            int paddingBottom = view.getPaddingBottom();
            view.setBackgroundResource(R.drawable.btn_selectbg);
            view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        }

        @Override
        public void OnUnFocus(View view) {
            // Stops the focus animation before restoring the normal background.
            view.clearAnimation();
            int paddingTop = view.getPaddingTop();
            int paddingLeft = view.getPaddingLeft();
            int paddingRight = view.getPaddingRight();
            int paddingBottom = view.getPaddingBottom();
            view.setBackgroundResource(R.drawable.btn_bg);
            view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        }
    }
}
