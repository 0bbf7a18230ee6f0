/*
 * Shows a registration web page in a WebView with JavaScript enabled and reports back to the
 * caller with result code 1 and a backString extra. The extra is "ckdback" when the page title
 * shows the activated marker, and "ckdback_ret" when the user presses back. If the launching
 * intent carries isclose=true, back instead starts ExitActivity and leaves this activity open.
 * JavaScript alerts are confirmed automatically, without a native dialog.
 */
package prinedor.tv.com.prinedor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import prinedor.tv.com.prinedor.common.IsUserLoad;

/**
 * 充值界面：内嵌网页，网页标题显示已关注公众号、已激活时返回结果
 */
public class CdkChongZhiActivity  extends Activity {
    public String m_strRetData ;
    public WebView m_webView ;


    private MyCdkWebChromeClient webChromeClient = new MyCdkWebChromeClient();
    private WebViewClient webViewClient = new WebViewClient(){
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        }

        @Override
        public void onPageFinished(WebView view, String url) {
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView itself load every navigated URL instead of handing
            // it to another app.
            return false;
        }
    };



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cdk_chong_zhi);


        m_strRetData = "";
        m_webView = (WebView)findViewById(R.id.main_web);
        WebSettings settings = m_webView.getSettings();
        settings.setJavaScriptEnabled(true);
        String url = "http://api.example" + "/IFS/UserLogin/Reg.aspx";
        m_webView.loadUrl(url);


        // setContext must run before the client is attached, because it also prepares the client's
        // IsUserLoad instance.
        webChromeClient.setContext(this);
        //设置WEBVIEW
        m_webView.setWebChromeClient(webChromeClient);
        m_webView.setWebViewClient(webViewClient);
    }





    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode)
        {
            case KeyEvent.KEYCODE_BACK:

                Intent intent_home = getIntent();
                // With isclose set, back consumes the key and opens ExitActivity without setting a
                // result or finishing.
                if (intent_home.getBooleanExtra("isclose", false)) {
                    Intent it = new Intent(this, ExitActivity.class);
                    startActivity(it);
                    return true;
                }

                // The "ckdback_ret" value differs from the title-triggered "ckdback", so the
                // caller can tell a manual back apart from an activation.
                m_strRetData = "ckdback_ret";
                Intent intent_ok = new Intent();
                intent_ok.putExtra("backString", m_strRetData);
                // 设置结果，并进行传送
                this.setResult(1, intent_ok);

                //跳转页面
                finish();
                break;



            default:
                // Keys other than back get the default Activity handling.
                return super.onKeyDown(keyCode, event);
        }
        return true;
    }


    /**
     * Non-static inner class, so its setResult and finish calls act on the enclosing activity.
     */
    public class MyCdkWebChromeClient extends WebChromeClient {
        private Context m_Context ;
        IsUserLoad m_userLoad = new IsUserLoad();

        public void setContext(Context context){
            m_Context=context;
            m_userLoad.InitDataUserLoad();
            m_userLoad.setContext(m_Context);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
        }
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // Confirming and returning true lets the page's script continue with no dialog shown.
            result.confirm();
            return true;
        }

        //Web标题
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            Log.i("CdkWeb","网页标题:"+title);


            //此时已关注公众号，已激活
            if (title.indexOf("已关注公众号,已激活") != -1)
            {

                // Reached only when the received title contains the activated marker text; the
                // activity then returns "ckdback" and closes.
                m_strRetData = "ckdback";
                Intent intent_ok = new Intent();
                intent_ok.putExtra("backString", m_strRetData);
                // 设置结果，并进行传送
                setResult(1, intent_ok);

                //跳转页面
                finish();
            }

        }


    }


}
