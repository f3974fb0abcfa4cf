/*
 * Drives two prompts for an activity: an in-app update dialog and a rate-us dialog. UpdateTask
 * checks at most once a day, unless forced, whether a newer version exists and its installer is
 * already on disk. It then installs directly or shows the update dialog, and showing the dialog
 * restarts the daily wait. The rating side keeps a clean counter in the "sort" preferences:
 * recordCleanAndPromptRating arms a flag on the third and eighth clean, checkRatingOnRestart shows
 * the dialog once when the flag is armed, and any star choice pushes the counter to 2000 so
 * shouldShowRating turns false for good.
 */
package com.quameza.clean.memory.security.speed.device;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.quameza.clean.memory.security.speed.R;
import com.quameza.clean.memory.security.speed.animal.Lion;
import com.quameza.clean.memory.security.speed.traffic.InnerScrollView;
import com.quameza.clean.memory.security.speed.traffic.dialog.BaseDialog;
import com.quameza.clean.memory.security.speed.traffic.dialog.PromptDialog;
import com.fw.basemodules.event.TrackEvent;
import com.fw.basemodules.model.UpdateInfo;
import com.fw.basemodules.update.UpdateChecker;
import com.fw.basemodules.utils.DeviceUtils;
import de.greenrobot.event.EventBus;

import java.io.File;

public final class UpdateDialogHelper {

    public static boolean sUpdateEnabled = false;

    public UpdateTask updateTask;
    protected Activity activity;
    /**
     * The update dialog shown last, checked so a second one is not stacked on top.
     */
    public PromptDialog updateDialog;
    /**
     * Set from show() at the end of showRatingDialog and dismissed by the star listener.
     */
    BaseDialog ratingDialog;


    private UpdateDialogHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Clears the flag on every call, set or not, so an armed prompt appears at most once. A stored
     * size of 0 is replaced by FormatUtils.randomBetween(1000, 500).
     */
    public final void checkRatingOnRestart() {
        SharedPreferences prefs = activity.getSharedPreferences("sort",
                Context.MODE_PRIVATE);
        if (prefs.getBoolean("show_rating_on_restart_or_exit", false)) {
            long size = prefs.getLong("show_rating_clean_size", 0);
            if (size == 0) {
                size = FormatUtils.randomBetween(1000, 500);
            }
            showRatingDialog(true, size);
        }

        SharedPreferences.Editor editor = activity.getSharedPreferences("sort",
                Context.MODE_PRIVATE).edit();
        editor.putBoolean("show_rating_on_restart_or_exit", false);
        editor.commit();
    }

    /**
     * Counting stops once the counter reaches 9, so the flag can only be armed at 3 and 8. For
     * example, the third clean stores its size, and the next restart shows that size in the
     * dialog. A counter pushed to 2000 is never written here again.
     */
    public static void recordCleanAndPromptRating(Context context, long cleanSize) {
        SharedPreferences prefs = context.getSharedPreferences("sort", Context.MODE_PRIVATE);
        int times = prefs.getInt("clean_times", 0);
        if (times < 9) {
            SharedPreferences.Editor editor = prefs.edit();
            times += 1;
            editor.putInt("clean_times", times);
            if (times == 3 || times == 8) {
                editor.putBoolean("show_rating_on_restart_or_exit", true);
                editor.putLong("show_rating_clean_size", cleanSize);
            }
            editor.commit();
        }
    }

