// Stand-in for the Android Support Library's AsyncTaskLoader (not served here): called members only.
package android.support.v4.content;

import android.content.Context;
import android.os.AsyncTask;

/** Loads in an AsyncTask and delivers on the main thread; a superseded or cancelled load goes to onCanceled. */
public abstract class AsyncTaskLoader<D> extends Loader<D> {
    private LoadTask task;

    public AsyncTaskLoader(Context context) {
        super(context);
    }

    public abstract D loadInBackground();

    public void onCanceled(D data) {
    }

    @Override
    protected void onForceLoad() {
        super.onForceLoad();
        cancelLoad();
        task = new LoadTask();
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected boolean onCancelLoad() {
        if (task == null) {
            return false;
        }
        boolean cancelled = task.cancel(false);
        task = null;
        return cancelled;
    }

    private class LoadTask extends AsyncTask<Void, Void, D> {
        @Override
        protected D doInBackground(Void... params) {
            return loadInBackground();
        }

        @Override
        protected void onPostExecute(D data) {
            if (task != this || isAbandoned()) {
                onCanceled(data);
                return;
            }
            task = null;
            commitContentChanged();
            deliverResult(data);
        }

        @Override
        protected void onCancelled(D data) {
            rollbackContentChanged();
            onCanceled(data);
            deliverCancellation();
        }
    }
}
