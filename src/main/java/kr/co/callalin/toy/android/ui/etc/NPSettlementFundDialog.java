/*
 * Checks a birth year and month against a policy before a purchase. The user picks the values in
 * NPDatePickerDialog and confirms them in an alert, and then validatePolicy sends them off. The
 * returned code decides the path: either the NPSettlementFundConfirmDialog step followed by the
 * item confirmation, or the item confirmation directly. Each cancel, failure or item-step outcome
 * passes an NXToyResult to resultListener and dismisses this dialog, so the listener must be set
 * before any of these can happen. Item name and price travel through the fragment arguments and
 * are read when the dialog is created.
 */
package kr.co.callalin.toy.android.ui.etc;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.callalin.npaccount.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.callalin.mdev.android.view.NXCommmonButton;
import kr.co.callalin.mdev.android.view.dialog.NPDialogFragment;
import kr.co.callalin.mdev.util.NXStringUtil;
import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.toy.android.ui.dialog.NPLoadingDialog;
import kr.co.callalin.toy.api.request.NXToyRequestType;
import kr.co.callalin.toy.api.result.NXToyResult;
import kr.co.callalin.toy.api.result.NXToyValidatePolicyResult;
import kr.co.callalin.toy.api.result.model.NXToyTerm;
import kr.co.callalin.toy.listener.NPListener;

public class NPSettlementFundDialog extends NPDialogFragment {
    public static final String TAG = "NPSettlementFundDialog";

    /**
     * Holds the birth year and month last chosen in the picker, with the month from 1 to 12; both
     * are -1 until a choice is made.
     */
    private int currentYear;
    private int currentMonth;
    private NPDatePickerDialog datePickerDialog;
    private NPListener resultListener;
    private List<NXToyTerm> policyTerms;

    public static final String KEY_ITEM_NAME = "itemName";
    public static final String KEY_ITEM_PRICE = "itemPrice";

    private String itemName;
    private String itemPrice;

    /**
     * Stores the name and price in the arguments under the two keys above.
     */
    public static NPSettlementFundDialog newInsatnce(String itemName, String itemPrice) {
        NPSettlementFundDialog dialog = new NPSettlementFundDialog();

        Bundle bundle = new Bundle();
        bundle.putInt("android:theme", R.style.ToyDialogTheme);

        bundle.putString(KEY_ITEM_NAME, itemName);
        bundle.putString(KEY_ITEM_PRICE, itemPrice);
        dialog.setArguments(bundle);
        return dialog;
    }


    /**
     * Reports a user cancel with error code 10102 and the GetPolicy request code, then drops the
     * picker and dismisses.
     */
    private void onClose() {
        NXToyResult result = new NXToyResult();
        result.errorCode = 10102;
        result.errorText = "user cancel";
        result.errorDetail = "user cancel";
        result.requestTag = NXToyRequestType.GetPolicy.getCode();;

        resultListener.onResult(result);
        datePickerDialog = null;
        dismiss();
    }

    private void onConfirm(final String birthDay) {
        // Goes on only when NXStringUtil.isNotNull accepts the field text; the question itself is
        // built from the stored year and month, not from that text.
        if (NXStringUtil.isNotNull(birthDay)) {
            String sss = "あなたは、%s年%s月生まれで間違いありませんか？";
            String message = String.format(sss, currentYear, currentMonth);
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(message)
                    .setCancelable(true)
                    .setPositiveButton("はい", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            validatePolicy();
                        }
                    }).setNegativeButton("いいえ", null);
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    private void showSettlementFundItemConfirm() {
        NPSettlementFundItemConfirmDialog fundItemDialog = NPSettlementFundItemConfirmDialog.newInstance(itemName, itemPrice);
        // Whether the item step ends in cancel or success, its result goes straight to
        // resultListener and this dialog closes.
        fundItemDialog.setResultListener(new NPSettlementFundItemConfirmDialog.NPSettlementFundItemConfirmListener() {
            @Override
            public void onCancel(NXToyResult result) {
                resultListener.onResult(result);
                dismiss();
            }

            @Override
            public void onSuccess(NXToyResult result) {
                resultListener.onResult(result);
                dismiss();
            }
        });

        // policyTerms stays null if setPolicyTerms was never called.
        fundItemDialog.setPolicyTerms(policyTerms);
        fundItemDialog.show(getActivity().getFragmentManager(), "NPSettlementFundConfirmDialog");

    }

