package prinedor.tv.com.prinedor;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;

import java.net.URLEncoder;

import prinedor.tv.com.prinedor.common.Common;

/**
 * Fault report of a video (extras "tvid" and "url"). OK on the button sends the report, then
 * returns result 1; BACK returns without a report (result 0). When a session error asks for the
 * login first, the report is sent once the login is back.
 */
public class ErrorActivity extends BaseActivity {

    private int _tvid = 0;
    private String _url = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_error);
        _tvid = getIntent().getIntExtra("tvid", 0);
        _url = getIntent().getStringExtra("url");
        Button btn_ok = (Button) findViewById(R.id.btn_error_ok);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        btn_ok.requestFocus();
    }

    public void send() {
        Common.getInstance().getThreadPools().execute(new Runnable() {
            @Override
            public void run() {
                showLoading();
                try {
                    getHttpJsonString("http://videoserver.example/IFS/DataGet/ErrReport.ashx?tvid=" + _tvid
                            + "&url=" + URLEncoder.encode(_url, "UTF-8"), true);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setResult(1);
                            finish();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    toast(getResources().getString(R.string.loaderr));
                } finally {
                    dismissLoading();
                }
            }
        });
    }

    /**
     * After the login a session error asked for: sends the report.
     */
    @Override
    public void reset() {
        send();
    }
}
