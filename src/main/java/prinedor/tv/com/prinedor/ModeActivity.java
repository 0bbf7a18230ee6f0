/*
 * Lets the user pick one of the mode buttons laid out as rows of ll_list, and returns the chosen
 * row position to the caller. Each row is a RelativeLayout whose first child is the button. Every
 * button gets a click listener carrying its row position and a focus listener that restyles it.
 * The button at the "index" extra (default 0) receives focus first. A click sets RESULT_OK with
 * that position as "index" and finishes.
 */
package prinedor.tv.com.prinedor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import prinedor.tv.com.prinedor.common.Common;

/**
 * 选择模式界面
 */

public class ModeActivity extends BaseActivity {

    /**
     * Row to focus at start; a value outside the row range focuses no button.
     */
    private int _index = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mode);

        _index = getIntent().getIntExtra("index", 0);

        initView();
    }


    public void initView() {
        LinearLayout ll_list = (LinearLayout) findViewById(R.id.ll_list);

        for (int i = 0; i < ll_list.getChildCount(); i++) {

            RelativeLayout child = (RelativeLayout) ll_list.getChildAt(i);

            // The listener carries i, so clicking the third row returns index 2.
            child.getChildAt(0).setOnClickListener(new BtnClick(i));

            child.getChildAt(0).setOnFocusChangeListener(new BtnFocus());

            if (i == _index)
                child.getChildAt(0).requestFocus();
        }
    }

    class BtnFocus implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // The focused view is itself a RelativeLayout whose first three children are
            // TextViews.
            RelativeLayout rl = (RelativeLayout) v;
            TextView tv1 = (TextView) rl.getChildAt(0);
            TextView tv2 = (TextView) rl.getChildAt(1);
            TextView tv3 = (TextView) rl.getChildAt(2);
            // Focus shows the first and third texts, hides the second and starts the shared
            // animation. Losing focus reverses this and clears the animation.
            if (hasFocus) {
                v.setBackgroundResource(R.drawable.bg_btn_mode_focus);
                tv1.setVisibility(View.VISIBLE);
                tv2.setVisibility(View.GONE);
                tv3.setVisibility(View.VISIBLE);
                v.startAnimation(Common.getInstance().getSa());
            } else {
                v.setBackgroundResource(R.drawable.bg_btn_modes);
                tv1.setVisibility(View.GONE);
                tv2.setVisibility(View.VISIBLE);
                tv3.setVisibility(View.GONE);
                v.clearAnimation();
            }
        }
    }

    class BtnClick implements View.OnClickListener {

        private int _btn_index = 0;

        public BtnClick(int index) {
            _btn_index = index;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.putExtra("index", _btn_index);
            setResult(Activity.RESULT_OK, intent);
            finish();

        }
    }

}
