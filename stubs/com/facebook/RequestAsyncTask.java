/* Stand-in for the Facebook SDK's RequestAsyncTask, which cannot be had here: the app only names the type. */
package com.facebook;

import android.os.AsyncTask;

import java.util.List;

public abstract class RequestAsyncTask extends AsyncTask<Void, Void, List<Response>> {
}
