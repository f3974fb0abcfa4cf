// Stand-in for the maker's library class com.fw.basemodules.utils.OmAsyncTask (no registry serves it):
// an AsyncTask, so the work runs off the main thread and the result comes back on it.
package com.fw.basemodules.utils;

import android.os.AsyncTask;

public abstract class OmAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
