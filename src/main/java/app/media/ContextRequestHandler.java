/*
 * Lets Picasso load the icons of APK files given by path. canHandleRequest claims only URIs with
 * the app-icon scheme. load strips that prefix, reads the archive's package info and points its
 * ApplicationInfo at the file so the icon resource can be loaded. It then returns that icon as a
 * bitmap, or null when the archive yields no package or application info.
 */
package app.media;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import app.ads.MediaUtilsKt;

/**
 * Picasso handler for "app-icon:" URIs: the icon of the APK file at the remaining path.
 */
public final class ContextRequestHandler extends RequestHandler {
    private final Context context;

    public ContextRequestHandler(Context context) {
        this.context = context;
    }

    @Override
    public boolean canHandleRequest(Request data) {
        return "app-icon".equals(data.uri.getScheme());
    }

    @Override
    public Result load(Request request, int networkPolicy) {
        // Takes all text after the scheme, so "app-icon:/sdcard/a.apk" gives "/sdcard/a.apk".
        String path = request.uri.toString().substring("app-icon:".length());
        PackageInfo info = MediaUtilsKt.getArchivePackageInfo(context.getPackageManager(), path, 0);
        if (info == null || info.applicationInfo == null) {
            return null;
        }
        ApplicationInfo app = info.applicationInfo;
        // The archive's own path is needed before its resources can be read.
        app.sourceDir = path;
        app.publicSourceDir = path;
        Drawable icon = app.loadIcon(context.getPackageManager());
        if (icon instanceof BitmapDrawable) {
            return new Result(((BitmapDrawable) icon).getBitmap(), Picasso.LoadedFrom.DISK);
        }
        // Other drawables, such as vector icons, are drawn onto a new bitmap. Because
        // getIntrinsicWidth returns -1 when a drawable has no size, the max with 1 keeps
        // createBitmap from throwing on a zero or negative size.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, icon.getIntrinsicWidth()),
                Math.max(1, icon.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // A drawable's bounds start empty, so without this it would draw nothing onto the canvas.
        icon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        icon.draw(canvas);
        return new Result(bitmap, Picasso.LoadedFrom.DISK);
    }
}
