/*
 * Application subclass that sets up the app's shared services once per process and keeps a list of
 * live activities so the whole app can be closed at once. onCreate stores the instance that
 * getInstance returns and hooks lifecycle callbacks that feed addActivity and removeActivity. It
 * then initialises the ad SDK, reads the channel, starts the P2P download service and managers,
 * and registers the inner receiver for storage mount events. exitApp finishes the listed
 * activities and ends the process, while the receiver re-saves the storage path whenever a volume
 * is mounted or unmounted.
 */
package prinedor.tv.com.prinedor;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.text.TextUtils;
import android.widget.Toast;

import com.dangbei.euthenia.manager.DangbeiAdManager;
import com.test.xg.proxylib.proxy.ProxyManager;

import java.util.ArrayList;
import java.util.List;

import prinedor.tv.com.prinedor.VideoPlay.PPeasyService;
import prinedor.tv.com.prinedor.common.Common;
import prinedor.tv.com.prinedor.common.DownLoadP2pService;
import prinedor.tv.com.prinedor.p2p.P2PManager;

public class SGApplcation extends Application {
    /**
     * Set at the start of onCreate and null before then, so getInstance is only useful once the
     * application object has been created.
     */
    private static SGApplcation _sgApplication;
    /**
     * Created in onCreate after the package lookup, so it stays null if that lookup throws.
     */
    public P2PManager p2pm=null;
    private USBDiskReceiver _usbDiskReceiver=new USBDiskReceiver();

    /**
     * Kept in creation order: an activity is added when it is created and removed when it is
     * destroyed.
     */
    private List<Activity> _list_activity = new ArrayList<>();


    @Override
    public void onCreate() {
        super.onCreate();
        _sgApplication=this;
        // 每个界面创建时登记、销毁时移除，exitApp 关闭仍打开的界面
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                addActivity(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                removeActivity(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
        try {
            DangbeiAdManager.init(this,"YOUR_DANGBEI_APP_KEY","YOUR_DANGBEI_APP_SECRET");
            // If this lookup throws NameNotFoundException, every later step in the block is
            // skipped. The channel then falls back to "dangbei", no service is started and the USB
            // receiver is not registered.
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            Common._app_channel = appInfo.metaData.getString("UMENG_CHANNEL");
            PPeasyService.InitPPeasyService(getApplicationContext());
            Intent i=new Intent();
            i.setClass(getApplicationContext(), DownLoadP2pService.class);
            startService(i);
            p2pm=new P2PManager(getApplicationContext());
            p2pm.initDolitBT();
            // Runs after the channel is read, so the proxy gets the same channel value that was
            // stored in Common.
            ProxyManager.init(getApplicationContext(), Common._app_channel, 32000);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.intent.action.MEDIA_MOUNTED");
            intentFilter.addAction("android.intent.action.MEDIA_UNMOUNTED");
            // With the file scheme set, these broadcasts carry a file URI for the volume, which
            // onReceive reads through getData.
            intentFilter.addDataScheme("file");
            // 当设置的优先级越大，就越容易被越先收到
            intentFilter.setPriority(1000);
            getApplicationContext().registerReceiver(this._usbDiskReceiver, intentFilter);
        } catch (PackageManager.NameNotFoundException e) {
            Common._app_channel="dangbei";
            e.printStackTrace();
        }

    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        getApplicationContext().unregisterReceiver(_usbDiskReceiver);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs before onCreate, so classes in secondary dex files can be loaded by the time
        // onCreate initialises the libraries.
        MultiDex.install(base);
    }

    public static SGApplcation getInstance(){
        return _sgApplication;
    }

    public void addActivity(Activity activity){
        _list_activity.add(activity);
    }

    public void removeActivity(Activity activity){
        _list_activity.remove(activity);
    }

    public void exitApp(){

        // Walks from the newest activity to the oldest. finish only schedules destruction, so the
        // list does not shrink during the loop; entries are removed later in onActivityDestroyed.
        for(int i=_list_activity.size()-1;i>=0;i--){
            if(_list_activity.get(i)!=null)
                _list_activity.get(i).finish();
        }
        // Kills the whole process with status 0, including the services started in onCreate.
        System.exit(0);
    }

    public class USBDiskReceiver extends BroadcastReceiver
    {
        public SharedPreferences cacheSp;

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Takes the mount point from the broadcast's file URI; an empty path skips both
            // branches.
            String  _mount_path=intent.getData().getPath();
            if(!TextUtils.isEmpty(_mount_path)){
                // Both branches do the same work: they fetch the current storage path from
                // getSDCardPath, save it through SaveCfgHand and then show a toast that differs
                // only by event.
                if(Intent.ACTION_MEDIA_UNMOUNTED.equals(action)){
                    //TODO 取消下载并清除文件状态保存文件
                    PPeasyService.SaveCfgHand(PPeasyService.getSDCardPath(getApplicationContext(),false));//重新赋值新地址
                    Toast.makeText(getApplicationContext(), "U盘已拔出", Toast.LENGTH_SHORT).show();
                }
                if(Intent.ACTION_MEDIA_MOUNTED.equals(action)){
                    PPeasyService.SaveCfgHand(PPeasyService.getSDCardPath(getApplicationContext(),false));//重新赋值新地址
                    Toast.makeText(getApplicationContext(), "U盘已插入", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

}
