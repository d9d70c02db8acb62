package kr.co.callalin.toy.api.result.model;

import kr.co.callalin.mdev.reflect.NXClassInfo;

/**
 * A banner; landType 0 = web page, 2 = nothing, 3 = board, else landInfo goes to the game.
 */
public class NXToyBanner extends NXClassInfo {
    public int sn;
    public int landType;
    public String landURL;
    public String landInfo;
    public String imgURL;
    public int imgLandType;
    public String imgLandURL;
    public String imgLandInfo;
    public String buttonText;
}
