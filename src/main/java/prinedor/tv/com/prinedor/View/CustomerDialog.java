/*
 * Dialog themed with R.style.dialog that shows a title, a message and one focusable, animated
 * button. The strings are kept from the constructor and written into the views in onCreate through
 * init. init also sizes the window to R.dimen._1300_dp wide and content height. A click on the
 * button goes to the listener set with setOnClickListener.
 */
package prinedor.tv.com.prinedor.View;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import prinedor.tv.com.prinedor.R;
import prinedor.tv.com.prinedor.common.Common;

public class CustomerDialog extends Dialog {
    public CustomerDialog(Context context, String title, String info) {
        super(context, R.style.dialog);
        this._title = title;
        this._info = info;
        this._context = context;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_customer);
        // init looks up views from the content view, so it must run after setContentView.
        init();
    }

    private String _title;
    private String _info;

    public void init() {

        TextView title = (TextView) findViewById(R.id.tv_title);
        TextView info = (TextView) findViewById(R.id.tv_info);
        _tv_btn = (TextView) findViewById(R.id.tv_btn);
        title.setText(_title);
        info.setText(_info);
        _tv_btn.setOnClickListener(new ClickListener());
        _tv_btn.setFocusable(true);
        _tv_btn.startAnimation(Common.getInstance().getSa());
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams p = dialogWindow.getAttributes();  //获取对话框当前的参数值
        // getDimension returns pixels as a float, and the cast truncates them. Height wraps the
        // content, so long messages grow the dialog vertically.
        p.width = (int) _context.getResources().getDimension(R.dimen._1300_dp); //宽度
        p.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(p);
    }

    private OnClickListener _clickListener;
    private TextView _tv_btn;
    private Context _context;

    public void setOnClickListener(OnClickListener listener) {
        _clickListener = listener;
    }

    public interface OnClickListener {
        void doYes(View view);
    }

    public class ClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.tv_btn) {
                // _clickListener is read at click time, so it may be set any time before the
                // button is pressed.
                _clickListener.doYes(view);
            }

        }
    }
}
