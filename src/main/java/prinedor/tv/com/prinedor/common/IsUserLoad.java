/*
 * Holds the signed-in user's state and loads it in the background. readUserLoadData reads openID
 * and sessionID from the "userload" preferences, LinkServerGetUserData uses them to fetch the
 * profile, and GetSysConInfo asks Common for the system configuration. Both fetches run on
 * Common's thread pool and report through the handler, with arg1 1 for success or 0 with an error
 * message in obj. Call setContext and setHandler first: without a handler results are dropped, and
 * without a context the application instance is used.
 */
package prinedor.tv.com.prinedor.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import org.json.JSONObject;

import prinedor.tv.com.prinedor.Exception.SessionErrException;
import prinedor.tv.com.prinedor.MyActivity;
import prinedor.tv.com.prinedor.SGApplcation;

/**
 * 保存的登录信息（SharedPreferences "userload"：openID / sessionID），以及个人中心取用户信息、系统配置
 */
public class IsUserLoad {
    /**
     * Filled by LinkServerGetUserData on a worker thread; readers should wait for the
     * m_nMsgUserLoad message.
     */
    public String m_strUserID = "";
    public String m_userid = "";
    public String m_strTime = "";
    public String m_strHgTime = "";
    public String m_strOpenID = "";
    public String m_strSessionID = "";

    private Context m_context;
    private Handler m_handler;

    /**
     * Clears only the in-memory fields; the saved preferences stay as they are.
     */
    public void InitDataUserLoad() {
        m_strUserID = "";
        m_userid = "";
        m_strTime = "";
        m_strHgTime = "";
        m_strOpenID = "";
        m_strSessionID = "";
    }

    /** 设置上下文 */
    public void setContext(Context context) {
        m_context = context;
    }

    public void setHandler(Handler handler) {
        m_handler = handler;
    }

    private SharedPreferences getSp() {
        // Falls back to the application instance when no context was set. With neither, getValue
        // returns "" and setValue does nothing.
        Context context = m_context;
        if (context == null)
            context = SGApplcation.getInstance();
        if (context == null)
            return null;
        return context.getSharedPreferences("userload", Context.MODE_PRIVATE);
    }

    public String getValue(String key) {
        SharedPreferences sp = getSp();
        if (sp == null)
            return "";
        return sp.getString(key, "");
    }

    public void setValue(String key, String value) {
        SharedPreferences sp = getSp();
        if (sp == null)
            return;
        // commit writes synchronously, so the value is saved before setValue returns.
        sp.edit().putString(key, value).commit();
    }

    /** 已保存 openID 和 sessionID 时返回 true */
    public boolean readUserLoadData() {
        m_strOpenID = getValue("openID");
        m_strSessionID = getValue("sessionID");
        // Both values must be non-empty; either one alone counts as signed out.
        return m_strOpenID.length() > 0 && m_strSessionID.length() > 0;
    }

    private void post(int what, int arg1, Object obj) {
        Handler handler = m_handler;
        if (handler == null)
            return;
        Message msg = Message.obtain();
        msg.what = what;
        msg.arg1 = arg1;
        msg.obj = obj;
        handler.sendMessage(msg);
    }

    /** 取系统配置，结果发给 handler（m_nMsgGetSysInfo） */
    public void GetSysConInfo() {
        Common.getInstance().getThreadPools().execute(new Runnable() {
            @Override
            public void run() {
                JSONObject syscon = Common.getInstance().getSysCon();
                // A null configuration from getSysCon is reported as a failure with a hint to
                // check the network.
                if (syscon != null)
                    post(MyActivity.m_nMsgGetSysInfo, 1, null);
                else
                    post(MyActivity.m_nMsgGetSysInfo, 0, "获取系统配置失败，请检查网络");
            }
        });
    }

    /** 用保存的会话取用户信息，结果发给 handler（m_nMsgUserLoad） */
    public void LinkServerGetUserData() {
        Common.getInstance().getThreadPools().execute(new Runnable() {
            @Override
            public void run() {
                String err;
                try {
                    if (readUserLoadData()) {
                        // The saved openID and sessionID are sent as the uid and sid query
                        // parameters.
                        String url = "http://api.example/IFS/UserLogin/CusState.aspx?uid=" + m_strOpenID
                                + "&sid=" + m_strSessionID;
                        L.i(url);
                        JSONObject jso = Common.getInstance().getHttpJsonObj(url);
                        // Only code 1 counts as success. The profile fields are copied before the
                        // message is posted, so the handler sees them filled.
                        if (jso.optInt("code", 0) == 1) {
                            m_strUserID = jso.optString("nickname", "");
                            m_userid = jso.optString("userid", "");
                            m_strTime = jso.optString("vipdate", "");
                            m_strHgTime = jso.optString("goldvipdate", "");
                            post(MyActivity.m_nMsgUserLoad, 1, null);
                            return;
                        }
                        err = "获取用户信息失败";
                    } else {
                        err = "未登录，请先登录";
                    }
                } catch (SessionErrException e) {
                    e.printStackTrace();
                    err = "登录已失效，请重新登录";
                } catch (Exception e) {
                    e.printStackTrace();
                    err = "获取用户信息失败，请检查网络";
                }
                // On every failure path, m_strUserID is set to a failure label that the screen can
                // show instead of a name.
                m_strUserID = "获取失败";
                post(MyActivity.m_nMsgUserLoad, 0, err);
            }
        });
    }
}