    public final PromptDialog showUpdateDialog(UpdateInfo info, final SharedPreferences prefs, final File installFile) {
        // When a dialog is already showing, or info or prefs is null, nothing new is built and the
        // current field is returned, which may be null.
        if (((updateDialog != null && updateDialog.isShowing())) ||
                (info == null)
                || prefs == null) {
            return updateDialog;
        }
        PromptDialog.Builder builder = new PromptDialog.Builder(activity);
        builder.title = builder.context.getString(R.string.app_name) + " " + info.versionName;
        builder.sizeText = builder.context.getString(R.string.update_size, info.fileSize);
        builder.timeText = builder.context.getString(R.string.update_time, info.updateTime);
        builder.message = info.description;
        builder.linkUrl = info.downloadUrl;

        PromptDialog.setAutoDismiss(true);
        builder.positiveListener = new DialogInterface.OnClickListener() {

            @Override
            public final void onClick(DialogInterface dialog, int which) {
                // Marks that the user accepted an update, then installs from installFile.
                if (!prefs.getBoolean
                        ("UPDATE_DIALOG_IS_UPDATED", false)) {
                    prefs.edit()
                            .putBoolean("UPDATE_DIALOG_IS_UPDATED", true)
                            .commit();
                }

                FormatUtils.installApk(activity, installFile);
                dialog.dismiss();
            }
        };
        builder.negativeListener = new DialogInterface.OnClickListener() {

            @Override
            public final void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };

        LayoutInflater inflater = (LayoutInflater) builder.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        PromptDialog dialog = new PromptDialog(builder.context);
        View view = inflater.inflate(R.layout.update_dialog_new, null);
        // In portrait, a 1080-pixel-wide screen gets 54 pixels of padding on each side; landscape
        // keeps the layout's own padding.
        if (builder.context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // side padding of a twentieth of the screen width
            DisplayMetrics metrics = new DisplayMetrics();
            ((WindowManager) builder.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
            int padding = metrics.widthPixels / 20;
            view.setPadding(padding, 0, padding, 0);
        }
        dialog.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        builder.titleView = (TextView) view.findViewById(R.id.update_version_name);
        builder.sizeView = (TextView) view.findViewById(R.id.update_version_size);
        builder.timeView = (TextView) view.findViewById(R.id.update_update_time);
        builder.messageView = (TextView) view.findViewById(R.id.update_what_new);
        builder.linkView = (TextView) view.findViewById(R.id.update_failed_btn);
        // The buttons are held statically on PromptDialog, so they must be set here before
        // getCancelButton and getUpdateButton are used below.
        PromptDialog.setCancelButton((TextView) view.findViewById(R.id.update_cancel_btn));
        PromptDialog.setUpdateButton((TextView) view.findViewById(R.id.update_update_btn));
        builder.scrollView = (ScrollView) view.findViewById(R.id.scrollView_parent);
        builder.contentScrollView = (InnerScrollView) view.findViewById(R.id.scrollView_inner);
        builder.contentScrollView.setParentScrollView(builder.scrollView);
        // Each text is applied only when non-empty; otherwise the layout's default text stays.
        if (!TextUtils.isEmpty(builder.title)) {
            builder.titleView.setText(builder.title);
        }
        if (!TextUtils.isEmpty(builder.sizeText)) {
            builder.sizeView.setText(builder.sizeText);
        }
        if (!TextUtils.isEmpty(builder.timeText)) {
            builder.timeView.setText(builder.timeText);
        }
        if (!TextUtils.isEmpty(builder.message)) {
            builder.messageView.setText(builder.message);
        }
        if (!TextUtils.isEmpty(builder.cancelText)) {
            PromptDialog.getCancelButton().setText(builder.cancelText);
        }
        if (!TextUtils.isEmpty(builder.positiveText)) {
            PromptDialog.getUpdateButton().setText(builder.positiveText);
        }
        builder.linkView.setOnClickListener(new PromptDialog.Builder.LinkClickListener(builder));
        // The stored listeners are wrapped in PromptDialog.Builder click handlers bound to this
        // dialog.
        if (builder.positiveListener != null) {
            PromptDialog.getUpdateButton().setOnClickListener(new PromptDialog.Builder.PositiveClickListener(builder, dialog));
        }
        if (builder.negativeListener != null) {
            PromptDialog.getCancelButton().setOnClickListener(new PromptDialog.Builder.NegativeClickListener(builder, dialog));
        }
        dialog.setContentView(view);
        updateDialog = dialog;
        this.updateDialog.show();
        // When the caller is UpdateTask, these are its "CleanAndroid" preferences, so this
        // timestamp starts the 24-hour wait before the next automatic check.
        prefs.edit()
                .putLong("CLIENT_UPDATES_NOTIF_LASTTIME",
                        System.currentTimeMillis()).commit();
        return updateDialog;
    }

    public static UpdateDialogHelper newInstance(Activity act) {
        return new UpdateDialogHelper(act);
    }

    /**
     * True for counters up to 8; the 2000 written by disableRatingPrompt makes it false.
     */
    public final boolean shouldShowRating() {
        SharedPreferences prefs = activity.getSharedPreferences("sort", Context.MODE_PRIVATE);
        int numberOfLaunches = prefs.getInt("clean_times", 0);

        return numberOfLaunches <= 8;
    }

    private void disableRatingPrompt() {
        SharedPreferences.Editor editor = activity.getSharedPreferences("sort", Context.MODE_PRIVATE).edit();
        // 2000 is far past the 9 at which counting stops and the 8 that shouldShowRating allows,
        // so the prompt is never armed or offered again.
        editor.putInt("clean_times", 2000);
        editor.commit();
    }

    /**
     * NEW_TASK together with CLEAR_TASK starts Lion as the root of a fresh task. Below API 11 the
     * caller is also finished explicitly, unless it is itself a Lion.
     */
    public static void startLionActivity(Activity act) {
        Intent intent = new Intent(act, Lion.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        act.startActivity(intent);
        if (android.os.Build.VERSION.SDK_INT < 11 && act != null && !(act instanceof Lion)) {
            act.finish();
        }
    }

    /**
     * cleaned gives a black title with the formatted cleanSize highlighted in the accent colour;
     * otherwise the plain title is drawn in the accent colour.
     */
    public final void showRatingDialog(boolean cleaned, long cleanSize) {
        View contentView = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.ratingus_dialog, null);

        TextView title = (TextView) contentView.findViewById(R.id.title);
        contentView.findViewById(R.id.level);
        RatingBar rating = (RatingBar) contentView.findViewById(R.id.raingbar);

        if (cleaned) {
            int black = ContextCompat.getColor(activity, R.color.black);
            title.setTextColor(black);
            String formatSize = FormatUtils.formatSize(cleanSize);
            FormatUtils.setHighlightedText(activity, title,
                    1.0f,
                    formatSize,
                    activity.getString(R.string.rate_us_dialog_cleaned_title,
                            formatSize),
                    R.color.theme_color_accent);
        } else {
            title.setText(R.string.rateus_dialog_title);
            int rate = ContextCompat.getColor(activity, R.color.theme_color_accent);
            title.setTextColor(rate);
        }
        rating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

            @Override
            public final void onRatingChanged(RatingBar ratingBar, float v,
                                              boolean fromUser) {
                // The cast truncates the rating, so 4.5 stars counts as 4.
                int starCount = (int) ratingBar.getRating();

                try {
                    if (activity != null) {
                        AnalyticsTracker.getInstance(activity).track("rating", String.valueOf(starCount), null);
                    }
                } catch (Exception e) {

                }

                // Fewer than five stars opens a feedback email whose subject adds brand, model,
                // Android release and version name. Five stars opens the store listing. Both paths
                // disable further prompts.
                if (starCount < 5) {
                    FormatUtils.sendFeedbackEmail(activity, activity.getString(
                            R.string.feedback_email_subject,
                            DeviceUtils.getAppVersion(activity))
                            + "("
                            + android.os.Build.BRAND
                            + " "
                            + android.os.Build.MODEL
                            + "_"
                            + android.os.Build.VERSION.RELEASE
                            + "_"
                            + FormatUtils.getVersionName(activity)
                            + ")");
                    disableRatingPrompt();
                    ratingDialog.dismiss();
                } else {
                    disableRatingPrompt();
                    try {
                        Intent mIntent = new Intent(Intent.ACTION_VIEW);
                        // Targets the store app's activity directly; if starting it fails, the
                        // exception is swallowed and the dialog still closes.
                        mIntent.setClassName("com.android.vending",
                                "com.android.vending.AssetBrowserActivity");
                        Uri gpUrl = Uri.parse("market://details?id="
                                + ((activity != null) ? activity.getPackageName() : "com.quameza.clean.memory.security.speed"));
                        mIntent.setData(gpUrl);
                        activity.startActivity(mIntent);
                    } catch (Exception e) {
                    }

                    ratingDialog.dismiss();
                    // Posted only after a five-star rating.
                    EventBus.getDefault().post(new TrackEvent("fb_mobile_rate"));
                }
            }
        });

