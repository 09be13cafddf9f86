package app.permission;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import app.dorralin.audio.PermissionHelper.ActionHandler;

import app.sheet.state.DispatchTask;
import common.DialogDismissCallback;
import core.CheckClickListener2;
import packet.StartClickListener;
import request.PhoneticRequest;
import strategy.VendorStrategy;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * Holds device-wide static state and static helpers. The class is abstract and has only static
 * members, so it is used without an instance.
 */
public abstract class DeviceUtil {
    /** Index of the item a list screen hands to the next screen (e.g. LetterWords to LetterMain). */
    public static int position;
    public static int vendorBuild;

    public static int vendorIdCache = -1;

    public static int buildVersion;

    public static int productCode;

    public static String deviceName = "";

    public static String deviceModel = "";

    public static ArrayList listA;

    public static String stringCache = "";

    public static int lastStatusCode = -1;

    public static int pendingCount;

    public static int cacheSize;

    public static int tempLevel;

    public static ArrayList listB;

    public static int retryCount;

    public static ArrayList listC;

    public static int minValue = -100;

    public static DispatchTask sdkConfig;

    public static String defaultZero = "0";

    public static ArrayList listD;

    public static String defaultValue = "0";

    public static int counter;

    public static int lastIndex = -1;

    public static int lastKey = -1;

    public static ArrayList listE;

    public static String textA = "";

    public static int counterB;

    public static String textB = "";

    public static String textC = "";

    public static ArrayList listF;

    public static int maxIndex = -1;

    public static String defaultText = "0";

    public static int numberA;

    public static int numberB;

    public static ArrayList listG;

    public static String stringD;

    public static ArrayList listH;

    public static String propertyValue = "";

    /**
     * Joins every line of dir/fileName with no separators between them. Null comes back only when
     * the file does not exist. A read error is swallowed and returns whatever was read so far,
     * possibly "".
     */
    public static String readFileText(String dir, String fileName) {
        BufferedReader reader = null;
        StringBuilder builder = new StringBuilder();
        String line;
        try {
            File file = new File(dir, fileName);
            if (!file.exists()) {
                return null;
            }
            reader = new BufferedReader(new InputStreamReader(
                    new FileInputStream(file), "UTF-8"));
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
        } catch (IOException e) {
        } finally {
            // A failure while closing is ignored, so it never replaces the text already read.
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (Throwable t) {
            }
        }
        return builder.toString();
    }


    /**
     * Builds an "NP" record from the current time and the stored sequence. If anything throws, it
     * falls back to an "EX" record with zero time, an empty config and zero sequence. Null comes
     * back only when that fallback also throws.
     */
    public static ActionHandler buildRecord() {
        try {
            long current = System.currentTimeMillis();
            final StartClickListener config = new StartClickListener(CheckClickListener2.getInstance().getConfig());
            final Context context = CheckClickListener2.getInstance().appContext;
            long lastRecordTime;
            // Holding the SequenceLock class lock orders this read with any other code that
            // synchronizes on that class.
            synchronized (SequenceLock.class) {
                lastRecordTime = WeChatLoginDialog.readSeq(context, "alipay_cashier_ap_seq_v");
            }
            // The cast keeps only the low 16 bits of the long, so 70000 becomes 4464.
            return ActionHandler.buildPacket("NP", current, config, (short) lastRecordTime, new DialogDismissCallback(13));
        } catch (Exception e) {
            try {
                return ActionHandler.buildPacket("EX", 0, new StartClickListener(""), (short) 0, new DialogDismissCallback(13));
            } catch (Exception ignored) {
            }
        }
        return null;
    }


    /**
     * Branch order matters. BRAND is matched case-insensitively against each list in turn, and the
     * property checks below run only for brands no earlier branch matched. An empty BRAND returns
     * null.
     */
    public static VendorStrategy vendorStrategy() {
        String vendor = Build.BRAND;
        if (TextUtils.isEmpty(vendor)) {
            return null;
        } else if (vendor.equalsIgnoreCase("huawei") || vendor.equalsIgnoreCase("honor") || vendor.equalsIgnoreCase("华为")) {
            return new PhoneticRequest(1);
        } else if (vendor.equalsIgnoreCase("xiaomi") || vendor.equalsIgnoreCase("redmi") || vendor.equalsIgnoreCase("meitu") || vendor.equalsIgnoreCase("小米") || vendor.equalsIgnoreCase("blackshark")) {
            return new DialogDismissCallback(4);
        } else if (vendor.equalsIgnoreCase("vivo")) {
            return new PhoneticRequest(3);
        } else if (vendor.equalsIgnoreCase("oppo") || vendor.equalsIgnoreCase("oneplus") || vendor.equalsIgnoreCase("realme")) {
            vendors.CheckClickListener2 vendorStrategy = new vendors.CheckClickListener2();
            vendorStrategy.enabled = false;
            return vendorStrategy;
        } else if (vendor.equalsIgnoreCase("lenovo") || vendor.equalsIgnoreCase("zuk")) {
            vendors.StartClickListener vendorStrategy = new vendors.StartClickListener();
            vendorStrategy.flagA = false;
            vendorStrategy.flagB = false;
            return vendorStrategy;
        } else if (vendor.equalsIgnoreCase("nubia")) {
            return new PhoneticRequest(2);
        } else if (vendor.equalsIgnoreCase("samsung")) {
            return new DialogDismissCallback(3);
        } else {
            // If either property is non-empty, the result is the same strategy as the first
            // branch, and this check runs before the brand test beneath it.
            String vivo = getSystemProperty("ro.build.version.emui");
            String hw = getSystemProperty("hw_sc.build.platform.version");
            if (!TextUtils.isEmpty(vivo) || !TextUtils.isEmpty(hw)) {
                return new PhoneticRequest(1);
            }
            if (vendor.equalsIgnoreCase("meizu") || vendor.equalsIgnoreCase("mblu")) {
                return new DialogDismissCallback(2);
            }
        }
        return null;
    }


    /**
     * Returns true as soon as a file named "su" exists in any listed directory. Any exception
     * during the scan yields false.
     */
    public static boolean isRooted() {
        String[] paths = {"/system/bin/", "/system/xbin/", "/system/sbin/", "/sbin/", "/vendor/bin/"};
        try {
            for (int i = 0; i < paths.length; i++) {
                String fullPath = paths[i] + "su";
                if ((new File(fullPath)).exists()) {
                    return true;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Strips at most one leading and one trailing double quote: "\"abc\"" gives abc, and a lone
     * quote gives "". Null and empty input come back unchanged.
     */
    public static String trimQuotes(String value) {
        if (!TextUtils.isEmpty(value)) {
            if (value.startsWith("\"")) {
                value = value.replaceFirst("\"", "");
            }
            if (value.endsWith("\"")) {
                value = value.substring(0, value.length() - 1);
            }
        }
        return value;
    }


    /**
     * Reads the property through reflection on the hidden android.os.SystemProperties class. Any
     * failure, including a missing class or method, returns "", so callers test the result with
     * isEmpty.
     */
    public static String getSystemProperty(String key) {

        try {
            Class<?> clz = Class.forName("android.os.SystemProperties");
            Method method = clz.getDeclaredMethod("get", String.class);
            return (String) method.invoke(null, key);
        } catch (Throwable t) {
        }

        return "";
    }


}
