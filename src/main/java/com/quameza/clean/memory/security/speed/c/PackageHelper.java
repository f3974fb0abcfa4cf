/*
 * Static helpers around installed packages and backed-up APKs. They build the backup directory
 * path and the user message, parse APK archives into AppBean, and insert backup rows into
 * BackupAppsProvider. Other helpers fire install, uninstall and launch intents. The rest build
 * package-name sets from PackageManager and InputMethodManager queries, fixed package lists, and
 * AppsProvider rows for locking and notification interception. Many methods catch exceptions and
 * return null, false or an empty collection rather than throw, so callers cannot tell a failure
 * from an empty result.
 */
package com.quameza.clean.memory.security.speed.c;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.quameza.clean.memory.security.speed.R;
import com.quameza.clean.memory.security.speed.bean.AppBean;
import com.quameza.clean.memory.security.speed.device.FormatUtils;
import com.quameza.clean.memory.security.speed.model.AppsProvider;
import com.quameza.clean.memory.security.speed.model.BackupAppsProvider;
import com.quameza.clean.memory.security.speed.notification.aggregation.NotificationUtils;
import com.fw.basemodules.utils.DeviceUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;

public final class PackageHelper {

    /**
     * Each run of one or more of the characters \ / : " * ? < > | becomes one underscore, e.g.
     * "a:/b" gives "a_b", and null gives an empty string.
     */
    public static String sanitizeFileName(String fileName) {
        return fileName != null ? fileName.replaceAll("[\\\\/:\"*?<>|]+", "_") : "";
    }

    /**
     * Fixed package names that getInstalledMessagingApps checks against the installed packages;
     * order here is the order of the result.
     */
    private static String[] messagingApps = {
            "com.facebook.orca",
            "com.facebook.katana",
            "com.instagram.android",
            "com.facebook.lite",
            "com.whatsapp",
            "com.google.android.apps.tachyon",
            "kik.android",
            "com.yahoo.mobile.client.android.mail",
            "com.skype.raider",
            "com.microsoft.office.outlook",
            "com.imo.android.imoim",
            "com.viber.voip",
            "com.pinger.textfree",
            "com.ktcs.whowho",
            "jp.naver.line.android",
            "com.snapchat.android",
            "com.google.android.gm",
            "com.tencent.mm",
            "com.kakao.talk",
            "com.google.android.talk",
            "com.google.android.apps.fireball",
            "com.paypal.android.p2pmobile",
            "com.google.android.apps.walletnfcrel",
            "com.google.android.apps.gmoney",
            "com.google.android.apps.photos",
            "com.facebook.moments",
    };


    /**
     * /sdcard/CleanAndroid/backup
     */
    public static String getBackupDir() {
        // Absolute path under the external storage root; BackupTask creates it with mkdirs when it
        // is missing.
        return Environment.getExternalStorageDirectory() + File.separator
                + "CleanAndroid" + File.separator + "backup";
    }

    /**
     * device/CleanAndroid/backup
     */
    public static String getBackupDisplayPath() {
        // Text for display only: "device" is not a real path segment, so this string cannot be
        // used to open files.
        return "device" + File.separator + "CleanAndroid" + File.separator + "backup";
    }

    /**
     * @param apkName name of the backed up apk, without the extension
     */
    public static String getBackupMessage(Context context, String apkName) {
        // strip the external storage prefix from the path
        final String dirPath = Environment.getExternalStorageDirectory() + File.separator + "CleanAndroid";
        // The replace strips the storage root and its separator from dirPath, leaving
        // "CleanAndroid", so apkName "Foo" gives "<backup string> Foo.apk to
        // /sdcard/CleanAndroid/backup".
        String msg = context.getString(R.string.backup) + " " + apkName
                + ".apk " + "to " + "/sdcard/" + dirPath.replace(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator, "") + File.separator + "backup";
        return msg;
    }

    /**
     * Save the backup APK info
     *
     * @param path the backup APK path
     */
    public static void saveBackupRecord(String path, Context context) {
        // Nothing is inserted when the file does not parse as an APK. This method does not check
        // for an existing row; BackupTask queries APP_APK_PATH before calling it for files that
        // already exist.
        final AppBean info = getArchiveAppInfo(context, path);
        if (info != null) {
            ContentValues values = new ContentValues();
            values.put("APP_NAME", info.appName);
            values.put("PACKAGE_NAME", info.packageName);
            values.put("APP_VERSION", info.versionName);
            values.put("APP_SIZE", info.sizeText);
            values.put("APP_SIZE_VALUE", info.size);
            values.put("APP_APK_PATH", info.apkPath);
            values.put("APP_LAST_MODI", info.lastModifiedText);
            values.put("APP_LAST_MODI_VALUE", info.lastModified);
            context.getContentResolver().insert(BackupAppsProvider.contentUri,
                    values);
        }
    }


