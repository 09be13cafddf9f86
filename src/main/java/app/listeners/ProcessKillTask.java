/*
 * Runnable that ends the app by code: 0 and 1 both kill the current process directly, and any
 * other code goes through MainApp.exitApp instead.
 */
package app.listeners;

import com.cysaren.cz.application.MainApp;

/**
 * 按 code 结束当前进程或退出应用的任务。
 */
public final class ProcessKillTask implements Runnable {

    public final int code;

    public ProcessKillTask(int code) {
        this.code = code;
    }

    @Override
    public final void run() {
        switch (code) {
            case 0: {
                // 杀死当前进程。
                android.os.Process.killProcess(android.os.Process.myPid());
                break;
            }
            case 1: {
                // Same action as code 0.
                android.os.Process.killProcess(android.os.Process.myPid());
                break;
            }
            default: {
                // 退出应用。
                MainApp.exitApp();
                break;
            }
        }
    }
}
