package kr.co.callalin.toy.api.request.error;

/**
 * Server error codes that the client acts on.
 */
public enum NXToyErrorCode {
    USING_NPSN_USER_NEED_RESOLVE(1202),
    WITHDRAWAL_PROCESSING_BY_THE_USER(1301),
    NEED_CHANNELING_AGREE(2091);

    private final int code;

    NXToyErrorCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
