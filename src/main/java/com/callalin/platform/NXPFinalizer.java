package com.callalin.platform;

/**
 * Releases what a platform class holds statically (e.g. drops its singleton) when that class is
 * finalized.
 */
public abstract class NXPFinalizer {
    @Override
    public abstract void finalize();
}
