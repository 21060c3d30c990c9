/*
 * Requests contact info for a set of ids in one batch and uses a shared loadingIds set so that ids
 * already in flight are not requested twice. On success the ids are unmarked, the pending set is
 * cleared and the adapter is told to refresh if the activity is still alive. On error the ids are
 * only unmarked, and the pending set is left as it was for a later call.
 */
package com.alibaba.mobileim.ui.common;

import android.app.Activity;

import com.alibaba.mobileim.WXAPI;
import com.alibaba.mobileim.channel.callback.DataCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ContactLoader {
    private static final String TAG = ContactLoader.class.getSimpleName();

    public static void loadContacts(final Set<String> ids, final Set<String> loadingIds, final IWwAsyncBaseAdapter adapter, final Activity activity, int maxCount) {
        if (ids != null && ids.size() > 0 && loadingIds != null && activity != null) {
            // Trimming first caps a batch at maxCount ids; the dropped ids are removed from the
            // caller's set as well.
            trimSet(ids, maxCount);
            final List<String> toLoad = new ArrayList<String>();
            for (String id : ids) {
                if (!loadingIds.contains(id)) {
                    toLoad.add(id);
                    loadingIds.add(id);
                }
            }
            WXAPI.getInstance().loadContactInfo(toLoad, new DataCallback() {
                @Override
                public void onProgress(int progress) {

                }

                @Override
                public void onSuccess(Object... data) {
                    for (String id : toLoad) {
                        loadingIds.remove(id);
                    }
                    // Clears the whole caller set, including ids that were skipped because another
                    // request was already loading them.
                    ids.clear();
                    if (activity != null && !activity.isFinishing()) {
                        adapter.notifyDataSetChangedWithAsyncLoad();
                    }
                }

                @Override
                public void onError(int code, String info) {
                    for (String id : toLoad) {
                        loadingIds.remove(id);
                    }
                }
            });
        }
    }

    // removes the first (size - max) elements so that at most max remain
    public static void trimSet(Set set, int max) {
        if (set != null && set.size() > max) {
            // Example: size 5 and max 3 give extra 2, so the first two elements in the set's
            // iteration order are removed. They are collected before any removal so that the set
            // is not modified while it is being iterated.
            int extra = set.size() - max;
            Object[] objs = new Object[extra];
            int inx = 0;
            for (Object obj : set) {
                if (inx < extra) {
                    objs[inx] = obj;
                    inx++;
                } else {
                    break;
                }
            }
            for (Object obj : objs) {
                set.remove(obj);
            }
        }
    }
}
