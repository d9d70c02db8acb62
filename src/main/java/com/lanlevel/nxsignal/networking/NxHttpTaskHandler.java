package com.lanlevel.nxsignal.networking;

/**
 * Receives the outcome of an NxHttpService request: successful once the request was carried out
 * (whatever the status, or no response at all, see NxHttpTask.isValid), failed when it could not
 * be made.
 */
public interface NxHttpTaskHandler {

    void handleSuccessfulHttpTaskCallback(NxHttpTask task);

    void handleFailedHttpTaskCallback(NxHttpTask task);
}
