/*
 * Holds a large set of mutable static fields shared across the whole process, plus helpers that
 * read device state. The helpers read a UTF-8 text file, look for an su binary in a fixed set of
 * system directories, and strip surrounding double quotes. They also read a system property
 * through reflection. Each helper swallows its exceptions and returns a fallback value instead of
 * throwing.
 */
package app.permission;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;


import app.sheet.state.DispatchTask;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;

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
     * Returns null only when the file does not exist; a read error instead returns whatever was
     * read so far, possibly "". Lines are joined with no separator, so a file holding "a" and "b"
     * on two lines yields "ab".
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
            // Close failures are ignored so that the accumulated text is still returned.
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
     * Returns true at the first of the five directories holding a file named su; any exception
     * while checking, such as a SecurityException, yields false.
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
     * Removes at most one leading and one trailing quote: "\"abc\"" becomes abc. A lone "\""
     * becomes "" because the end check runs on the already shortened string. Null and empty input
     * are returned unchanged.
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
     * Calls the static get(String) of the platform SystemProperties class by reflection, passing
     * null as the receiver. Any lookup or invocation failure returns "" rather than null.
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