    /**
     * Start the specified App
     */
    public static boolean launchApp(Context context, final String pkg) {
        // Returns false at once for a null context or an empty package name.
        if (context == null || TextUtils.isEmpty(pkg)) {
            return false;
        }

        boolean launched = false;
        try {
            // Any exception from building or starting the intent is only logged, so true means
            // startActivity returned without throwing.
            context.startActivity(context.getPackageManager().getLaunchIntentForPackage(pkg));
            launched = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return launched;
    }


    public static void uninstallApp(Context context, final String pkg) {
        try {
            // ACTION_DELETE with a package: URI asks the system to show its uninstall
            // confirmation; failures are only logged.
            Uri packageUri = Uri.parse("package:" + pkg);
            Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageUri);
            context.startActivity(uninstallIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void installApk(Context context, File file) {
        try {
            Intent i = new Intent(Intent.ACTION_VIEW);
            // FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an Activity.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.setDataAndType(Uri.fromFile(file),
                    "application/vnd.android.package-archive");
            context.startActivity(i);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Get application info by PackageArchiveInfo
     *
     * @param path the file path of the apk
     */
    public static AppBean getArchiveAppInfo(
            Context context, final String path) {
        // Returns null when path is null or the package manager cannot parse the file as an
        // archive.
        AppBean appBean = new AppBean();
        PackageManager pm = context.getPackageManager();
        AppBean info = null;
        if (path != null) {
            PackageInfo packageInfo = pm.getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
            if (packageInfo != null) {
                ApplicationInfo appInfo = packageInfo.applicationInfo;
                // Pointing both source dirs at the archive lets loadLabel read the label resource
                // from the file itself, since the package is not installed from this path.
                appInfo.sourceDir = path;
                appInfo.publicSourceDir = path;
                appBean.appName = appInfo.loadLabel(pm).toString();
                appBean.packageName = appInfo.packageName;
                // A missing versionName becomes "0", and that value is what saveBackupRecord
                // stores as APP_VERSION.
                appBean.versionName = packageInfo.versionName == null ? "0" : packageInfo.versionName;
                appBean.versionCode = packageInfo.versionCode;
                appBean.apkPath = path;

                File file = new File(path);
                // Size and date fields are filled only when the file exists; otherwise they keep
                // AppBean's default values.
                if (file.exists()) {
                    appBean.sizeText = FormatUtils.formatSize(file.length());
                    appBean.size = file.length();
                    appBean.lastModifiedText = FormatUtils.formatDate(file.lastModified());
                    appBean.lastModified = file.lastModified();
                }
                info = appBean;
            }
        }
        return info;
    }

    /**
     * Get application info by PackageManager
     */
    public static AppBean getAppInfo(Context context, final String pkg) {
        // Returns null for a null context, for an unknown package, or when loading runs out of
        // memory.
        AppBean appBean = null;
        if (context == null) {
            return appBean;
        }
        final PackageManager pm = context.getPackageManager();
        appBean = new AppBean();
        appBean.packageName = pkg;
        try {
            final PackageInfo packageInfo = pm.getPackageInfo(pkg, 0);
            appBean.appName = String.valueOf(pm.getApplicationLabel(packageInfo.applicationInfo));
            appBean.versionName = packageInfo.versionName;
            appBean.versionCode = packageInfo.versionCode;
            appBean.apkPath = packageInfo.applicationInfo.sourceDir;

            String localPath = packageInfo.applicationInfo.sourceDir;
            File file = new File(localPath);
            if (file.exists()) {
                appBean.sizeText = FormatUtils.formatSize(file.length());
                appBean.size = file.length();
                appBean.lastModifiedText = FormatUtils.formatDate(file.lastModified());
                appBean.lastModified = file.lastModified();
            }

            // 2 = system app, 1 = user app, 0 = this app
            final boolean isSystemApp = (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0;
            appBean.appType = isSystemApp ? 2 : 1;
            // This app's own package gets type 0 even when it also carries the system flag. The
            // match ignores case.
            if (pkg.equalsIgnoreCase(context.getPackageName())) {
                appBean.appType = 0;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            appBean = null;
        } catch (OutOfMemoryError e) {
            appBean = null;
        }
        return appBean;
    }


    public static HashSet<String> getBootReceiverPackages(Context context) {
        // A HashSet, so a package with several boot receivers appears once.
        HashSet<String> receivers = new HashSet<>();
        final PackageManager pm = context.getPackageManager();
        Intent bootIntent = new Intent(Intent.ACTION_BOOT_COMPLETED);
        List<ResolveInfo> rlist = pm.queryBroadcastReceivers(bootIntent, 0);
        // Packages that can no longer be looked up are skipped without logging, and system apps
        // are left out, so only user-installed boot receivers remain.
        for (ResolveInfo resInfo : rlist) {
            String pkg = resInfo.activityInfo.packageName;
            try {
                PackageInfo packageInfo = pm.getPackageInfo(pkg, 0);
                final boolean isSystemApp = (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0;
                if (!isSystemApp) {
                    receivers.add(pkg);
                }
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        return receivers;
    }


    /**
     * @param pkg package name
     * @return the app label
     */
    public static String getAppLabel(Context context, final String pkg) {
        // Returns null for a null context, for any Exception (including an unknown package) and
        // for out-of-memory errors.
        String string = null;
        if (context == null) {
            return string;
        }

        final PackageManager pm = context.getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(pkg, 0);
            string = String.valueOf(pm.getApplicationLabel(packageInfo.applicationInfo));
        } catch (OutOfMemoryError e) {
            string = null;
        } catch (Exception e) {
            string = null;
        }
        return string;
    }

    /**
     * Get the locked apps'package names
     */
    public static HashSet<String> getLockedPackages(Context context) {
        HashSet<String> set = new HashSet<>();
        Cursor cursor = null;
        try {
            // Selects rows that are locked and not uninstalled. The sort order has no effect on
            // the result because names go into a HashSet.
            cursor = context.getContentResolver().query(AppsProvider.contentUri,
                    null, "(APP_IS_LOCKED = 1) AND (APP_IS_UNINSTALL != 1)",
                    null, "APP_NAME  COLLATE LOCALIZED ASC ");
            // moveToFirst guards the do-while loop, so an empty cursor adds nothing. An error
            // partway through leaves the names read so far.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    set.add(cursor.getString(cursor
                            .getColumnIndexOrThrow("PACKAGE_NAME")));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return set;
    }


    public static HashSet<String> getWhitelistPackages(Context context) {
        // Union of input methods, home launchers and the installed packages from musicApps, with
        // duplicates removed by the set.
        HashSet<String> whiteList = new HashSet<>();
        whiteList.addAll(PackageHelper.getInputMethodPackages(context));
        whiteList.addAll(PackageHelper.getLauncherPackages(context));
        whiteList.addAll(PackageHelper.getInstalledMusicApps(context));
        return whiteList;
    }

    public static HashSet<String> getDefaultAppPackages(Context context) {
        // Union of mail handlers, gallery viewers, SMS handlers and installed packages from
        // messagingApps.
        HashSet<String> set = new HashSet<>();
        set.addAll(PackageHelper.getMailAppPackages(context));
        set.addAll(PackageHelper.getGalleryAppPackages(context));
        set.addAll(PackageHelper.getSmsAppPackages(context));
        set.addAll(PackageHelper.getInstalledMessagingApps(context));
        return set;
    }


    private static List<String> getMailAppPackages(
            Context context) {
        List<String> list = new ArrayList<>();
        final PackageManager pm = context.getPackageManager();
        // A bare mailto: VIEW intent resolves to the activities that can compose email.
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("mailto:"));
        List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, 0);
        for (ResolveInfo info : resolveInfos) {
            list.add(info.activityInfo.packageName);
        }
        return list;
    }


    private static List<String> getSmsAppPackages(
            Context context) {
        List<String> list = new ArrayList<>();
        final PackageManager pm = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // This legacy MIME type for the SMS/MMS conversation list is what SMS apps declare.
        intent.setType("vnd.android-dir/mms-sms");
        List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, 0);
        for (ResolveInfo info : resolveInfos) {
            list.add(info.activityInfo.packageName);
        }
        return list;
    }


    private static List<String> getGalleryAppPackages(
            Context context) {
        List<String> list = new ArrayList<>();
        final PackageManager pm = context.getPackageManager();
        Uri mediaUri = Uri
                .parse("content://media/internal/images/media");
        Intent intent = new Intent(Intent.ACTION_VIEW, mediaUri);
        List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, 0);
        // If nothing handles the internal media URI, it retries with the image directory MIME
        // type; only one of the two result lists is used.
        if (resolveInfos.isEmpty()) {
            // fall back to the image directory MIME type
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setType("vnd.android.cursor.dir/image");
            resolveInfos = pm.queryIntentActivities(intent, 0);
        }
        for (ResolveInfo info : resolveInfos) {
            list.add(info.activityInfo.packageName);
        }
        return list;
    }

    private static List<String> getInputMethodPackages(Context context) {
        List<String> methodPackages = new ArrayList<>();
        // Uses the application context to obtain the input method service.
        InputMethodManager imm = (InputMethodManager) context.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        List<InputMethodInfo> inputMethods = imm.getInputMethodList();
        for (InputMethodInfo info : inputMethods) {
            methodPackages.add(info.getPackageName());
        }
        return methodPackages;
    }

    private static List<String> getLauncherPackages(Context context) {
        List<String> list = new ArrayList<>();
        final PackageManager pm = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        // CATEGORY_HOME resolves every installed launcher, not just the current default.
        intent.addCategory(Intent.CATEGORY_HOME);
        List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, 0);
        for (ResolveInfo info : resolveInfos) {
            list.add(info.activityInfo.packageName);
        }
        return list;
    }

    /**
     * Fixed package names that getInstalledMusicApps checks against the installed packages for
     * getWhitelistPackages.
     */
    private static String[] musicApps = {
            "com.facebook.katana", "com.facebook.orca",
            "com.pandora.android", "com.whatsapp",
            "com.spotify.music", "com.instagram.android",
            "com.google.android.apps.tachyon", "kik.android",
            "com.zhiliaoapp.musically", "com.soundcloud.android",
            "com.yahoo.mobile.client.android.mail",
            "com.skype.raider",
            "com.clearchannel.iheartradio.controller",
            "com.microsoft.office.outlook",
            "com.imo.android.imoim", "com.viber.voip",
            "com.pinger.textfree", "com.google.android.calendar",
            "com.apple.android.music",
            "jp.naver.line.android", "com.kakao.talk",
            "com.ktcs.whowho", "com.iloen.melon",
            "com.ktmusic.geniemusic", "com.kakao.music",
            "com.tencent.mm", "com.snapchat.android",
            "com.studiosol.palcomp3", "com.facebook.lite",
            "tube.mp3.musica.player_offline",
            "com.google.android.gms",
            "com.mxtech.videoplayer.ad",
            "com.king.candycrushsaga",
            "com.lenovo.anyshare.gps",
            "com.surpax.ledflashlight.panel",
            "com.truecaller", "net.zedge.android",
            "devian.tubemate.home"};


    private static List<String> getInstalledMessagingApps(Context context) {
        List<String> list = new ArrayList<>();
        // The installed package set is fetched once and then looked up per entry, so the result
        // keeps array order and holds only installed names.
        final Set<String> setPackageNames = DeviceUtils.getInstalledPackages(context);

        for (String strPackageName : messagingApps) {
            if (setPackageNames.contains(strPackageName)) {
                list.add(strPackageName);
            }
        }
        return list;
    }

    private static List<String> getInstalledMusicApps(Context context) {
        List<String> list = new ArrayList<>();
        final Set<String> setPackageNames = DeviceUtils.getInstalledPackages(context);

        for (String strPackageName : musicApps) {
            if (setPackageNames.contains(strPackageName)) {
                list.add(strPackageName);
            }
        }
        return list;
    }


    /**
     * Check whether the app's notifications are not intercepted
     */
    public static boolean isNotificationAllowed(Context context, final String pkg) {
        Cursor cursor = null;
        try {
            // True only when at least one row for pkg has interception off and is not marked
            // uninstalled. A package with no row, or a query error, gives false.
            String selection = "(APP_IS_INTERCEPT_NOTIFICATION = 0) AND (APP_IS_UNINSTALL != 1) AND (PACKAGE_NAME= ?)";
            cursor = context.getContentResolver().query(AppsProvider.contentUri, null, selection,
                    new String[]{pkg}, null);
            if (cursor != null && cursor.getCount() > 0) {
                // Returning inside try still runs the finally block, so the cursor is closed on
                // this path too.
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }


    /**
     * Mark the given packages as intercepting notifications
     */
    public static void setNotificationIntercept(Context context, JSONArray allow) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // Builds one update per array entry that sets APP_IS_INTERCEPT_NOTIFICATION to 1 for rows
        // whose PACKAGE_NAME matches. optString turns each entry into a string, and an empty array
        // gives an empty batch.
        for (int i = 0; i < allow.length(); i++) {
            String pkg = allow.optString(i);
            ContentProviderOperation.Builder builder = ContentProviderOperation
                    .newUpdate(AppsProvider.contentUri)
                    .withValue("APP_IS_INTERCEPT_NOTIFICATION", 1)
                    .withSelection("PACKAGE_NAME=?",
                            new String[]{pkg}).withYieldAllowed(true);
            operations.add(builder.build());
        }
        try {
            // All entries go to the provider as one batch. withYieldAllowed lets the provider
            // yield between operations, and every exception is swallowed, so the caller gets no
            // failure signal.
            context.getContentResolver().applyBatch(AppsProvider.authority, operations);
        } catch (RemoteException e) {
        } catch (OperationApplicationException e) {
        } catch (Exception e) {
        }
    }

    /**
     * Check if a package need to intercept notification
     */
    public static boolean isNotificationIntercepted(Context context, String pkg) {
        // Returns true only when pkg is in the set from NotificationUtils.getWhiteListPackages; a
        // null set gives false.
        Set<String> whiteListPackages = NotificationUtils.getWhiteListPackages(context);
        return whiteListPackages != null ? whiteListPackages.contains(pkg) : false;
    }

}
