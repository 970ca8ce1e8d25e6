/*
 * Front for LogService that saves logs for a caller, asks for a log save reported through a
 * callback, and locates crash-log files. getInstance lazily keeps one shared manager, though the
 * public constructor also allows separate instances, each asking LogService.getInstance for its
 * service. SaveLogCallback uses the same pattern as the other observers here: an inner stub
 * forwards notifySaveLog to the user's overridable saveLogCallBack.
 */
package com.zenralix.md.service;

import android.content.Context;

import com.zenralix.doubleagent.service.LogService;

import java.io.File;

public class DALogManager {

    private LogService logService;
    private static DALogManager mInstance;

    /**
     * The first call's context creates the instance; contexts passed on later calls are ignored.
     */
    public static DALogManager getInstance(final Context context) {
        if (mInstance == null ) {
            mInstance = new DALogManager(context);
        }
        return mInstance;
    }

    public DALogManager(Context context) {
        this.logService = LogService.getInstance(context);
    }

    public static class SaveLogCallback{
        static class SaveLogCallbackStub extends LogService.SaveLogCallbackBase{

            SaveLogCallback callback;

            SaveLogCallbackStub(SaveLogCallback callback){
                this.callback = callback;
            }

            @Override
            public void notifySaveLog(String filePath, int crashType) {
                callback.saveLogCallBack(filePath , crashType);
            }
        }

        private SaveLogCallbackStub transport;

        public SaveLogCallback(){
            // One stub per callback, so requestSaveLog and removeCallBack hand LogService the same
            // object.
            transport = new SaveLogCallbackStub(this);
        }

        /**
         * Override to receive the saved file path and crash type; the default does nothing.
         */
        public void saveLogCallBack(String filePath, int crashType){}

        public SaveLogCallbackStub getTransport(){
            return transport;
        }
    }

    public void requestSaveLog(int vpid, String apkName, String about, SaveLogCallback callback){
        this.logService.requestSaveLog(vpid , apkName , about , callback.getTransport());
    }

    public void removeCallBack(SaveLogCallback callback){
        this.logService.removeCallBack(callback.getTransport());
    }

    public void saveLog(int callerUid, String pluginPkg, String about, int logType, boolean isExpected) {
        this.logService.saveLog(callerUid,pluginPkg,about,logType,isExpected);
    }

    /**
     * Same as the five-argument overload plus an explicit isAutoClear; the shorter one leaves that
     * choice to LogService.
     */
    public void saveLog(int callerUid, String pluginPkg, String about, int logType, boolean isAutoClear, boolean isExpected) {
        this.logService.saveLog(callerUid,pluginPkg,about,logType,isAutoClear,isExpected);
    }

    /**
     * Static, so crash-log locations can be found without a manager instance.
     */
    public static File getCrashLogDir(Context context, String pkg) {
        return LogService.getCrashLogDir(context,pkg);
    }

    public static File getCrashLogTempFile(Context context) {
        return LogService.getCrashLogTempFile(context);
    }
}
