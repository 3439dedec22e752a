/*
 * Reads a channel's links from Realm on a pool thread and hands them to a callback. Calls must go
 * with() then run(): with() creates a fresh task for one content id and replaces any earlier one,
 * and run() attaches the listener and starts it. An AsyncTask can be executed only once, so each
 * new run needs a new with(). getAsyncTaskIsRunning and cancel act on the latest task only.
 */
package com.telneno.thaitvlive.player;

import android.content.Context;
import android.os.AsyncTask;

import com.telneno.thaitvlive.model.ContentLinkModel;
import com.telneno.thaitvlive.model.ContentModel;

import io.realm.Realm;

import java.util.ArrayList;

/**
 * Shared instance that reads a channel's playable links off the main thread. Each stored link is
 * handed on as it is, in the order of the channel's contentlink list, with null where a link is
 * empty; the callback runs on the main thread.
 */
public class ApiDecodeJN {

    private static ApiDecodeJN instance;
    private ApiDecodeLink asyncDecode;

    public static ApiDecodeJN call() {
        if (instance == null) {
            instance = new ApiDecodeJN();
        }
        return instance;
    }

    /**
     * Returns the shared instance so run() can be chained; the task is built here but not started.
     */
    public ApiDecodeJN with(Context context, int contentId) {
        asyncDecode = new ApiDecodeLink(contentId);
        return instance;
    }

    public void run(OnCallBack onCallBack) {
        asyncDecode.setCallBack(onCallBack);
        asyncDecode.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public boolean getAsyncTaskIsRunning() {
        return asyncDecode != null && asyncDecode.getStatus() == AsyncTask.Status.RUNNING;
    }

    /** A cancelled task never calls back. */
    public void cancel() {
        if (asyncDecode != null) {
            asyncDecode.cancel(true);
        }
    }

    private static class ApiDecodeLink extends AsyncTask<String, Integer, ArrayList<String>> {
        private final int contentId;
        private OnCallBack listener;

        ApiDecodeLink(int contentId) {
            this.contentId = contentId;
        }

        void setCallBack(OnCallBack listener) {
            this.listener = listener;
        }

        @Override
        protected ArrayList<String> doInBackground(String... params) {
            // Realm instances belong to the thread that opened them, so this one is opened here
            // and closed in finally on every path, including the early null return.
            Realm realm = Realm.getDefaultInstance();
            try {
                ContentModel content = realm.where(ContentModel.class).equalTo("id", contentId).findFirst();
                if (content == null || content.getContentlink() == null) {
                    return null;
                }
                ArrayList<String> links = new ArrayList<>();
                for (ContentLinkModel link : content.getContentlink()) {
                    // Links "a", "" and null give the list ["a", null, null], keeping one entry
                    // per stored link.
                    links.add(link.getLink() == null || link.getLink().isEmpty() ? null : link.getLink());
                }
                return links;
            } finally {
                realm.close();
            }
        }

        @Override
        protected void onPostExecute(ArrayList<String> links) {
            if (listener != null) {
                // status is false, with a null list, when no content has this id or it has no
                // contentlink list.
                listener.onSuccess(links != null, links);
            }
        }
    }

    public interface OnCallBack {
        void onSuccess(boolean status, ArrayList<String> results);
    }
}
