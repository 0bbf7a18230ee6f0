/*
 * Base activity that gives subclasses a main-thread message channel for the loading dialog,
 * toasts, the login screen and session callbacks. It also offers HTTP JSON helpers that can append
 * uid and sid query parameters taken from the stored session. When a session-checked request
 * throws SessionErrException, the helper posts a message that opens UserLoadActivity for a result.
 * A successful login result then starts a server session fetch and a config reload, and calls the
 * reset hook. Subclasses override reset and onSessionResult. The handler holds the activity
 * weakly, and its queue is cleared in onDestroy.
 */
package prinedor.tv.com.prinedor;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONObject;

import prinedor.tv.com.prinedor.Exception.SessionErrException;
import prinedor.tv.com.prinedor.View.CustomerToast;
import prinedor.tv.com.prinedor.View.LoadingDialog;
import prinedor.tv.com.prinedor.common.Common;
import prinedor.tv.com.prinedor.common.DownLoadP2p;
import prinedor.tv.com.prinedor.common.IsUserLoad;
import prinedor.tv.com.prinedor.common.L;

public class BaseActivity extends FragmentActivity {
	/**
	 * Message codes understood by MyHandler; they are private, so only this class posts them.
	 */
	private static final int _handler_loading = 1001;
	private static final int _handler_loading_close = 1002;
	private static final int _handler_toast = 1003;
	private static final int _handler_login_show = 1004;
	private static final int _handler_session_result = 1005;
	/**
	 * Request code for the login activity; onActivityResult compares against it to pick the
	 * post-login branch.
	 */
	public static final int _result_login=2001;
	private LoadingDialog _loading;

