/*
 * Adds no members; whatever it holds comes from NXClassInfo.
 */
package kr.co.callalin.npaccount.sns.result.model;

import kr.co.callalin.mdev.reflect.NXClassInfo;

public class NXAuthToken extends NXClassInfo {
}
