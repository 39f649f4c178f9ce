/*
 * Stand-in for the Parse LiveQuery Android client's SubscriptionHandling, whose library no
 * registry here serves: only the members the app calls. See ParseLiveQueryClient.
 */
package com.parse;

/**
 * One subscribed query, and the callback that its UPDATE events go to.
 */
public class SubscriptionHandling<T extends ParseObject> {

    public enum Event {
        UPDATE
    }

    public interface HandleEventCallback<T extends ParseObject> {
        void onEvent(ParseQuery<T> query, T object);
    }

    final ParseQuery<T> query;
    private HandleEventCallback<T> updateCallback;

    SubscriptionHandling(ParseQuery<T> query) {
        this.query = query;
    }

    public SubscriptionHandling<T> handleEvent(Event event, HandleEventCallback<T> callback) {
        updateCallback = callback;
        return this;
    }

    synchronized void onUpdate(T object) {
        if (updateCallback != null) {
            updateCallback.onEvent(query, object);
        }
    }
}
