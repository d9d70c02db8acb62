/*
 * Keeps one queue object per key in a class-wide map. Each queue has a single worker thread,
 * started when the queue is created, that waits on the queue's monitor. add and setPauseState wake
 * the worker, which takes the head task under the lock and runs it outside the lock, so callers
 * are not blocked while a task runs.
 */
package com.lanlevel.nxsignal.queue;

import com.lanlevel.nxsignal.logging.NxLogger;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Named task queues, one per key. A SERIAL queue runs its tasks one at a time, in order, on its own
 * background thread. A new queue starts paused; clear drops the tasks not yet started.
 */
public class DispatchQueue {

    private static final String TAG = "DispatchQueue";

    public enum DrainStrategy {
        SERIAL
    }

    private static final Map<String, DispatchQueue> queues = new HashMap<>();

    private final LinkedList<Runnable> tasks = new LinkedList<>();
    private boolean paused = true;

    private DispatchQueue(String key) {
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                drain();
            }
        }, key);
        worker.setDaemon(true);
        worker.start();
    }

    /**
     * Uses a class-level lock, so two threads asking for the same key at once get one queue and
     * one worker.
     */
    public static synchronized DispatchQueue getQueueWithKey(String key, DrainStrategy strategy) {
        DispatchQueue queue = queues.get(key);
        if (queue == null) {
            queue = new DispatchQueue(key);
            queues.put(key, queue);
        }
        return queue;
    }

    public synchronized void setPauseState(boolean paused) {
        this.paused = paused;
        notifyAll();
    }

    public synchronized void add(Runnable task) {
        tasks.add(task);
        notifyAll();
    }

    public synchronized void clear() {
        tasks.clear();
    }

    private void drain() {
        while (true) {
            Runnable task;
            synchronized (this) {
                // Waits in a loop rather than once, because any change wakes the worker. An
                // interrupt ends the worker for good.
                while (paused || tasks.isEmpty()) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                task = tasks.poll();
            }
            try {
                // A task that throws is logged and the next task still runs. Pausing lets the task
                // already taken finish before the worker waits.
                task.run();
            } catch (Throwable t) {
                NxLogger.error(TAG, "[drain] Task failed: " + t);
            }
        }
    }
}
