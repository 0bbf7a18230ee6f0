/*
 * Runs a remote-controlled TV screen that shows one video's details and plays its episodes.
 * Startup goes onCreate, playKpAd (an optional splash ad), loadPage, initData, then checkCollect
 * on a pool thread, which loads the video JSON into _obj and posts _handler_init. The self-ad
 * countdown ends in handlerInit, which builds the views and clicks the saved resource, leading to
 * play, playFilm and, through _handler_play, handlerPlay. FocusHelper keeps a grid of rows named
 * by the _focus_ constants; dispatchKeyEvent moves through it and getView maps each cell to a
 * view. Every 15 seconds handlerRecord saves progress and retries stalled playback.
 */
package prinedor.tv.com.prinedor;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.dolit.p2ptrans.P2PTrans;

import com.dangbei.euthenia.manager.DangbeiAdManager;
import com.dangbei.euthenia.manager.OnAdDisplayListener;
import com.dangbei.euthenia.ui.IAdContainer;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import prinedor.tv.com.prinedor.Exception.SessionErrException;
import prinedor.tv.com.prinedor.VideoPlay.ExtDeviceInfo;
import prinedor.tv.com.prinedor.VideoPlay.PPeasyService;
import prinedor.tv.com.prinedor.View.CustomGridView;
import prinedor.tv.com.prinedor.View.CustomerCheckBox;
import prinedor.tv.com.prinedor.View.CustomerDialog;
import prinedor.tv.com.prinedor.View.CustomerLinearLayout;
import prinedor.tv.com.prinedor.View.CustomerRelativeLayout;
import prinedor.tv.com.prinedor.View.CustomerTextView;
import prinedor.tv.com.prinedor.View.CustomerTitle;
import prinedor.tv.com.prinedor.View.TimeEndDialog;
import prinedor.tv.com.prinedor.adapter.CommonRightAdapter;
import prinedor.tv.com.prinedor.adapter.PlayDownAdapter;
import prinedor.tv.com.prinedor.common.ADHelper;
import prinedor.tv.com.prinedor.common.Common;
import prinedor.tv.com.prinedor.common.DBHelper;
import prinedor.tv.com.prinedor.common.DownLoadP2p;
import prinedor.tv.com.prinedor.common.DownLoadP2pHelper;
import prinedor.tv.com.prinedor.common.FocusHelper;
import prinedor.tv.com.prinedor.common.L;
import prinedor.tv.com.prinedor.common.ModelHelper;
import prinedor.tv.com.prinedor.common.P2pPlayHelper;
import prinedor.tv.com.prinedor.inf.FocusHelperInterface;
import prinedor.tv.com.prinedor.inf.OnSelectFireInterface;
import prinedor.tv.com.prinedor.inf.OnStartEndListenner;
import prinedor.tv.com.prinedor.inf.OnTextViewSelectInterface;
import prinedor.tv.com.prinedor.inf.PlayInterface;
import prinedor.tv.com.prinedor.p2p.DownLoadInteface;
import prinedor.tv.com.prinedor.p2p.SGP2PDownLoad;

public class PlayActivity extends BaseActivity implements FocusHelperInterface {

    /**
     * Focus grid for the remote. onCreate gives it a placeholder; loadPage replaces it with real
     * row sizes, and the refresh methods resize single rows as data arrives.
     */
    private FocusHelper _fh;
    /**
     * Video id from the "id" extra; it goes into every server request and is the key of this
     * video's tv_history row.
     */
    private int _tvid = 0;

    private CustomerCheckBox _ccb_all;
    private CustomerTextView _ctv_down_select_yes;
    private LinearLayout _rl_down_operate;
    private RelativeLayout _rl_down_select;
    private TextView _tv_down_name;
    private CustomGridView _cgv_down_select;
    private CustomerLinearLayout _cll_down_all;
    private TextView _tv_gg_number;
    private ImageView _iv_sad;
    private RelativeLayout _rl_body;
    private TextView _tv_userid;
    private WebView _wv_follow;
    private TextView _tv_allji;
    private PlayInterface _cvv_play;
    private CustomerRelativeLayout _crl_play_ctrl;
    private LinearLayout _ll_ji_play;
    private HorizontalScrollView _hsv_ji_play;
    private CustomGridView _cgv_resource;
    private RelativeLayout _rl_background;
    /**
     * Player size and margins saved by the full-screen click and put back by unFullScreen.
     */
    private int _height_play = 0;
    private int _width_play = 0;
    private int _mtop_play = 0;
    private int _mleft_play = 0;
    private TextView _tv_name;
    private TextView _tv_value_score;
    private TextView _tv_value_memo;
    private LinearLayout _ll_staring;
    private LinearLayout _ll_jigroup;
    private LinearLayout _ll_ji;
    /**
     * Row numbers of the focus grid. Rows 0 to 6 are the detail page from top to bottom, 7 and 8
     * are full screen and its episode strip, 9 and 10 are the download panel; the down and up key
     * handlers step through them by adding or subtracting 1, so the order matters.
     */
    public static final int _focus_title = 0;
    public static final int _focus_staring = 1;
    public static final int _focus_play = 2;
    public static final int _focus_resource = 3;
    public static final int _focus_ji = 4;
    public static final int _focus_jigroup = 5;
    public static final int _focus_data = 6;
    public static final int _focus_full = 7;
    public static final int _focus_full_ji = 8;
    public static final int _focus_down = 9;
    public static final int _focus_down_btn = 10;
    /**
     * Episodes per group button: 30 episodes give groups 1-12, 13-24 and 25-30.
     */
    public static final int _cnt_jigroup = 12;
    /**
     * Zero-based index into the "addr" array of _obj (the source being played).
     */
    private int _index_resource = 0;
    /**
     * Zero-based episode index into the current source's "addrarr".
     */
    private int _index_ji = 0;
    private int _index_jigroup = 0;
    /**
     * Episode and source chosen on the download screen; -1 means the intent carried none.
     */
    private int _index_ji_down = -1;
    private int _index_resource_down = -1;

    private JSONArray _data_right;
    private CustomGridView _cgv_list;
    private CustomerTitle _ct_title;
    private ScrollView _sv_main;
    private Handler _handler;
    /**
     * Message codes dispatched by MyHandler on the main thread.
     */
    public final static int _handler_init = 0;
    public final static int _handler_right = 1;
    public final static int _handler_record = 2;
    public final static int _handler_collect = 3;
    public final static int _handler_collect_tip = 4;
    public final static int _handler_err_tip = 5;
    public final static int _handler_full_ji_hide = 6;
    public final static int _handler_refresh_time_gg = 7;
    public final static int _handler_p2ptext_show = 8;
    public final static int _handler_p2ptext_set = 9;
    public final static int _handler_play = 10;
    public final static int _handler_gunping_show = 11;
    private CustomerLinearLayout _cll_fullscreen;
    private CustomerLinearLayout _cll_error;
    private CustomerLinearLayout _cll_modes;
    private CustomerLinearLayout _cll_collect;
    private ImageView _iv_tip_collect;
    private ImageView _iv_tip_err;
    /**
     * Picks what the follow page does once its title shows the follow is done: subscribe, or open
     * the error report.
     */
    private int _type_webview = 0;
    public final static int _type_webview_collect = 0;
    public final static int _type_webview_error = 1;
    private JSONObject _obj = null;
    private JSONObject _jso_gunping = null;
    /**
     * Seconds left before the full-screen episode strip hides; each left or right key in the strip
     * sets it back to 5.
     */
    private int _time_fuji_hide = 8;
    /**
     * Seconds left for the self-hosted ad on screen; playSAd sets it from the entry's "t" and
     * handlerRefreshGGNumber counts it down.
     */
    private int _time_gg = 8;
    /**
     * Next entry of _p2padJso for playSAd to show.
     */
    private int _index_p2pad = 0;
    /**
     * Countdown shown on screen: starts as the sum of every entry's "t" and drops one per second
     * while an ad is showing.
     */
    private int _time_show_gg = 8;
    private DBHelper _dbHelper = new DBHelper(this);
    /**
     * False from play until handlerPlay starts the stream, so dbUpdate and handlerRecord skip
     * saving while an episode is switching.
     */
    private boolean _is_play = true;
    /**
     * Resume position in milliseconds, read from tv_history and handed to the player.
     */
    private long _time_play = 0;
    /**
     * Total size of the cache path, checked against the "minsize" and 10 GB limits.
     */
    private long _disk_size = 0;
    /**
     * One-shot flag: the first play call uses it to switch to full screen and then clears it.
     */
    private boolean _is_full_from_intent = false;
    private boolean _is_p2p = false;
    private ModelHelper _mh;
    /**
     * handlerRecord ticks since playback last started or the screen resumed; the stall checks key
     * off it.
     */
    private int _cnt_record = 0;
    private P2pPlayHelper _p2pPlayHelper;
    private JSONArray _p2padJso = null;
    /**
     * Set once the next P2P episode is queued, so playRecord queues it only once per episode;
     * playFilm clears it.
     */
    private boolean _is_next_down = false;
    /**
     * Pause ad shown over the player while it is paused.
     */
    private IAdContainer _padContainer;
    /**
     * Splash ad opened by playKpAd; while it shows, keys and record ticks are ignored.
     */
    private IAdContainer _kpadContainer;
    private IAdContainer _kadContainer;
    private String _url_p2p = "";
    /**
     * Stream id from the P2P start result, used by playRecord to query download progress.
     */
    private String _stream_id = "";
    private CustomerTextView _ctv_value_info;
    private LinearLayout _ll_play;
    private HorizontalScrollView _hsv_staring;
    /**
     * Request codes for startActivityForResult; the pay screen uses 300 directly.
     */
    public static final int _request_code_error = 0;
    public static final int _request_code_my = 1;
    public static final int _request_code_modes = 2;
    private HorizontalScrollView _hsv_jigroup;
    private TimeEndDialog _dialog_time_end;


    @SuppressLint("SimpleDateFormat")
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // An "exit" extra of 1 finishes and ends the whole process instead of building the screen.
        Intent intent = this.getIntent();
        int exit = intent.getIntExtra("exit", 0);
        if (exit == 1) {
            finish();
            System.exit(0);
        } else {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_play);
            _flater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

