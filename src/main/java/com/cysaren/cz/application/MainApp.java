/*
 * Process-wide application object that fills static state other screens read. initSettings runs
 * from onCreate and sets session settings loaded from shared preferences, the app id, an uppercase
 * SHA-1 hex digest and file paths. activityStack maps class names to activities, which lets
 * exitApp and finishAllActivities finish them all and lets other screens look one up. getProxy
 * lazily builds a single video cache proxy, and getAppDeviceId derives and caches a UUID from
 * build properties and, below API 26, the serial and Wi-Fi MAC. showAdIfNeeded throttles an advert
 * dialog with a per-instance counter, and getProxy needs application and videoCacheDir, so it must
 * run after onCreate.
 */
package com.cysaren.cz.application;

import app.listeners.BeforeMainDialog;
import app.cache.CacheFileNameGenerator;
import app.data.UserSession;
import app.data.ReaderState;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.danikula.videocache.HttpProxyCacheServer;

import app.listeners.AppUtils;

import java.io.File;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

/**
 * 主应用。
 *
 */
public class MainApp extends Application
{
    /**
     * Appended to the files directory path in initSettings, so it carries both the leading and the
     * trailing slash.
     */
    public static final String VIDEO_CACHE_DIR = "/videocache/";
    public static final String PUBLIC_SP_NAME = "WSQSBXGNYYFiles";
    public static final String USER_ID_KEY = "UserID";
    public static final String OPEN_AUDIO_KEY = "OpenAudio";
    public static final String AUTO_NEXT_KEY = "AutoNext";
    public static final String AUTO_NEXT_INTERVAL_KEY = "AutoNextInterval";
    public static final String AUTO_NEXT_REPEAT_KEY = "AutoNextRepeat";
    public static final String LETTER_SOUND_KEY = "LetterSound";
    public static final String SHOULD_GO_ADV_KEY = "SHOULD_GO_ADVERT";
    /**
     * Cache for getAppDeviceId; empty means not yet computed, so the derivation runs once per
     * process.
     */
    public static String deviceId = "";
    /**
     * Keyed by fully qualified class name, e.g. "com.cysaren.cz.MainActivity". Values are read
     * back as Activity.
     */
    public static final HashMap activityStack = new HashMap();
    public static boolean isInitialized = false;
    public static UserSession settings;
    public static float scaleDensity;
    public static int sessionCount;
    public static String videoCacheDir;
    public static String appId;
    /**
     * Uppercase hex of the SHA-1 digest from initSettings, 40 characters, or empty when SHA-1 is
     * unavailable.
     */
    public static String sha1Hex;
    public static int reserved;
    public static String filesDirPath;
    /** The WeChat app id, from the start-up config ("" until then). */
    public static String pendingMessage;
    /** The request-signing key, from the start-up config. */
    public static String signKey = "";
    public static boolean isAdBlocked;
    public static MainApp application;
    public static ReaderState adManager;
    /**
     * Seeded 0 to 4 in initSettings and advanced by showAdIfNeeded; its remainder by the interval
     * decides when the advert shows.
     */
    public int adCounter;
    /**
     * Built at most once by getProxy and reused afterwards.
     */
    public HttpProxyCacheServer proxyServer;
    /**
     * The proxy is created on the first call only; MainApp.application must already be set by
     * initSettings, or the field access throws NullPointerException.
     */
    public static HttpProxyCacheServer getProxy()
    {
        MainApp appContext = MainApp.application;
        if(appContext.proxyServer==null)
        {
            File videoCache = new File(MainApp.videoCacheDir);
            //视频缓冲文件夹不存在且无法创建时，不指定缓存目录。
            if(!videoCache.exists() && !videoCache.mkdirs())
            {
                appContext.proxyServer = new HttpProxyCacheServer.Builder(appContext).fileNameGenerator(new CacheFileNameGenerator()).build();
            } else
            {
                appContext.proxyServer = new HttpProxyCacheServer.Builder(appContext).cacheDirectory(videoCache).fileNameGenerator(new CacheFileNameGenerator()).build();
            }
        }
        return appContext.proxyServer;
    }

    public static void exitApp()
    {
        // The raw map is read as String-to-Activity entries, so a value of any other type throws
        // ClassCastException here; null values are skipped.
        Set<Map.Entry<String, Activity>> activitySet = MainApp.activityStack.entrySet();
        for(Map.Entry<String,Activity> activityMp:activitySet)
        {
            Activity mp = activityMp.getValue();
            if(mp!=null)
            {
                mp.finish();
            }
        }
        // Ends the process with status 0 once each registered activity has been asked to finish;
        // the map is left as it is.
        System.exit(0);
    }

