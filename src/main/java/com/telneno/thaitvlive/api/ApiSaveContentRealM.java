/*
 * Writes a list of ContentModel items to the local Realm store on a background thread, adding new
 * ids and replacing stored ones, then reports success through a callback on the main thread. As
 * with the other tasks, call() returns the shared instance, with() builds a task for the given
 * list and run() starts it. When an incoming item is already stored and marked favorite, its
 * favorite flag, favorite timestamp and viewer count are copied onto the incoming object before
 * the write. Without this, a refresh from the server would drop the local favorite state.
 */
package com.telneno.thaitvlive.api;

import android.content.Context;
import android.os.AsyncTask;

import com.telneno.thaitvlive.model.ContentModel;

import io.realm.Realm;
import io.realm.RealmList;

public class ApiSaveContentRealM {

    private static ApiSaveContentRealM instance;
    private ApiSaveContentToRealM asyncSave;
    private OnCallBack onCallBack;

    public static ApiSaveContentRealM call() {
        if (instance == null) {
            instance = new ApiSaveContentRealM();
        }
        return instance;
    }

    public ApiSaveContentRealM with(Context context, RealmList<ContentModel> lst) {
        asyncSave = new ApiSaveContentToRealM(context, lst);
        return instance;
    }

    public void run(OnCallBack onCallBack) {
        this.onCallBack = onCallBack;
        asyncSave.setCallBack(this.onCallBack);
        asyncSave.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Marker returned by checkFile. Because checkFile always returns it, the callback receives
     * isSuccess.
     */
    private int ASYNC_DOWNLOAD_MASTER = 101;


    private class ApiSaveContentToRealM extends AsyncTask<String, Integer, Integer> {
        OnCallBack listener;
        Context context;
        RealmList<ContentModel> itemList;
        String dataUnitIsCheck;

        public ApiSaveContentToRealM(Context context, RealmList<ContentModel> itemList) {
            this.context = context;
            this.itemList = itemList;
        }

        public void setCallBack(OnCallBack listener) {
            this.listener = listener;
        }

        @Override
        protected Integer doInBackground(String... params) {
            return checkFile();
        }

        /**
         * Set to false when any step throws. The finally block still commits, so items written
         * before the failure stay stored while the callback reports false.
         */
        boolean isSuccess;

        private Integer checkFile() {
            Realm realm = Realm.getDefaultInstance();
            realm.refresh();

            try {
                isSuccess = true;
                realm.beginTransaction();
                // A null list throws inside the try and is reported as false. An empty list writes
                // nothing and is reported as true.
                for (ContentModel bean : itemList) {
                    ContentModel item = realm.where(ContentModel.class).equalTo("id", bean.getId()).findFirst();
                    // keep the local favorite state of items already stored
                    if (item != null ) {
                        if (item.isFavorite() == true) {
                            bean.setFavorite(item.isFavorite());
                            bean.setDate_fav_timestamp(item.getDate_fav_timestamp());
                            bean.setUser_online(item.getUser_online());
                        }
                    }
                    // copyToRealmOrUpdate matches on the primary key and overwrites every field of
                    // the stored object. Items that are not favorites therefore take the viewer
                    // count sent by the server.
                    realm.copyToRealmOrUpdate(bean);
                }
            } catch (Exception e) {
                isSuccess = false;
                e.printStackTrace();
            } finally {
                if (realm.isInTransaction()) {
                    realm.commitTransaction();
                }
                realm.close();
            }
            return ASYNC_DOWNLOAD_MASTER;
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (result == ASYNC_DOWNLOAD_MASTER && listener != null) {
                listener.onSuccess(isSuccess);
            } else if (listener != null) {
                listener.onSuccess(false);
            }
        }
    }

    public interface OnCallBack {
        void onSuccess(boolean r);
    }

}
