/*
 * Two static passes meant to be used as a pair. backupViewDataFromDialog records the state of each
 * listed id found in the dialog. restoreViewDataToDialog writes those records back into a dialog
 * by the same ids.
 */
package kr.co.callalin.toy.android.ui.util;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the state of a dialog's views across a layout rebuild (rotation): each listed view's
 * visibility and enabled state, and a TextView's text.
 */
public class NXPUIBackupUtil {

    public static class ViewData {
        int id;
        int visibility;
        boolean enabled;
        CharSequence text;
    }

    public static List<ViewData> backupViewDataFromDialog(Dialog dialog, List<Integer> idList) {
        List<ViewData> list = new ArrayList<>();
        for (Integer id : idList) {
            View view = dialog.findViewById(id);
            // Ids with no view are skipped, so the returned list can be shorter than idList.
            if (view == null) {
                continue;
            }
            ViewData data = new ViewData();
            data.id = id;
            data.visibility = view.getVisibility();
            data.enabled = view.isEnabled();
            if (view instanceof TextView) {
                data.text = ((TextView) view).getText();
            }
            list.add(data);
        }
        return list;
    }

    public static void restoreViewDataToDialog(Dialog dialog, List<ViewData> list) {
        for (ViewData data : list) {
            View view = dialog.findViewById(data.id);
            // A view missing from the new layout is skipped, and its record is ignored.
            if (view == null) {
                continue;
            }
            view.setVisibility(data.visibility);
            view.setEnabled(data.enabled);
            // Text is restored only to a TextView recorded with text; a record with null text
            // leaves the view's current text alone.
            if (data.text != null && view instanceof TextView) {
                ((TextView) view).setText(data.text);
            }
        }
    }
}
