/*
 * Formats a millisecond duration as a clock string for display.
 */
package prinedor.tv.com.prinedor.VideoPlay.SGVideo.MPlayerUtil;

import java.util.Locale;

public class StringUtils {
    /**
     * 毫秒转为 "mm:ss"，满一小时为 "hh:mm:ss"。
     */
    public static String generateTime(long ms) {
        // Negative input counts as zero and leftover milliseconds are dropped. For example,
        // 3725999 ms gives 3725 s, so h=1, m=2, s=5 and the result "01:02:05".
        long total = Math.max(0, ms) / 1000;
        long s = total % 60;
        long m = (total / 60) % 60;
        long h = total / 3600;
        if (h > 0) {
            return String.format(Locale.US, "%02d:%02d:%02d", h, m, s);
        }
        return String.format(Locale.US, "%02d:%02d", m, s);
    }
}
