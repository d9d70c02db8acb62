package kr.co.callalin.toy.api.result.model;

import kr.co.callalin.mdev.reflect.NXClassInfo;

/**
 * Google Play player statistics.
 */
public class NXToyGooglePlayerStats extends NXClassInfo {
}
