/*
 * Shows a full-screen purchase confirmation with an item name and price read from the fragment
 * arguments, plus up to two underlined policy-term titles that each open a full-screen web dialog
 * for that term. The caller builds it with newInstance and must call setPolicyTerms and
 * setResultListener before the dialog is created, because onCreateDialog and the click handlers
 * read policyTerms and the result paths call resultListener. The confirm button opens a second
 * yes/no alert, and "yes" reports success and dismisses. The close button and back both report a
 * cancel. Both results are tagged with the GetPolicy request code.
 */
package kr.co.callalin.toy.android.ui.etc;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callalin.npaccount.R;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.mdev.android.view.NXCommmonButton;
import kr.co.callalin.mdev.android.view.dialog.NPDialogFragment;
import kr.co.callalin.toy.android.ui.board.NPWebDialogFullScreen;
import kr.co.callalin.toy.api.request.NXToyRequestType;
import kr.co.callalin.toy.api.result.NXToyResult;
import kr.co.callalin.toy.api.result.model.NXToyTerm;

public class NPSettlementFundItemConfirmDialog extends NPDialogFragment {

    public static final String TAG = "NPSettlementFundItemConfirmDialog";

    public static final String KEY_ITEM_NAME = "itemName";

    public static final String KEY_ITEM_PRICE = "itemPrice";

    private String itemName;

    private String itemPrice;

    /**
     * Filled only by setPolicyTerms. Only the first two entries are ever shown or opened.
     */
    private List<NXToyTerm> policyTerms;

    /**
     * Called from the alert's positive button in onConfirm and from onBackPressed, so it must be
     * set before the user can press either.
     */
    private NPSettlementFundItemConfirmListener resultListener;

