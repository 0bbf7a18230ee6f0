package prinedor.tv.com.prinedor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import prinedor.tv.com.prinedor.R;
import prinedor.tv.com.prinedor.View.CustomerRelativeLayout;
import prinedor.tv.com.prinedor.common.Common;

/**
 * Episode grid of the download selection. An item shows its number (1-based) and a mark when the
 * episode's JSON object has "isdown" 1; a click toggles "isdown" between 0 and 1 in that object.
 */
public class PlayDownAdapter extends BaseAdapter {

    private JSONArray _jsa;
    private LayoutInflater _flater;

    /**
     * Episodes without "isdown" get 0, so the caller can read it with getInt for every episode.
     */
    public PlayDownAdapter(JSONArray jsa, Context context) {
        this._jsa = jsa;
        this._flater = LayoutInflater.from(context);
        for (int i = 0; jsa != null && i < jsa.length(); i++) {
            JSONObject jso = jsa.optJSONObject(i);
            if (jso != null && !jso.has("isdown")) {
                try {
                    jso.put("isdown", 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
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
     * A reused view keeps its background, so the focused item keeps its look after the toggle
     * rebinds the grid.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CustomerRelativeLayout v;
        if (convertView instanceof CustomerRelativeLayout) {
            v = (CustomerRelativeLayout) convertView;
        } else {
            v = (CustomerRelativeLayout) _flater.inflate(R.layout.item_play_down, parent, false);
            v.setOnSelectInterface(new CommonRightAdapter.OnItemFocus(R.id.tv_ji));
        }
        final JSONObject jso = _jsa.optJSONObject(position);
        if (jso == null)
            return v;

        TextView tv_ji = (TextView) v.findViewById(R.id.tv_ji);
        final ImageView iv_down = (ImageView) v.findViewById(R.id.iv_down);
        tv_ji.setText(String.valueOf(position + 1));
        iv_down.setVisibility(jso.optInt("isdown", 0) == 1 ? View.VISIBLE : View.GONE);

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    int isdown = jso.optInt("isdown", 0) == 1 ? 0 : 1;
                    jso.put("isdown", isdown);
                    iv_down.setVisibility(isdown == 1 ? View.VISIBLE : View.GONE);
                    notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        return v;
    }
}
