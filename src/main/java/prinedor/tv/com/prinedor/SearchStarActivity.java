package prinedor.tv.com.prinedor;

import android.view.View;

import java.net.URLEncoder;

import org.json.JSONArray;

/**
 * The videos of one actor (extra "name"): the search screen without the keyword field, titled
 * with the actor's name.
 */
public class SearchStarActivity extends SearchActivity {

    private String _name = "";

    @Override
    public void initView() {
        super.initView();
        String name = getIntent().getStringExtra("name");
        _name = name == null ? "" : name;
        _has_key = false;
        _ll_key.setVisibility(View.GONE);
        _tv_title_text.setText(_name);
    }

    @Override
    public void initData() {
        load(_name);
    }

    @Override
    public JSONArray loadList(String key) throws Exception {
        String url = "http://videoserver.example/IFS/DataGet/VideoData.aspx?t=star&name="
                + URLEncoder.encode(key, "UTF-8") + "&i=0&n=30";
        return getHttpJsonArrayTotal(url, true).getJSONArray("data");
    }
}
