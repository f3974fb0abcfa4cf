// Stand-in for the android-lockpattern library (haibison.android.lockpattern, not served by any
// registry): own code with the library's readable names, called members only.
package haibison.android.lockpattern.utils;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * An AsyncTask that shows a progress view when the work takes longer than half a second and hides
 * it again when the work ends or is cancelled.
 */
public abstract class LoadingView<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    private static final long DELAY_TIME = 500;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final View loadingView;

    private final Runnable showLoadingView = new Runnable() {
        @Override
        public void run() {
            if (loadingView != null) loadingView.setVisibility(View.VISIBLE);
        }
    };

    public LoadingView(View loadingView) {
        this.loadingView = loadingView;
    }

    @Override
    protected void onPreExecute() {
        handler.postDelayed(showLoadingView, DELAY_TIME);
    }

    @Override
    protected void onPostExecute(Result result) {
        hideLoadingView();
    }

    @Override
    protected void onCancelled() {
        hideLoadingView();
        super.onCancelled();
    }

    private void hideLoadingView() {
        handler.removeCallbacks(showLoadingView);
        if (loadingView != null) loadingView.setVisibility(View.GONE);
    }
}
