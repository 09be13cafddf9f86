/*
 * Stateless static helpers: small builders for HashMaps and strings, 1-based index-to-name tables
 * for network types, constraint sides and payment states, and a pair of converters between payment
 * result codes and those state numbers. Several builder helpers append into the StringBuilder they
 * are given and then return its full text, so the caller's builder is changed as well.
 */
package app.listeners;

import android.content.SharedPreferences;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.cysaren.cz.MainActivity;
import com.tencent.mm.opensdk.utils.Log;

import java.io.File;
import java.util.HashMap;

public abstract class AppUtils {

    public static HashMap singletonMap(String key, String value) {
        HashMap map = new HashMap();
        map.put(key, value);
        return map;
    }

    /**
     * The int goes in as its decimal text, e.g. 7 becomes "7"; existing entries under either key
     * are replaced.
     */
    public static void putIntAndPair(int intValue, HashMap map, String key1, String key2, String value2) {
        map.put(key1, String.valueOf(intValue));
        map.put(key2, value2);
    }

    /**
     * The message is appended to the caller's builder before logging, so the builder keeps the
     * exception text afterwards.
     */
    public static void logError(Exception ex, StringBuilder message, String tag) {
        message.append(ex.getMessage());
        Log.e(tag, message.toString());
    }

    public static HashMap mapOfPairs(String key1, String value1, String key2, String value2) {
        HashMap map = new HashMap();
        map.put(key1, value1);
        map.put(key2, value2);
        return map;
    }

    // 参数为从1开始的网络类型序号。
    public static String networkTypeName(int networkType) {
        // Example: 6 and 7 both give telecom3G, and 16 gives none; a value outside 1-16 reaches
        // throw null and so raises a NullPointerException.
        switch (networkType) {
            case 1: return "WIFI";
            case 2: return "unicom2G";
            case 3: return "mobile2G";
            case 4: return "telecom2G";
            case 5:
            case 6:
            case 7: return "telecom3G";
            case 8:
            case 9: return "unicom3G";
            case 10: return "LTE";
            case 11: return "IDEN";
            case 12: return "HSUPA";
            case 13: return "HSPA";
            case 14: return "HSPAP";
            case 15: return "5G";
            case 16: return "none";
            default: throw null;
        }
    }

    public static String appendIntAndString(StringBuilder sb, int value, String text) {
        sb.append(value);
        sb.append(text);
        return sb.toString();
    }

    public static String concat3(String a, String b, String c) {
        StringBuilder sb = new StringBuilder(a);
        sb.append(b);
        sb.append(c);
        return sb.toString();
    }

    public static String appendExceptionLabel(RecyclerView recyclerView, StringBuilder sb) {
        // The same text as RecyclerView's own exception label, built from its public getters.
        sb.append(" ").append(recyclerView).append(", adapter:").append(recyclerView.getAdapter())
                .append(", layout:").append(recyclerView.getLayoutManager()).append(", context:").append(recyclerView.getContext());
        return sb.toString();
    }

    // 参数为从1开始的约束锚点序号。
    public static String constraintSideName(int side) {
        // Example: 4 gives RIGHT; anything outside 1-9 throws a NullPointerException via throw
        // null.
        switch (side) {
            case 1: return "NONE";
            case 2: return "LEFT";
            case 3: return "TOP";
            case 4: return "RIGHT";
            case 5: return "BOTTOM";
            case 6: return "BASELINE";
            case 7: return "CENTER";
            case 8: return "CENTER_X";
            case 9: return "CENTER_Y";
            default: throw null ;
        }
    }

    public static String concatFragment(String prefix, androidx.fragment.app.Fragment fragment, String suffix) {
        StringBuilder sb = new StringBuilder(prefix);
        sb.append(fragment);
        sb.append(suffix);
        return sb.toString();
    }

    // 支付结果码转为从1开始的状态序号，未知结果码按2处理。
    public static int resultCodeToStatus(int code) {
        // Example: 9000 gives 1 and 6001 gives 3; any code without a case, such as 4000 or 6007,
        // falls back to 2.
        switch (code) {
            case 4001 : return 6;
            case 5000 : return 7;
            case 8000 : return 8;
            case 9000 : return 1;
            case 6001 : return 3;
            case 6002 : return 4;
            default : return 2;
        }
    }

    public static String concatIntString(String prefix, int value, String suffix) {
        StringBuilder sb = new StringBuilder(prefix);
        sb.append(value);
        sb.append(suffix);
        return sb.toString();
    }

    // 状态序号转回支付结果码。
    public static int statusToResultCode(int status) {
        // Converts the 1-8 states back to codes. Status 2 maps to 4000, so an unknown code passed
        // through both methods comes back as 4000, and 6007 from status 5 returns as status 2
        // because resultCodeToStatus has no case for it. Other values throw a
        // NullPointerException.
        switch (status) {
            case 1: return 9000;
            case 2: return 4000;
            case 3: return 6001;
            case 4: return 6002;
            case 5: return 6007;
            case 6: return 4001;
            case 7: return 5000;
            case 8: return 8000;
            default: throw null;
        }
    }

    /**
     * Sets orientation and gravity on the given layout as a side effect, then returns fresh params
     * of the given size that this method does not apply to any view.
     */
    public static LinearLayout.LayoutParams buildLinearLayoutParams(LinearLayout layout, int orientation, int gravity, int width, int height) {
        layout.setOrientation(orientation);
        layout.setGravity(gravity);
        return new LinearLayout.LayoutParams(width, height);
    }

    public static boolean fileExists(String sourcePath) {
        File sourceBaseFile = new File(sourcePath);
        return sourceBaseFile.exists();
    }

    public static boolean isNotNull(Object path) {
        return path != null;
    }

    public static String appendTwo(StringBuilder sb, String first, String second) {
        sb.append(first);
        sb.append(second);
        return sb.toString();
    }

    public static StringBuilder newBuilder(String prefix, String url) {
        return new StringBuilder().append(prefix).append(url);
    }

    /**
     * Computes (fraction - min) * max + power; e.g. fraction 0.5, min 0.25, max 4, power 1 gives
     * 0.25 * 4 + 1 = 2.
     */
    public static float lerpScaled(float fraction, float min, float max, float power) {
        return ( fraction - min) * max + power;
    }

    public static String appendIntParts(StringBuilder sb, int value, String part1, String part2) {
        sb.append(value);
        sb.append(part1);
        sb.append(part2);
        return sb.toString();
    }

    public static String concat2(String a, String b) {
        StringBuilder sb = new StringBuilder(a);
        sb.append(b);
        return sb.toString();
    }

    /**
     * Returns an open editor; nothing is written until the caller calls commit or apply on it.
     */
    public static SharedPreferences.Editor getPrefsEditor(MainActivity activity, String name, int mode) {
        return activity.getApplicationContext().getSharedPreferences(name, mode).edit();
    }

    /**
     * Takes the same 1-8 range that resultCodeToStatus returns, e.g. 3 gives the user-cancelled
     * text; other values throw a NullPointerException.
     */
    public static String messageForCode(int code) {
        switch (code) {
            case 1: return "处理成功";
            case 2: return "系统繁忙，请稍后再试";
            case 3: return "用户取消";
            case 4: return "网络连接异常";
            case 5: return "支付未完成";
            case 6: return "参数错误";
            case 7: return "重复请求";
            case 8: return "支付结果确认中";
            default: throw null;
        }
    }
}