        BaseDialog dialog = new BaseDialog(activity)
                .setPositiveButton(-1, null)
                .setNegativeButton(-1, null);

        // The dialog's default content is removed and replaced with the rating layout.
        dialog.contentArea.removeAllViews();
        dialog.contentArea.addView(contentView);

        ratingDialog = dialog.show();
    }


    public final class UpdateTask extends AsyncLoader {
        File installFile;
        SharedPreferences prefs;
        boolean showToastIfLatest = false;
        boolean forceCheck = false;
        UpdateInfo updateInfo;

        @Override
        protected final Object doInBackground() {
            Boolean result = false;
            prefs = activity.getSharedPreferences("CleanAndroid",
                    Context.MODE_PRIVATE);
            // nextTime is 24 hours after the last update dialog. A dialog shown at time T followed
            // by a check at T plus 23 hours gives a negative difference and returns false, unless
            // forceCheck is set.
            long nextTime = prefs.getLong("CLIENT_UPDATES_NOTIF_LASTTIME", 0L)
                    + (1000 * 60 * 60 * 24);
            long nowTimeStamp = System.currentTimeMillis();
            if (nowTimeStamp - nextTime < 0 && !forceCheck) {
                return false;
            }

            this.updateInfo = UpdateChecker.getInstance(activity).getUpdateInfo();
            // No update info or an empty download URL means no update, and so does a versionCode
            // no higher than the installed one.
            if (updateInfo == null || updateInfo.downloadUrl == null
                    || updateInfo.downloadUrl.length() == 0)
                return false;
            if (FormatUtils.getVersionCode(activity) >= updateInfo.versionCode)
                return false;
            String cacheFileName = prefs.getString("NEW_VERSION_INSTALL_PATH",
                    "");
            // The update counts as ready only when the file stored under NEW_VERSION_INSTALL_PATH
            // exists; this task does not download it.
            installFile = new File(cacheFileName);
            if (installFile.exists()) {
                result = true;
            }

            return result;
        }

        @Override
        protected final void onPostExecute(Object result) {
            // forceInstall skips the dialog and goes straight to the installer.
            boolean installerReady = (Boolean) result;
            if (installerReady) {
                if (updateInfo.forceInstall) {
                    FormatUtils.installApk(activity, installFile);
                } else {
                    updateDialog = showUpdateDialog(updateInfo,
                            prefs, installFile);
                }
            } else {
                // A newer version whose installer is not downloaded yet is no newest version.
                if (showToastIfLatest && (updateInfo == null
                        || FormatUtils.getVersionCode(activity) >= updateInfo.versionCode)) {
                    // Also shown when this task fetched no info, such as a run that stopped at the
                    // daily wait, because updateInfo is then null.
                    Toast.makeText(activity, R.string.Is_Newest_Version,
                            Toast.LENGTH_LONG).show();
                }
            }
        }

    }
}
