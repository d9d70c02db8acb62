package kr.co.callalin.toy.android.ui.auth.util;

import com.callalin.npaccount.R;

import kr.co.callalin.npaccount.NXToyLocaleManager;

/**
 * How each login type looks in the sign-in screens: its name, button background, icon and place
 * in the list (lower first). A type not listed here gets the default button, the generic icon and
 * the last place.
 */
public class NPLoginUIUtil {

    /** loginType, name, button selector, icon; the row order is the display order. */
    private static final int[][] TYPES = {
            {1, R.string.np_login_name_nexon, R.drawable.np_login_btn_nexon, R.drawable.np_login_icon_nexon},
            {4, R.string.np_login_name_email, R.drawable.np_login_btn_email, R.drawable.np_login_icon_email},
            {9998, R.string.np_login_name_gcid, R.drawable.np_login_btn_gcid, R.drawable.np_login_icon_gcid},
            {9999, R.string.np_login_name_guest, R.drawable.np_login_btn_guest, R.drawable.np_login_icon_guest},
    };

    private static int indexOf(int loginType) {
        for (int i = 0; i < TYPES.length; i++) {
            if (TYPES[i][0] == loginType) {
                return i;
            }
        }
        return -1;
    }

    public static int getLoginSelectorResourceId(int loginType) {
        int index = indexOf(loginType);
        return index < 0 ? -1 : TYPES[index][2];
    }

    public static String getLoginButtonDisplayText(int loginType) {
        return getNameFromLoginType(loginType);
    }

    public static int getDisplayPriority(int loginType) {
        int index = indexOf(loginType);
        return index < 0 ? TYPES.length : index;
    }

    public static String getNameFromLoginType(int loginType) {
        int index = indexOf(loginType);
        return index < 0 ? String.valueOf(loginType) : NXToyLocaleManager.getInstance().getString(TYPES[index][1]);
    }

    public static int loginIconType(int loginType) {
        int index = indexOf(loginType);
        return index < 0 ? R.drawable.np_login_icon_other : TYPES[index][3];
    }
}
