package com.zenralix.doubleagent.service;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the engine's crash log service; not the real engine. Each log is a text file holding
 * the text it is given, under one folder per package in the host's files folder. requestSaveLog
 * keeps its callback for the package: each log then saved for that package is reported to it until
 * removeCallBack.
 */
public class LogService {

    /**
     * Crash type reported for a log saved by requestSaveLog: the stand-in has no native crash
     * handler, so a requested log is taken for a Java crash. saveLog reports its own logType.
     */
    public static final int CRASH_TYPE_JAVA = 1;

    private static LogService sInstance;

    private final Context context;
    /** package -> callbacks kept by requestSaveLog for it. */
    private final Map<String, List<ISaveLogCallback>> callbacks = new HashMap<>();
    private int logCount;

    private LogService(Context context) {
        this.context = context;
    }

    /** One shared instance, built on the first context given. */
    public static synchronized LogService getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new LogService(context.getApplicationContext() == null ? context : context.getApplicationContext());
        }
        return sInstance;
    }

    /** Writes about to a new file in the package's crash log folder; null when it cannot be written. */
    private synchronized File write(String pkg, int user, String about) {
        File dir = getCrashLogDir(context, pkg);
        File log = new File(dir, "crash_" + user + "_" + System.currentTimeMillis() + "_" + (++logCount) + ".log");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        try (FileOutputStream out = new FileOutputStream(log)) {
            out.write(String.valueOf(about).getBytes(StandardCharsets.UTF_8));
            return log;
        } catch (IOException e) {
            return null;
        }
    }

    /** Saves the log and tells each callback kept for the package. */
    private void saveAndReport(String pkg, int user, String about, int crashType) {
        File log = write(pkg, user, about);
        List<ISaveLogCallback> targets;
        synchronized (this) {
            targets = callbacks.containsKey(pkg) ? new ArrayList<>(callbacks.get(pkg)) : new ArrayList<>();
        }
        if (log != null) {
            for (ISaveLogCallback callback : targets) {
                callback.notifySaveLog(log.getAbsolutePath(), crashType);
            }
        }
    }

    /** Keeps callback for apkName, then saves about as a CRASH_TYPE_JAVA log of the process vpid. */
    public void requestSaveLog(int vpid, String apkName, String about, ISaveLogCallback callback) {
        synchronized (this) {
            List<ISaveLogCallback> kept = callbacks.get(apkName);
            if (kept == null) {
                kept = new ArrayList<>();
                callbacks.put(apkName, kept);
            }
            if (!kept.contains(callback)) {
                kept.add(callback);
            }
        }
        saveAndReport(apkName, vpid, about, CRASH_TYPE_JAVA);
    }

    public synchronized void removeCallBack(ISaveLogCallback callback) {
        for (List<ISaveLogCallback> kept : callbacks.values()) {
            kept.remove(callback);
        }
    }

    /** isExpected is recorded nowhere: the stand-in keeps every log. */
    public void saveLog(int callerUid, String pluginPkg, String about, int logType, boolean isExpected) {
        saveAndReport(pluginPkg, callerUid, about, logType);
    }

    /** isAutoClear and isExpected are not acted on: the stand-in clears no logs. */
    public void saveLog(int callerUid, String pluginPkg, String about, int logType, boolean isAutoClear, boolean isExpected) {
        saveAndReport(pluginPkg, callerUid, about, logType);
    }

    /** The package's folder under the host's files folder: files/crash_logs/&lt;pkg&gt;. */
    public static File getCrashLogDir(Context context, String pkg) {
        return new File(new File(context.getFilesDir(), "crash_logs"), pkg);
    }

    /** The one scratch file for a log being written: files/crash_logs/crash.tmp. */
    public static File getCrashLogTempFile(Context context) {
        return new File(new File(context.getFilesDir(), "crash_logs"), "crash.tmp");
    }

    /** Receives the path and crash type of each saved log. */
    public interface ISaveLogCallback {
        void notifySaveLog(String filePath, int crashType);
    }

    /** Base that md's callback adapters extend. */
    public static abstract class SaveLogCallbackBase implements ISaveLogCallback {
    }
}
