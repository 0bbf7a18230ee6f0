/*
 * Starts the P2P engine on the cache path from the service configuration. A failed start is only
 * logged, so callers cannot assume the engine runs afterwards.
 */
package prinedor.tv.com.prinedor.p2p;

import android.content.Context;

import cn.dolit.p2ptrans.P2PTrans;
import prinedor.tv.com.prinedor.VideoPlay.PPeasyService;
import prinedor.tv.com.prinedor.common.L;

/**
 * 启动 P2P 引擎，数据目录为当前缓存目录。
 */
public class P2PManager {
    private Context _context;

    public P2PManager(Context context) {
        _context = context;
    }

    public void initDolitBT() {
        String path = PPeasyService.getCfgValue("cachepath");
        if (!P2PTrans.start(path)) {
            L.i("P2P引擎启动失败：" + path);
        }
    }
}
