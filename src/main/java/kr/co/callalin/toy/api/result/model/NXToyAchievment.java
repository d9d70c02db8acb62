package kr.co.callalin.toy.api.result.model;

import kr.co.callalin.mdev.reflect.NXClassInfo;

/**
 * An achievement.
 */
public class NXToyAchievment extends NXClassInfo {
}
