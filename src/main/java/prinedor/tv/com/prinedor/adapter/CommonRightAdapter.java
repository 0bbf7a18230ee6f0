package prinedor.tv.com.prinedor.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import prinedor.tv.com.prinedor.PlayActivity;
import prinedor.tv.com.prinedor.R;
import prinedor.tv.com.prinedor.View.CustomerRelativeLayout;
import prinedor.tv.com.prinedor.common.Common;
import prinedor.tv.com.prinedor.inf.OnTextViewSelectInterface;

/**
 * Video grid (poster, name, score). Each item is a CustomerRelativeLayout, so the activity's
 * FocusHelper can fire select and focus on the grid's children; OK (a click) opens PlayActivity
 * for the item's "id".
 */
public class CommonRightAdapter extends BaseAdapter {

    private JSONArray _jsa;
    private Activity _activity;
    private LayoutInflater _flater;

    /**
     * row and flag (the caller's FocusHelper row and flag) are not used: the activity moves the
     * focus itself.
     */
    public CommonRightAdapter(JSONArray jsa, Activity activity, int row, boolean flag) {
        this._jsa = jsa;
        this._activity = activity;
        this._flater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        return _jsa == null ? 0 : _jsa.length();
    }

    @Override
    public Object getItem(int position) {
        return _jsa.optJSONObject(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * A reused view keeps its background, so the focused item keeps its look when the grid
     * rebinds it.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CustomerRelativeLayout v;
        if (convertView instanceof CustomerRelativeLayout) {
            v = (CustomerRelativeLayout) convertView;
        } else {
            v = (CustomerRelativeLayout) _flater.inflate(R.layout.item_common_right, parent, false);
            v.setOnSelectInterface(new OnItemFocus(R.id.tv_name));
        }
        final JSONObject jso = _jsa.optJSONObject(position);
        if (jso == null)
            return v;

        bindItem(_activity, v, jso);

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent intent = new Intent(_activity, PlayActivity.class);
                    intent.putExtra("id", jso.getInt("id"));
                    _activity.startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        return v;
    }

    /**
     * Fills an item_common_right view (poster, name, score) from a video entry of a list.
     */
    public static void bindItem(Context context, View v, JSONObject jso) {
        TextView tv_name = (TextView) v.findViewById(R.id.tv_name);
        TextView tv_fen = (TextView) v.findViewById(R.id.tv_fen);
        tv_name.setText(jso.optString("nameStr"));
        tv_fen.setText(jso.optString("pingfen"));
        loadImg(context, (ImageView) v.findViewById(R.id.iv_img), jso.optString("coverLocal"));
    }

    /**
     * Loads an image path of the image host into iv, with the placeholder while it loads or fails.
     */
    public static void loadImg(Context context, ImageView iv, String path) {
        Picasso.with(context).load(Common._url_img + path).config(Bitmap.Config.RGB_565)
                .placeholder(R.drawable.imgbgload).error(R.drawable.imgbgload).into(iv);
    }

    /**
     * Same look as NewActivity's list items; the text with id _id_text turns bold on focus.
     */
    public static class OnItemFocus implements OnTextViewSelectInterface {
        private final int _id_text;

        public OnItemFocus(int id_text) {
            _id_text = id_text;
        }

        @Override
        public void OnSelect(View view) {

        }

        @Override
        public void OnUnSelect(View view) {

        }

        @Override
        public void OnFocus(View view) {
            view.setBackgroundResource(R.drawable.gridview_selectbg);
            TextView tv = (TextView) view.findViewById(_id_text);
            tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            view.startAnimation(Common.getInstance().getSa());
        }

        @Override
        public void OnUnFocus(View view) {
            view.setBackgroundResource(R.drawable.list_yybg);
            TextView tv = (TextView) view.findViewById(_id_text);
            tv.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            view.clearAnimation();
        }
    }
}
