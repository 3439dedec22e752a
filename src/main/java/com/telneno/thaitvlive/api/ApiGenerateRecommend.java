/*
 * Picks up to count random content ids from the local Realm store on a background thread and
 * passes them to a callback on the main thread. Callers go through call(), then with(), then
 * run(). with() creates a new task holding the context and the count, and run() stores the
 * callback and starts that task. Candidate positions are a shuffled set of the numbers 0 to 29.
 * They are applied to active items (status 1) sorted by viewer count, highest first, so only the
 * 30 most-watched active items can be picked, in random order.
 */
package com.telneno.thaitvlive.api;

import android.content.Context;
import android.os.AsyncTask;

import com.telneno.thaitvlive.model.ContentModel;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.Random;

public class ApiGenerateRecommend {

    /**
     * One instance is shared by every caller. Each with() replaces the pending task and each run()
     * replaces the callback, so overlapping uses share this state.
     */
    private static ApiGenerateRecommend instance;
    private AsyncGenerateData asyncTask;
    private OnCallBack onCallBack;
    /**
     * doInBackground returns this marker, and onPostExecute passes on data only when the result
     * matches it.
     */
    private int ASYNC_API = 222;

    public interface OnCallBack {
        void onSuccess(ArrayList<Integer> data);
    }

    public static ApiGenerateRecommend call() {
        if (instance == null) {
            instance = new ApiGenerateRecommend();
        }
        return instance;
    }

    /**
     * Returns the shared instance, which is the same object as this, so the call can be chained
     * into run().
     */
    public ApiGenerateRecommend with(Context context, int count) {
        asyncTask = new AsyncGenerateData(context, count);
        return instance;
    }

    public void run(OnCallBack onCallBack) {
        this.onCallBack = onCallBack;
        asyncTask.setCallBack(this.onCallBack);
        // The thread pool lets this task run alongside other AsyncTasks. An AsyncTask can run only
        // once, so a second run() without a new with() throws IllegalStateException.
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private class AsyncGenerateData extends AsyncTask<String, Integer, Integer> {
        OnCallBack listener;
        /**
         * Filled on the background thread and read in onPostExecute on the main thread. The same
         * list object is handed to the callback, and it is cleared at the start of each run.
         */
        ArrayList<Integer> tempData = new ArrayList<>();
        Context context;
        int count;

        public AsyncGenerateData(Context context, int count) {
            this.context = context;
            this.count = count;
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
            // refresh brings this thread's Realm up to date with the latest committed data before
            // the query.
            Realm realm = Realm.getDefaultInstance();
            realm.refresh();
            realm.beginTransaction();
            try {
                ArrayList<Integer> number = generateRandomNumber();
                RealmResults<ContentModel> results = realm.where(ContentModel.class)
                        .equalTo("status", 1)
                        .sort("user_online", Sort.DESCENDING)
                        .findAll();
                tempData.clear();
                // Each result is taken at one of the shuffled positions; positions past the end of
                // the results are skipped. An exception here is only logged, and the ids collected
                // before it are still delivered.
                for (int index = 0; index < number.size() && tempData.size() < count; index++) {
                    int newIndex = number.get(index);
                    if (newIndex < results.size()) {
                        // Ids are copied out as plain integers, so the list can still be used
                        // after the Realm is closed below.
                        tempData.add(results.get(newIndex).getId());
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (realm.isInTransaction()) {
                    // The transaction opened before the query is committed here whether or not an
                    // exception occurred, and the Realm is then closed.
                    realm.commitTransaction();
                }
                realm.close();
            }

            return ASYNC_API;
        }

        @Override
        protected void onPostExecute(Integer result) {

            // The Integer result is unboxed for the comparison with the int marker.
            if (result == ASYNC_API && listener != null) {
                listener.onSuccess(tempData);
            }
        }
    }


    // 30 distinct random numbers in the range 0..29
    private ArrayList<Integer> generateRandomNumber() {
        int size = 30;
        Random rand = new Random();
        int newNum[] = new int[size];
        ArrayList<Integer> arrNum = new ArrayList<Integer>();
        int min = 0, max = size;
        int index = 0;

        // Redraws until it gets a value not yet taken. rand.nextInt(30) yields 0 to 29.
        while (index < size) {
            int num = rand.nextInt(max) + min;
            if (index == 0) {
                newNum[0] = num;
                arrNum.add(newNum[index]);
            } else {
                // Each retry draws again from the full range. Later positions need more retries on
                // average because fewer values are still free, but every draw has a chance to hit
                // a free value.
                while (arrNum.contains(num)) {
                    num = rand.nextInt(max) + min;
                }
                newNum[index] = num;
                arrNum.add(newNum[index]);
            }
            index++;
        }

        return arrNum;
    }


}
