package com.zenralix.doubleagent.service;

import android.content.Context;
import java.io.File;

/** SKELETON */
public class LogService {

    public void requestSaveLog(int vpid, String apkName, String about, ISaveLogCallback callback) {
            }
    public void removeCallBack(ISaveLogCallback callback) {
            }
    public void saveLog(int callerUid, String pluginPkg, String about, int logType, boolean isExpected) {
            }
    public void saveLog(int callerUid, String pluginPkg, String about, int logType, boolean isAutoClear, boolean isExpected) {
            }
    public static File getCrashLogDir(Context context, String pkg) {
        return null;
    }
    public static File getCrashLogTempFile(Context context) {
        return null;
    }

    public static LogService getInstance(Context context) {
        return null;
    }

    public interface ISaveLogCallback {
        void notifySaveLog(String filePath, int crashType);
    }

    public static abstract class SaveLogCallbackBase implements ISaveLogCallback {
    }
}