    public static void finishAllActivities()
    {
        Set<Map.Entry<String, Activity>> activitySet = MainApp.activityStack.entrySet();
        for(Map.Entry<String,Activity> activityMp: activitySet)
        {
            Activity mp = activityMp.getValue();
            if(mp!=null)
            {
                mp.finish();
            }
        }
        // Clearing drops the references to the finished activities, so later lookups by class name
        // return null until entries are added again.
        MainApp.activityStack.clear();
    }

    public static String getAppDeviceId()
    {
        // Computed once per process; later calls return the cached string.
        if(TextUtils.isEmpty(deviceId))
        {
            //获取设备信息
            StringBuilder b7 = new StringBuilder();
            try
            {
                // All supported ABIs are joined without separators and only their combined length
                // is used below; any exception discards them, so that digit is left out.
                for(int i=0;i<Build.SUPPORTED_ABIS.length;i++)
                {
                    b7.append(Build.SUPPORTED_ABIS[i]);
                }
            } catch (Exception e) {
                b7=null;
            }
            String a1 = Build.BOARD;String a2 = Build.BRAND;String a3 = Build.DEVICE;String a4 = Build.MANUFACTURER;String a5 = Build.MODEL;String a6 = Build.PRODUCT;
            String a8 = Build.DISPLAY;String a9 = Build.ID;String a10 = Build.FINGERPRINT;

            String devId = "";
            if(a1!=null)
            {
                // Each non-null field adds one hex digit, its length mod 16, in a fixed order; a
                // 6-character brand gives "6" and a 17-character model gives "1", so devId holds
                // at most ten digits.
                devId += Integer.toHexString(a1.length() % 16);
            }
            if(a2!=null)
            {
                devId = new StringBuilder(devId).append(Integer.toHexString(a2.length() % 16)).toString();
            }
            if(b7!=null)
            {
                devId = new StringBuilder(devId).append(Integer.toHexString(b7.toString().length() % 16)).toString();
            }
            if(a3!=null)
            {
                devId = new StringBuilder(devId).append(Integer.toHexString(a3.length() % 16)).toString();
            }
            if(a4!=null)
            {
                devId = new StringBuilder(devId).append(Integer.toHexString(a4.length() % 16)).toString();
            }
            if(a5!=null)
            {
                devId = new StringBuilder(devId).append(Integer.toHexString(a5.length() % 16)).toString();
            }
            if(a6!=null)
            {
                devId = new StringBuilder(devId).append(Integer.toHexString(a6.length() % 16)).toString();
            }
            if(a8!=null)
            {
                devId = new StringBuilder(devId).append(Integer.toHexString(a8.length() % 16)).toString();
            }
            if(a9!=null)
            {
                devId = new StringBuilder(devId).append(Integer.toHexString(a9.length() % 16)).toString();
            }
            if(a10!=null)
            {
                devId = new StringBuilder(devId).append(Integer.toHexString(a10.length() % 16)).toString();
            }
            //获取设备序列号
            String serial = "kaouyu";
            // The serial and the MAC are read only below API 26; on newer releases serial keeps
            // its fixed fallback, so every such device gets the same lower UUID half.
            if(Build.VERSION.SDK_INT<Build.VERSION_CODES.O)
            {
                String SERIAL = "serial";
                try
                {
                    // Read by reflection as a static field; a null value and any exception fall
                    // back to two different fixed strings.
                    Object serialObj = Build.class.getField("SERIAL").get(null);

                    if(serialObj!=null)
                    {
                        SERIAL = serialObj.toString();
                    } else
                    {
                        SERIAL = "kaouyu";
                    }
                } catch (Exception e) {
                    SERIAL = "serial";
                }
                serial = SERIAL;

                String wifiMac="";
                try
                {
                    Enumeration<NetworkInterface> enumeration= NetworkInterface.getNetworkInterfaces();
                    while(enumeration.hasMoreElements())
                    {
                        NetworkInterface networkInterface = enumeration.nextElement();
                        // Only the wlan0 interface is used; a missing or empty hardware address
                        // ends the search and leaves wifiMac empty.
                        if(networkInterface.getName().equals("wlan0"))
                        {
                            StringBuilder builder = new StringBuilder();
                            byte[] addrs = networkInterface.getHardwareAddress();
                            if (addrs == null || addrs.length == 0) {
                                break;
                            }
                            // Masking with 0xFF maps the signed byte to 0–255 and single digits
                            // get a leading zero, so byte -1 becomes "ff" and 10 becomes "0a"; the
                            // bytes are joined with colons.
                            String hexStr1 = Integer.toHexString(addrs[0] & 0xFF);
                            if (hexStr1.length() == 1) {
                                builder.append('0');
                            }
                            builder.append( hexStr1);
                            for (int i = 1; i < addrs.length; ++i) {
                                builder.append(':');
                                String hexStr = Integer.toHexString(addrs[i] & 0xFF);
                                if (hexStr.length() == 1) {
                                    builder.append('0');
                                }
                                builder.append( hexStr);
                            }
                            wifiMac = builder.toString();
                            break;
                        }
                    }
                } catch (SocketException e) {
                }
                // The MAC is combined with the serial only when one was found; a SocketException
                // above also leaves it empty.
                if(!TextUtils.isEmpty(wifiMac))
                {
                    serial = AppUtils.concat2(wifiMac, serial);
                }
            }
            if(TextUtils.isEmpty(devId))
            {
                devId = "PsuedoID";
            }
            if(TextUtils.isEmpty(serial))
            {
                serial="kaouyu";
            }
            // Each int hashCode is sign-extended into a long half, so the top 32 bits of each half
            // are all zeros or all ones; a non-negative devId hash makes the string start with
            // 00000000-.
            UUID deviceUuid = new UUID(devId.hashCode(),serial.hashCode());
            deviceId = deviceUuid.toString();
        }
        return deviceId;
    }

