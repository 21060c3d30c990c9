/*
 * Holds up to 50 offline requests as serialized entries in an a_2 store, built from the SDK's
 * global context and save-file root directory, plus an in-memory queue of their keys in send
 * order. Keys have the form "userId&n", where n is a per-user counter. userStatusChanged()
 * rebuilds the key queue from the store's keys, so only the current user's entries are queued.
 * addRequest() serializes a request under the next key and enqueues that key. getRequest() polls
 * the oldest key of the current user, deserializes its entry and passes the key to cache.b.
 */
package mtopsdk.mtop.offline;

import anetwork.network.a.a_2;

import java.util.TreeMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import mtopsdk.common.util.StringUtils;
import mtopsdk.common.util.TBSdkLog;
import mtopsdk.mtop.MtopProxy;
import mtopsdk.mtop.global.SDKConfig;
import mtopsdk.xstate.XState;

class OfflineRequestQueue {

    private static final String TAG = "mtopsdk.OfflineRequestQueue";
    private static final String anonymousUser = "anonymous";
    /**
     * Cap on queued keys. The LinkedBlockingQueue is bounded to the same size, and addRequest
     * refuses new requests once it is reached.
     */
    private static final int    MAX_COUNT     = 50;
    private        BlockingQueue<String> queue      = new LinkedBlockingQueue<>(MAX_COUNT);
    private        a_2                   cache      = null;
    private        String                userId;
    /**
     * Counter for the next cache key; -1 until the first rebuild sets it from the stored keys.
     */
    private        int                   requestId  = -1;

    public OfflineRequestQueue() {
        cache = new a_2(SDKConfig.getInstance().getGlobalContext(), SDKConfig.getInstance().getGlobalSaveFileRootDir());
        userStatusChanged();
    }

    /**
     * A blank or missing user id maps to "anonymous". The queue is rebuilt on every call, even
     * when the user id has not changed.
     */
    public synchronized void userStatusChanged() {
        String tmpUserId = XState.getUserId();
        if (StringUtils.isBlank(tmpUserId)) {
            tmpUserId = anonymousUser;
        }
        if (!tmpUserId.equals(userId)) {
            userId = tmpUserId;
        }
        initQueueFromCache();
    }

    private void initQueueFromCache() {
        // Clearing first drops keys from a previous user; only keys from cache.a() that parse to
        // this user's ids are added back.
        queue.clear();
        String[] queueKeys = cache.a();
        // With no stored keys at all, the counter restarts at 0.
        if (queueKeys == null || queueKeys.length == 0) {
            requestId = 0;
        } else {
            // Keeps only this user's keys with non-negative ids and orders them by id. Sorting keys
            // as strings would put "u&10" before "u&2".
            TreeMap<Integer, String> tmpQueueKeys = new TreeMap<>();
            for (int i = 0; i < queueKeys.length; i++) {
                int requestId = getRequestId(queueKeys[i]);
                if (requestId >= 0) {
                    tmpQueueKeys.put(requestId, queueKeys[i]);
                }
            }
            for (Integer key : tmpQueueKeys.keySet()) {
                // offer() returns false once 50 keys are queued, so any further stored keys are
                // left out of the queue.
                queue.offer(tmpQueueKeys.get(key));
            }
            if (!tmpQueueKeys.isEmpty()) {
                // The next id follows the highest one kept. For stored ids 3 and 7, the queue
                // holds both and the next id is 8. If no key matches, the next id is 0.
                requestId = tmpQueueKeys.lastKey() + 1;
            } else {
                requestId = 0;
            }
            TBSdkLog.d(TAG, "[initQueueFromCache] Queue size:" + queue.size() + " requestId:" + requestId);
        }
    }

    /**
     * Returns the numeric suffix of a key of the current user, or -1 when the key does not have
     * exactly two "&" parts, belongs to another user, or has a non-integer suffix. For the
     * anonymous user, "anonymous&12" gives 12 and "other&12" gives -1.
     */
    private int getRequestId(String cacheKey) {
        int requestId = -1;
        String[] strArray = cacheKey.split("&");
        if (strArray.length == 2 && strArray[0].equals(userId)) {
            try {
                requestId = Integer.parseInt(strArray[1]);
            } catch (NumberFormatException ignored) {
            }
        }
        return requestId;
    }

    private String genCacheKey() {
        // For user "anonymous" and requestId 4 this gives "anonymous&4".
        return String.format("%s&%d", userId, requestId);
    }

    public boolean addRequest(MtopProxy mtopProxy) {
        boolean ret = false;
        if (mtopProxy != null) {
            // Key generation, storing and enqueueing run under the queue's lock, so two callers
            // cannot claim the same id. The id advances only after a successful store, so a failed
            // store reuses the id and is counted as an enqueue failure. A null proxy returns false
            // without counting.
            synchronized (this) {
                if (queue.size() >= MAX_COUNT) {
                    TBSdkLog.d(TAG, "[addRequest] Queue size exceed limit.");
                    return ret;
                }
                String cacheKey = genCacheKey();
                ret = putCachedRequest(new OfflineRequest(mtopProxy), genCacheKey());
                if (ret) {
                    queue.add(cacheKey);
                    requestId++;
                    ret = true;
                } else {
                    OfflineRequestStatistic.getInstance().onOpEnqueueFailCount();
                }
                TBSdkLog.d(TAG, "[addRequest] result:" + ret + " cache key:" + cacheKey + " Queue size:" + queue.size());
            }
        }
        return ret;
    }

    /**
     * Polls keys until one starts with the current user id and discards the others; returns null
     * once the queue runs dry. A key whose stored bytes are missing, or that deserializes to null,
     * still leaves the queue and yields null, which ends the caller's drain.
     */
    public MtopProxy getRequest() {
        MtopProxy mtopProxy = null;
        String cacheKey;
        do {
            cacheKey = queue.poll();
            if (cacheKey == null) {
                break;
            }
        } while (!cacheKey.startsWith(userId));
        if (cacheKey == null) {
            return null;
        }
        TBSdkLog.d(TAG, "[getRequest] Cache key:" + cacheKey + " Queue size:" + queue.size());
        OfflineRequest offlineRequest = getCachedRequest(cacheKey);
        if (offlineRequest != null) {
            mtopProxy = offlineRequest.getMtopProxy();
            cache.b(cacheKey);
        }
        return mtopProxy;
    }

    public boolean isEmpty() {
        return queue.isEmpty();
    }

    /**
     * Returns false when serialization gives null; otherwise it passes on the boolean from
     * cache.a(key, bytes).
     */
    private boolean putCachedRequest(OfflineRequest offlineRequest, String cacheKey) {
        boolean ret = false;
        if (offlineRequest != null) {
            byte[] requestByte = OfflineRequest.toByteArray(offlineRequest);
            if (requestByte != null) {
                ret = cache.a(cacheKey, requestByte);
            }
        }
        return ret;
    }

    /**
     * Returns null for a blank key, and logs and returns null when cache.a(key) gives no bytes.
     */
    private OfflineRequest getCachedRequest(String cacheKey) {
        OfflineRequest offlineRequest = null;
        if (!StringUtils.isBlank(cacheKey)) {
            byte[] requestByte = cache.a(cacheKey);
            if (requestByte == null) {
                if (TBSdkLog.isLogEnable(TBSdkLog.LogEnable.ErrorEnable)) {
                    TBSdkLog.e(TAG, "[get] cached offline request is null; cacheKey=" + cacheKey);
                }
            } else {
                offlineRequest = OfflineRequest.fromByteArray(requestByte);
            }
        }
        return offlineRequest;
    }
}
