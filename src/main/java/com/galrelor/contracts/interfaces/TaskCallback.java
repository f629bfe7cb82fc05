package com.galrelor.contracts.interfaces;

/**
 * Callback for the end of an asynchronous task, with or without a result.
 */
public abstract class TaskCallback<T> {

    public abstract void onTaskComplete(T result);

    public void onTaskComplete() {
        onTaskComplete(null);
    }
}
