/*
 * newInstance parses the game-info JSON only to get the title for the list's title bar. It stores
 * the raw JSON in the arguments, and getLines parses it again each time the lines are built.
 * Labels come from NXToyLocaleManager in the chosen language.
 */
package kr.co.callalin.toy.android.ui.baseplate;

import com.google.gson.Gson;
import com.callalin.npaccount.R;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.toy.api.result.NXToyGameInfoResult;

/**
 * The game's information: title, company, age rating and content descriptors, contact.
 */
public class NPGameInfoDialog extends NPPlateListDialog {

    public static NPGameInfoDialog newInstance(String gameInfoJson) {
        NPGameInfoDialog dialog = new NPGameInfoDialog();
        NXToyGameInfoResult.ResultSet info = new Gson().fromJson(gameInfoJson, NXToyGameInfoResult.ResultSet.class);
        dialog.setArguments(makeArguments(info.title));
        // Kept in the fragment arguments so getLines can rebuild the lines after the fragment is
        // recreated.
        dialog.getArguments().putString("gameInfo", gameInfoJson);
        return dialog;
    }

    @Override
    protected List<String> getLines() {
        NXToyLocaleManager local = NXToyLocaleManager.getInstance();
        NXToyGameInfoResult.ResultSet info = new Gson().fromJson(getArguments().getString("gameInfo"), NXToyGameInfoResult.ResultSet.class);
        // Only 0, 12, 15 and 18 have their own rating strings; for example 15 gives
        // npres_grbrating_15, while any other value such as 7 falls through to the test rating
        // string.
        int rating = info.grbRating == 0 ? R.string.npres_grbrating_all : info.grbRating == 12 ? R.string.npres_grbrating_12
                : info.grbRating == 15 ? R.string.npres_grbrating_15 : info.grbRating == 18 ? R.string.npres_grbrating_18 : R.string.npres_grbrating_test;
        List<String> lines = new ArrayList<>();
        lines.add(local.getString(R.string.npres_cs_service_title) + ": " + info.title);
        lines.add(local.getString(R.string.npres_cs_company_name) + ": " + info.company);
        lines.add(local.getString(R.string.npres_cs_company_no) + ": " + info.companyNo);
        // The rating line has no label; grbField is added after a space only when it is not null.
        lines.add(local.getString(rating) + (info.grbField == null ? "" : " " + info.grbField));
        lines.add(local.getString(R.string.npres_cs_tel) + ": " + info.tel);
        return lines;
    }
}
