package com.app.custom_classes;

/**
 * Callback invoked when a server call has completed.
 * */
public interface LikeServerCallComplete {

    /**
     * Called once the server call has finished.
     */
    public void onServerCallCompleted();
}
