/*
 * Plain holder filled by PPeasyService.getExternalDevicesInfo for one storage entry.
 */
package prinedor.tv.com.prinedor.VideoPlay;

/**
 * 一个存储设备：名称、缓存目录、可用与总容量（文字）、总字节数、是否为当前缓存目录。
 */
public class ExtDeviceInfo {
    public String Name = "";
    public String Path = "";
    public String CanSize = "";
    public String AllSize = "";
    public long LAllSize = 0;
    public boolean IsDefault = false;
}
