/*
 * Lists the titles of the terms handed in through setTermsList. A tap opens that term's page in an
 * NPWebDialogTitleBar.
 */
package kr.co.callalin.toy.android.ui.baseplate;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.toy.android.ui.board.NPWebDialogTitleBar;
import kr.co.callalin.toy.api.request.NXToyRequestType;
import kr.co.callalin.toy.api.result.model.NXToyTerm;

/**
 * The terms of use; a tap opens the term's page (page server /term/&lt;id&gt;).
 */
public class NPTermsListDialog extends NPPlateListDialog {

    /**
     * Starts empty, so getLines yields no lines until setTermsList supplies a list.
     */
    private List<NXToyTerm> termsList = new ArrayList<>();

    public static NPTermsListDialog newInstance(String title) {
        NPTermsListDialog dialog = new NPTermsListDialog();
        dialog.setArguments(makeArguments(title));
        return dialog;
    }

    public void setTermsList(List<NXToyTerm> termsList) {
        this.termsList = termsList;
    }

    @Override
    protected List<String> getLines() {
        List<String> lines = new ArrayList<>();
        // Line order follows list order, which onLineClick relies on to map a position back to its
        // term.
        for (NXToyTerm term : termsList) {
            lines.add(term.title);
        }
        return lines;
    }

    @Override
    protected void onLineClick(int position) {
        NXToyTerm term = termsList.get(position);
        // Example: termID 12 opens the page server URL followed by /term/12, with the term's title
        // as the title bar text.
        NPWebDialogTitleBar.newInstance(term.title, NXToyRequestType.getPageServerURL() + "/term/" + term.termID)
                .show(getActivity().getFragmentManager(), "NPWebDialogTitleBar");
    }
}
