package prinedor.tv.com.prinedor;

import java.net.URLEncoder;

import org.json.JSONArray;

/**
 * The videos of one actor (extra "name"): the search screen without the keyword field, titled
 * with the actor's name.
 */
public class SearchStarActivity extends SearchActivity {

    @Override
    public String getListTitle() {
        String name = getIntent().getStringExtra("name");
        return name == null ? "" : name;
    }

    @Override
    public void initData() {
        load(getListTitle());
    }

    @Override
    public JSONArray loadList(String key) throws Exception {
        String url = "http://videoserver.example/IFS/DataGet/VideoData.aspx?t=star&name="
                + URLEncoder.encode(key, "UTF-8") + "&i=0&n=30";
        return getHttpJsonArrayTotal(url, true).getJSONArray("data");
    }
}
