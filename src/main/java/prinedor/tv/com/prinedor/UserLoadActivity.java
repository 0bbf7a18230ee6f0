/*
 * Logs the device in as soon as the screen opens: a pool thread sends the MAC address and the app
 * channel to the login service. On code 1 with a non-empty uid and sid, it stores them through
 * IsUserLoad as openID and sessionID. The outcome goes back to the UI thread, which finishes with
 * result 1 and backString user_load_ok or user_load_err. BACK either opens the exit confirmation,
 * when the screen was started with isclose, or finishes with user_load_end.
 */
package prinedor.tv.com.prinedor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import org.json.JSONObject;

import java.net.URLEncoder;

import prinedor.tv.com.prinedor.common.Common;
import prinedor.tv.com.prinedor.common.IsUserLoad;
import prinedor.tv.com.prinedor.common.L;

/**
 * 登录界面：用本机网卡地址向服务器登录，保存 uid/sid 后返回结果
 */
public class UserLoadActivity extends Activity {
    private TextView _tv_load_tip;
    private IsUserLoad _user_load;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_load);

        _tv_load_tip = (TextView) findViewById(R.id.tv_load_tip);
        _tv_load_tip.setText("正在登录...");
        _user_load = new IsUserLoad();
        _user_load.setContext(this);
        login();
    }

    private void login() {
        Common.getInstance().getThreadPools().execute(new Runnable() {
            @Override
            public void run() {
                // ok stays false after any exception, a code other than 1, or an empty uid or sid,
                // so every failure path reports user_load_err.
                boolean ok = false;
                try {
                    String url = "http://api.example/IFS/UserLogin/Login.aspx?mac="
                            + URLEncoder.encode(Common.getMacAddress(), "utf-8")
                            + "&sources=" + Common._app_channel;
                    L.i(url);
                    JSONObject jso = Common.getInstance().getHttpJson(url);
                    if (jso.optInt("code", 0) == 1) {
                        JSONObject data = jso.getJSONObject("data");
                        String uid = data.optString("uid", "");
                        String sid = data.optString("sid", "");
                        // Both values are required; a reply with only one of them leaves the
                        // stored values as they were.
                        if (uid.length() > 0 && sid.length() > 0) {
                            _user_load.setValue("openID", uid);
                            _user_load.setValue("sessionID", sid);
                            ok = true;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A final copy, so the UI-thread runnable can read the outcome.
                final boolean result = ok;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // If BACK has already finished the screen, the late login result is
                        // dropped and setResult is not called a second time.
                        if (isFinishing())
                            return;
                        if (!result)
                            _tv_load_tip.setText("登录失败");
                        back(result ? "user_load_ok" : "user_load_err");
                    }
                });
            }
        });
    }

    private void back(String ret) {
        Intent intent_ok = new Intent();
        intent_ok.putExtra("backString", ret);
        // 设置结果，并进行传送
        setResult(1, intent_ok);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // With isclose set, BACK doesn't leave the login: ExitActivity opens on top and this
            // screen stays.
            if (getIntent().getBooleanExtra("isclose", false)) {
                Intent it = new Intent(this, ExitActivity.class);
                startActivity(it);
                return true;
            }
            back("user_load_end");
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