    /**
     * Name and price go into the argument Bundle, which Android keeps when it recreates the
     * fragment. onCreateDialog reads them back into the fields. The theme style id travels in the
     * same Bundle under "android:theme".
     */
    public static NPSettlementFundItemConfirmDialog newInstance(String itemName, String itemPrice){
        NPSettlementFundItemConfirmDialog fragment = new NPSettlementFundItemConfirmDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("android:theme", R.style.ToyDialogTheme);
        bundle.putString(KEY_ITEM_NAME, itemName);
        bundle.putString(KEY_ITEM_PRICE, itemPrice);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Builds a cancelable alert that repeats the item and price. The negative button has no
     * listener, so answering "no" closes only the alert and leaves this dialog open. The positive
     * button sends a result with code 0 and empty texts, then dismisses this dialog.
     */
    private void onConfirm(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(String.format("この内容で間違いありませんか？\n\n" +
                "商品: [%s]\n" + "価格: [%s]\n\n", itemName, itemPrice))
                .setCancelable(true)
                .setPositiveButton("はい", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        NXToyResult result = new NXToyResult(0, "", "");
                        result.requestTag = NXToyRequestType.GetPolicy.getCode();
                        resultListener.onSuccess(result);
                        dismiss();
                    }
                })
                .setNegativeButton("いいえ", null);
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * The listener receives code 10102 with "user cancel" before the base class handles back. The
     * close button is routed here too, so both exits report the same result.
     */
    @Override
    public void onBackPressed() {
        NXToyResult result = new NXToyResult(10102, "user cancel", "user cancel");
        result.requestTag = NXToyRequestType.GetPolicy.getCode();
        resultListener.onCancel(result);
        super.onBackPressed();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState){
        //Set Layout Res
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The content view must be set before the findViewById calls below. Stretching the window
        // to match parent in both directions makes the layout fill the screen.
        dialog.setContentView(R.layout.settlement_fund_item_confirm);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        //Components
        TextView dialogTitle                =   (TextView) dialog                    .findViewById(R.id.title);
        TextView dialogItemName             =   (TextView) dialog                    .findViewById(R.id.tvItemName);
        TextView dialogItemPrice            =   (TextView) dialog                    .findViewById(R.id.tvItemPrice);
        TextView dialogFirstTerm            =   (TextView) dialog                    .findViewById(R.id.tvFirstTerm);
        TextView dialogSecondTerm           =   (TextView) dialog                    .findViewById(R.id.tvSecondTerm);
        NXCommmonButton dialogBtn           =   (NXCommmonButton) dialog             .findViewById(R.id.btnConfirm);
        RelativeLayout backBtn              =   (RelativeLayout) dialog              .findViewById(R.id.backBtn);
        RelativeLayout closeBtn             =   (RelativeLayout) dialog              .findViewById(R.id.closeBtn);

        //Get Arguments
        this.itemName                       =   getArguments().getString(KEY_ITEM_NAME);
        this.itemPrice                      =   getArguments().getString(KEY_ITEM_PRICE);

        //Update View
        dialogTitle.setText("購入確認");
        dialogItemName.setText(String.format("商品: [%s]", itemName));
        dialogItemPrice.setText(String.format("価格: [%s]", itemPrice));

        // With the back button hidden, the close button and the system back are the only ways out.
        backBtn.setVisibility(View.GONE);

        // If setPolicyTerms was never called, both term views keep whatever text the layout gives
        // them. The loop index chooses the view: index 0 fills the first, index 1 fills the
        // second, and later entries are ignored. For example, three terms fill two views. A null
        // entry leaves its view unchanged.
        if(this.policyTerms != null){
            for(int i = 0 ; i < policyTerms.size();i++){
                if(i == 0){
                    NXToyTerm firstTerm = policyTerms.get(0);
                    if(firstTerm != null){
                        SpannableString firstTermTitle = new SpannableString(firstTerm.title);
                        // The underline spans the whole title, from 0 to its length, with no span
                        // flags.
                        firstTermTitle.setSpan(new UnderlineSpan(), 0, firstTermTitle.length(), 0);
                        dialogFirstTerm.setText(firstTermTitle);
                    }
                } else if(i == 1){
                    NXToyTerm secondTerm = policyTerms.get(1);
                    if(secondTerm != null){
                        SpannableString secondTermTitle = new SpannableString(secondTerm.title);
                        secondTermTitle.setSpan(new UnderlineSpan(), 0, secondTermTitle.length(), 0);
                        dialogSecondTerm.setText(secondTermTitle);
                    }
                }
            }

        }

        //Dialog Listener

        dialogFirstTerm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns early when there are no terms, which prevents get(0) from failing. The
                // URL is the page server URL followed by "/term/" and the term's termID.
                if (policyTerms.isEmpty()) {
                    return;
                }
                String url = NXToyRequestType.getPageServerURL() + "/term/" + policyTerms.get(0).termID;
                NPWebDialogFullScreen dialog = NPWebDialogFullScreen.newInstance(url);
                dialog.show(getActivity().getFragmentManager(), "NPWebDialogFullScreen");
            }
        });

        dialogSecondTerm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The second term needs at least two entries. With a single term, tapping the
                // second view does nothing.
                if (policyTerms.size() < 2) {
                    return;
                }
                String url = NXToyRequestType.getPageServerURL() + "/term/" + policyTerms.get(1).termID;
                NPWebDialogFullScreen dialog = NPWebDialogFullScreen.newInstance(url);
                dialog.show(getActivity().getFragmentManager(), "NPWebDialogFullScreen");
            }
        });


        // The button does not report a result by itself. It only opens the yes/no alert, and the
        // listener is called from there.
        dialogBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onConfirm();
            }
        });

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });


        return dialog;
    }

    /**
     * A null argument leaves an empty list, so the size checks in the click handlers still work. A
     * non-null list is stored as the same reference, so later changes the caller makes to it show
     * up here.
     */
    public void setPolicyTerms(List<NXToyTerm> terms){
        this.policyTerms = new ArrayList<>();

        if(terms != null){
            this.policyTerms = terms;
        }
    }

    public void setResultListener(NPSettlementFundItemConfirmListener listener){
        this.resultListener = listener;
    }

    public interface NPSettlementFundItemConfirmListener {

        void onSuccess(NXToyResult data);

        void onCancel(NXToyResult data);
    }
}
