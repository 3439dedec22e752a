/*
 * Updates the stored viewer count of ContentModel records from a list of UserOnline entries on a
 * background thread, matching each entry's content id to a stored id. Entries whose content id is
 * not stored are skipped. It uses the same call(), with(), run() sequence as the other save tasks,
 * and the callback on the main thread reports whether every step finished without an exception.
 */
package com.telneno.thaitvlive.api;

import android.content.Context;
import android.os.AsyncTask;

import com.telneno.thaitvlive.model.ContentModel;
import com.telneno.thaitvlive.model.UserOnline;

import io.realm.Realm;
import io.realm.RealmList;

public class ApiSaveUserOnlineRealM {

    private static ApiSaveUserOnlineRealM instance;
    private ApiSaveUOnlineToRealM asyncSave;
    private OnCallBack onCallBack;

    public static ApiSaveUserOnlineRealM call() {
        if (instance == null) {
            instance = new ApiSaveUserOnlineRealM();
        }
        return instance;
    }

    public ApiSaveUserOnlineRealM with(Context context, RealmList<UserOnline> lst) {
        asyncSave = new ApiSaveUOnlineToRealM(context, lst);
        return instance;
    }

    public void run(OnCallBack onCallBack) {
        this.onCallBack = onCallBack;
        asyncSave.setCallBack(this.onCallBack);
        asyncSave.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private int ASYNC_DOWNLOAD_MASTER = 101;

    /**
     * Returns the task built by the latest with() call, or null if with() has not been called yet.
     */
    public ApiSaveUOnlineToRealM getAsyncSave() {
        return asyncSave;
    }

    private class ApiSaveUOnlineToRealM extends AsyncTask<String, Integer, Integer> {
        OnCallBack listener;
        Context context;
        RealmList<UserOnline> itemList;

        public ApiSaveUOnlineToRealM(Context context, RealmList<UserOnline> itemList) {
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

        boolean isSuccess;

        private Integer checkFile() {
            Realm realm = Realm.getDefaultInstance();

            realm.refresh();

            try {
                realm.beginTransaction();
                isSuccess = true;
                // If two entries share a content id, the one later in the list sets the final
                // count.
                for (UserOnline bean : itemList) {
                    ContentModel item = realm.where(ContentModel.class).equalTo("id", bean.getContent_id()).findFirst();
                    if (item != null) {
                        // The found object is managed, so the setter writes to the stored record
                        // directly inside the open transaction.
                        item.setUser_online(bean.getOnline());
                        realm.copyToRealmOrUpdate(item);
                    }
                }
            } catch (Exception e) {
                // Any writes made before the exception are still committed in the finally block.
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
