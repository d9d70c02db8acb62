/*
 * Calls exec on queued requests in order from a single background thread, and re-runs a request
 * after creating a new session token when its result has error code 5002. run adds a request to a
 * bounded queue and, if no worker is active, claims the nowWorking flag and starts a thread. That
 * thread drains the queue, wrapping each request's listener before calling exec, and exits once
 * the queue is empty. The wrapper sends every other result straight to the caller's listener.
 */
package kr.co.callalin.npaccount.worker;

import android.content.Context;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import kr.co.callalin.mdev.log.NXLog;
import kr.co.callalin.npaccount.request.NXToyRequestUtil;
import kr.co.callalin.npaccount.session.NXToySessionManager;
import kr.co.callalin.toy.api.request.NXToyCreateTokenRequest;
import kr.co.callalin.toy.api.request.NXToyRequest;
import kr.co.callalin.toy.api.request.NXToyRequestListener;
import kr.co.callalin.toy.api.request.NXToyRequestType;
import kr.co.callalin.toy.api.result.NXToyResult;

public class NPWork {
    private final Context context;
    BlockingQueue<NXToyRequest> workQueue;
    /**
     * True while a polling thread owns the queue; only the caller that switches it from false to
     * true starts or continues polling, which keeps at most one thread draining.
     */
    AtomicBoolean nowWorking;
    NXToyRequest prevRequest;

    public NPWork(Context context) {
        this.context = context;
        nowWorking = new AtomicBoolean(false);
        // Capacity of ten: the add in run throws IllegalStateException when ten requests are
        // already waiting.
        workQueue = new ArrayBlockingQueue<>(10);
    }

    private void pollingJobs() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    NXLog.debug("polloingJobs Start");
                    // poll does not block, so an empty queue clears nowWorking and lets the next
                    // run start a new thread. A request added before the clear found nowWorking
                    // still set, so this thread takes it up unless a new run already has.
                    final NXToyRequest request = workQueue.poll();
                    if (request == null) {
                        nowWorking.set(false);
                        if (!workQueue.isEmpty() && nowWorking.compareAndSet(false, true)) {
                            continue;
                        }
                        NXLog.debug("polling Stop (no jobs)");
                        break;
                    }
                    final NXToyRequestListener orgListener = request.getListener();
                    // Requests without a listener run unwrapped, so they get no token refresh.
                    if (orgListener != null) {
                        request.setListener(new NXToyRequestListener() {
                            @Override
                            public void onComplete(final NXToyResult result) {
                                // Error code 5002 starts a token refresh built from the shared
                                // session manager before any result reaches the caller.
                                if (result.errorCode == 5002) {
                                    NXLog.debug("Token Expired ! try create token");
                                    final NXToySessionManager sessionManager = NXToySessionManager.getInstance(context);
                                    NXToyCreateTokenRequest tokenRequest = NXToyRequestUtil.create(NXToyRequestType.CreateNPToken, sessionManager);
                                    tokenRequest.setListener(new NXToyRequestListener() {
                                        @Override
                                        public void onComplete(NXToyResult tokenResult) {
                                            // On success the session is saved and the same request
                                            // runs again; its listener is still this wrapper, so
                                            // the new result goes through the 5002 check again. On
                                            // failure the caller gets the original 5002 result,
                                            // not the token error.
                                            if (tokenResult.errorCode == 0) {
                                                NXLog.debug("Token Refresh Success!");
                                                sessionManager.save();
                                                request.exec();
                                            } else {
                                                NXLog.debug("Token Refresh Failed!!");
                                                orgListener.onComplete(result);
                                            }
                                        }
                                    });
                                    tokenRequest.exec();
                                } else {
                                    orgListener.onComplete(result);
                                }
                            }
                        });
                    }
                    request.exec();
                    NXLog.debug("pollingJobs Rewind");
                }
            }
        }).start();
    }

    /**
     * Enqueues before trying to claim the flag, so a polling thread that is about to stop can
     * still find the request; a failed claim means a running thread will pick it up.
     */
    public void run(NXToyRequest request) {
        workQueue.add(request);
        if (nowWorking.compareAndSet(false, true)) {
            pollingJobs();
        } else {
            NXLog.debug("NPWork just add request");
        }
    }


}
