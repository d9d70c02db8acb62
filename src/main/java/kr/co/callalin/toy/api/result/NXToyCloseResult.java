package kr.co.callalin.toy.api.result;

/**
 * Tells the game which screen was closed.
 */
public class NXToyCloseResult extends NXToyResult {

    public String screenName;

    public NXToyCloseResult() {
    }
}
