package com.callalin.platform;

/**
 * Held in a static field of a singleton's class; finalize runs when the class goes away and
 * clears the instance.
 */
public abstract class NXPFinalizer {
    @Override
    public abstract void finalize();
}
