/*
 * Callbacks through which SGP2PDownLoad reports a started stream, a numbered failure, an HTTP
 * source and the first download status.
 */
package prinedor.tv.com.prinedor.p2p;

import org.json.JSONObject;

import cn.dolit.p2ptrans.P2PTrans;

/**
 * P2P 下载回调。onError 的 err：0 种子地址错误，1 启动失败，2 缓存目录错误。
 */
public interface DownLoadInteface {
    void onStart(String url, String name, P2PTrans.StartStreamResult result);

    void onError(int err, String msg);

    void onP2sp(String str);

    void onGetInfo(JSONObject jso, String streamId, String url);
}
