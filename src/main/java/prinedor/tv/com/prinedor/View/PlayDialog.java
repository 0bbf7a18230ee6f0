/*
 * A yes/no confirmation dialog drawn with the app's dialog style. onCreate sets the layout and
 * only then calls init, which looks up the name and button views. One click handler and one focus
 * handler are shared by both buttons, and the inner ClickListener tells them apart by view id. The
 * context, name and id are kept from the constructor for use when yes is clicked.
 */
package prinedor.tv.com.prinedor.View;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import prinedor.tv.com.prinedor.PlayActivity;
import prinedor.tv.com.prinedor.R;
import prinedor.tv.com.prinedor.common.Common;

/**
 * Asks whether to play the named video. Yes opens PlayActivity for resid, no only reports back;
 * both close the dialog and then call the listener. sourceSiteId is accepted but not used.
 */
public class PlayDialog extends Dialog {

    public PlayDialog(Context context, String name, int resid, String sourceSiteId) {
        super(context, R.style.dialog);
        this._context = context;
        this._name = name;
        this._resid = resid;
    }

    private Context _context;
    private String _name;
    private int _resid;
    private OnClickListener _clickListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_play);
        init();
    }

    /**
     * Must run after setContentView, because before that the findViewById lookups would not find
     * the layout's views and the setText call would fail.
     */
    public void init() {
        TextView name = (TextView) findViewById(R.id.tv_play_name);
        TextView yes = (TextView) findViewById(R.id.tv_yes);
        TextView no = (TextView) findViewById(R.id.tv_no);
        name.setText(_name);
        ClickListener click = new ClickListener();
        yes.setOnClickListener(click);
        no.setOnClickListener(click);
        // The shared scale animation keeps its end state, so a focused button stays enlarged until
        // clearAnimation runs when it loses focus.
        View.OnFocusChangeListener focus = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                    v.startAnimation(Common.getInstance().getSa());
                else
                    v.clearAnimation();
            }
        };
        yes.setOnFocusChangeListener(focus);
        no.setOnFocusChangeListener(focus);
        // Yes starts focused, so pressing OK right away confirms playback.
        yes.requestFocus();
    }

    /**
     * The listener is optional: with none set, the buttons still start the activity and close the
     * dialog, and only the callbacks are skipped.
     */
    public void setOnClickListener(OnClickListener listener) {
        _clickListener = listener;
    }

    public interface OnClickListener {
        void doYes(View view);

        void doNo(View view);
    }

    public class ClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // A click from any view other than the two buttons does nothing.
            if (view.getId() == R.id.tv_yes) {
                Intent intent = new Intent(_context, PlayActivity.class);
                // The video id goes under the extra key "id", the same key CommonRightAdapter uses
                // to open PlayActivity.
                intent.putExtra("id", _resid);
                _context.startActivity(intent);
                dismiss();
                if (_clickListener != null)
                    _clickListener.doYes(view);
            } else if (view.getId() == R.id.tv_no) {
                dismiss();
                if (_clickListener != null)
                    _clickListener.doNo(view);
            }
        }
    }
}