    private void validatePolicy() {
        final Activity activity = this.getActivity();
        Map<String, Object> map = new HashMap<String, Object>();
        // The month is zero-padded to two digits, so year 1990 with month 3 is sent as 199003.
        map.put("yyyyMM", String.format("%d%02d", currentYear, currentMonth));

        final NPLoadingDialog loadingDialog = new NPLoadingDialog(activity);
        loadingDialog.show();

        NPAccount.getInstance().validatePolicy(2502, map, new NPListener() {
            @Override
            public void onResult(NXToyResult toyResult) {
                // The loading dialog is closed on every result, before the branches run.
                loadingDialog.dismiss();
                if (toyResult.errorCode == 0) {
                    // Only a zero error code leads to this cast, and the cast expects the result
                    // to be an NXToyValidatePolicyResult.
                    NXToyValidatePolicyResult result = (NXToyValidatePolicyResult)toyResult;

                    // Code 2503 adds the confirm-dialog step before the item confirmation and 2504
                    // goes straight to it. Any other code opens nothing and reports nothing, so
                    // this dialog stays open.
                    switch (result.result.code) {
                        case 2503:
                            NPSettlementFundConfirmDialog confirmDialog = NPSettlementFundConfirmDialog.newInstance(itemName);
                            confirmDialog.setResultListener(new NPSettlementFundConfirmDialog.NPSettlementFundConfirmListener() {
                                @Override
                                public void onSuccess() {
                                    showSettlementFundItemConfirm();
                                }

                                @Override
                                public void onCancel() {
                                    // Cancelling the confirm-dialog step reports the same user
                                    // cancel as the close buttons.
                                    onClose();
                                }

                                @Override
                                public void onFail(NXToyResult result) {
                                    resultListener.onResult(result);
                                    dismiss();
                                }
                            });
                            confirmDialog.show(activity.getFragmentManager(), "NPSettlementFundConfirmDialog");
                            break;
                        case 2504:
                            showSettlementFundItemConfirm();
                            break;
                        default:
                            break;
                    }

                } else {
                    // The toast is posted to the UI thread, so it shows whichever thread delivers
                    // the result, and the dialog stays open.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, toyResult.errorText, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The back key, the back button and the close button all end in the same user cancel.
        onClose();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setContentView(R.layout.settlement_fund);
        Window window = dialog.getWindow();
        // The window is stretched to fill the screen.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        TextView titleTextView = (TextView) dialog.findViewById(R.id.title);
        TextView descTextView = (TextView) dialog.findViewById(R.id.tvDesc);
        final EditText etBirthDay = (EditText) dialog.findViewById(R.id.etBirthDay);
        NXCommmonButton btnConfirm = (NXCommmonButton) dialog.findViewById(R.id.btnConfirm);
        RelativeLayout backBtn = (RelativeLayout) dialog.findViewById(R.id.backBtn);
        RelativeLayout closeBtn = (RelativeLayout) dialog.findViewById(R.id.closeBtn);

        titleTextView.setText("年齢確認");
        // The item fields are filled only here, so later steps that use them depend on the dialog
        // having been created.
        this.itemName = getArguments().getString(KEY_ITEM_NAME);
        this.itemPrice = getArguments().getString(KEY_ITEM_PRICE);

        String descToy = "未成年者が[%s]を購入するには保護者（親権者）の同意が必要です。\n年齢認証のため、あなたの生年月をご入力ください。";
        descTextView.setText(String.format(descToy, itemName));

        // Confirming in the picker stores the year and month and shows them as text such as 1990年
        // 3月; cancelling in the picker changes nothing.
        datePickerDialog = new NPDatePickerDialog(this.getActivity(), new NPDatePickerDialog.NXToyDatePickerDialogListener() {
            @Override
            public void onClickConfirmButton(int year, int month) {
                currentYear = year;
                currentMonth = month;
                String birthDay = String.format("%d年 %d月", year, month);
                etBirthDay.setText(birthDay);
            }

            @Override
            public void onClickCancelButton() {

            }
        });

        // -1 marks that no birth month has been chosen yet in this dialog.
        currentYear = -1;
        currentMonth = -1;

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfirm(etBirthDay.getText().toString());
            }
        });

        etBirthDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                datePickerDialog.show();
            }
        });

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClose();
            }
        });

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClose();
            }
        });

        return dialog;
    }

    public void setPolicyTerms(List<NXToyTerm> list) {
        // A null list is stored as an empty list; any other list is kept as given, not copied.
        this.policyTerms = new ArrayList<NXToyTerm>();
        if (null != list) {
            this.policyTerms = list;
        }
    }

    public void setResultListener(NPListener resultListener) {
        this.resultListener = resultListener;
    }
}
