// Stand-in for the IM SDK's registry of image-load listeners: a view gets loaded images only while
// it is registered.
package com.alibaba.mobileim.utility;

import java.util.HashSet;
import java.util.Set;

public class ListenerManager {
    private static final ListenerManager INSTANCE = new ListenerManager();

    private final Set<Object> listeners = new HashSet<Object>();

    public static ListenerManager getInstance() {
        return INSTANCE;
    }

    public synchronized void register(Object listener) {
        listeners.add(listener);
    }

    public synchronized void unregister(Object listener) {
        listeners.remove(listener);
    }

    public synchronized boolean isRegistered(Object listener) {
        return listeners.contains(listener);
    }
}