            // Disk size is read before any quota check, since playFilm and dbUpdate compare
            // against it.
            _disk_size = PPeasyService.getTotalSize(PPeasyService.getCfgValue("cachepath"));
            _tvid = intent.getIntExtra("id", 0);
            _is_full_from_intent = intent.getBooleanExtra("isfull", false);
            _index_ji_down = intent.getIntExtra("_index_ji_down", -1);
            _index_resource_down = intent.getIntExtra("_index_resource_down", -1);
            _mh = new ModelHelper(this);
            // Placeholder grid of 11 rows, all empty but the two download buttons, so focus calls
            // made before loadPage have a grid to work on.
            _fh = new FocusHelper(new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2}, this);
            _p2pPlayHelper = new P2pPlayHelper(this);
            initView();
            initEvent();
            // playKpAd always ends in loadPage, either at once or from the splash ad's callbacks.
            playKpAd();
        }
    }

    /**
     * Static and holding only a weak reference, so delayed messages do not keep a closed activity
     * alive; messages that arrive after it is collected are dropped.
     */
    private static class MyHandler extends Handler {
        WeakReference<PlayActivity> activityWeakReference;

        public MyHandler(PlayActivity a) {
            this.activityWeakReference = new WeakReference<>(a);
        }

        @Override
        public void handleMessage(Message msg) {
            PlayActivity a = activityWeakReference.get();
            if (a == null) {
                return;
            }
            switch (msg.what) {
                case _handler_init:
                    a.playSAd();
                    break;
                case _handler_right:
                    a.handlerRight();
                    break;
                case _handler_record:
                    a.handlerRecord();
                    break;
                case _handler_collect:
                    // obj carries the collected state; arg1 is 1 only from collect(), which shows
                    // the tip image, and 0 from checkCollect.
                    boolean is_collected = (boolean) msg.obj;
                    if (is_collected) {
                        if (msg.arg1 == 1) {
                            a._iv_tip_collect.setVisibility(View.VISIBLE);
                        }
                        // The hide message is queued for any collected result, shown or not, and
                        // hides the tip after 3 seconds.
                        sendEmptyMessageDelayed(_handler_collect_tip, 3 * 1000);
                    }
                    a.refreshCollect(is_collected);
                    break;

                case _handler_collect_tip:
                    a._iv_tip_collect.setVisibility(View.GONE);
                    break;
                case _handler_err_tip:
                    a._iv_tip_err.setVisibility(View.GONE);
                    break;
                case _handler_full_ji_hide:
                    a.fujiHideTime();
                    break;
                case _handler_refresh_time_gg:
                    a.handlerRefreshGGNumber();
                    break;
                case _handler_p2ptext_show:
                    a.handlerP2ptextShow((boolean) msg.obj);
                    break;
                case _handler_p2ptext_set:
                    a.handlerP2pTextSet((String) msg.obj);
                    break;
                case _handler_play:
                    a.handlerPlay((String) msg.obj);
                    break;
                case _handler_gunping_show:
                    a.handlerGunpingShow((boolean) msg.obj);
                    break;
            }

            super.handleMessage(msg);
        }
    }

    public void loadPage() {
        // Real row sizes: title buttons, one staring button until the names load, the play
        // buttons, empty rows for data not yet loaded, one control for full screen, two download
        // buttons.
        _fh = new FocusHelper(new int[]{_ct_title.getBtnCount(), 1, _ll_play.getChildCount(), 0, 0, 0, 0, 1, 0, 0, 2}, this);
        initData();
    }

    /**
     * Shows the self-hosted image ads one after another from _p2padJso; each call uses one entry
     * and starts the one-second countdown that calls back here when the entry's time runs out.
     */
    public void playSAd() {
        ADHelper adHelper = new ADHelper(this);
        try {
            ExtDeviceInfo externDevInfo = PPeasyService.getExternalDevicesInfo(PPeasyService.getCfgValue("cachepath"), "");
            // "noadsize" is in gigabytes: 2 gives 2 * 1024^3 = 2147483648 bytes, worked in long
            // because getLong returns long.
            long noAdSize = Common.getInstance().getSysCon().getJSONObject("p2pseenum").getLong("noadsize") * 1024 * 1024 * 1024;
            // Once every entry is used, or the storage is larger than the no-ad limit, the ad is
            // hidden and handlerInit builds the page.
            if (_index_p2pad >= _p2padJso.length() || externDevInfo.LAllSize > noAdSize) {
                handlerSADClose();
                handlerInit();
                return;
            }
            JSONObject itemAd = _p2padJso.getJSONObject(_index_p2pad);
            _time_gg = itemAd.getInt("t");
            int p2pid = itemAd.getInt("id");
            int p2pcnt = itemAd.getInt("cnt");
            String addr_img = itemAd.getString("addr");

            ADHelper.ADObj ad_obj = adHelper.getAd(p2pid);
            // Each ad keeps a count per day; a record stored under another date starts again from
            // zero.
            if (!ad_obj.date.equals(Common.dateFormat(new Date(), "yyyy-MM-dd"))) {
                ad_obj.cnt = 0;
                ad_obj.time = 0;
            }
            L.d("播放自己广告次数：" + ad_obj.cnt + " 日期" + ad_obj.date);
            // An ad is shown only while today's count is below its "cnt" and it has an image
            // address; otherwise _time_gg of 0 makes the next tick move straight to the next
            // entry.
            if (ad_obj.cnt < p2pcnt && !TextUtils.isEmpty(addr_img)) {
                _iv_sad.setVisibility(View.VISIBLE);
                _tv_gg_number.setVisibility(View.VISIBLE);
                Picasso.with(this)
                        .load(addr_img)
                        .config(Bitmap.Config.RGB_565)
                        .error(R.drawable.imgbgload)
                        .into(_iv_sad);
                // Count, time as HHmmss and date are stored before the image finishes loading.
                ad_obj.cnt++;
                ad_obj.time = Integer.parseInt(Common.dateFormat(new Date(), "HHmmss"));
                ad_obj.date = Common.dateFormat(new Date(), "yyyy-MM-dd");
                adHelper.setAd(ad_obj, p2pid);
            } else {
                _time_gg = 0;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The index moves on even after a JSON error, so a bad entry is skipped and not retried
        // forever.
        _index_p2pad++;
        // Removing the pending tick first keeps a single countdown loop running.
        _handler.removeMessages(_handler_refresh_time_gg);
        _handler.sendEmptyMessage(_handler_refresh_time_gg);
    }

    /** 广告时间按 HHmmss 保存（如 235959），换算成当天的秒数 */
    private static int secondsOfDay(int hhmmss) {
        // Example: 123045 gives 12 * 3600 + 30 * 60 + 45 = 45045 seconds.
        return hhmmss / 10000 * 3600 + hhmmss / 100 % 100 * 60 + hhmmss % 100;
    }

    /**
     * Opens the splash ad when today's limit and spacing allow, and otherwise calls loadPage at
     * once. The splash ad's record is kept under ad id 1.
     */
    public void playKpAd() {
        ADHelper adHelper = new ADHelper(this);
        ADHelper.ADObj ad_obj = adHelper.getAd(1);
        if (!ad_obj.date.equals(Common.dateFormat(new Date(), "yyyy-MM-dd"))) {
            ad_obj.cnt = 0;
            ad_obj.time = 0;
        }

        // Defaults apply when the config is missing; if "adplaynum" fails to read, both keep their
        // defaults.
        int adplaynum = 5;//广告次数
        int adplay_interval = 180;//广告间隔
        JSONObject sysCon = Common.getInstance().getSysCon();
        if (sysCon != null) {
            try {
                adplaynum = sysCon.getInt("adplaynum");
                adplay_interval = sysCon.getInt("adplay_interval");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Latest allowed time of the last showing: at 10:00:00 (36000 s) with a 180 s interval
        // this is 35820, so the ad shows again only if it last showed before 09:57:00.
        int time = secondsOfDay(Integer.parseInt(Common.dateFormat(new Date(), "HHmmss"))) - adplay_interval;
        L.d("播放广告次数：" + ad_obj.cnt + " 日期" + ad_obj.date + "  时间" + ad_obj.time + "," + time);
        int play_open = 0;
        try {
            play_open = Common.getInstance().getGG().getJSONObject("playopen").getInt("open");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Both the daily count and the spacing must pass, and "playopen" must be 1; otherwise the
        // code falls through to loadPage.
        if (ad_obj.cnt < adplaynum && secondsOfDay(ad_obj.time) < time) {
            _kpadContainer = DangbeiAdManager.getInstance().createSplashAdContainer(this);
            if (play_open == 1 && _kpadContainer != null) {
                // Each callback that ends the ad (failed, finished, closed, skipped, triggered)
                // calls loadPage to go on with the page.
                _kpadContainer.setOnAdDisplayListener(new OnAdDisplayListener() {
                    @Override
                    public void onDisplaying() {
                        L.i("adContainer onDisplaying");
                    }

                    @Override
                    public void onFailed(Throwable e) {
                        loadPage();
                        L.i("adContainer " + e.getMessage());
                    }

                    @Override
                    public void onFinished() {
                        loadPage();
                        L.i("adContainer onFinished");
                    }

                    @Override
                    public void onClosed() {
                        loadPage();
                        L.i("adContainer onClosed");
                    }

                    @Override
                    public void onTerminated() {
                        L.i("adContainer onTerminated");
                    }

                    @Override
                    public void onSkipped() {
                        loadPage();
                        L.i("adContainer onSkipped");
                    }

                    @Override
                    public void onTriggered() {
                        loadPage();
                        L.i("adContainer onTriggered");
                    }
                });
                // The showing is counted when the ad opens, not when it ends.
                _kpadContainer.open();
                ad_obj.cnt++;
                ad_obj.time = Integer.parseInt(Common.dateFormat(new Date(), "HHmmss"));
                ad_obj.date = Common.dateFormat(new Date(), "yyyy-MM-dd");
                adHelper.setAd(ad_obj, 1);
                // Returning here leaves loadPage to the ad's callbacks.
                return;
            }
        }

        loadPage();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The history database and the shared P2P download are closed with the screen.
        _dbHelper.close();
        _obj = null;
        SGP2PDownLoad.getInstance().stop();
        if (_cvv_play.getMVideoView() != null) {
            _cvv_play.stop();
            _cvv_play = null;
        }
    }

    @Override
    public void reset() {
        super.reset();
        // Waits 500 ms, closes the time-end dialog if it is showing, then recreates the activity
        // so a new mode or a payment takes effect.
        _handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (_dialog_time_end != null && _dialog_time_end.isShowing()) {
                    _dialog_time_end.dismiss();
                }
                recreate();
            }
        }, 500);
    }

    /**
     * The saved mode type picks one of the two player views in the layout: type 0 uses cvv_play,
     * any other type cvv_play2.
     */
    public void playerShow() {
        if (_mh._type == 0) {
            _cvv_play = (PlayInterface) findViewById(R.id.cvv_play);
        } else {
            _cvv_play = (PlayInterface) findViewById(R.id.cvv_play2);
        }
        ((View) _cvv_play).setVisibility(View.VISIBLE);
    }

    LayoutInflater _flater;

    public void initView() {
        // Must run first: later steps cast _cvv_play to a View and align the controls to it.
        playerShow();
        _ccb_all = findViewById(R.id.ccb_all);
        _ctv_down_select_yes = findViewById(R.id.ctv_down_select_yes);
        _rl_down_operate = findViewById(R.id.rl_down_operate);
        _rl_down_select = findViewById(R.id.rl_down_select);
        _tv_down_name = findViewById(R.id.tv_down_name);
        _cgv_down_select = findViewById(R.id.cgv_down_select);
        _cll_down_all = findViewById(R.id.cll_down_all);
        _tv_gg_number = findViewById(R.id.tv_gg_number);
        _iv_sad = findViewById(R.id.iv_sad);
        _rl_body = findViewById(R.id.rl_body);
        _tv_allji = findViewById(R.id.tv_allji);
        _ll_ji_play = findViewById(R.id.ll_ji_play);
        _hsv_ji_play = findViewById(R.id.hsv_ji_play);
        _cgv_resource = findViewById(R.id.cgv_resource);
        _rl_background = findViewById(R.id.rl_background);
        _tv_name = findViewById(R.id.tv_name);
        _tv_value_score = findViewById(R.id.tv_value_scort);
        _tv_value_memo = findViewById(R.id.tv_value_memo);
        _ll_staring = findViewById(R.id.ll_staring);
        _ll_ji = findViewById(R.id.ll_ji);
        _ll_jigroup = findViewById(R.id.ll_jigroup);
        _cgv_list = findViewById(R.id.cgv_list);
        _ct_title = findViewById(R.id.ll_title);
        _sv_main = findViewById(R.id.sv_main);
        _cll_fullscreen = findViewById(R.id.cll_fullscreen);
        _cll_collect = findViewById(R.id.cll_collect);
        _cgv_list.setSelector(new ColorDrawable(0));
        _ll_play = findViewById(R.id.ll_play);
        _hsv_staring = findViewById(R.id.hsv_staring);
        _hsv_jigroup = findViewById(R.id.hsv_jigroup);
        _crl_play_ctrl = findViewById(R.id.crl_play_ctrl);
        // The control overlay is pinned to the bottom of whichever player was chosen.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) _crl_play_ctrl.getLayoutParams();
        lp.addRule(RelativeLayout.ALIGN_BOTTOM, ((View) _cvv_play).getId());
        _ctv_value_info = findViewById(R.id.tv_value_info);
        _cll_error = findViewById(R.id.cll_error);
        _cll_modes = findViewById(R.id.cll_modes);
        _wv_follow = findViewById(R.id.wv_follow);
        _iv_tip_collect = findViewById(R.id.iv_tip_collect);
        _iv_tip_err = findViewById(R.id.iv_tip_err);
        _tv_userid = findViewById(R.id.tv_userid);
        // Builds the user id label from config; if the config lacks these keys the label keeps its
        // layout text.
        try {
            String suser = Common.getInstance().getSysCon().getString("shortuid");
            int cnum = Common.getInstance().getSysCon().getInt("charnum");
            suser = Common.strToAsc2(suser, cnum);
            _tv_userid.setText(String.format(getResources().getString(R.string.userid), suser));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // JavaScript is on and the cache off, so the follow page is fetched anew each time; the
        // click handlers also add a timestamp to the address.
        WebSettings settings = _wv_follow.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        _wv_follow.setWebViewClient(new WebViewClient());
        _wv_follow.setWebChromeClient(new WebChromeClient() {
            private String _title = "";

            // A title holding the follow-confirmed text hides the page and goes on with the action
            // chosen by _type_webview.
            @Override
            public void onReceivedTitle(WebView view, String str) {
                super.onReceivedTitle(view, str);
                L.i("title:" + str);
                _title = str;
                if (!str.isEmpty() && str.indexOf("已关注公众号") > -1) {
                    _wv_follow.setVisibility(View.GONE);
                    if (_type_webview == _type_webview_collect) {
                        // Subscribing is a network call, so it runs on the thread pool and reports
                        // back through _handler.
                        Common.getInstance().getThreadPools().execute(new Runnable() {
                            @Override
                            public void run() {
                                collect();
                            }
                        });
                    } else if (_type_webview == _type_webview_error) {
                        view.setVisibility(View.GONE);
                        Intent intent = new Intent(PlayActivity.this, ErrorActivity.class);
                        intent.putExtra("tvid", _tvid);

                        String url = "";
                        try {
                            // The error screen gets the address of the episode now selected; on a
                            // JSON error it gets an empty string.
                            url = _obj.getJSONArray("addr").getJSONObject(_index_resource).getJSONArray("addrarr").getJSONObject(_index_ji).getString("addrUrl");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        intent.putExtra("url", url);
                        startActivityForResult(intent, _request_code_error);
                    }
                }
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // At full load the page is shown unless its title already confirmed the follow,
                // and the loading indicator is dismissed.
                if (newProgress > 99) {
                    if (_title.indexOf("已关注公众号") < 0)
                        view.setVisibility(View.VISIBLE);
                    dismissLoading();
                }
            }
        });


        // "No" closes the dialog; when the dialog's type is 0 it also closes this screen. "OK"
        // does nothing.
        _dialog_time_end = new TimeEndDialog(this);
        _dialog_time_end.setOnDoneListener(new TimeEndDialog.OnDoneLinstener() {
            @Override
            public void doOk() {

            }

            @Override
            public void doNo() {
                _dialog_time_end.dismiss();
                if (_dialog_time_end.getDialogType() == 0) {
                    finish();
                }
            }
        });
    }

    /**
     * Toggles the subscription on the server; runs on a worker thread. A reply holding the delete
     * text means the video is now unsubscribed, otherwise subscribed.
     */
    public void collect() {
        StringBuilder sb = new StringBuilder();
        sb.append("http://videoserver.example");
        sb.append("/IFS/DataGet/CusRss.ashx");
        sb.append("?v=" + _tvid);
        try {
            String s = getHttpJsonString(sb.toString(), true);
            Message msg = Message.obtain();
            msg.what = _handler_collect;
            // arg1 of 1 tells the handler to show the collected tip for this user action.
            msg.arg1 = 1;
            if (s.indexOf("删除") > -1) {
                msg.obj = false;
            } else {
                msg.obj = true;
            }
            _handler.sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
            toast(e.getMessage());
        }
    }

    /**
     * Clears the rows that addStarBtn and refreshJi append to, so reloading (also from
     * onNewIntent) does not duplicate buttons.
     */
    public void initData() {
        _ll_staring.removeAllViews();
        _ll_ji.removeAllViews();
        _ll_jigroup.removeAllViews();

        // Puts focus on index 0 of the play row (the _focus_title constant is 0 and stands in as
        // the index), then starts the background load.
        _fh.nextFocus(_focus_title, _focus_play);
        checkCollect();
    }

    /**
     * Builds buttons labelled start to end, 1-based; each plays the episode at its label minus 1,
     * so in group 13-24 button "13" plays index 12. row names the focus row whose size is
     * refreshed.
     */
    public void refreshJi(int start, int end, final LinearLayout ll, final HorizontalScrollView hsv, int row) {
        ll.removeAllViews();
        for (int i = start; i <= end; i++) {
            CustomerTextView btn = (CustomerTextView) _flater.inflate(R.layout.textview_play_ji, ll, false);
            btn.setText(i + "");
            int index = i - 1;
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Choosing an episode by hand starts it from the beginning.
                    _time_play = 0;
                    play(index);
                }
            });
            btn.setOnSelectInterface(new OnTextViewSelectInterface() {
                @Override
                public void OnSelect(View selected) {
                    ((CustomerTextView) selected).setTextColor(getResources().getColor(R.color.onselect));
                }

                @Override
                public void OnUnSelect(View unselect) {
                    ((CustomerTextView) unselect).setTextColor(getResources().getColor(R.color.fff));
                }

                @Override
                public void OnFocus(View focus) {
                    if (hsv != null) {
                        // Scrolls so the focused button sits about seven button widths from the
                        // left edge.
                        hsv.smoothScrollTo(focus.getLeft() - focus.getWidth() * 7, 0);
                    }
                    focus.setBackgroundResource(R.drawable.btn_jiselectbg);
                }

                @Override
                public void OnUnFocus(View unfocus) {
                    unfocus.setBackgroundResource(R.drawable.btn_jibg);
                }
            });
            ll.addView(btn);
            // Marks the episode being played; _index_ji is absolute, so only the group holding it
            // shows a mark.
            if (index == _index_ji) {
                btn.fireSelect();
            }
        }
        // Focus row size follows the number of buttons just built.
        _fh.refreshMap(ll.getChildCount(), row);
    }

    /**
     * Adds one button per comma-separated name, treating full-width commas as commas: "A，B" gives
     * 2 buttons. An empty string adds nothing and returns 0.
     */
    public int addStarBtn(LinearLayout ll, String str) {
        if (str.isEmpty()) return 0;
        str = str.replaceAll("，", ",");
        String[] arr = str.split(",");
        for (int i = 0; i < arr.length; i++) {
            CustomerTextView btn = (CustomerTextView) _flater.inflate(R.layout.ctv_play_star, ll, false);
            btn.setText(arr[i]);
            btn.setOnSelectInterface(new OnFocusStar());
            ll.addView(btn);
            String star_name = arr[i];
            // Each name opens the star search with that name.
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(PlayActivity.this, SearchStarActivity.class);
                    intent.putExtra("name", star_name);
                    startActivity(intent);
                }
            });
        }
        return arr.length;
    }

    public void initEvent() {
        _ccb_all.setOnSelectInterface(new OnTextViewSelectInterface() {
            @Override
            public void OnSelect(View selected) {

            }

            @Override
            public void OnUnSelect(View unselect) {

            }

            @Override
            public void OnFocus(View focus) {
                ((CustomerCheckBox) focus).setTextColor(getResources().getColor(R.color.c209));
                focus.startAnimation(Common.getInstance().getSa());
            }

            @Override
            public void OnUnFocus(View unfocus) {
                unfocus.clearAnimation();
            }
        });

        _ccb_all.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    buttonView.setTextColor(getResources().getColor(R.color.c209));
                } else {
                    buttonView.setTextColor(getResources().getColor(R.color.b8));
                }
            }
        });

        // Select-all writes isdown 1 or 0 into every episode of the current source in _obj, then
        // redraws the download grid.
        _ccb_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomerCheckBox ccb = (CustomerCheckBox) v;
                try {
                    if (ccb.isChecked()) {
                        JSONArray jsonArray = _obj.getJSONArray("addr").getJSONObject(_index_resource).getJSONArray("addrarr");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            jsonArray.getJSONObject(i).put("isdown", 1);
                        }
                    } else {
                        JSONArray jsonArray = _obj.getJSONArray("addr").getJSONObject(_index_resource).getJSONArray("addrarr");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            jsonArray.getJSONObject(i).put("isdown", 0);
                        }
                    }
                    ((PlayDownAdapter) _cgv_down_select.getAdapter()).notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        _ctv_down_select_yes.setOnSelectInterface(new OnFocusStar());
        // Adds each episode marked isdown 1 to the download list, skipping ones already listed by
        // address and ones whose address lacks ".trt".
        _ctv_down_select_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DownLoadP2pHelper dp2 = new DownLoadP2pHelper(PlayActivity.this);
                    JSONArray jsonArray = _obj.getJSONArray("addr").getJSONObject(_index_resource).getJSONArray("addrarr");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        if (jsonArray.getJSONObject(i).getInt("isdown") == 0) {
                            continue;
                        }
                        String addrUrl = jsonArray.getJSONObject(i).getString("addrUrl");
                        String caption = jsonArray.getJSONObject(i).getString("catpion");
                        String selection = "tv_p2p_url=?";
                        String[] selectionArgs = {addrUrl};
                        // Limit "1": one match is enough to know the episode is already listed.
                        JSONArray arrList = dp2.select(selection, selectionArgs, null, "1");
                        if (arrList.length() > 0) {
                            continue;
                        }
                        if (addrUrl.indexOf(".trt") < 0) continue;
                        JSONObject data = new JSONObject();
                        data.put("tvname", _obj.getJSONObject("video").getString("nameStr"));
                        data.put("tv_p2p_url", jsonArray.getJSONObject(i).getString("addrUrl"));
                        data.put("resource", _index_resource);
                        data.put("tvid", _tvid);
                        data.put("jiindex", i);
                        // New downloads start with state, progress and sizes at zero and no stream
                        // id.
                        data.put("down_state", 0);
                        data.put("down_memo", caption);
                        data.put("down_progress", 0);
                        data.put("down_size", 0L);
                        data.put("down_recsize", 0L);
                        // The sub name uses the 1-based episode number.
                        data.put("sub_name", String.format(getResources().getString(R.string.diji), String.valueOf(i + 1)));
                        data.put("stream_id", "");
                        dp2.add(data);
                    }
                    toast(getResources().getString(R.string.down_input));
                } catch (Exception e) {
                    e.printStackTrace();
                    toast(e.getMessage());
                }
            }
        });

        // Moving the grid selection moves focus to the same cell; a null view (no child laid out
        // yet) is ignored.
        _cgv_down_select.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (view != null) {
                    _fh.nextFocus(position, _focus_down);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        _cgv_resource.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (view != null) {
                    _fh.nextFocus(position, _focus_resource);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // At the end of an episode the next one plays from the start; after the last one the
        // player leaves full screen and progress is saved.
        _cvv_play.SetOnStartEndListener(new OnStartEndListenner() {
            @Override
            public void OnStart() {
            }

            @Override
            public void OnEnd() {
                try {
                    JSONArray jsonArr = _obj.getJSONArray("addr").getJSONObject(_index_resource).getJSONArray("addrarr");
                    if (_index_ji < jsonArr.length() - 1) {
                        toast(getResources().getString(R.string.playnext));
                        _time_play = 0;
                        play(_index_ji + 1);
                    } else {
                        toast(getResources().getString(R.string.playend));
                        if (_cvv_play.getFullScreened()) {
                            unFullScreen();
                        }
                        dbUpdate();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        _cgv_resource.setSelector(new ColorDrawable(0));
        _cgv_down_select.setSelector(new ColorDrawable(0));
        // Touches are consumed so the page scrolls only under key control.
        _sv_main.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // Created before playKpAd runs, since loadPage and everything after it post to this
        // handler.
        _handler = new MyHandler(this);
        _crl_play_ctrl.setOnSelectInterface(new OnTextViewSelectInterface() {
            @Override
            public void OnSelect(View selected) {

            }

            @Override
            public void OnUnSelect(View unselect) {

            }

            @Override
            public void OnFocus(View focus) {
            }

            @Override
            public void OnUnFocus(View unfocus) {

            }
        });

        // Pausing opens a pause ad in rl_gg and resuming closes it; the check runs before
        // play_pause flips the state.
        _crl_play_ctrl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RelativeLayout rl_gg = findViewById(R.id.rl_gg);
                if (_cvv_play.isPlaying()) {
                    _padContainer = DangbeiAdManager.getInstance().createVideoPauseAdContainer(PlayActivity.this);
                    if (_padContainer != null) {
                        _padContainer.setParentView(rl_gg);
                        rl_gg.setVisibility(View.VISIBLE);
                        _padContainer.open();
                    }
                } else {
                    if (_padContainer != null) {
                        _padContainer.close();
                        rl_gg.setVisibility(View.GONE);
                    }
                }

                _cvv_play.play_pause();
            }
        });

        _cll_fullscreen.setOnSelectInterface(new FocusPlayBtn());
        _cll_collect.setOnSelectInterface(new FocusPlayBtn());
        // Subscribing and error reporting both load the session follow page first; its title then
        // decides whether to go on.
        _cll_collect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _type_webview = _type_webview_collect;
                showLoading();
                String url = getSessionUrl("http://videoserver.example/IFS/UserLogin/Reg.aspx") + "&t=" + System.currentTimeMillis();
                _wv_follow.loadUrl(url);
            }
        });

        _cll_error.setOnSelectInterface(new FocusPlayBtn());
        _cll_error.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _type_webview = _type_webview_error;
                showLoading();
                String url = getSessionUrl("http://videoserver.example/IFS/UserLogin/Reg.aspx") + "&t=" + System.currentTimeMillis();
                _wv_follow.loadUrl(url);
                v.clearAnimation();
            }
        });
        _cll_modes.setOnSelectInterface(new FocusPlayBtn());
        _cll_modes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PlayActivity.this, ModeActivity.class);
                intent.putExtra("index", _mh.get_model());
                startActivityForResult(intent, _request_code_modes);
            }
        });

        _cll_down_all.setOnSelectInterface(new FocusPlayBtn());
        // Shows the download panel; after 500 ms, once the grid has laid out, selects and focuses
        // its first item. refreshDownCnt syncs the select-all box.
        _cll_down_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _rl_down_select.setVisibility(View.VISIBLE);
                _cgv_down_select.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        _cgv_down_select.setSelection(0);
                        _fh.nextFocus(0, _focus_down);
                    }
                }, 500);
                refreshDownCnt();
            }
        });

        // Saves the player's size and margins, stretches it to the background's size, hides the
        // page body and moves focus to the full-screen row.
        _cll_fullscreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getResources().getDisplayMetrics();
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) _cvv_play.getViewLayoutParams();

                _height_play = lp.height;
                _width_play = lp.width;
                _mtop_play = lp.topMargin;
                _mleft_play = lp.leftMargin;

                lp.width = _rl_background.getWidth();
                lp.height = _rl_background.getHeight();
                lp.topMargin = 0;
                lp.leftMargin = 0;
                // Passing 0 removes the ALIGN_TOP rule that unFullScreen adds back.
                lp.addRule(RelativeLayout.ALIGN_TOP, 0);
                _rl_body.setVisibility(View.GONE);
                _cvv_play.requestViewLayout();
                _cvv_play.fullScreen();
                _fh.nextFocus(_focus_title, _focus_full);
            }
        });

    }

    /**
     * Runs on a worker thread from checkCollect. The "playAct" flag picks the live server query or
     * the static JSON file for this video.
     */
    public void loadInfo() {
        try {
            StringBuilder sb = new StringBuilder();
            if (Common.getInstance().getAct("playAct") == 1) {
                sb.append("http://videoserver.example/IFS/DataGet/VideoData.aspx");
                sb.append("?t=getvideoinfo");
                sb.append("&v=" + _tvid);
                sb.append("&tvresid=200");
                sb.append("&area=" + URLEncoder.encode(Common._area_name, "utf-8"));
                sb.append("&ver=" + Common.getVersionCode(this));
                _obj = getHttpJsonObj(sb.toString(), true);
            } else {
                sb.append(Common._url_static_resource + "/_datastatic/video/" + _tvid + ".json");
                _obj = getHttpJsonObj(sb.toString(), false);
            }

            JSONObject configObj = Common.getInstance().getSysCon();
            // Ad entries and the scrolling-banner config come from the system config, not from the
            // video data.
            _p2padJso = configObj.getJSONArray("p2pPlayConfig");
            _jso_gunping = configObj.getJSONObject("gunping");

            // Counter total: entries with t = 5 and t = 10 show 15.
            _time_show_gg = 0;
            for (int i = 0; i < _p2padJso.length(); i++) {
                _time_show_gg += _p2padJso.getJSONObject(i).getInt("t");
            }
            // Hands over to the main thread, where the self ads and then handlerInit run.
            _handler.sendEmptyMessage(_handler_init);
        } catch (Exception e) {
            e.printStackTrace();
            toast(e.getMessage());
        }
    }

    /**
     * Fetches six related videos of the same type, area and info class, ordered by plays; needs
     * _obj from loadInfo.
     */
    public void loadRight() {
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("http://videoserver.example/IFS/DataGet/VideoData.aspx");
            sb.append("?t=getdata");
            sb.append("&vg=" + _obj.getJSONObject("video").getInt("tvTypeId"));
            sb.append("&tya=" + _obj.getJSONObject("video").getInt("tvTypeAreaId"));
            sb.append("&tyi=" + _obj.getJSONObject("video").getInt("tvTypeInfoId"));
            sb.append("&i=0");
            sb.append("&n=6");
            sb.append("&od=play");
            sb.append("&area=" + URLEncoder.encode(Common._area_name, "utf-8"));
            JSONObject jso = getHttpJsonArrayTotal(sb.toString(), true);
            _data_right = jso.getJSONArray("data");
            _handler.sendEmptyMessage(_handler_right);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("RestrictedApi")
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // In full screen, left and right key-downs move the seek position; the key-up commits it
        // with key_up_seekto.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            FocusHelper.FocusObj coord = _fh.getCurIndex();
            // 左右建的处理
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    if (coord.getY() == _focus_full) {
                        _cvv_play.key_up_seekto();
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if (coord.getY() == _focus_full) {
                        _cvv_play.key_up_seekto();
                    }
                    break;
            }
        }
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // While the splash ad shows, navigation, OK and back return false so the activity does
            // not act on them.
            if (_kpadContainer != null) {
                if (_kpadContainer.isDisplaying()) {
                    switch (event.getKeyCode()) {
                        case KeyEvent.KEYCODE_DPAD_DOWN://下
                        case KeyEvent.KEYCODE_DPAD_UP://上
                        case KeyEvent.KEYCODE_DPAD_LEFT:
                        case KeyEvent.KEYCODE_DPAD_RIGHT:
                        case KeyEvent.KEYCODE_DPAD_CENTER:
                        case KeyEvent.KEYCODE_ENTER:
                        case KeyEvent.KEYCODE_BACK:
                            return false;
                        default:
                            break;
                    }
                }
            }

            FocusHelper.FocusObj coord = _fh.getCurIndex();
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_RIGHT://右
                    switch (coord.getY()) {
                        case _focus_full:
                            _cvv_play.right_position();
                            break;
                        // Moves right within one grid row only: with 5 columns, from 4 the next
                        // index is 5, and 5 % 5 == 0 stops it.
                        case _focus_down: {
                            int index = coord.getX() + 1;
                            if (index < _cgv_down_select.getAdapter().getCount() && index % _cgv_down_select.getNumColumns() != 0) {
                                _cgv_down_select.setSelection(index);
                                _fh.nextFocus(index, coord.getY());
                            }
                            break;
                        }
                        case _focus_down_btn: {
                            int index = coord.getX() + 1;
                            // Stops at the last button of the row.
                            if (index >= _fh.getRowCount(_focus_down_btn)) {
                                break;
                            }
                            _fh.nextFocus(index, coord.getY());

                            break;
                        }
                        // Any key in the strip restarts the 5-second hide countdown, then moves
                        // like other rows.
                        case _focus_full_ji:
                            _time_fuji_hide = 5;
                            // 继续移动焦点
                        default:
                            _fh.getViewRow(_focus_play);
                            int x = coord.getX() + 1;
                            if (x >= _fh.getRowCount(coord.getY())) {
                                break;
                            }
                            // The resource grid's selection is kept in step so cells out of view
                            // scroll in.
                            if (coord.getY() == _focus_resource) {
                                _cgv_resource.setSelection(x);
                            }
                            _fh.nextFocus(x, coord.getY());
                            break;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_CENTER://ok
                case KeyEvent.KEYCODE_ENTER:
                    // OK clicks whatever view has focus.
                    View crt = (View) _fh.getCurView();
                    if (crt != null) {
                        crt.performClick();
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT://左
                    switch (coord.getY()) {
                        case _focus_full:
                            _cvv_play.left_position();
                            break;
                        case _focus_down: {
                            int index = coord.getX() - 1;
                            // Moves left within one grid row: with 5 columns, from 5 the index 4
                            // fails because (4 + 1) % 5 == 0, while index 0 is always allowed.
                            if (index >= 0 && (index == 0 || (index + 1) % _cgv_down_select.getNumColumns() != 0)) {
                                _cgv_down_select.setSelection(index);
                                _fh.nextFocus(index, coord.getY());
                            }
                            break;
                        }
                        case _focus_down_btn: {
                            int index = coord.getX() - 1;
                            if (index < 0) {
                                break;
                            }
                            _fh.nextFocus(index, coord.getY());
                            break;
                        }
                        case _focus_full_ji:
                            _time_fuji_hide = 5;
                            // 继续移动焦点
                        default:
                            _fh.getViewRow(_focus_play);
                            int x = coord.getX() - 1;
                            if (x < 0) {
                                break;
                            }
                            if (coord.getY() == _focus_resource) {
                                _cgv_resource.setSelection(x);
                            }
                            _fh.nextFocus(x, coord.getY());
                            break;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN://下
                    // Down does nothing in the strip.
                    if (coord.getY() == _focus_full_ji) {
                        break;
                    }

                    // Down from full screen opens the episode strip only when there are two or
                    // more episodes. Focus is set again after 200 ms, once the strip has laid out,
                    // and the 5-second hide countdown starts.
                    if (coord.getY() == _focus_full) {
                        if (_ll_ji_play.getChildCount() > 1) {
                            _fh.nextFocus(_fh.getViewRow(_focus_full_ji), _focus_full_ji);
                            _crl_play_ctrl.setVisibility(View.VISIBLE);
                            _hsv_ji_play.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    _fh.nextFocus(_fh.getViewRow(_focus_full_ji), _focus_full_ji);
                                }
                            }, 200);

                            _time_fuji_hide = 5;
                            _handler.sendEmptyMessageDelayed(_handler_full_ji_hide, 1000);
                        }
                        break;
                    } else if (coord.getY() == _focus_resource) {
                        if (coord.getX() < _cgv_resource.getCount() - 1) {
                            int count_row = (_cgv_resource.getCount() - 1) / _cgv_resource.getNumColumns();
                            int cur_row = coord.getX() / _cgv_resource.getNumColumns();
                            if (cur_row < count_row) {
                                int index = coord.getX() + _cgv_resource.getNumColumns();
                                if (index >= _cgv_resource.getCount()) {
                                    index = _cgv_resource.getCount() - 1;
                                }
                                _cgv_resource.setSelection(index);
                                break;
                            }
                        }
                    } else if (coord.getY() == _focus_down) {
                        // Past the last grid row of the download grid, focus goes to the first
                        // button.
                        int index = coord.getX() + _cgv_down_select.getNumColumns();
                        if (index >= _cgv_down_select.getAdapter().getCount()) {
                            _fh.nextFocus(0, _focus_down_btn);
                            break;
                        }
                        _cgv_down_select.setSelection(index);
                        _fh.nextFocus(index, coord.getY());
                        break;
                    } else if (coord.getY() == _focus_down_btn) {
                        break;
                    }
                    // Steps to the next row, skipping the episode and group rows while hidden:
                    // from row 3 with both hidden, 4 becomes 5 and then 6. Reaching the data row
                    // scrolls the page down.
                    if (coord.getY() < _focus_data) {
                        int row = coord.getY() + 1;
                        if (row == _focus_ji && _ll_ji.getVisibility() == View.GONE) {
                            row++;
                        }
                        if (row == _focus_jigroup && _ll_jigroup.getVisibility() == View.GONE) {
                            row++;
                        }
                        if (row == _focus_data) {
                            _sv_main.smoothScrollBy(0, _sv_main.getHeight());
                            _cgv_list.requestFocusFromTouch();
                        }
                        // getViewRow gives the column to land on in the target row.
                        _fh.nextFocus(_fh.getViewRow(row), row);
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_UP://上
                    switch (coord.getY()) {
                        case _focus_full:
                        case _focus_full_ji:
                            break;
                        // Up inside the resource grid moves one grid row; from its first row focus
                        // goes to the play row.
                        case _focus_resource: {
                            int index = coord.getX() - _cgv_resource.getNumColumns();
                            if (index < 0) {
                                _fh.nextFocus(_fh.getViewRow(_focus_play), _focus_play);
                                break;
                            }
                            _cgv_resource.setSelection(index);
                            _fh.nextFocus(index, coord.getY());
                            break;
                        }
                        case _focus_down: {
                            int index = coord.getX() - _cgv_down_select.getNumColumns();
                            if (index < 0) {
                                break;
                            }
                            _cgv_down_select.setSelection(index);
                            _fh.nextFocus(index, coord.getY());
                            break;
                        }
                        case _focus_down_btn: {
                            // Up from the buttons goes to the last download item.
                            int index = _cgv_down_select.getAdapter().getCount() - 1;
                            _cgv_down_select.setSelection(index);
                            _fh.nextFocus(index, _focus_down);
                            break;
                        }
                        default:
                            // Steps up a row, skipping hidden group and episode rows in reverse
                            // order; the page scrolls back to the top unless the data row is the
                            // target.
                            if (coord.getY() > 0) {
                                int row = coord.getY() - 1;
                                if (row == _focus_jigroup && _ll_jigroup.getVisibility() == View.GONE) {
                                    row--;
                                }
                                if (row == _focus_ji && _ll_ji.getVisibility() == View.GONE) {
                                    row--;
                                }
                                if (row != _focus_data) {
                                    _sv_main.smoothScrollTo(0, 0);
                                }
                                _fh.nextFocus(_fh.getViewRow(row), row);
                            }
                            break;
                    }
                    break;
                // Back closes the innermost layer: full screen, then the strip, the download
                // panel, the follow page; anywhere else it saves progress and closes the screen.
                case KeyEvent.KEYCODE_BACK://返回
                    switch (coord.getY()) {
                        case _focus_full:
                            unFullScreen();
                            _sv_main.smoothScrollTo(0, 0);
                            break;
                        case _focus_full_ji:
                            fujiHide();
                            break;
                        case _focus_down:
                        case _focus_down_btn:
                            unDown();
                            break;
                        case _focus_play:
                            // Only when the follow page is visible and focus is on index 1 of the
                            // play row does back just close the page; otherwise it falls through
                            // to closing the screen.
                            if (coord.getX() == 1 && _wv_follow.getVisibility() == View.VISIBLE) {
                                _wv_follow.setVisibility(View.GONE);
                                dismissLoading();
                                break;
                            }
                            // 否则退出
                        default:
                            dbUpdate();
                            finish();
                            break;
                    }
                    break;
                // Keys not handled go to the superclass; the handled ones return true.
                default:
                    return super.dispatchKeyEvent(event);
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    public void unDown() {
        _rl_down_select.setVisibility(View.GONE);
        // Focus goes back to index 3 of the play row.
        _fh.nextFocus(3, _focus_play);
    }

    /**
     * Reverses the full-screen click, using the size and margins it saved, and closes the pause ad
     * if it is showing.
     */
    public void unFullScreen() {
        if (_padContainer != null && _padContainer.isDisplaying()) {
            _padContainer.close();
            RelativeLayout rl_gg = findViewById(R.id.rl_gg);
            rl_gg.setVisibility(View.GONE);
        }
        _rl_body.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) _cvv_play.getViewLayoutParams();
        lp.width = _width_play;
        lp.height = _height_play;
        lp.leftMargin = _mleft_play;
        lp.topMargin = _mtop_play;
        lp.addRule(RelativeLayout.ALIGN_TOP, R.id.rl_body);
        _cvv_play.requestViewLayout();
        _cvv_play.fullScreenCancel();
        _fh.nextFocus(_focus_title, _focus_play);
    }

    /**
     * Maps a focus cell to its view. For the two grids the index is an adapter position, so the
     * first visible position is subtracted, as a grid holds children only for visible items. An
     * index with no child gives null, which callers check.
     */
    @Override
    public OnSelectFireInterface getView(int index, int row) {
        OnSelectFireInterface crt = null;
        switch (row) {
            case _focus_title: {
                crt = (OnSelectFireInterface) _ct_title.getBtn(index);
                break;
            }
            case _focus_staring: {
                crt = (OnSelectFireInterface) _ll_staring.getChildAt(index);
                break;
            }
            case _focus_play: {
                crt = (OnSelectFireInterface) _ll_play.getChildAt(index);
                break;
            }
            case _focus_resource: {
                crt = (OnSelectFireInterface) _cgv_resource.getChildAt(index - _cgv_resource.getFirstVisiblePosition());
                break;
            }
            case _focus_ji: {
                crt = (OnSelectFireInterface) _ll_ji.getChildAt(index);
                break;
            }
            case _focus_jigroup: {
                crt = (OnSelectFireInterface) _ll_jigroup.getChildAt(index);
                break;
            }
            case _focus_data: {
                crt = (OnSelectFireInterface) _cgv_list.getChildAt(index);
                break;
            }
            case _focus_full: {
                crt = _crl_play_ctrl;
                break;
            }
            case _focus_full_ji: {
                crt = (OnSelectFireInterface) _ll_ji_play.getChildAt(index);
                break;
            }
            case _focus_down: {
                crt = (OnSelectFireInterface) _cgv_down_select.getChildAt(index - _cgv_down_select.getFirstVisiblePosition());
                break;
            }
            case _focus_down_btn: {
                crt = (OnSelectFireInterface) _rl_down_operate.getChildAt(index);
                break;
            }
        }
        return crt;
    }

    @Override
    public FocusHelper getFh() {
        return _fh;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dropping all queued messages stops the ad countdown, the record loop, and the banner and
        // hide timers; onResume restarts the record loop.
        _handler.removeCallbacksAndMessages(null);
        _cvv_play.setP2pTextVisible(false);
        _iv_tip_collect.setVisibility(View.GONE);
        _iv_tip_err.setVisibility(View.GONE);
        if (_cvv_play.getMVideoView() != null) {
            // Position is saved before pausing so onResume can seek back to it.
            _time_play = _cvv_play.getCurrentPosition();
            dbUpdate();
            _cvv_play.pause();
        }
        DownLoadP2p._is_play = false;
        DownLoadP2p._streamid_play = "";
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((View) _cvv_play).setVisibility(View.VISIBLE);

        // Seeks to the saved position, resumes, and restarts the record loop with a fresh tick
        // count.
        if (_cvv_play.getMVideoView() != null) {
            _cvv_play.setCurrentPosition(_time_play);
            _cvv_play.resume();
            _is_play = true;
        }
        _cnt_record = 0;

        handlerRecord();

        DownLoadP2p._is_play = true;
    }

    /**
     * Turns a mode index into player type and model: 0 and 1 give type 0 with model 0 and 1, 2 and
     * 3 give type 1 with model 0 and 1. Anything above 3 wraps to 0, so handlerRecord's step from
     * 3 to 4 lands on 0. flush stores it.
     */
    public void saveMode(int mode_index) {
        if (mode_index > 3) {
            mode_index = 0;
        }
        if (mode_index < 2) {
            _mh._type = 0;
            _mh._model = mode_index;
        } else {
            _mh._type = 1;
            _mh._model = mode_index - 2;
        }
        _mh.flush();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == _request_code_error) {
            // Result 1 from the error screen shows the thank-you tip for 3 seconds.
            if (resultCode == 1) {
                _iv_tip_err.setVisibility(View.VISIBLE);
                _handler.sendEmptyMessageDelayed(_handler_err_tip, 3 * 1000);
            }
            _cll_error.fireFocus();
        } else if (requestCode == _request_code_my) {

        } else if (requestCode == 300) {
            // A payment done on the pay screen restarts the screen.
            if (resultCode == RESULT_OK) {
                _dialog_time_end.dismiss();
                reset();
            }
        } else if (requestCode == _request_code_modes) {
            _cll_modes.fireFocus();
            if (resultCode == RESULT_OK) {
                int mode_index = data.getIntExtra("index", 0);
                // The screen restarts only when a different mode was picked.
                if (_mh.get_model() != mode_index) {
                    saveMode(mode_index);
                    reset();
                }
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        int exit = intent.getIntExtra("exit", 0);
        if (exit == 1) {
            finish();
            System.exit(0);
        } else {
            _sv_main.setVisibility(View.GONE);
            _tvid = intent.getIntExtra("id", 0);
            _is_full_from_intent = intent.getBooleanExtra("isfull", false);
            _index_ji_down = intent.getIntExtra("_index_ji_down", -1);
            _index_resource_down = intent.getIntExtra("_index_resource_down", -1);
            _index_ji = 0;
            _index_jigroup = 0;
            _time_play = 0;
            _index_resource = 0;
            _disk_size = PPeasyService.getTotalSize(PPeasyService.getCfgValue("cachepath"));

            initData();
            _sv_main.smoothScrollTo(0, 0);
        }
    }

    /**
     * Wrapper that catches errors from loadInfo and shows their text.
     */
    public void loadResource() {
        try {
            loadInfo();
        } catch (Exception e) {
            e.printStackTrace();
            toast(e.getMessage());
        }
    }

    /**
     * Adds a group button labelled st-et (1-based). Selecting it unselects the previous group,
     * records its index, rebuilds the episode row for that range and puts the row's column back to
     * 0.
     */
    public CustomerTextView addJiGroup(int st, int et, int index) {
        CustomerTextView ctv = (CustomerTextView) _flater.inflate(R.layout.textview_play_jigroup, _ll_jigroup, false);
        ctv.setText(st + "-" + et);
        ctv.setOnSelectInterface(new OnTextViewSelectInterface() {
            @Override
            public void OnSelect(View selected) {
                _fh.setUnSelect(_index_jigroup, _focus_jigroup);
                _index_jigroup = index;
                refreshJi(st, et, _ll_ji, null, _focus_ji);
                _fh.setViewRow(_focus_ji, 0);
                ((TextView) selected).setTextColor(getResources().getColor(R.color.onselect));
            }

            @Override
            public void OnUnSelect(View unselect) {
                ((TextView) unselect).setTextColor(getResources().getColor(R.color.fff));
            }

            @Override
            public void OnFocus(View focus) {
                _hsv_jigroup.smoothScrollTo(focus.getLeft(), 0);
                focus.setBackgroundResource(R.drawable.btn_jiselectbg);
            }

            @Override
            public void OnUnFocus(View unfocus) {
                unfocus.setBackgroundResource(R.drawable.btn_jibg);
            }
        });
        // A click (the OK key) selects the group.
        ctv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((OnSelectFireInterface) v).fireSelect();
            }
        });
        _ll_jigroup.addView(ctv);
        return ctv;
    }

    /**
     * Splits the current source's episodes into groups of 12: 30 episodes give 2 full groups and 6
     * more, labelled "1-12", "13-24", "25-30".
     */
    public void refreshJiGroup() {
        try {
            _ll_jigroup.removeAllViews();
            JSONArray jsonArray = _obj.getJSONArray("addr").getJSONObject(_index_resource).getJSONArray("addrarr");
            int full_groups = jsonArray.length() / _cnt_jigroup;
            int rem = jsonArray.length() % _cnt_jigroup;
            int index_jigroup_new = _index_ji / _cnt_jigroup;
            int et = 0;
            for (int i = 0; i < full_groups; i++) {
                int st = i * _cnt_jigroup;
                et = st + _cnt_jigroup;
                addJiGroup(st + 1, et, i);
            }
            if (rem > 0) {
                addJiGroup(et + 1, et + rem, full_groups);
            }
            _fh.refreshMap(_ll_jigroup.getChildCount(), _focus_jigroup);
            // If the current episode lies past the last group (index 40 with 30 episodes gives
            // group 3 > 2), group 0 is used.
            if (index_jigroup_new > full_groups) {
                index_jigroup_new = 0;
            }
            _fh.setViewRow(_focus_jigroup, index_jigroup_new);
            _fh.setSelect(index_jigroup_new, _focus_jigroup);
            // The episode row is hidden for a single episode and the group row for 12 or fewer;
            // the up and down key handlers skip hidden rows.
            if (jsonArray.length() < 2) {
                _ll_ji.setVisibility(View.GONE);
            } else {
                _ll_ji.setVisibility(View.VISIBLE);
            }
            if (jsonArray.length() <= _cnt_jigroup) {
                _ll_jigroup.setVisibility(View.GONE);
            } else {
                _ll_jigroup.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets and shows the player's P2P text through the handler, so any thread may call it. A
     * positive delay in ms hides the text again; 0 or -1 leaves it showing.
     */
    public void showP2pText(String str, int delay) {
        Message msg = Message.obtain();
        msg.what = _handler_p2ptext_set;
        msg.obj = str;
        _handler.sendMessage(msg);

        Message msg1 = Message.obtain();
        msg1.what = _handler_p2ptext_show;
        msg1.obj = true;
        _handler.sendMessage(msg1);

        if (delay > 0) {
            Message msg2 = Message.obtain();
            msg2.what = _handler_p2ptext_show;
            msg2.obj = false;
            _handler.sendMessageDelayed(msg2, delay);
        }
    }

    @SuppressLint("StaticFieldLeak")
    public void playFilm(final int ji) {
        try {
            // The scrolling banner first shows after "time" ms; handlerGunpingShow then keeps it
            // cycling.
            String str_guanggao = _jso_gunping.getString("str");
            if (!TextUtils.isEmpty(str_guanggao)) {
                _cvv_play.setGunping(str_guanggao);
                Message msg = Message.obtain();
                msg.what = _handler_gunping_show;
                msg.obj = true;
                _handler.sendMessageDelayed(msg, _jso_gunping.getInt("time"));
            }

            // "catpion" is the key name used in the episode data.
            final String addrUrl = _obj.getJSONArray("addr").getJSONObject(_index_resource).getJSONArray("addrarr").getJSONObject(ji).getString("addrUrl");
            final String caption = _obj.getJSONArray("addr").getJSONObject(_index_resource).getJSONArray("addrarr").getJSONObject(ji).getString("catpion");
            _stream_id = "";
            _is_next_down = false;
            new DownLoadP2pHelper(this);

            String p2ptextvalue = getResources().getString(R.string.p2ptextvaluevip);
            JSONObject configObj = Common.getInstance().getSysCon();
            int show_time = configObj.getJSONObject("p2pseenum").getInt("showtime") * 1000;
            _is_p2p = false;
            _url_p2p = "";
            // Addresses with ".trt" are P2P episodes with a daily quota. A count of -1 shows the
            // no-quota text; otherwise the text shows what is left, cnt minus today's plays with a
            // floor of 0 (cnt 5 with 7 plays shows 0). "playtime" is in minutes and passed on in
            // seconds.
            if (addrUrl.indexOf(".trt") > -1) {
                _is_p2p = true;
                int cnt = getP2pPlayCnt();
                int playtime = configObj.getJSONObject("p2pseenum").getInt("playtime");
                if (cnt == -1) {
                    p2ptextvalue = getResources().getString(R.string.p2ptextno);
                    showP2pText(p2ptextvalue, show_time);
                } else {
                    int left = cnt - _p2pPlayHelper.getPlayedCnt(Common.dateFormat(new Date(), "yyyy-MM-dd"), (playtime * 60));
                    if (left < 0) left = 0;
                    p2ptextvalue = String.format(getResources().getString(R.string.p2ptextvalue), String.valueOf(left));
                    long minsize = configObj.getJSONObject("p2pseenum").getLong("minsize");
                    // With less disk than "minsize", the config's "mintext" replaces the quota
                    // text.
                    if (_disk_size < minsize) {
                        p2ptextvalue = configObj.getJSONObject("p2pseenum").getString("mintext");
                    }
                    showP2pText(p2ptextvalue, show_time);
                }

                // When the quota is used up nothing plays. With one source the pay screen opens
                // (when "tipnocount" is "act") or the text stays up; with more sources the next
                // source is tried.
                boolean is_ok = _p2pPlayHelper.hasPlayP2p(addrUrl, cnt, (playtime * 60), Common.dateFormat(Common._time_server, "yyyy-MM-dd"));
                if (!is_ok) {
                    if (_obj.getJSONArray("addr").length() == 1) {
                        String playinterval = configObj.getJSONObject("p2pseenum").getString("tipnocount");
                        if (playinterval.equals("act")) {
                            JSONArray payArr = Common.getInstance().getSysCon().getJSONArray("ka");
                            Intent intent = new Intent();
                            intent.setClass(PlayActivity.this, PayActivity.class);
                            intent.putExtra("pid", payArr.getJSONObject(0).getString("pid"));
                            startActivityForResult(intent, 300);
                        } else if (!TextUtils.isEmpty(playinterval)) {
                            showP2pText(playinterval, -1);
                            toast(playinterval, 1);
                        }
                    } else {
                        String playinterval = getResources().getString(R.string.p2pcntresource);
                        nextResource(playinterval);
                    }
                    return;
                }
            }
            _url_p2p = addrUrl;
            if (addrUrl.indexOf(".trt") > -1) {
                // The previous P2P transfer is stopped before the new one starts.
                SGP2PDownLoad.getInstance().stop();
                SGP2PDownLoad.getInstance().download(addrUrl, caption, new DownLoadInteface() {
                    @Override
                    public void onStart(String url, String name, P2PTrans.StartStreamResult result) {
                        // Playback starts when the stream starts: its address goes to handlerPlay,
                        // and its id is kept for playRecord's progress checks.
                        Message msg = Message.obtain();
                        msg.what = _handler_play;
                        msg.obj = url;
                        _handler.sendMessage(msg);
                        _cvv_play.setStreamId(result.getStream().getId());
                        _stream_id = result.getStream().getId();
                        DownLoadP2p._streamid_play = result.getStream().getId();
                    }

                    @Override
                    public void onError(int err, String msg) {
                        // Error codes 0, 1 and 2 show the torrent, start and folder error texts
                        // with the message; other codes show nothing.
                        switch (err) {
                            case 0:
                                toast(getResources().getString(R.string.torrent_err) + "," + msg, 1);
                                break;
                            case 1:
                                toast(getResources().getString(R.string.start_err) + "," + msg, 1);
                                break;
                            case 2:
                                toast(getResources().getString(R.string.dir_err) + "," + msg, 1);
                                break;
                        }
                    }

                    @Override
                    public void onP2sp(String str) {
                        _cvv_play.setIsP2sp(true);
                    }

                    @Override
                    public void onGetInfo(JSONObject jso, String streamId, String url) {
                        SGP2PDownLoad.getInstance().setDownSpeed(jso, Common._down_speed_front);
                    }
                });
            } else {
                // Other addresses are resolved on a worker thread from the session-signed address:
                // code 1 means "data" is the playable address, any other code means "data" is text
                // to show.
                new AsyncTask<String, String, String>() {
                    @Override
                    protected String doInBackground(String... params) {
                        try {
                            String str = getSessionUrl(addrUrl);
                            JSONObject jso = Common.getInstance().getHttpJson(str);
                            final int code = jso.getInt("code");
                            if (code == 1) {
                                String data = jso.getString("data");
                                Message msg = Message.obtain();
                                msg.what = _handler_play;
                                msg.obj = data;
                                _handler.sendMessage(msg);
                            } else {
                                toast(jso.getString("data"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return null;
                    }
                }.execute();
            }

        } catch (JSONException e) {
            e.printStackTrace();
            toast(e.getMessage());
        }
    }

    public void play(int ji) {
        // The first play after an "isfull" intent clicks full screen once.
        if (_is_full_from_intent) {
            _is_full_from_intent = false;
            _cll_fullscreen.performClick();
        }
        _is_play = false;
        // Unselects the old episode in the group row, by its place within the group, and in the
        // strip: index 14 is group 1, place 14 - 12 = 2.
        int index_jigroup_old = _index_ji / _cnt_jigroup;
        int index_ji_old = _index_ji;
        int index_ji_per_old = index_ji_old - (index_jigroup_old * _cnt_jigroup);
        _fh.setUnSelect(index_ji_per_old, _focus_ji);
        _fh.setUnSelect(index_ji_old, _focus_full_ji);
        _index_ji = ji;
        int new_index_jigroup = _index_ji / _cnt_jigroup;
        // When the group changes, selecting the new group rebuilds the episode row, so the new
        // episode's button exists before it is selected.
        if (new_index_jigroup != _index_jigroup) {
            OnSelectFireInterface ctv = getView(new_index_jigroup, _focus_jigroup);
            if (ctv != null) {
                ctv.fireSelect();
            }
        }
        int index_ji_per_new = _index_ji - (new_index_jigroup * _cnt_jigroup);
        OnSelectFireInterface ctv = getView(index_ji_per_new, _focus_ji);
        if (ctv != null) {
            ctv.fireSelect();
            _fh.setViewRow(_focus_ji, index_ji_per_new);
        }
        ctv = getView(_index_ji, _focus_full_ji);
        if (ctv != null) {
            ctv.fireSelect();
            _fh.setViewRow(_focus_full_ji, _index_ji);
        }
        playFilm(_index_ji);
    }

    /**
     * Reads this video's history row: the episode and position to resume, with an episode past the
     * list's end reset to 0 along with its position, and a source index out of range reset to 0.
     * With no row yet, a new one is inserted so dbUpdate, which only updates, has a row to write
     * to.
     */
    public void dbSelect() {
        SQLiteDatabase db = _dbHelper.getWritableDatabase();
        String[] args = {String.valueOf(_tvid)};
        Cursor cursor = db.query("tv_history", null, "tvid=?", args, null, null, null);
        if (cursor.getCount() > 0) {
            try {
                cursor.moveToNext();
                _index_ji = cursor.getInt(cursor.getColumnIndex("jiindex"));
                _time_play = cursor.getInt(cursor.getColumnIndex("playtime"));
                JSONArray jsonArray = _obj.getJSONArray("addr").getJSONObject(_index_resource).getJSONArray("addrarr");
                if (_index_ji >= jsonArray.length()) {
                    _index_ji = 0;
                    _time_play = 0;
                }
                _index_resource = cursor.getInt(cursor.getColumnIndex("resource"));
                if (_index_resource >= _obj.getJSONArray("addr").length()) {
                    _index_resource = 0;
                }
            } catch (Exception e) {
                toast(e.getMessage());
                e.printStackTrace();
            } finally {
                cursor.close();
                db.close();
            }
        } else {
            try {
                JSONArray jsonArray = _obj.getJSONArray("addr").getJSONObject(_index_resource).getJSONArray("addrarr");
                ContentValues cv = new ContentValues();
                cv.put("tvid", _tvid);
                cv.put("tvname", _obj.getJSONObject("video").getString("nameStr"));
                cv.put("tvfen", _obj.getJSONObject("video").getString("pingfen"));
                cv.put("tvimg", _obj.getJSONObject("video").getString("coverLocal"));
                cv.put("cdate", Common.dateFormat(new Date(), "yyyy-MM-dd"));
                cv.put("ji", jsonArray.length());
                cv.put("jiindex", _index_ji);
                cv.put("playtime", _time_play);
                cv.put("resource", _index_resource);
                cv.put("cdatetime", Common.dateFormat(new Date(), "yyyy-MM-dd HH:mm:ss"));
                db.insert("tv_history", null, cv);
            } catch (JSONException e) {
                toast(e.getMessage());
                e.printStackTrace();
                db.close();
            }
        }
    }

    /**
     * After more than 30 ticks (about 7.5 minutes) with over 10 GB (10737418240 bytes) of disk,
     * and only once per episode, checks the P2P stream on a worker thread. When it is fully
     * downloaded and another episode follows, that one is queued and a notice names it for 20
     * seconds; _index_ji + 2 is its 1-based number.
     */
    public void playRecord() throws Exception {
        if (!_is_next_down && _cnt_record > 30 && _disk_size > (10L * 1024 * 1024 * 1024)) {
            new AsyncTask<Void, Integer, JSONObject>() {
                @Override
                protected JSONObject doInBackground(Void... params) {
                    return SGP2PDownLoad.getInstance().getDownloadInfo(_stream_id);
                }

                @Override
                protected void onPostExecute(JSONObject jso) {
                    super.onPostExecute(jso);
                    try {
                        if (jso != null && jso.has("downloadedBytes")) {

                            if (jso.getLong("downloadedBytes") >= jso.getLong("totalBytes")) {
                                JSONArray jsonArray = _obj.getJSONArray("addr").getJSONObject(_index_resource).getJSONArray("addrarr");
                                if (_index_ji < jsonArray.length() - 1) {
                                    String addrUrl = jsonArray.getJSONObject(_index_ji + 1).getString("addrUrl");
                                    String caption = jsonArray.getJSONObject(_index_ji + 1).getString("catpion");
                                    SGP2PDownLoad.getInstance().download(addrUrl, caption, null);
                                    _is_next_down = true;
                                    showP2pText(String.format(getResources().getString(R.string.downnext), String.valueOf(_index_ji + 2)), 20 * 1000);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.execute();
        }
        // Progress is saved on each tick, prefetch or not.
        dbUpdate();
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

    }

    /**
     * First applies the watch-time limit, then saves progress. "mintime" is in minutes: 30 gives
     * 30 * 60 * 1000 = 1800000 ms.
     */
    public void dbUpdate() {
        if (_cvv_play != null) {
            JSONObject configObj = Common.getInstance().getSysCon();
            try {
                long playinterval = configObj.getJSONObject("p2pseenum").getInt("mintime") * 60 * 1000;
                long minsize = configObj.getJSONObject("p2pseenum").getLong("minsize");
                String mintext = configObj.getJSONObject("p2pseenum").getString("mintext");
                // The limit applies past mintime either when a disk limit is set (minsize above
                // -1) and the disk is under it, or when no disk limit is set (minsize -1) and
                // mintime is set.
                if ((minsize > -1 && _disk_size < minsize && _cvv_play.getCurrentPosition() > (playinterval))
                        || (minsize == -1 && playinterval > -1 && _cvv_play.getCurrentPosition() > (playinterval))) {
                    // A text of "act" opens the pay screen and stops the player; any other text is
                    // shown and the screen closes.
                    if (mintext.equals("act")) {
                        JSONArray payArr = Common.getInstance().getSysCon().getJSONArray("ka");
                        Intent intent = new Intent();
                        intent.setClass(PlayActivity.this, PayActivity.class);
                        intent.putExtra("pid", payArr.getJSONObject(0).getString("pid"));
                        startActivityForResult(intent, 300);
                        _cvv_play.stop();
                    } else {
                        toast(mintext);
                        finish();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        SQLiteDatabase db = _dbHelper.getWritableDatabase();
        String[] args;
        try {
            // Saves only with a started player past its first second and _is_play set.
            if (_cvv_play != null && _cvv_play.getMVideoView() != null && _cvv_play.getCurrentPosition() >= 1000 && _is_play) {
                _time_play = _cvv_play.getCurrentPosition();
                // A position within the last second is stored as 0, so the next visit starts from
                // the beginning: duration 3600000 at 3599500 stores 0.
                if (_time_play >= _cvv_play.getDuration() - 1000) {
                    _time_play = 0;
                }
                if (_obj != null) {
                    JSONArray jsonArray = _obj.getJSONArray("addr").getJSONObject(_index_resource).getJSONArray("addrarr");
                    ContentValues cv = new ContentValues();
                    cv.put("tvname", _obj.getJSONObject("video").getString("nameStr"));
                    cv.put("tvfen", _obj.getJSONObject("video").getString("pingfen"));
                    cv.put("tvimg", _obj.getJSONObject("video").getString("coverLocal"));
                    cv.put("jiindex", _index_ji);
                    cv.put("ji", jsonArray.length());
                    cv.put("playtime", _time_play);
                    cv.put("resource", _index_resource);
                    cv.put("cdatetime", Common.dateFormat(new Date(), "yyyy-MM-dd HH:mm:ss"));
                    cv.put("cdate", Common.dateFormat(new Date(), "yyyy-MM-dd"));

                    args = new String[]{String.valueOf(_tvid)};
                    // Update only; dbSelect made sure the row exists.
                    db.update("tv_history", cv, "tvid=?", args);
                    L.i("播放保存：" + _cvv_play.getCurrentPosition());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
    }

    /**
     * Runs on the main thread after the self ads. It reads the history, fills the info, staring
     * and resource views, then clicks the saved source, which plays the saved episode.
     */
    public void handlerInit() {
        try {
            dbSelect();
            // Episode and source from the download screen replace the saved ones when they differ,
            // starting from the beginning.
            if (_index_ji_down > -1 && _index_resource_down > -1) {
                if (_index_ji_down != _index_ji || _index_resource != _index_resource_down) {
                    _index_ji = _index_ji_down;
                    _index_resource = _index_resource_down;
                    _time_play = 0;
                }
            }
            // Resume notice: 3725000 ms gives 1 hour, 2 minutes and 5 seconds; zero parts are left
            // out.
            if (_time_play > 0) {
                StringBuilder sb = new StringBuilder();
                int second = (int) _time_play / 1000 % 60;
                int minute = (int) _time_play / 1000 / 60 % 60;
                int hour = (int) _time_play / 1000 / 60 / 60;
                sb.append("上次播放到:");
                if (hour > 0) {
                    sb.append(hour);
                    sb.append("时");
                }
                if (minute > 0) {
                    sb.append(minute);
                    sb.append("分");
                }
                if (second > 0) {
                    sb.append(second);
                    sb.append("秒");
                }
                toast(sb.toString());
            }
            _tv_name.setText(_obj.getJSONObject("video").getString("nameStr"));
            _tv_value_score.setText(String.format(getResources().getString(R.string.playfen), _obj.getJSONObject("video").getString("pingfen")));
            String vGroupName = _obj.getJSONObject("video").getString("vGroupName");
            String areaName = _obj.getJSONObject("video").getString("areaName");
            String shangying = _obj.getJSONObject("video").getString("shangying");
            String infoName = _obj.getJSONObject("video").getString("infoName");
            _ctv_value_info.setText(vGroupName + "/" + areaName + "/" + shangying + "/" + infoName);
            // The first staring button comes from the synopsis label; its search click is replaced
            // by a dialog showing the synopsis. The actor names follow.
            addStarBtn(_ll_staring, getResources().getString(R.string.play_memo));
            _ll_staring.getChildAt(0).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        CustomerDialog cd = new CustomerDialog(PlayActivity.this, getResources().getString(R.string.play_memo), _obj.getJSONObject("video").getString("synopsis"));
                        cd.show();
                        cd.setOnClickListener(new CustomerDialog.OnClickListener() {
                            @Override
                            public void doYes(View el) {
                                cd.dismiss();
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            addStarBtn(_ll_staring, _obj.getJSONObject("video").getString("zhuyan"));
            _fh.refreshMap(_ll_staring.getChildCount(), _focus_staring);
            _tv_value_memo.setText(_obj.getJSONObject("video").getString("synopsis"));
            _cgv_resource.setAdapter(new ResourceAdapter());
            _fh.refreshMap(_cgv_resource.getCount(), _focus_resource);
            _fh.setViewRow(_focus_resource, 0);
            _sv_main.setVisibility(View.VISIBLE);
            _cgv_resource.setSelection(_index_resource);

            // Posted so the grid has laid out its children before the saved source's cell is
            // looked up and clicked.
            _cgv_resource.post(new Runnable() {
                @Override
                public void run() {
                    OnSelectFireInterface clt = getView(_index_resource, _focus_resource);
                    if (clt != null) {
                        ((View) clt).performClick();
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the related-videos grid from loadRight's data and sizes its focus row to match.
     */
    public void handlerRight() {
        CommonRightAdapter adapter = new CommonRightAdapter(_data_right, this, _focus_data, true);
        _cgv_list.setAdapter(adapter);
        _fh.refreshMap(_data_right.length(), _focus_data);
        _sv_main.smoothScrollTo(0, 0);
    }

    /**
     * Reschedules itself first, every 15 seconds, so the loop goes on after an early return or an
     * error.
     */
    public void handlerRecord() {
        try {
            _handler.sendEmptyMessageDelayed(_handler_record, 15 * 1000);
            L.i("_cnt_record:" + _cnt_record);
            // While the splash ad shows, nothing is checked or saved.
            if (_kpadContainer != null && _kpadContainer.isDisplaying()) {
                return;
            }
            // From the third tick on (about 30 seconds), a position under 10 ms counts as a stall
            // and the next source is tried, unless the time-end dialog shows.
            if (_cnt_record > 1 && !_dialog_time_end.isShowing()) {
                if (_cvv_play.getCurrentPosition() < 10) {
                    if (nextResource(getResources().getString(R.string.nextresource))) {
                        return;
                    }
                }
            }
            if (_is_play) {
                playRecord();
            }

            // From the fourth tick, a position still under 100 ms moves to the next decoding mode
            // and restarts the screen.
            if (_cnt_record > 2) {
                if (_cvv_play.getCurrentPosition() < 100) {
                    int next_mode = _mh.get_model() + 1;
                    saveMode(next_mode);
                    toast(getResources().getString(R.string.modescheck) + (next_mode + 1));
                    reset();
                }
            }
            _cnt_record++;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves to the next source and returns true, or false when this is the last one. The new cell
     * is clicked after layout; if it is out of view, the source is refreshed and played directly.
     */
    public boolean nextResource(String tip) {
        if ((_index_resource + 1) < _cgv_resource.getCount()) {
            _index_resource++;
            _fh.setUnSelect(_index_resource - 1, _focus_resource);
            _cgv_resource.post(new Runnable() {
                @Override
                public void run() {
                    OnSelectFireInterface clt = getView(_index_resource, _focus_resource);
                    if (clt == null) {
                        refreshResource();
                        play(_index_ji);
                        return;
                    }
                    ((View) clt).performClick();
                }
            });
            toast(tip);
            return true;
        }
        return false;
    }

    /**
     * On a pool thread, reads the subscription state ("1" means subscribed, sent with arg1 0 so no
     * tip shows), then loads the video and the related list in that order, since loadRight needs
     * _obj.
     */
    public void checkCollect() {
        Common.getInstance().getThreadPools().execute(new Runnable() {
            @Override
            public void run() {
                StringBuilder sb = new StringBuilder();
                sb.append("http://videoserver.example");
                sb.append("/IFS/DataGet/CusRssnotlogin.ashx?get=1");
                sb.append("&v=" + _tvid);
                try {
                    String s = getHttpJsonString(sb.toString(), true);
                    Message msg = Message.obtain();
                    msg.what = _handler_collect;
                    if (s.equals("1"))
                        msg.obj = true;
                    else
                        msg.obj = false;
                    msg.arg1 = 0;
                    _handler.sendMessage(msg);
                    loadResource();
                    loadRight();
                } catch (SessionErrException e) {
                    // 登录后页面重新创建，再加载
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any other failure of the state check still loads the page.
                    loadResource();
                    loadRight();
                } finally {
                    // The loading indicator is cleared on every path.
                    dismissLoading();
                }
            }
        });
    }

    /**
     * Switches the subscribe button's text and icon to match the state.
     */
    public void refreshCollect(boolean is_collected) {
        TextView tv_collect = _cll_collect.findViewById(R.id.tv_collect);
        ImageView iv_collect = _cll_collect.findViewById(R.id.iv_collect);

        if (is_collected) {
            tv_collect.setText(getResources().getString(R.string.collected));
            iv_collect.setImageResource(R.drawable.paly_btn_icon_collected);
        } else {
            tv_collect.setText(getResources().getString(R.string.subscribe));
            iv_collect.setImageResource(R.drawable.paly_btn_icon_collect);
        }
    }

    /**
     * Focus look for the play-row buttons: a scale animation and a highlighted background.
     */
    class FocusPlayBtn implements OnTextViewSelectInterface {

        @Override
        public void OnSelect(View selected) {

        }

        @Override
        public void OnUnSelect(View unselect) {

        }

        @Override
        public void OnFocus(View focus) {
            focus.startAnimation(Common.getInstance().getSa());
            focus.setBackgroundResource(R.drawable.play_btn_selectbg);
        }

        @Override
        public void OnUnFocus(View unfocus) {
            unfocus.clearAnimation();
            unfocus.setBackgroundResource(R.drawable.play_btnbg);
        }
    }

    /**
     * Focus look for the staring buttons; padding is saved and put back because setting a
     * background can replace it with the drawable's padding.
     */
    class OnFocusStar implements OnTextViewSelectInterface {

        @Override
        public void OnSelect(View selected) {

        }

        @Override
        public void OnUnSelect(View unselect) {

        }

        @Override
        public void OnFocus(View focus) {
            focus.startAnimation(Common.getInstance().getSa());
            int paddingTop = focus.getPaddingTop();
            int paddingLeft = focus.getPaddingLeft();
            int paddingRight = focus.getPaddingRight();
            int paddingBottom = focus.getPaddingBottom();

            focus.setBackgroundResource(R.drawable.btn_selectbg);
            focus.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
            // Scrolls so the focused name sits a third of its width past the left edge.
            _hsv_staring.smoothScrollTo(focus.getLeft() - focus.getWidth() / 3, 0);
        }

        @Override
        public void OnUnFocus(View unfocus) {
            unfocus.clearAnimation();
            int paddingTop = unfocus.getPaddingTop();
            int paddingLeft = unfocus.getPaddingLeft();
            int paddingRight = unfocus.getPaddingRight();
            int paddingBottom = unfocus.getPaddingBottom();

            unfocus.setBackgroundResource(R.drawable.btn_bg);
            unfocus.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        }
    }

    /**
     * Hides the episode strip and returns focus to the full-screen control.
     */
    public void fujiHide() {
        _time_fuji_hide = 0;
        _crl_play_ctrl.setVisibility(View.GONE);
        _fh.nextFocus(_fh.getViewRow(_focus_full), _focus_full);
    }

    /**
     * Runs once a second while the strip is open; at 0 the strip hides.
     */
    public void fujiHideTime() {
        _time_fuji_hide--;
        if (_time_fuji_hide == 0) {
            fujiHide();
        } else {
            _handler.sendEmptyMessageDelayed(_handler_full_ji_hide, 1000);
        }
    }

    public void handlerSADClose() {
        _iv_sad.setVisibility(View.GONE);
        _tv_gg_number.setVisibility(View.GONE);
    }

    /**
     * One-second tick of the self-ad countdown. When the current ad's time is up, playSAd shows
     * the next or ends the chain; otherwise both counters drop and the tick is queued again.
     */
    public void handlerRefreshGGNumber() {
        if (_time_gg < 1) {
            playSAd();
        } else {
            _time_gg--;
            _time_show_gg--;
            _handler.sendEmptyMessageDelayed(_handler_refresh_time_gg, 1000);
        }
        _tv_gg_number.setText(String.valueOf(_time_show_gg));
    }

    /**
     * Fills the download panel with the current source's episodes, titles it with the count and
     * sizes its focus row.
     */
    public void refreshDownSelect(final JSONArray jsonArray) {
        try {
            _tv_down_name.setText(_obj.getJSONObject("video").getString("nameStr") + "（" + jsonArray.length() + "集）");
            _cgv_down_select.setAdapter(new PlayDownAdapter(jsonArray, this));
            _fh.refreshMap(jsonArray.length(), _focus_down);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds everything tied to the current source: groups, the download grid and the
     * full-screen strip for episodes 1 to n. An episode index past the new list is reset to 0, and
     * the total label shows only for two or more episodes.
     */
    public void refreshResource() {
        refreshJiGroup();
        try {
            JSONArray jsonArray = _obj.getJSONArray("addr").getJSONObject(_index_resource).getJSONArray("addrarr");
            refreshDownSelect(jsonArray);
            if (_index_ji >= jsonArray.length()) {
                _index_ji = 0;
            }
            if (jsonArray.length() > 1) {
                _tv_allji.setVisibility(View.VISIBLE);
                _tv_allji.setText(String.format(getResources().getString(R.string.ji), String.valueOf(jsonArray.length())));
            } else {
                _tv_allji.setVisibility(View.GONE);
            }
            refreshJi(1, jsonArray.length(), _ll_ji_play, _hsv_ji_play, _focus_full_ji);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * One cell per source in _obj's "addr"; the count is 0 when the data cannot be read.
     */
    class ResourceAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            try {
                return _obj.getJSONArray("addr").length();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            try {
                return _obj.getJSONArray("addr").getJSONObject(position);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A fresh view is inflated each time, so each cell's listeners are bound to its own
            // position.
            View view = _flater.inflate(R.layout.item_play_resource, parent, false);
            final ImageView iv_img = view.findViewById(R.id.iv_img);
            try {
                JSONObject jso = _obj.getJSONArray("addr").getJSONObject(position);
                final String pic_img = jso.getString("picimg");
                Picasso.with(PlayActivity.this)
                        .load(Common._url_img + pic_img)
                        .error(R.drawable.imgbgload)
                        .into(iv_img);
                final CustomerRelativeLayout ll = (CustomerRelativeLayout) view;

                // Click selects the source (OnSelect refreshes its episodes) and plays. The
                // download button is shown only when the source's first episode is P2P, and the
                // play row's focus size grows or shrinks by one with it.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            ((OnSelectFireInterface) v).fireSelect();
                            play(_index_ji);
                            if (_obj.getJSONArray("addr").getJSONObject(_index_resource).getJSONArray("addrarr").getJSONObject(0).getString("addrUrl").indexOf(".trt") > -1) {
                                _cll_down_all.setVisibility(View.VISIBLE);
                                _fh.refreshMap(_ll_play.getChildCount(), _focus_play);
                            } else {
                                _cll_down_all.setVisibility(View.GONE);
                                _fh.refreshMap(_ll_play.getChildCount() - 1, _focus_play);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                // Selecting a cell unselects the previous source, stores this position and
                // rebuilds the source's views.
                ll.setOnSelectInterface(new OnTextViewSelectInterface() {
                    @Override
                    public void OnSelect(View selected) {
                        _fh.setUnSelect(_index_resource, _focus_resource);
                        _index_resource = position;
                        selected.setBackgroundResource(R.drawable.bg_selected_resource);
                        selected.findViewById(R.id.iv_img).setVisibility(View.GONE);
                        refreshResource();
                    }

                    @Override
                    public void OnUnSelect(View unselect) {
                        unselect.findViewById(R.id.iv_img).setVisibility(View.VISIBLE);
                        unselect.setBackgroundResource(0);
                    }

                    @Override
                    public void OnFocus(View focus) {
                        focus.findViewById(R.id.iv_select).setVisibility(View.VISIBLE);
                        focus.startAnimation(Common.getInstance().getSa());
                    }

                    @Override
                    public void OnUnFocus(View unfocus) {
                        unfocus.findViewById(R.id.iv_select).setVisibility(View.GONE);
                        unfocus.clearAnimation();
                    }
                });
                // Selection fired while the grid is being measured is skipped, so measure passes
                // do not rebuild the page.
                if (_index_resource == position && !_cgv_resource.isOnMeasure) {
                    ll.fireSelect();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return view;
        }
    }

    /**
     * Returns the daily P2P play count for the storage size. An unwritable cache path counts as no
     * space. The first tier whose "size" in GB is larger than the space wins: with tiers 8 GB
     * giving 2 and 32 GB giving 5, 16 GB of space gives 5. No larger tier, or a config error,
     * gives 0.
     */
    public int getP2pPlayCnt() {
        String storing_path = PPeasyService.getCfgValue("cachepath");
        ExtDeviceInfo ei = PPeasyService.getExternalDevicesInfo(storing_path, "");
        JSONObject configObj = Common.getInstance().getSysCon();
        try {
            JSONArray jarr = configObj.getJSONObject("p2pseenum").getJSONArray("seting");
            File f = new File(storing_path);
            if (!f.canWrite()) {
                ei.LAllSize = 0;
            }
            for (int i = 0; i < jarr.length(); i++) {
                long size = jarr.getJSONObject(i).getInt("size") * 1024L * 1024L * 1024L;
                if (ei.LAllSize < size) {
                    int count = jarr.getJSONObject(i).getInt("count");
                    return count;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public void handlerP2pTextSet(String message) {
        if (_cvv_play != null) {
            _cvv_play.setP2pText(message);
        }
    }

    public void handlerP2ptextShow(boolean show) {
        if (_cvv_play != null) {
            _cvv_play.setP2pTextVisible(show);
        }
    }

    /**
     * Each show queues a hide after "showtime" and the next show after "showtime" + "jgtime", so
     * with 10000 and 60000 the banner is seen for 10 seconds out of every 70. Clearing queued
     * messages first keeps one cycle running.
     */
    public void handlerGunpingShow(boolean isShow) {
        try {
            _cvv_play.setGunpingVisible(isShow);
            if (isShow) {
                _handler.removeMessages(_handler_gunping_show);
                Message msg = Message.obtain();
                msg.what = _handler_gunping_show;
                msg.obj = false;
                _handler.sendMessageDelayed(msg, _jso_gunping.getInt("showtime"));

                Message msg1 = Message.obtain();
                msg1.obj = true;
                msg1.what = _handler_gunping_show;
                _handler.sendMessageDelayed(msg1, _jso_gunping.getInt("showtime") + _jso_gunping.getInt("jgtime"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the player with the resolved address, the saved model, the title and the resume
     * position, then marks it playing and restarts the stall tick count.
     */
    public void handlerPlay(String url) {
        try {
            _cvv_play.VideoPlay(url, "http://gslb.miaopai.com/stream/3D~8BM-7CZqjZscVBEYr5g__.mp4", _mh._model, _obj.getJSONObject("video").getString("nameStr"), _time_play);
            _is_play = true;
            _cnt_record = 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The select-all box is checked only when every episode has isdown 1; an empty list counts 0
     * of 0 and is checked.
     */
    public void refreshDownCnt() {
        try {
            JSONArray jsonArray = _obj.getJSONArray("addr").getJSONObject(_index_resource).getJSONArray("addrarr");
            int cnt = 0;
            for (int i = 0; i < jsonArray.length(); i++) {

                if (jsonArray.getJSONObject(i).has("isdown")) {
                    if (jsonArray.getJSONObject(i).getInt("isdown") == 1) {
                        cnt++;
                    }
                }
            }
            if (cnt == jsonArray.length()) {
                _ccb_all.setChecked(true);
            } else {
                _ccb_all.setChecked(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
