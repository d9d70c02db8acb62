/*
 * Full-screen consent dialog built on NPDialogFragment. The item name passed to newInstance is
 * formatted into the description. The confirm button reports onSuccess and then dismisses. The
 * close button routes through onBackPressed, so both close and back report onCancel.
 * setResultListener must be called before the dialog is shown, because every button path calls the
 * listener without a null check.
 */
package kr.co.callalin.toy.android.ui.etc;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.NXCommmonButton;
import kr.co.callalin.mdev.android.view.dialog.NPDialogFragment;
import kr.co.callalin.toy.api.result.NXToyResult;

/**
 * Parental consent for an under-age buyer: "はい" goes on to the purchase, close or back cancels it.
 */
public class NPSettlementFundConfirmDialog extends NPDialogFragment {

    public static final String KEY_ITEM_NAME = "itemName";

    private NPSettlementFundConfirmListener resultListener;

    public static NPSettlementFundConfirmDialog newInstance(String itemName) {
        NPSettlementFundConfirmDialog dialog = new NPSettlementFundConfirmDialog();
        Bundle bundle = new Bundle();
        // The theme goes into the arguments under android:theme, as the web dialogs also do.
        bundle.putInt("android:theme", R.style.ToyDialogTheme);
        bundle.putString(KEY_ITEM_NAME, itemName);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onBackPressed() {
        // onCancel is reported before the base class handles the back press.
        resultListener.onCancel();
        super.onBackPressed();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setContentView(R.layout.settlement_fund_confirm);
        // Stretches the window to fill the screen in both directions.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        ((TextView) dialog.findViewById(R.id.title)).setText("保護者の同意");
        // The %s takes the item name; a null name is formatted as the text null.
        String desc = "未成年者が[%s]を購入するには保護者（親権者）の同意が必要です。\n保護者の同意を得ていますか？";
        ((TextView) dialog.findViewById(R.id.tvDesc)).setText(String.format(desc, getArguments().getString(KEY_ITEM_NAME)));

        ((NXCommmonButton) dialog.findViewById(R.id.btnConfirm)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Success is reported before the dialog is dismissed.
                resultListener.onSuccess();
                dismiss();
            }
        });
        ((RelativeLayout) dialog.findViewById(R.id.closeBtn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares the back path, so close and back report the same way.
                onBackPressed();
            }
        });
        return dialog;
    }

    public void setResultListener(NPSettlementFundConfirmListener resultListener) {
        this.resultListener = resultListener;
    }

    public interface NPSettlementFundConfirmListener {
        void onSuccess();

        void onCancel();

        void onFail(NXToyResult result);
    }
}
