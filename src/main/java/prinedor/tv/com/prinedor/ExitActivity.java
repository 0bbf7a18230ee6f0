/*
 * Confirmation screen for leaving the app: the yes button hands the exit to the SGApplcation
 * instance, while the no button only closes this screen and returns to the one below. Focus starts
 * on no, so an accidental OK press on the remote keeps the app running.
 */
package prinedor.tv.com.prinedor;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

/**
 * 退出确认：确定则关闭整个应用，取消则返回
 */
public class ExitActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exit);

        Button btn_yes = (Button) findViewById(R.id.btn_exit_yes);
        Button btn_no = (Button) findViewById(R.id.btn_exit_no);
        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SGApplcation app = SGApplcation.getInstance();
                // With no application instance there is nothing to ask, so only this confirmation
                // screen closes.
                if (app != null)
                    app.exitApp();
                else
                    finish();
            }
        });
        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btn_no.requestFocus();
    }
}