    @Override
    public final void onCreate()
    {
        super.onCreate();
        this.initSettings();
    }

    public final void initSettings()
    {
        MainApp.application = this;
        // Defaults are created only when no session exists yet; the preference reads below then
        // overwrite six of these fields.
        if(UserSession.instance==null)
        {
            UserSession dataManager = new UserSession();
            dataManager.userId = 0;
            dataManager.openAudio = true;
            dataManager.loggedIn = false;
            dataManager.remember = true;
            dataManager.sessionId = 0;
            dataManager.version = 1;
            dataManager.retryCount = 0;
            dataManager.cache = new HashMap();
            UserSession.instance = dataManager;
        }
        MainApp.settings = UserSession.instance;
        // nextInt(5) yields 0 to 4, so the first advert in showAdIfNeeded falls on a different
        // call from run to run.
        this.adCounter =  new Random().nextInt(5);
        MainApp.appId = String.valueOf(100032);
        byte[] digest1 = null;
        try
        {
            String cryptKey = "YOUR_CRYPT_KEY";
            //SHA1的摘要长度为160bit即20字节
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            // getBytes uses the platform default charset, so for non-ASCII keys the digest depends
            // on that charset.
            digest.update(cryptKey.getBytes());
            digest1 = digest.digest();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        String sha1HexLocal = "";
        if(digest1!=null)
        {
            StringBuilder strBuilder = new StringBuilder();
            // Each byte becomes two hex digits, with values below 16 padded by a zero, so the
            // 20-byte digest yields 40 characters before upper-casing.
            for(byte b2:digest1)
            {
                String hex1 = Integer.toHexString(b2 & 255);
                if(hex1.length()==1)
                {
                    strBuilder.append("0");
                    strBuilder.append(hex1);
                } else
                {
                    strBuilder.append(hex1);
                }
            }
            sha1HexLocal = strBuilder.toString().toUpperCase();
        }
        // Stays empty when SHA-1 is unavailable, because digest1 is then null.
        MainApp.sha1Hex = sha1HexLocal;
        MainApp.pendingMessage = "";
        filesDirPath = MainApp.application.getFilesDir().toString();
        // A files directory of /data/x/files, for example, gives /data/x/files/videocache/, the
        // directory getProxy tries to use.
        videoCacheDir = new StringBuilder().append(filesDirPath).append(VIDEO_CACHE_DIR).toString();
        SharedPreferences sp = MainApp.application.getApplicationContext().getSharedPreferences(PUBLIC_SP_NAME, MODE_PRIVATE);
        // Stored values replace the defaults set above; a missing key falls back to the getter
        // default, which is 0, true or 1 here.
        MainApp.settings.userId = sp.getInt(USER_ID_KEY,0);
        MainApp.settings.openAudio = sp.getBoolean(OPEN_AUDIO_KEY,true);
        MainApp.settings.loggedIn = sp.getBoolean(LETTER_SOUND_KEY,true);
        MainApp.settings.remember = sp.getBoolean(AUTO_NEXT_KEY,true);
        MainApp.settings.sessionId = sp.getInt(AUTO_NEXT_INTERVAL_KEY,0);
        MainApp.settings.version = sp.getInt(AUTO_NEXT_REPEAT_KEY,1);
        // Sync is on exactly when userId is 0, which includes the case where no user id is stored.
        MainApp.settings.syncEnabled = MainApp.settings.userId==0;
    }

    public final void showAdIfNeeded(Context context, int intervalCount)
    {
        // Nothing happens, and the counter does not move, until adManager is set and neither night
        // mode nor the block flag is on.
        if(MainApp.adManager != null && !MainApp.adManager.nightMode && !MainApp.isAdBlocked) {
            // intervalCount must be non-zero, since % by zero throws ArithmeticException; with a
            // counter of 3 and an interval of 3 the dialog shows now and next when the counter
            // reaches 6.
            if (this.adCounter % intervalCount == 0) {
                BeforeMainDialog advert = new BeforeMainDialog(context);
                advert.show();
            }
            this.adCounter++;
        }
    }

}
