/*
 * Base class for the client side of a plugin. attachContext stores the Context and root directory
 * that the getters return. The theme and register methods forward each cookie or mapping to the
 * single PluginResourceManager instance, so every client writes into that one shared manager.
 */
package com.zenralix.md.plugin;

import android.content.Context;
import android.util.SparseIntArray;

import com.zenralix.doubleagent.client.PluginResourceManager;

/**
 * 插件客户端
 */
public class DAPluginClient {

    private String rootDir;
    private Context context;

    public final void attachContext(Context context, String root) {
        this.rootDir = root;
        this.context = context;
    }

    /**
     * Does nothing here and is meant to be overridden. getContext and getRootDir return null until
     * attachContext has run.
     */
    public void onCreate(String packageName) {
    }

    public final String getRootDir() {
        return rootDir;
    }

    public final Context getContext() {
        return context;
    }

    /**
     * 设置主题的 ResourceCookie
     */
    public void setThemeResourceCookie(int cookie) {
        PluginResourceManager.getInstance().setThemeResourceCookie(cookie);
    }

    /**
     * 注册 Resources id 映射
     */
    public void registerIdentifierMapping(SparseIntArray mapping) {
        PluginResourceManager.getInstance().registerIdentifierMapping(mapping);
    }

    /**
     * 把 fromResources 的 Resources id 映射到 toResources 中
     *
     * @param fromResources 资源
     * @param toResources   资源
     */
    public void registerIdentifierMapping(int fromResources, int toResources) {
        // Maps a single id pair, where the SparseIntArray overload registers a whole table in one
        // call.
        PluginResourceManager.getInstance().registerIdentifierMapping(fromResources, toResources);
    }

    /**
     * 注册文件重定向
     */
    public void registerFileMapping(String merged, String local) {
        PluginResourceManager.getInstance().registerFileMapping(merged, local);
    }

    public void registerColorMapping(SparseIntArray fromResources) {
        PluginResourceManager.getInstance().registerColorMapping(fromResources);
    }
}
