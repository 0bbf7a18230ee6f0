/*
 * Runs a remote-control list screen: a keyword field row above one horizontally scrolling row of
 * result items. A load runs on the shared thread pool through MyThread, calls the overridable
 * loadList, and passes the resulting array back to the UI thread through MyHandler, where list
 * rebuilds the row and resizes the FocusHelper map. dispatchKeyEvent moves the selection between
 * the two FocusHelper rows itself, and getView tells FocusHelper which view sits at each position.
 * Subclasses become single-list screens by returning a title from getListTitle, which hides the
 * field.
 */
package prinedor.tv.com.prinedor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import prinedor.tv.com.prinedor.View.CustomerLinearLayout;
import prinedor.tv.com.prinedor.View.CustomerRelativeLayout;
import prinedor.tv.com.prinedor.adapter.CommonRightAdapter;
import prinedor.tv.com.prinedor.common.Common;
import prinedor.tv.com.prinedor.common.FocusHelper;
import prinedor.tv.com.prinedor.inf.FocusHelperInterface;
import prinedor.tv.com.prinedor.inf.OnSelectFireInterface;

/**
 * Search by keyword: a keyword field above one row of results. Every change of the keyword (and OK
 * in the field) loads the results on the pool.
 * The screens that only show one list (actor, topics, history) extend this class and override
 * getListTitle, loadList, bindItem and openItem; they have no field.
 */
public class SearchActivity extends BaseActivity implements FocusHelperInterface {

