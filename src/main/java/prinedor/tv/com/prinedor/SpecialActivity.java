/*
 * Shows the topic albums as one row on the list screen of SearchActivity, loaded from the server's
 * album list without any keyword. bindItem shows each album's name and first poster, and openItem
 * opens the album in NewActivity with its dataId.
 */
package prinedor.tv.com.prinedor;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import prinedor.tv.com.prinedor.adapter.CommonRightAdapter;
import prinedor.tv.com.prinedor.common.Common;

/**
 * The topics (albums) as one row; OK opens the album in NewActivity. Shares the list screen of
 * SearchActivity, without the keyword field.
 */
public class SpecialActivity extends SearchActivity {

    @Override
    public String getListTitle() {
        return "专题";
    }

    @Override
    public JSONArray loadList(String key) throws Exception {
        // The key is ignored and the whole album list is requested, with no paging parameters.
        String url = "http://videoserver.example/IFS/DataGet/VideoData.aspx?t=album";
        return getHttpJsonArrayTotal(url, true).getJSONArray("data");
    }

    @Override
    public void bindItem(View v, JSONObject jso) throws JSONException {
        ImageView iv_img = (ImageView) v.findViewById(R.id.iv_img);
        TextView tv_name = (TextView) v.findViewById(R.id.tv_name);
        TextView tv_fen = (TextView) v.findViewById(R.id.tv_fen);
        // The album name is read from the Name field, and the score line is hidden for albums.
        tv_name.setText(jso.optString("Name"));
        tv_fen.setVisibility(View.GONE);
        // The poster URL is built by Common.getImgUrl from the imgs field with index 0.
        CommonRightAdapter.loadImg(this, iv_img, Common.getImgUrl(jso.optString("imgs"), 0));
    }

    @Override
    public void openItem(JSONObject jso) throws JSONException {
        Intent intent = new Intent(this, NewActivity.class);
        // The album is passed on by its dataId; a missing dataId throws, and list only prints that
        // error.
        intent.putExtra("dataId", jso.getInt("dataId"));
        startActivity(intent);
    }

    @Override
    public String getEmptyText() {
        return "暂无专题";
    }
}
