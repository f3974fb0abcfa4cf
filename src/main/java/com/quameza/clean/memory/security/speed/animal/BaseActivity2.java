package com.quameza.clean.memory.security.speed.animal;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.quameza.clean.memory.security.speed.R;

import java.util.List;

/**
 * Adds fragment hosting. A launch intent with a "class" extra shows that fragment in
 * content_frame, with the "bundle" extra as its arguments.
 */
public abstract class BaseActivity2 extends BaseActivity{

    private boolean fromNewTask = false;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Passes a null bundle, so a new intent always shows its fragment.
        handleLaunchIntent(intent, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleLaunchIntent(getIntent(), savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void handleLaunchIntent(Intent launchIntent, Bundle savedInstanceState) {
        // After recreation the restored fragments are kept rather than replaced.
        if (savedInstanceState == null) {
            if (launchIntent != null && (launchIntent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == Intent.FLAG_ACTIVITY_NEW_TASK) {
                fromNewTask = true;
            }

            FragmentManager fm = getSupportFragmentManager();
            List<Fragment> l = fm.getFragments();
            int currentCnt = 0;
            if (l != null) {
                currentCnt = l.size();
            }
            // show the fragment class passed in the launch intent
            if (launchIntent != null && launchIntent.getStringExtra("class") != null) {
                String clzName = launchIntent.getStringExtra("class");
                Bundle bundle = launchIntent.getBundleExtra("bundle");
                launchIntent.getData();
                try {
                    @SuppressWarnings("unchecked")
                    Class<? extends Fragment> clz = (Class<? extends Fragment>) Class.forName(clzName);

                    showFragment(clz, bundle, clz.getName());
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Start a fragment
     *
     * @param cls    class of the fragment
     * @param bundle arguments to pass to the fragment
     */
    public final void showFragment(Class<? extends Fragment> cls, Bundle bundle,
                                   final String tag) {
        // if the fragment has not been constructed before, instantiate it
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
        // A fragment with this tag is reused unless it is being removed. Instantiation errors are
        // logged and nothing is shown.
        if (fragment == null || fragment.isRemoving()) {
            try {
                fragment = Fragment.instantiate(this, cls.getName(), bundle);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
        // show the fragment
        try {
            FragmentManager fm = getSupportFragmentManager();
            // switch to the given fragment
            FragmentTransaction ft = fm.beginTransaction();
            List<Fragment> l = fm.getFragments();
            int currentCnt = 0;
            if (l != null) {
                currentCnt = l.size();
            }
            // The tag lets a later call with the same tag find this fragment. The transaction is
            // not added to the back stack here.
            ft.replace(R.id.content_frame, fragment, tag);
            ft.commit();
        } catch (RuntimeException e) {
            e.printStackTrace();
            return;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            // Pops a fragment first. Otherwise the key goes to super, where BaseActivity starts
            // Lion once for a non-Lion task root.
            if (fragmentManager.getBackStackEntryCount() > 0) {
                fragmentManager.popBackStack();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (outState == null) {
            outState = new Bundle();
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        List<Fragment> fgts = getSupportFragmentManager().getFragments();
        if ((fgts != null) && (fgts.size() > 0)) {
            // Every added fragment receives every result, so each must check requestCode itself.
            for (Fragment f : fgts) {
                if ((f != null) && (f.isAdded())) {
                    f.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

}
