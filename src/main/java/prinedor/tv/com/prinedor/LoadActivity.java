/*
 * Routes an incoming link by the numeric "action" query parameter of the intent data. Action 1
 * opens PlayActivity with the link's "id" as an int extra, and action 3 opens NewActivity for
 * album 1; both then finish this activity. Action 2 instead shows a PlayDialog over this activity,
 * built from "name", "resid" and "sourceSiteId". This activity then finishes only when the
 * dialog's "no" button is pressed.
 */
package prinedor.tv.com.prinedor;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import prinedor.tv.com.prinedor.View.PlayDialog;

public class LoadActivity extends BaseActivity {


    /**
     * Values of the link's "action" parameter that the switch below handles.
     */
    public final static int _action_searchlist = 1;
    public final static int _action_openplay = 2;
    public final static int _action_new = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_load);

        Uri data = getIntent().getData();

        // A link with no data, or with a missing or non-numeric "action", is taken as action 0.
        int action = 0;
        try {
            action = Integer.valueOf(data.getQueryParameter("action"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // An action outside 1–3 matches no case, so the activity stays open showing only the load
        // layout. So does a link whose "id" or "resid" is missing or not a number.
        switch (action) {
            case _action_searchlist:
                String id = data.getQueryParameter("id");
                Intent intent = new Intent(this, PlayActivity.class);
                try {
                    intent.putExtra("id", Integer.valueOf(id));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    // Skips startActivity and finish, leaving this activity open.
                    break;
                }
                startActivity(intent);
                finish();
                break;
            case _action_openplay:
                String name = data.getQueryParameter("name");
                int resid;
                try {
                    resid = Integer.valueOf(data.getQueryParameter("resid"));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    break;
                }
                String sourceSiteId = data.getQueryParameter("sourceSiteId");
                // getQueryParameter returns null for an absent parameter, so name and sourceSiteId
                // may reach the dialog as null.
                PlayDialog to = new PlayDialog(this, name, resid, sourceSiteId);
                to.setOnClickListener(new PlayDialog.OnClickListener() {
                    @Override
                    public void doYes(View btn) {

                    }

                    @Override
                    public void doNo(View btn) {
                        finish();
                    }
                });
                to.show();
                break;
            case _action_new:

                Intent newintent = new Intent(this, NewActivity.class);
                // The album id is fixed at 1, whatever the link carries.
                newintent.putExtra("dataId", 1);
                startActivity(newintent);
                finish();
                break;
        }

    }


}
