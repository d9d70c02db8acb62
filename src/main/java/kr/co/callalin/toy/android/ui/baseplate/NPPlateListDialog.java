package kr.co.callalin.toy.android.ui.baseplate;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.callalin.npaccount.R;

import java.util.List;

import kr.co.callalin.mdev.android.view.dialog.NPDialogFragment;

/**
 * A plate screen that shows a titled list of lines (game info, terms, the user's account).
 */
public abstract class NPPlateListDialog extends NPDialogFragment {

    protected static Bundle makeArguments(String title) {
        Bundle args = new Bundle();
        args.putInt("android:theme", R.style.ToyDialogTheme);
        args.putString("title", title);
        return args;
    }

    /** The lines to show. */
    protected abstract List<String> getLines();

    /** A tap on a line; by default nothing. */
    protected void onLineClick(int position) {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setContentView(R.layout.plate_info_list);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ((TextView) dialog.findViewById(R.id.title)).setText(getArguments().getString("title"));
        dialog.findViewById(R.id.backBtn).setVisibility(View.GONE);
        dialog.findViewById(R.id.closeBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        ListView list = (ListView) dialog.findViewById(R.id.infoList);
        list.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.plate_info_line, getLines()));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onLineClick(position);
            }
        });
        return dialog;
    }
}
