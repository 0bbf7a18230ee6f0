/*
 * Offers the payment methods from the cached system config and shows the page for whichever method
 * has focus. onCreate asks for a server session and sets up the views. onSessionResult then reads
 * "paytype"."pay", and initData adds one focusable entry per method to the left column. Focusing
 * an entry loads that method's page in the WebView. A page title containing "payed" sets RESULT_OK
 * and calls getSysCon(true) on a background thread. Returning from login without the
 * "user_load_ok" answer closes the screen.
 */
package prinedor.tv.com.prinedor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import prinedor.tv.com.prinedor.View.CustomerTextView;
import prinedor.tv.com.prinedor.common.Common;
import prinedor.tv.com.prinedor.common.L;

public class PayActivity extends BaseActivity {

    private LinearLayout _ll_left;
    private WebView _wv_info;
    /**
     * Pay methods, each read for its "name" (entry label) and "url" (page to load).
     */
    private JSONArray _jso_pay;
    /**
     * Taken from the "pid" extra and appended to every payment page URL.
     */
    private String _pid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        getServerSession();
        initView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case _result_login:
                // Leave unless the login screen reported success
                if (data != null && "user_load_ok".equals(data.getStringExtra("backString"))) {

                } else {
                    finish();
                }
                break;
        }

    }

    @Override
    public void onSessionResult() {
        super.onSessionResult();


        try {
            JSONObject jso_sys = Common.getInstance().getSysCon();
            // Without system config there are no methods to list, so the screen closes after the
            // load-error toast.
            if (jso_sys == null) {
                toast(getResources().getString(R.string.loaderr));
                finish();
                return;
            }

            _pid = getIntent().getStringExtra("pid");


            _jso_pay = jso_sys.getJSONObject("paytype").getJSONArray("pay");

            // initData fills _ll_left, so initView must have run before this point.
            initData();

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    public void initData() {

        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        try {
            for (int i = 0; i < _jso_pay.length(); i++) {
                final int index = i;
                CustomerTextView tv = (CustomerTextView) layoutInflater.inflate(R.layout.item_pay, _ll_left, false);
                tv.setText(_jso_pay.getJSONObject(i).getString("name"));
                _ll_left.addView(tv);
                tv.setFocusable(true);
                tv.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            v.setBackgroundResource(R.color.F0);
                            ((TextView) v).setTextColor(getResources().getColor(R.color.c000));
                            try {

                                StringBuilder sb = new StringBuilder();
                                // With method url U, the page loaded is getSessionUrl(U) followed
                                // by "&pid=", the pid, and "&sources=" with the app channel.
                                sb.append(getSessionUrl(_jso_pay.getJSONObject(index).getString("url")));
                                sb.append("&pid=");
                                sb.append(_pid);
                                sb.append("&sources=");
                                sb.append(Common._app_channel);

                                L.i(sb.toString());

                                _wv_info.loadUrl(sb.toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // Losing focus clears the background and restores the normal text
                            // colour.
                            v.setBackgroundResource(0);
                            ((TextView) v).setTextColor(getResources().getColor(R.color.fff));
                        }
                    }
                });
            }

            // Focusing the first entry runs its listener, so the first method's page loads at
            // once. With no methods, getChildAt(0) is null and the exception is only logged.
            _ll_left.getChildAt(0).requestFocus();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void initView() {
        _ll_left = (LinearLayout) findViewById(R.id.ll_left);
        _wv_info = (WebView) findViewById(R.id.wv_info);

        WebSettings webSettings = _wv_info.getSettings();
        // Scripts run and nothing is served from cache. The WebViewClient keeps link navigation
        // inside this WebView.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        _wv_info.setWebViewClient(new WebViewClient());

        _wv_info.setBackgroundColor(getResources().getColor(R.color.c2e));
        // Makes the WebView's background fully transparent.
        _wv_info.getBackground().setAlpha(0);
        // Not focusable, so D-pad focus stays on the method list.
        _wv_info.setFocusable(false);
        _wv_info.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // The payment page signals success through its title; any title containing "payed"
                // counts.
                if (title.indexOf("payed") > -1) {
                    PayActivity.this.setResult(Activity.RESULT_OK);

                    new AsyncTask<Integer, Integer, Integer>() {
                        @Override
                        protected Integer doInBackground(Integer... params) {
                            // Runs off the main thread; the return value is discarded.
                            Common.getInstance().getSysCon(true);

                            return null;
                        }
                    }.execute();
                }
            }
        });

    }

}
