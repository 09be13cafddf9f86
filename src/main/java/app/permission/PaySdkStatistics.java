package app.permission;

import android.content.Context;

import androidx.appcompat.view.menu.v6bcabc8_2;
import core.StartClickListener;
import executor.TaskExecutor;
import logging.AppLog;

/**
 * LIBRARY LEFTOVERS, kept out of the build: the payment SDK's statistics calls, which R8 had merged
 * into AddWordClickListener2. Nothing of the app calls them and the SDK classes they name are not
 * available here; kept as they were.
 */
public abstract class PaySdkStatistics {


    /**
     * Does nothing when config is null. The throwable is recorded as its stack trace text.
     */
    public static void reportError(StartClickListener config, String message, String reason, Throwable throwable) {
        if (config == null)
            return;
        config.logger.record(message, reason, StatLogger.stackTraceOf(throwable));
    }
    public static void reportInfo(StartClickListener config, String message, String reason, String content) {
        if (config == null)
            return;
        config.logger.record(message, reason, content);
    }
    /**
     * Static synchronized, so it shares the class lock with stashStat. When the setting is
     * enabled, the write goes to TaskExecutor and the finish log may come before it runs.
     * Otherwise it is written here, and any throwable is only logged.
     */
    public static synchronized void stashStatistics(final Context context, final String string, final String string1, final StartClickListener config) {
        if (context == null)
            return;
        if (config == null)
            return;
        AppLog.info("mspl", "StatisticManager stash start");
        if (settings.CheckClickListener2.getInstance().isEnabled(null)) {
            TaskExecutor.execute(new v6bcabc8_2(context, string, string1, config));
        } else {
            try {
                BackClickListener6.writeStat(context, config.logger.format(string), string1);
            } catch (Throwable e) {
                AppLog.error(e);
            }
        }
        AppLog.info("mspl", "StatisticManager stash finish");
    }
    public static void reportBiz(StartClickListener config, String s) {
        if (config == null)
            return;
        config.logger.log("biz", s);
    }
    /**
     * The category is always "biz". The third field is countinue, then ": ", then the stack trace
     * text.
     */
    public static void reportErrorMessage(StartClickListener config, String info, Throwable throwable, String countinue) {
        if (config == null)
            return;
        config.logger.record("biz", info, countinue + ": " + StatLogger.stackTraceOf(throwable));
    }
    /**
     * Here config must not be null, since config.logger is read without a check.
     */
    public static synchronized void stashStat(final Context context, final String arg0, final String arg1, StartClickListener config) {
        if (context == null) {
            return;
        }
        StatRecorder.stashRecord(context, config.logger, arg0, arg1);
    }
    /**
     * Joins h and hh with "|", so "a" and "b" become "a|b".
     */
    public static void reportWithSeparator(StartClickListener config, String message, String h, String hh) {
        if (config == null)
            return;
        config.logger.log(message, h + "|" + hh);
    }
}
