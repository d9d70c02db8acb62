package kr.co.callalin.toy.api.result.model;

import kr.co.callalin.mdev.reflect.NXClassInfo;

/**
 * A leaderboard score.
 */
public class NXToyLeaderboardScore extends NXClassInfo {
}
