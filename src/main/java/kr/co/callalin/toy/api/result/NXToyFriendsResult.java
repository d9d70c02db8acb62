/*
 * Extends NXToyResult with a ResultSet holding friends and invites lists of NXToyUserInfo and an
 * int hasNext.
 */
package kr.co.callalin.toy.api.result;

import java.util.List;

import kr.co.callalin.mdev.reflect.NXClassInfo;
import kr.co.callalin.toy.api.result.model.NXToyUserInfo;

public class NXToyFriendsResult extends NXToyResult {

    public class ResultSet extends NXClassInfo{
        /**
         * This list and invites both start null, so an unassigned list differs from an empty one.
         */
        public List<NXToyUserInfo> friends;
        /**
         * An int rather than a boolean; it reads 0 until assigned.
         */
        public int hasNext;
        public List<NXToyUserInfo> invites;

    }

    public ResultSet result = new ResultSet();

    public NXToyFriendsResult() {
    }

    public NXToyFriendsResult(int code, String message) {
        super(code, message);
    }

    public NXToyFriendsResult(int code, String message, String detail) {
        super(code, message, detail);
    }

}
