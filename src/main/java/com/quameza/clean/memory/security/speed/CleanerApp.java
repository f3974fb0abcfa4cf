/*
 * Registers AppIconRequestHandler in Application.onCreate, after the superclass call, so it is in
 * place before any screen of this process loads an icon.
 */
package com.quameza.clean.memory.security.speed;

import android.app.Application;

import com.quameza.clean.memory.security.speed.c.AppIconRequestHandler;

/**
 * The application: registers the app-icon loader with Picasso before any screen asks for an icon.
 */
public class CleanerApp extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        AppIconRequestHandler.install(this);
    }
}
