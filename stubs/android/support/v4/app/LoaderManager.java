// Stand-in for the Android Support Library's LoaderManager (not served here): called members only.
package android.support.v4.app;

import android.os.Bundle;
import android.support.v4.content.Loader;

/** Hands on to a framework LoaderManager; a support Loader is a framework Loader. */
public class LoaderManager {
    public interface LoaderCallbacks<D> {
        Loader<D> onCreateLoader(int id, Bundle args);

        void onLoadFinished(Loader<D> loader, D data);

        void onLoaderReset(Loader<D> loader);
    }

    private final android.app.LoaderManager manager;

    LoaderManager(android.app.LoaderManager manager) {
        this.manager = manager;
    }

    public <D> Loader<D> initLoader(int id, Bundle args, LoaderCallbacks<D> callbacks) {
        return (Loader<D>) manager.initLoader(id, args, new Bridge<D>(callbacks));
    }

    public <D> Loader<D> restartLoader(int id, Bundle args, LoaderCallbacks<D> callbacks) {
        return (Loader<D>) manager.restartLoader(id, args, new Bridge<D>(callbacks));
    }

    private static class Bridge<D> implements android.app.LoaderManager.LoaderCallbacks<D> {
        private final LoaderCallbacks<D> callbacks;

        Bridge(LoaderCallbacks<D> callbacks) {
            this.callbacks = callbacks;
        }

        @Override
        public android.content.Loader<D> onCreateLoader(int id, Bundle args) {
            // Returning a support Loader as a framework Loader compiles only because this stub's
            // Loader extends the framework one; in the library the two classes are unrelated.
            return callbacks.onCreateLoader(id, args);
        }

        @Override
        public void onLoadFinished(android.content.Loader<D> loader, D data) {
            callbacks.onLoadFinished((Loader<D>) loader, data);
        }

        @Override
        public void onLoaderReset(android.content.Loader<D> loader) {
            callbacks.onLoaderReset((Loader<D>) loader);
        }
    }
}