	private Handler _handler;
	private IsUserLoad iu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		_loading = LoadingDialog.init(this);
		// The handler is built on the thread running onCreate, which is the main thread, so toast,
		// showLoading and the HTTP helpers can post UI work from background threads.
		_handler = new MyHandler(this);
		iu=new IsUserLoad();
		iu.setContext(this);
		// Every subclass resets this static DownLoadP2p flag to false whenever it is created.
		DownLoadP2p._is_play=false;
	}


	/**
	 * Holds the activity through a WeakReference so that queued messages do not keep a destroyed
	 * activity alive; messages arriving after collection are dropped.
	 */
	private static class MyHandler extends Handler {
		WeakReference<BaseActivity> mwr;
		public MyHandler(BaseActivity ba) {
			super();
			mwr = new WeakReference<BaseActivity>(ba);
		}
		@Override
		public void handleMessage(Message msg) {
			BaseActivity ba = mwr.get();
			if (ba == null)
				return;
			switch (msg.what) {
			case _handler_loading:
				ba._loading.showLoading();
				break;
			case _handler_loading_close:
				ba._loading.dismiss();
				break;
			case _handler_toast:
				// A positive arg1 is passed as an explicit duration; zero, as sent by
				// toast(String), uses CustomerToast's default overload.
				if (msg.arg1 > 0)
					CustomerToast.showText(ba, String.valueOf(msg.obj), msg.arg1);
				else
					CustomerToast.showText(ba, String.valueOf(msg.obj));
				break;
			case _handler_login_show:
				ba.showLogin();
				break;
			case _handler_session_result:
				ba.onSessionResult();
				break;
			}
			super.handleMessage(msg);
		}
	}

	@Override
	protected void onPause(){
		super.onPause();
		// The dialog is dismissed on pause so it does not stay up over an activity that is no
		// longer visible.
		if(_loading!= null){
			_loading.dismiss();
		}
	}

	public void toast(String text, int time) {

		// No toast is queued once the activity is finishing.
		if (isFinishing())
			return;
		Message msg = Message.obtain();
		msg.obj = text;
		msg.arg1 = time;
		msg.what = _handler_toast;
		_handler.sendMessage(msg);
	}

	public void toast(String text) {
		toast(text, 0);
	}

	public void showLoading() {
		_handler.sendEmptyMessage(_handler_loading);
	}

	public void dismissLoading() {
		_handler.sendEmptyMessage(_handler_loading_close);
	}

	@Override
	protected void onDestroy() {

		// Drops every pending message so none is handled after destroy.
		_handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	public static class UserSession {
		public String openId;
		public String sessionId;
	}

	/**
	 * Always returns a non-null UserSession; if iu is null, both fields stay null.
	 */
	public UserSession getSession() {
		UserSession us = new UserSession();
		if(iu != null){
			us.openId = iu.getValue("openID");
			us.sessionId = iu.getValue("sessionID");
		}
		return us;
	}

	/**
	 * Clears both stored keys by writing empty strings, so getSession afterwards yields empty ids.
	 */
	public void setSession(String openid, String sessionid) {
		if(iu != null){
			iu.setValue("openID",  "");
			iu.setValue( "sessionID","");
		}
	}

	/** 需要Exception */
	public JSONArray getHttpJsonArray(final String url, boolean can_exp)
			throws Exception {
		String url_t = "";
		try {
			// When can_exp is true the session parameters are appended to the URL; otherwise the
			// URL is sent unchanged.
			if (can_exp) {
				url_t = getSessionUrl(url);
			} else
				url_t = url;
			L.i(url);
			return Common.getInstance().getHttpJsonArray(url_t);
		}catch (SessionErrException e) {
			// The login screen is opened through the handler because this may run off the main
			// thread; the exception is still rethrown so the caller sees the failure.
			_handler.sendEmptyMessage(_handler_login_show);
			throw e;
		}catch (Exception e) {
			throw e;
		}
	}

	/** 需要Exception */
	public JSONObject getHttpJsonObj(final String url, boolean can_exp)
			throws Exception {

		String url_t = "";
		// 第一个 sid uid 如果不存在，直接去 登录吧
		try {
			if (can_exp) {
				url_t = getSessionUrl(url);
			} else
				url_t = url;
			L.i(url);
			return Common.getInstance().getHttpJsonObj(url_t);
		} catch (SessionErrException e) {
			_handler.sendEmptyMessage(_handler_login_show);
			throw e;
		}catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Same flow as getHttpJsonObj, but the response is returned as a String.
	 */
	public String getHttpJsonString(final String url, boolean can_exp)
			throws Exception {
		String url_t = "";
		// 第一个 sid uid 如果不存在，直接去 登录吧
		try {
			if (can_exp) {
				url_t = getSessionUrl(url);
			} else
				url_t = url;
			L.i(url);
			return Common.getInstance().getHttpJsonString(url_t);
		} catch (SessionErrException e) {
			_handler.sendEmptyMessage(_handler_login_show);
			throw e;
		}catch (Exception e) {
			throw e;
		}

	}

	/** 需要Exception */
	public JSONObject getHttpJsonArrayTotal(String url, boolean can_exp)
			throws Exception {
		String url_t = "";
		// 第一个 sid uid 如果不存在，直接去 登录吧
		try {
			if (can_exp) {
				url_t = getSessionUrl(url);
			} else
				url_t = url;
			L.i(url);
			// Same session and login handling as the other helpers, delegating to Common's
			// getHttpJsonArrayTotal, which returns a JSONObject.
			return Common.getInstance().getHttpJsonArrayTotal(url_t);
		} catch (SessionErrException e) {
			_handler.sendEmptyMessage(_handler_login_show);
			throw e;
		}catch (Exception e) {
			throw e;
		}
	}

	public void showLogin() {
		Intent it = new Intent(this, UserLoadActivity.class);
		UserSession us = getSession();
		// The isclose extra is added only when both ids are non-empty.
		if (!TextUtils.isEmpty(us.openId) && !TextUtils.isEmpty(us.sessionId)) {
			it.putExtra("isclose", true);
		}
		startActivityForResult(it, _result_login);
	}




	public JSONObject getUserInfo() {
		// The first call, while the cache is null, schedules a background fetch and returns null
		// right away. Later calls return the cached object. A failed fetch leaves it null, so the
		// next call tries again.
		if (Common._jso_user == null) {
			Common.getInstance().getThreadPools().execute(new Runnable() {
				@Override
				public void run() {
					try {
						String base = "http://api.example/IFS/UserLogin/CusState.aspx";
						String url = getSessionUrl(base);
						L.i(base);
						Common._jso_user = Common.getInstance()
								.getHttpJsonObj(url);

					} catch (Exception e) {
					}
				}
			});
		}
		return Common._jso_user;
	}

	/**
	 * Runs on Common's thread pool. On success it stores the user object and posts a message so
	 * onSessionResult runs on the main thread. On SessionErrException the stored session is
	 * cleared; getHttpJsonObj has already posted the login message.
	 */
	public void getServerSession() {
		Common.getInstance().getThreadPools().execute(new Runnable() {
			@Override
			public void run() {
				try {
					Common._jso_user = getHttpJsonObj("http://api.example/IFS/UserLogin/CusState.aspx", true);
					L.i(Common._jso_user.toString());
					_handler.sendEmptyMessage(_handler_session_result);
				} catch (SessionErrException e) {
					e.printStackTrace();
					setSession("", "");
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		});

	}

	public void checkSession() {
		getServerSession();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == _result_login){
			// The login path runs only when the returned backString is "user_load_ok". The session
			// fetch and the config reload run independently, so reset may be called before the
			// session has arrived.
			if (data != null && data.getStringExtra("backString").equals("user_load_ok"))
			{
				getServerSession();
				new AsyncTask<Integer, Integer, Integer>() {

					@Override
					protected void onPostExecute(Integer result) {
						super.onPostExecute(result);
						reset();
					}

					@Override
					protected Integer doInBackground(Integer... params) {
						Common.getInstance().getSysCon(true);
						return null;
					}
				}.execute();
			}
		}else if(requestCode == 300 && resultCode == RESULT_OK){
			new AsyncTask<Integer, Integer, Integer>() {
				@Override
				protected Integer doInBackground(Integer... params) {
					Common.getInstance().getSysCon(true);
					return null;
				}
				@Override
				protected void onPostExecute(Integer result) {
					super.onPostExecute(result);

				}
			}.execute();
		}
	}

	/**
	 * Hook called on the main thread after a successful login has reloaded the config; it does
	 * nothing by default.
	 */
	public void reset() {

	}

	/**
	 * Hook called on the main thread after getServerSession stores a user object; it does nothing
	 * by default.
	 */
	public void onSessionResult() {

	}

	/**
	 * Picks the '&' separator if the URL already holds a '?' past index 0, and '?' otherwise.
	 * Example: "/list.aspx" with openId "u1" and sessionId "s9" gives "/list.aspx?uid=u1&sid=s9".
	 * A null id is appended as the text "null".
	 */
	public String getSessionUrl(String url) {
		UserSession us = getSession();
		StringBuilder sb = new StringBuilder();
		sb.append(url);
		if (sb.indexOf("?") > 0) {
			sb.append("&");
		} else {
			sb.append("?");
		}
		sb.append("uid=").append(us.openId).append("&sid=")
				.append(us.sessionId);
		return sb.toString();
	}

	private void exit() {
		Intent it = new Intent(this, ExitActivity.class);
		// REORDER_TO_FRONT brings an existing ExitActivity instance forward instead of stacking a
		// new one.
		it.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(it);
	}
}
