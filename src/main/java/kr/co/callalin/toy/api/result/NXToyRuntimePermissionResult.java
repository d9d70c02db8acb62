package kr.co.callalin.toy.api.result;

/**
 * The answer to a runtime permission request, as the game receives it.
 */
public class NXToyRuntimePermissionResult extends NXToyResult {

    public int requestCode;

    public String[] permissions;

    public int[] grantResults;

    public NXToyRuntimePermissionResult() {
    }
}
