/*
 * Application subclass that hooks the ads feature module into startup. attachBaseContext calls it
 * after the superclass, and onCreate goes through a SafeDK wrapper: it logs, calls DexBridge, runs
 * the superclass onCreate, and then calls AdsFeatureModule.onCreate.
 */
package com.dalravia.utils;

import android.content.Context;

import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

public class DomovoyApp extends VKIDEnabledApp {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        AdsFeatureModule.onAttachBaseContext(this);
    }

    public static void safedk_DomovoyApp_onCreate_cb02edbc3993a4ef40fa8d8b62ca3cdd(DomovoyApp app) {
        app.super$onCreate();
        AdsFeatureModule.onCreate(app);
    }

    @Override
    public void onCreate() {
        Logger.d("SafeDK|SafeDK: App> Lcom/dalravia/utils/DomovoyApp;->onCreate()V");
        DexBridge.appClassOnCreateBefore(this);
        safedk_DomovoyApp_onCreate_cb02edbc3993a4ef40fa8d8b62ca3cdd(this);
    }

    private void super$onCreate() {
        super.onCreate();
    }
}
