/*
 * Subclasses supply doInBackground, which takes the Strings given to execute and returns the
 * String passed to onPostExecute; no progress is reported.
 */
package com.bravolor.mainmodel.others;

import android.os.AsyncTask;

/**
 * Background job for loading items: the caller's doInBackground runs on a worker thread and
 * onPostExecute back on the main thread.
 */
public abstract class GetItemsAsysn extends AsyncTask<String, Void, String> {

    @Override
    protected abstract String doInBackground(String... strings);
}
