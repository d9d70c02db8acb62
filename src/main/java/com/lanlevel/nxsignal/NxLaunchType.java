package com.lanlevel.nxsignal;

/**
 * The launch_type of a launch_f event; toString gives the value sent.
 */
public enum NxLaunchType {
    APP_OPEN,
    RESUME,
    LOGIN
}
