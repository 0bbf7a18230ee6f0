/*
 * Shows one album as a horizontal row of items plus a detail panel for the focused item. onCreate
 * reads the album id from the "dataId" extra (default 1), creates the Handler, then runs loadData
 * on a Common thread pool. loadData fetches the album JSON and posts _handler_list, so list()
 * builds the row from its "subAblum" array on the handler's thread. Focusing an item stores its
 * 1-based position and starts or resets a countdown through the same handler that ends in loadInfo
 * and info(). Left and right keys move focus via FocusHelper, which gets item views from getView;
 * clicking an item opens PlayActivity.
 */
package prinedor.tv.com.prinedor;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import prinedor.tv.com.prinedor.View.CustomerRelativeLayout;
import prinedor.tv.com.prinedor.common.Common;
import prinedor.tv.com.prinedor.common.FocusHelper;
import prinedor.tv.com.prinedor.common.L;
import prinedor.tv.com.prinedor.inf.FocusHelperInterface;
import prinedor.tv.com.prinedor.inf.OnSelectFireInterface;
import prinedor.tv.com.prinedor.inf.OnTextViewSelectInterface;

public class NewActivity extends BaseActivity implements  FocusHelperInterface {

    public LayoutInflater _flater;
    /**
     * Milliseconds left before the focused item's details load. It is set to 600 on each focus and
     * reduced by 100 per handler tick; a positive value means a countdown is already running.
     */
    private int _time_handler = 0;
    public final static int _focus_list = 0;
    private LinearLayout _ll_list;
    private FocusHelper _fh;
    /**
     * Album JSON from loadData; its "subAblum" array feeds both list() and loadInfo.
     */
    private JSONObject _jso_album;
    private Handler _handler;
    /**
     * 1-based position of the focused item, shown in tv_index and turned into an array index by
     * loadInfo.
     */
    private int _index = 0;
    private LinearLayout _ll_star;
    public TextView _tv_title_text, _tv_index, _tv_name, _tv_fen, _tv_memo;
    private JSONObject _jso;
    private ImageView _iv_img;
    private HorizontalScrollView _hsv_list;
    private ImageView _iv_background;
    private int _album_id = 0;
    /**
     * Message codes for MyHandler: build the row, fill the detail panel, and one countdown tick.
     */
    public final static int _handler_list = 2;
    public final static int _handler_info = 3;
    public final static int _handler_info_lazy = 4;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new);
        _album_id = getIntent().getIntExtra("dataId", 1);
        initView();
        // The Handler must exist before initData, because loadData posts to _handler from the pool
        // thread.
        initEvent();
        initData();
        L.i("newactivity taskid:" + getTaskId());
    }

    public void initView() {
        _tv_index = (TextView) findViewById(R.id.tv_index);
        _tv_title_text = (TextView) findViewById(R.id.tv_title_text);
        _tv_name = (TextView) findViewById(R.id.tv_name);
        _tv_fen = (TextView) findViewById(R.id.tv_fen);
        _tv_memo = (TextView) findViewById(R.id.tv_memo);
        _iv_img = (ImageView) findViewById(R.id.iv_img);
        _hsv_list = (HorizontalScrollView) findViewById(R.id.hsv_list);
        _ll_list = (LinearLayout) findViewById(R.id.ll_list);
        _iv_background = (ImageView) findViewById(R.id.iv_background);
        _ll_star = (LinearLayout) findViewById(R.id.ll_star);
        // This activity is passed as the FocusHelperInterface, so the helper reaches item views
        // through getView.
        _fh = new FocusHelper(new int[]{0}, this);
        _flater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Draws five stars for a score where each star is worth two points. num is what is left of the
     * score at star i: below 1 gives an empty star, exactly 1 a half star, and more a full star.
     * For fen 7, num runs 7, 5, 3, 1, -1, giving three full stars, one half and one empty.
     */
    public void initStar(int fen) {
        // Cleared first so each call replaces the stars instead of adding five more.
        _ll_star.removeAllViews();
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for (int i = 0; i < 5; i++) {
            int num = fen - i * 2;
            ImageView imageView = (ImageView) inflater.inflate(R.layout.item_star, _ll_star, false);
            if (num < 1) {
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.star_none));
            } else if (num == 1) {
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.star_half));
            } else if (num > 1) {
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.star));
            }
            _ll_star.addView(imageView);
        }
    }

    public void initData() {
        Common.getInstance().getThreadPools().execute(new MyThread(this));
    }

    public void initEvent() {
        _handler = new MyHandler(this);
    }


    /**
     * Holds the activity weakly, so a queued task does not keep a destroyed activity reachable; if
     * it has been collected, no load happens.
     */
    private static class MyThread implements Runnable {

        WeakReference<NewActivity> mWeakReference;

        public MyThread(NewActivity activity) {
            mWeakReference = new WeakReference<NewActivity>(activity);
        }

        @Override
        public void run() {
            NewActivity newActivity = mWeakReference.get();
            if (newActivity != null) {
                newActivity.loadData();
            }
        }
    }

    /**
     * Runs on a pool thread. For album id 1 the URL is the static resource base followed by
     * "/_datastatic/album/1.json". Success posts _handler_list, and any failure shows the
     * load-error text; the loading indicator is dismissed either way.
     */
    public void loadData() {

        showLoading();
        StringBuilder sb = new StringBuilder();
        sb.append(Common._url_static_resource);
        sb.append("/_datastatic/album/");
        sb.append(_album_id);
        sb.append(".json");

        try {
            L.i(sb.toString());

            _jso_album = getHttpJsonObj(sb.toString(), false);

            _handler.sendEmptyMessage(_handler_list);
        } catch (Exception e) {
            e.printStackTrace();
            toast(getResources().getString(R.string.loaderr));
        } finally {
            dismissLoading();
        }
    }

    /**
     * Picks the focused item's detail from "subAblum": with _index 3 it reads element 2. Any
     * failure, such as an out-of-range index, is shown as a toast of the exception message, and
     * info() is not posted.
     */
    public void loadInfo() {
        try {
            _jso = _jso_album.getJSONArray("subAblum").getJSONObject(_index - 1);
            _handler.sendEmptyMessage(_handler_info);
        } catch (Exception e) {
            e.printStackTrace();
            toast(e.getMessage());
        }
    }


    /**
     * Created in onCreate without a Looper, so it runs on the main thread's looper. Messages that
     * arrive after the activity has been collected do nothing.
     */
    private static class MyHandler extends Handler {

        WeakReference<NewActivity> mWeakReference;

        public MyHandler(NewActivity activity) {
            mWeakReference = new WeakReference<NewActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            NewActivity newActivity = mWeakReference.get();
            if (newActivity != null) {

                switch (msg.what) {
                    case _handler_info:
                        newActivity.info();
                        break;
                    case _handler_list:
                        newActivity.list();
                        break;
                    // Each tick takes 100 from the countdown and reschedules itself 100 ms later
                    // while time remains. Starting at 600, the first tick is immediate, so
                    // loadInfo runs about 500 ms after the last focus change. A new focus in
                    // between only resets the counter and does not start a second chain.
                    case _handler_info_lazy:
                        newActivity._time_handler -= 100;
                        if (newActivity._time_handler > 0) {
                            sendEmptyMessageDelayed(_handler_info_lazy, 100);
                        } else {
                            newActivity.loadInfo();
                        }
                        break;
                }
                super.handleMessage(msg);
            }
        }
    }

    @Override
    @SuppressLint("RestrictedApi")
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            FocusHelper.FocusObj focusObj = _fh.getCurIndex();
            switch (event.getKeyCode()) {
                // Up and down are consumed with no effect, since the view has a single row.
                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    int left = focusObj.getX() - 1;
                    // At the first item the key is consumed, so focus does not leave the row.
                    if (left < 0) {
                        return true;
                    }
                    _fh.nextFocus(left, _focus_list);
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    int right = focusObj.getX() + 1;
                    // At the last item the key is consumed without moving.
                    if (right < _fh.getRowCount(focusObj.getY())) {
                        _fh.nextFocus(right, focusObj.getY());
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER:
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

    /**
     * Returns the x-th item of the row; rows other than _focus_list have no views, so they give
     * null.
     */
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

        // Dropping pending messages stops a running countdown, so loadInfo and info() do not run
        // after destroy.
        _handler.removeCallbacksAndMessages(null);
        _handler = null;
        _ll_list = null;
        _jso = null;
        _jso_album = null;
        System.gc();
    }

    /**
     * Runs on the handler's thread after loadData. It sets the album title and inflates one item
     * per "subAblum" entry, numbered from 1, with its callbacks. It then sizes the FocusHelper row
     * to the entry count and focuses item 0. A JSON error stops the build and keeps the items
     * added so far.
     */
    public void list() {
        try {

            _tv_title_text.setText(_jso_album.getString("Name"));

            final JSONArray jsa = _jso_album.getJSONArray("subAblum");

            for (int i = 0; i < jsa.length(); i++) {

                // Copied to a final local so this item's callbacks use its own position.
                final int index = i;

                CustomerRelativeLayout v = (CustomerRelativeLayout) _flater.inflate(R.layout.item_list_new, _ll_list, false);


                TextView tv_index = (TextView) v.findViewById(R.id.tv_index);
                ImageView iv_img = (ImageView) v.findViewById(R.id.iv_img);
                TextView tv_score = (TextView) v.findViewById(R.id.tv_fen);
                TextView tv_title = (TextView) v.findViewById(R.id.tv_name);

                tv_index.setText(String.valueOf(i + 1));

                // The poster is image 0 of the entry's "imgs", decoded as RGB_565 at the item
                // dimensions, with a placeholder on error.
                Picasso.with(this).load(Common._url_img + Common.getImgUrl(jsa.getJSONObject(i).getString("imgs"), 0)).config(Bitmap.Config.RGB_565).resizeDimen(R.dimen._264_dp, R.dimen._360_dp).error(R.drawable.imgbgload).into(iv_img);

                tv_score.setText(jsa.getJSONObject(i).getString("pingfen"));
                tv_title.setText(jsa.getJSONObject(i).getString("Name"));

                _ll_list.addView(v);

                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(NewActivity.this, PlayActivity.class);
                        try {
                            // The item's "dataId" becomes PlayActivity's "id"; if it is missing,
                            // nothing opens.
                            intent.putExtra("id", jsa.getJSONObject(index).getInt("dataId"));
                            startActivity(intent);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

                v.setOnSelectInterface(new OnTextViewSelectInterface() {
                    @Override
                    public void OnSelect(View v) {

                    }

                    @Override
                    public void OnUnSelect(View v) {

                    }

                    @Override
                    public void OnFocus(View v) {
                        v.setBackgroundResource(R.drawable.gridview_selectbg);

                        TextView tv = (TextView) v.findViewById(R.id.tv_name);
                        tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                        tv.setFocusable(true);
                        tv.requestFocus();

                        v.startAnimation(Common.getInstance().getSa());
                        // Scrolls the row so the focused item's left edge lines up with the scroll
                        // view's left edge.
                        _hsv_list.smoothScrollTo(v.getLeft(), 0);

                        _index = index + 1;

                        // Debounce: detail info loads only after focus rests for a while
                        if (_time_handler > 0) {
                            // A countdown is running, so only its time is restarted; the pending
                            // tick picks it up.
                            _time_handler = 600;
                        } else {
                            _time_handler = 600;
                            _handler.sendEmptyMessage(_handler_info_lazy);
                        }
                    }

                    @Override
                    public void OnUnFocus(View v) {
                        v.setBackgroundResource(R.drawable.list_yybg);
                        TextView tv = (TextView) v.findViewById(R.id.tv_name);
                        tv.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                        tv.setFocusable(false);
                        v.clearAnimation();
                    }


                });

            }

            // Tells FocusHelper how many items the row holds, then focuses the first.
            _fh.refreshMap(jsa.length(), _focus_list);
            _fh.nextFocus(0, _focus_list);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the detail panel from _jso. The stars use the score's integer part, so a "pingfen" of
     * 7.8 gives 7, which is three and a half stars, while the score text shows the raw string.
     */
    public void info() {
        try {
            _tv_index.setText(String.valueOf(_index));
            _tv_name.setText(_jso.getString("Name"));

            _tv_fen.setText(String.format(getResources().getString(R.string.playfen), _jso.getString("pingfen")));

            initStar((int) _jso.getDouble("pingfen"));

            _tv_fen.setVisibility(View.VISIBLE);

            _tv_memo.setText(_jso.getString("jianjie"));

            Picasso.with(getApplicationContext()).load(Common._url_img + Common.getImgUrl(_jso.getString("imgs"), 0)).resize(_iv_img.getWidth(), _iv_img.getHeight())
                    .error(R.drawable.imgbgload).into(_iv_img);

            // An off-screen ImageView receives image 1 of "imgs". On success its drawable becomes
            // iv_background's background with the shared animation; on failure the background
            // becomes a plain colour resource.
            final ImageView bgView = new ImageView(this);

            Picasso.with(this).load(Common._url_img + Common.getImgUrl(_jso.getString("imgs"), 1)).resize(_iv_background.getWidth(), _iv_background.getHeight())
                    .into(bgView, new Callback() {
                        // setBackground(Drawable) exists only from API 16.
                        @TargetApi(16)
                        @Override
                        public void onSuccess() {
                            NewActivity.this._iv_background.setBackground(bgView.getDrawable());
                            NewActivity.this._iv_background.startAnimation(Common.getInstance().getAa());
                        }

                        @Override
                        public void onError() {
                            NewActivity.this._iv_background.setBackgroundResource(R.color.c000);
                        }
                    });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
