/*
 * Turns date-time text into epoch milliseconds by trying three patterns in turn. The code reaches
 * it through one lazily created shared instance.
 */
package common.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 通用工具
 */
public class CommUtils {

    private static CommUtils instance;

    /**
     * synchronized keeps two first callers from each creating an instance.
     */
    public static synchronized CommUtils getInstance() {
        if (instance == null) {
            instance = new CommUtils();
        }
        return instance;
    }

    /**
     * 把 yyyy-MM-dd HH:mm:ss（或 yyyy-MM-dd）形式的时间转成毫秒，无法解析时返回0
     */
    public long getMillSecondByTimestamp(String timestamp) {
        if (timestamp == null || timestamp.trim().length() == 0) {
            return 0;
        }
        // Longest pattern first: parse reads only a leading prefix, so trying yyyy-MM-dd first
        // would accept a full date-time and drop its time.
        String[] patterns = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};
        for (String pattern : patterns) {
            try {
                // Uses the default time zone, with a new formatter per attempt.
                return new SimpleDateFormat(pattern, Locale.CHINA).parse(timestamp.trim()).getTime();
            } catch (ParseException e) {
                // 换下一种格式
            }
        }
        return 0;
    }
}
