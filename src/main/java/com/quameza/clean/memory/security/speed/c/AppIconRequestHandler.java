/*
 * Serves an installed app's icon to Picasso, taking the package name from the host of a pkg URI.
 * install registers the handler on the shared Picasso instance once. Picasso then asks
 * canHandleRequest about each URI and calls load, off the main thread, for those with the pkg
 * scheme.
 */
package com.quameza.clean.memory.security.speed.c;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.IOException;

/**
 * Lets Picasso load "pkg://<package name>" URIs: the installed app's icon from the package
 * manager.
 */
public final class AppIconRequestHandler extends RequestHandler {
    private final PackageManager packageManager;

    public AppIconRequestHandler(Context context) {
        packageManager = context.getPackageManager();
    }

    /**
     * Makes the Picasso singleton know the "pkg" scheme. Called once when the app starts; a
     * singleton that already exists is kept.
     */
    public static void install(Context context) {
        // The singleton outlives any one screen, so it is built from the application context.
        Context app = context.getApplicationContext();
        try {
            // setSingletonInstance throws IllegalStateException when a singleton already exists;
            // the catch keeps that earlier instance.
            Picasso.setSingletonInstance(new Picasso.Builder(app).addRequestHandler(new AppIconRequestHandler(app)).build());
        } catch (IllegalStateException e) {
            // already set
        }
    }

    @Override
    public boolean canHandleRequest(Request data) {
        return data.uri != null && "pkg".equals(data.uri.getScheme());
    }

    @Override
    public Result load(Request request, int networkPolicy) throws IOException {
        Drawable icon;
        try {
            icon = packageManager.getApplicationIcon(request.uri.getHost());
        } catch (PackageManager.NameNotFoundException e) {
            // Picasso treats an IOException as a failed load, so an uninstalled package gives an
            // error result instead of a crash.
            throw new IOException("no such package: " + request.uri.getHost());
        }
        // A bitmap icon is handed over as is; a BitmapDrawable without a bitmap falls through to
        // drawing.
        if (icon instanceof BitmapDrawable && ((BitmapDrawable) icon).getBitmap() != null) {
            return new Result(((BitmapDrawable) icon).getBitmap(), Picasso.LoadedFrom.DISK);
        }
        // Drawables without an intrinsic size report -1 here and are drawn at 96×96, so
        // createBitmap always gets a positive size.
        int w = icon.getIntrinsicWidth() > 0 ? icon.getIntrinsicWidth() : 96;
        int h = icon.getIntrinsicHeight() > 0 ? icon.getIntrinsicHeight() : 96;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        icon.setBounds(0, 0, w, h);
        icon.draw(canvas);
        return new Result(bitmap, Picasso.LoadedFrom.DISK);
    }
}
