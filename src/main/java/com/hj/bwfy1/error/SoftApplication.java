/*
 * Application subclass that, at process start, works out the error-log path under the app's data
 * folder and installs a CrashHandler as the default handler for uncaught exceptions on every
 * thread.
 */
package com.hj.bwfy1.error;

import android.app.Application;
import android.os.Environment;

/**
 * 
 * @说明: 应用程序基类，注册全局异常处理
 */
public class SoftApplication extends Application {
    public static String errorLogPath;
    private boolean reportingEnabled;
    private CrashHandler crashHandler;

    public final void setReportingEnabled(boolean reportingEnabled) {
        this.reportingEnabled = reportingEnabled;
    }

    @Override
    public void onCreate() {
        // Reset to false on each launch; the setter above can change it later.
        this.reportingEnabled = false;
        // Gives e.g. "/data/data/<package>/file/error.log", kept static so other classes can read
        // it.
        errorLogPath = Environment.getDataDirectory() + "/data/" + this.getPackageName() + "/file/error.log";
        // 创建全局异常处理器
        crashHandler = new CrashHandler(this);
        // 设为默认的未捕获异常处理器
        Thread.setDefaultUncaughtExceptionHandler(this.crashHandler);
    }
}