    /**
     * Inflates one item_common_right view per result in list.
     */
    public LayoutInflater _flater;
    /**
     * FocusHelper rows: the keyword field (one entry) and the result list.
     */
    public final static int _focus_key = 0;
    public final static int _focus_list = 1;
    /**
     * Message.what for a finished load, sent from the pool thread to MyHandler.
     */
    public final static int _handler_list = 2;
    public FocusHelper _fh;
    /**
     * Created in initEvent on the UI thread, so its messages are handled there.
     */
    private Handler _handler;
    public TextView _tv_title_text, _tv_empty;
    public EditText _et_key;
    public CustomerLinearLayout _ll_key;
    private LinearLayout _ll_list;
    private HorizontalScrollView _hsv_list;
    /**
     * False on the screens without a keyword field: UP then stays in the list.
     */
    public boolean _has_key = true;
    /**
     * The keyword of the last load asked for. Set on the UI thread only.
     */
    private String _key = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // initView has to run first because initEvent attaches listeners to _ll_key and _et_key,
        // which initView looks up.
        initView();
        // _handler must exist before initData starts a pool thread that posts to it.
        initEvent();
        initData();
    }

    public void initView() {
        _tv_title_text = (TextView) findViewById(R.id.tv_title_text);
        _tv_empty = (TextView) findViewById(R.id.tv_empty);
        _et_key = (EditText) findViewById(R.id.et_key);
        _ll_key = (CustomerLinearLayout) findViewById(R.id.ll_key);
        _hsv_list = (HorizontalScrollView) findViewById(R.id.hsv_list);
        _ll_list = (LinearLayout) findViewById(R.id.ll_list);
        // The list row starts with no entries; list resizes it to the item count through
        // refreshMap after every load.
        _fh = new FocusHelper(new int[]{1, 0}, this);
        _flater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        String title = getListTitle();
        // Any non-null title, even an empty one, switches the screen to list-only mode: the field
        // is hidden and _has_key is false.
        if (title != null) {
            _has_key = false;
            _ll_key.setVisibility(View.GONE);
            _tv_title_text.setText(title);
        }
    }

    /**
     * The title of a screen that only shows one list; null on the search screen.
     */
    public String getListTitle() {
        return null;
    }

    public void initEvent() {
        _handler = new MyHandler(this);
        // When FocusHelper selects the keyword row, Android focus moves into the EditText so typed
        // keys reach it.
        _ll_key.setOnSelectInterface(new CommonRightAdapter.OnItemFocus(R.id.et_key) {
            @Override
            public void OnFocus(View view) {
                super.OnFocus(view);
                _et_key.requestFocus();
            }
        });
        _et_key.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit, deletions included, starts a new load with the trimmed text.
                load(s.toString().trim());
            }
        });
    }

    public void initData() {
        // Only the search screen selects the field at start; list-only screens get their selection
        // in list once items arrive.
        if (_has_key)
            _fh.nextFocus(0, _focus_key);
        // On the search screen this empty key shows the empty text without a request; the
        // list-only screens here ignore the key in loadList, and SearchStarActivity replaces
        // initData.
        load("");
    }

    /**
     * Loads the list for key on the pool. The search screen shows the empty text for an empty
     * keyword without asking the server.
     */
    public void load(String key) {
        // Recorded before the early return, so reset reloads the same keyword even when it is
        // empty.
        _key = key;
        // For example, a keyword of only spaces is trimmed by the callers to "" and shows the
        // empty text without touching the pool.
        if (_has_key && key.isEmpty()) {
            list(new JSONArray());
            return;
        }
        // The load runs off the UI thread; MyThread holds the activity weakly.
        Common.getInstance().getThreadPools().execute(new MyThread(this, key));
    }

    /**
     * Holds the activity weakly so a queued load does not keep a finished screen alive.
     */
    private static class MyThread implements Runnable {

        WeakReference<SearchActivity> mWeakReference;
        String key;

        public MyThread(SearchActivity activity, String key) {
            mWeakReference = new WeakReference<SearchActivity>(activity);
            this.key = key;
        }

        @Override
        public void run() {
            // Once the activity has been collected, the queued load is simply dropped.
            SearchActivity activity = mWeakReference.get();
            if (activity != null) {
                activity.loadData(key);
            }
        }
    }

    public void loadData(String key) {
        // The loading indicator is shown before the request and hidden in finally, after both
        // success and failure.
        showLoading();
        try {
            JSONArray jsa = loadList(key);
            Message msg = Message.obtain();
            msg.what = _handler_list;
            msg.obj = jsa;
            // The array goes back through _handler because list changes views and has to run on
            // the UI thread.
            _handler.sendMessage(msg);
        } catch (Exception e) {
            // On any failure, including a reply without a data array, list is not called, so the
            // previous items stay on screen.
            e.printStackTrace();
            toast(getResources().getString(R.string.loaderr));
        } finally {
            dismissLoading();
        }
    }

    /**
     * Runs on the pool: the items to list for key.
     */
    public JSONArray loadList(String key) throws Exception {
        String url = "http://videoserver.example/IFS/DataGet/VideoData.aspx?t=search&key="
                + URLEncoder.encode(key, "UTF-8") + "&i=0&n=30";
        // Asks for the first 30 results (i=0, n=30); getJSONArray throws if the reply has no data
        // array, which loadData reports as a load error.
        return getHttpJsonArrayTotal(url, true).getJSONArray("data");
    }

    /**
     * Fills one item (poster, name, score) from a list entry.
     */
    public void bindItem(View v, JSONObject jso) throws JSONException {
        CommonRightAdapter.bindItem(this, v, jso);
    }

    /**
     * OK on an item.
     */
    public void openItem(JSONObject jso) throws JSONException {
        Intent intent = new Intent(this, PlayActivity.class);
        intent.putExtra("id", jso.getInt("id"));
        startActivity(intent);
    }

    public String getEmptyText() {
        return "没有找到相关影片";
    }

    /**
     * After the login a session error asked for: loads the list again.
     */
    @Override
    public void reset() {
        // Repeats the load for the last keyword asked for.
        load(_key);
    }

    private static class MyHandler extends Handler {

        WeakReference<SearchActivity> mWeakReference;

        public MyHandler(SearchActivity activity) {
            mWeakReference = new WeakReference<SearchActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SearchActivity activity = mWeakReference.get();
            // Messages that arrive after the activity is gone are ignored; onDestroy also clears
            // the queue.
            if (activity != null) {
                switch (msg.what) {
                    case _handler_list:
                        activity.list((JSONArray) msg.obj);
                        break;
                }
                super.handleMessage(msg);
            }
        }
    }

    public void list(final JSONArray jsa) {
        // The old items are removed and the row scrolled back to its start before the new items
        // are added.
        _ll_list.removeAllViews();
        _hsv_list.scrollTo(0, 0);
        for (int i = 0; i < jsa.length(); i++) {
            final JSONObject jso = jsa.optJSONObject(i);
            // Entries that are not JSON objects are skipped, so the item count can be lower than
            // jsa.length().
            if (jso == null)
                continue;
            CustomerRelativeLayout v = (CustomerRelativeLayout) _flater.inflate(R.layout.item_common_right, _ll_list, false);
            try {
                // A binding error only leaves that item partly filled; it is still added and can
                // still be opened.
                bindItem(v, jso);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        openItem(jso);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            v.setOnSelectInterface(new OnItemFocus());
            _ll_list.addView(v);
        }
        // The count is taken from the views actually added, not from jsa.
        int count = _ll_list.getChildCount();
        // Resizes the list row to the new count and stores column 0, so DOWN from the field lands
        // on the first item.
        _fh.refreshMap(count, _focus_list);
        _fh.setViewRow(_focus_list, 0);
        if (count == 0) {
            _tv_empty.setText(getEmptyText());
            _tv_empty.setVisibility(View.VISIBLE);
            _hsv_list.setVisibility(View.GONE);
            // With no items, a selection left on the list row would point at nothing, so the
            // search screen moves it back to the field.
            if (_has_key && _fh.getCurIndex().getY() == _focus_list)
                _fh.nextFocus(0, _focus_key);
        } else {
            _tv_empty.setVisibility(View.GONE);
            _hsv_list.setVisibility(View.VISIBLE);
            // List-only screens select the first item after every load that has items.
            if (!_has_key)
                _fh.nextFocus(0, _focus_list);
        }
    }

    /**
     * Item selection callbacks: the selected item's name view gets Android focus, and the row
     * scrolls so the item's left edge is in view.
     */
    class OnItemFocus extends CommonRightAdapter.OnItemFocus {

        OnItemFocus() {
            super(R.id.tv_name);
        }

        @Override
        public void OnFocus(View v) {
            super.OnFocus(v);
            // takes the focus from the keyword field, so typed keys no longer go there
            View tv = v.findViewById(R.id.tv_name);
            // The name view is focusable only while its item is selected; OnUnFocus turns it off
            // again.
            tv.setFocusable(true);
            tv.requestFocus();
            _hsv_list.smoothScrollTo(v.getLeft(), 0);
        }

        @Override
        public void OnUnFocus(View v) {
            super.OnUnFocus(v);
            v.findViewById(R.id.tv_name).setFocusable(false);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only key presses are handled here; key releases and other actions go to the default
        // dispatch.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            FocusHelper.FocusObj focusObj = _fh.getCurIndex();
            int x = focusObj.getX();
            // The number of items in the list row, used to clamp DOWN and RIGHT.
            int count = _fh.getRowCount(_focus_list);
            // Any row other than the list row is treated as the field row.
            if (focusObj.getY() != _focus_list) {
                // in the keyword field: LEFT/RIGHT and typing stay with the field
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        if (count > 0) {
                            // Returns to the stored column, clamped to the last item: a stored
                            // column 7 with 5 items selects column 4.
                            _fh.nextFocus(Math.min(_fh.getViewRow(_focus_list), count - 1), _focus_list);
                        }
                        break;
                    case KeyEvent.KEYCODE_DPAD_UP:
                        break;
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                    case KeyEvent.KEYCODE_ENTER:
                        // OK in the field reloads the current text, trimmed the same way as in
                        // afterTextChanged.
                        if (_has_key)
                            load(_et_key.getText().toString().trim());
                        break;
                    case KeyEvent.KEYCODE_BACK:
                        finish();
                        break;
                    // LEFT, RIGHT and typed keys fall through to the normal dispatch, so the
                    // EditText receives them.
                    default:
                        return super.dispatchKeyEvent(event);
                }
                return true;
            }
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_UP:
                    // On list-only screens UP is consumed and the selection stays where it is.
                    if (_has_key)
                        _fh.nextFocus(0, _focus_key);
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    // LEFT on the first item stays put.
                    if (x - 1 >= 0)
                        _fh.nextFocus(x - 1, _focus_list);
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    // RIGHT on the last item stays put: with 5 items, x=4 gives 5, which is not
                    // below 5.
                    if (x + 1 < count)
                        _fh.nextFocus(x + 1, _focus_list);
                    break;
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER:
                    // OK clicks the selected item, which runs its listener and so openItem.
                    View view = (View) _fh.getCurView();
                    if (view != null) {
                        view.performClick();
                    }
                    break;
                case KeyEvent.KEYCODE_BACK:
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
        // x is ignored for the field row; for the list row getChildAt returns null when x is out
        // of range.
        switch (y) {
            case _focus_key:
                return _ll_key;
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
        // Drops any list message still queued, so none reaches a destroyed screen.
        _handler.removeCallbacksAndMessages(null);
    }
}
