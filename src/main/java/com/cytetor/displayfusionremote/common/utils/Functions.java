/*
 * Shows an alert with the Android release, the app's version and a build date taken from the
 * installed package. Each lookup runs in its own try block, so a failure leaves only that field
 * empty and the dialog still appears. The context must be able to show a dialog, such as an
 * Activity.
 */
package com.cytetor.displayfusionremote.common.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Build;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class Functions {

    public static void showBuildInfoDialog(Context context) {
        String version = "";
        String buildDate = "";
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // Combines the version name and code; for example, name "1.2" and code 7 give "1.2
            // R7".
            version = pi.versionName + " R" + pi.versionCode;
        } catch (Exception e) {

        }

        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo( context.getPackageName(), 0);
            ZipFile zf = new ZipFile(ai.sourceDir);
            ZipEntry ze = zf.getEntry("classes.dex");
            // The build date is the modification time stored for the classes.dex entry in the
            // installed APK, read from the zip entry rather than the file system.
            long time = ze.getTime();
            buildDate = new SimpleDateFormat("MMM dd, yyyy G").format( new Date(time));
            zf.close();
        } catch (Exception e) {
            buildDate = "";
        }
        StringBuilder sb = new StringBuilder();
        sb.append("Android OS: ").append(Build.VERSION.RELEASE).append("\n");
        sb.append("Build Num: ").append(version).append("\n");
        sb.append("Build Date: ").append(buildDate);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("DisplayFusion Remote Info");
        builder.setMessage(sb);
        // A null listener makes OK only dismiss the dialog.
        builder.setPositiveButton("OK",null);
        AlertDialog alert = builder.create();
        alert.show();
    }
}
