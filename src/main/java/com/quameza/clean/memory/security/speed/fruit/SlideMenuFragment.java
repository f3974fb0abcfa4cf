/*
 * Side drawer menu whose rows open the app's tool screens, a rating dialog or a feedback email.
 * Views are bound in onCreateView and listeners attached in onActivityCreated. Each click first
 * closes the drawer through the host activity, then either starts the target at once or posts the
 * start DELAY_MS later so it comes after the drawer closes. The host must be a Lion activity,
 * because onClick casts to it.
 */
package com.quameza.clean.memory.security.speed.fruit;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.quameza.clean.memory.security.speed.R;
import com.quameza.clean.memory.security.speed.animal.BearMg;
import com.quameza.clean.memory.security.speed.animal.FoxLF;
import com.quameza.clean.memory.security.speed.animal.HorseCC;
import com.quameza.clean.memory.security.speed.animal.Lion;
import com.quameza.clean.memory.security.speed.animal.SheepDI;
import com.quameza.clean.memory.security.speed.animal.SheepSet;
import com.quameza.clean.memory.security.speed.device.AnalyticsTracker;
import com.quameza.clean.memory.security.speed.device.FormatUtils;
import com.quameza.clean.memory.security.speed.device.UpdateDialogHelper;
import com.quameza.clean.memory.security.speed.theme.ToolbarStyler;
import com.fw.basemodules.event.AnalyticsEvent;
import com.fw.basemodules.utils.DeviceUtils;
import de.greenrobot.event.EventBus;

public class SlideMenuFragment extends Fragment implements View.OnClickListener {

    private LinearLayout deviceInfoItem;
    private LinearLayout appsManagerItem;
    private LinearLayout cpuCoolerItem;
    private LinearLayout largeFileItem;
    private LinearLayout settingItem;
    private LinearLayout rateUsItem;
    private LinearLayout feedbackItem;
    /**
     * Delay in ms between closing the drawer and opening a screen through openActivityDelayed; the
     * cooler row does not use it.
     */
    private static int DELAY_MS = 380;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.side_navigation_menu, container, false);

        appsManagerItem = (LinearLayout) rootView.findViewById(R.id.slide_menu_item_apps_manager);
        deviceInfoItem = (LinearLayout) rootView.findViewById(R.id.slide_menu_item_device_info);
        largeFileItem = (LinearLayout) rootView.findViewById(R.id.slide_menu_item_large_file);
        cpuCoolerItem = (LinearLayout) rootView.findViewById(R.id.slide_menu_item_cpu_cooler);
        settingItem = (LinearLayout) rootView.findViewById(R.id.slide_menu_item_setting);
        rateUsItem = (LinearLayout) rootView.findViewById(R.id.slide_menu_item_rateus);
        feedbackItem = (LinearLayout) rootView.findViewById(R.id.slide_menu_item_feedback);

        return rootView;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Hands the fragment to ToolbarStyler once the view hierarchy exists.
        ToolbarStyler.apply(this);
    }

    @Override
    public void onActivityCreated(final Bundle bundle) {
        super.onActivityCreated(bundle);
        // Listeners are attached here rather than in onCreateView; every row routes to onClick
        // below.
        appsManagerItem.setOnClickListener(this);
        deviceInfoItem.setOnClickListener(this);
        largeFileItem.setOnClickListener(this);
        cpuCoolerItem.setOnClickListener(this);
        settingItem.setOnClickListener(this);
        rateUsItem.setOnClickListener(this);
        feedbackItem.setOnClickListener(this);

        // The CPU cooler row shows only on Android 4.3 (API 18) and later; on older versions it is
        // removed from the layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            cpuCoolerItem.setVisibility(View.VISIBLE);
        } else {
            cpuCoolerItem.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(final View view) {
        ((Lion) getActivity()).closeDrawer();
        switch (view.getId()) {
            case R.id.slide_menu_item_apps_manager:
                openActivityDelayed(BearMg.class);
                break;
            case R.id.slide_menu_item_device_info:
                openActivityDelayed(SheepDI.class);
                break;
            case R.id.slide_menu_item_large_file:
                openActivityDelayed(FoxLF.class);
                break;
            case R.id.slide_menu_item_cpu_cooler:
                // The cooler opens at once rather than after a delay, with target set to cooler
                // and src set to sliding_menu_cooler, and it also posts an AnalyticsEvent on the
                // default EventBus.
                Intent intent = new Intent(getActivity(), HorseCC.class);
                intent.putExtra("target", "cooler");
                intent.putExtra("src", "sliding_menu_cooler");
                startActivity(intent);
                EventBus.getDefault().post(new AnalyticsEvent("fb_mobile_complete_registration"));
                break;
            case R.id.slide_menu_item_setting:
                openActivityDelayed(SheepSet.class);
                break;
            case R.id.slide_menu_item_rateus:
                // Builds a new helper on each click to show the rating dialog.
                UpdateDialogHelper.newInstance(getActivity()).showRatingDialog(false, 0L);
                break;
            case R.id.slide_menu_item_feedback:
                // The subject is the formatted string carrying the app version, followed by device
                // details. A subject S becomes S(BRAND MODEL_RELEASE_ID), where ID is the device
                // id, and the parenthesis opened before the brand is closed only after the id.
                String feedbackSubject = getString(R.string.feedback_email_subject, DeviceUtils.getAppVersion(getActivity()));
                String device = "(" + Build.BRAND + " " + Build.MODEL + "_" + Build.VERSION.RELEASE;
                feedbackSubject = feedbackSubject + device + "_" + DeviceUtils.getDeviceId(getActivity()) + ")";
                FormatUtils.sendFeedbackEmail(getActivity(), feedbackSubject);
                FragmentActivity activity = getActivity();
                // Tracking is skipped when the fragment is detached, and any exception it throws
                // is dropped, so a tracking failure never escapes the click handler.
                if (activity != null) {
                    try {
                        AnalyticsTracker.getInstance(activity).track("feedback", null, null);
                    } catch (Exception ignored) {
                    }
                }
                break;
        }
    }

    /**
     * Posts to a Handler on the calling (UI) thread. getActivity() is read when the task runs,
     * DELAY_MS later, not when the item is clicked; nothing opens once the fragment is detached.
     */
    private void openActivityDelayed(final Class<?> activity) {
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                if (getActivity() != null) {
                    Intent i = new Intent(getActivity(), activity);
                    startActivity(i);
                }
            }
        }, DELAY_MS);
    }
}
