/*
 * Shows a year and month picker as a plain dialog and hands the chosen values to a listener. The
 * constructor builds the whole view, so the dialog can be shown right after it is constructed.
 * Only its two buttons close it.
 */
package kr.co.callalin.toy.android.ui.etc;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.NumberPicker;

import com.callalin.npaccount.R;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class NPDatePickerDialog extends Dialog implements View.OnClickListener {
    private NumberPicker yearPicker;
    private NumberPicker monthPicker;

    /**
     * On confirm it receives the year and a month from 1 to 12; otherwise it receives a cancel.
     */
    public interface NXToyDatePickerDialogListener {
        public void onClickConfirmButton(int year, int month);
        public void onClickCancelButton();
    }

    private NXToyDatePickerDialogListener listener;

    public NPDatePickerDialog(final Context context, NXToyDatePickerDialogListener listener) {
        super(context);
        this.listener = listener;
        initDialog();
    }

    private void initDialog() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.date_picker_dialog);

        Calendar c = GregorianCalendar.getInstance();
        int currentYear = c.get(Calendar.YEAR);
        int currentMonth = c.get(Calendar.MONTH);

        yearPicker = (NumberPicker)findViewById(R.id.number_pciker_year);
        // Years run from 150 years ago to last year and start 21 years back: with current year Y
        // the range is Y-150 to Y-1 and the start is Y-21.
        yearPicker.setMaxValue(currentYear-1);
        yearPicker.setMinValue(currentYear-150);
        yearPicker.setValue(currentYear-21);
        yearPicker.setWrapSelectorWheel(false);

        monthPicker = (NumberPicker)findViewById(R.id.number_pciker_month);
        monthPicker.setMinValue(1);
        monthPicker.setMaxValue(12);
        // Calendar.MONTH counts from 0, so one is added to fit the 1 to 12 range.
        monthPicker.setValue(currentMonth+1);
        monthPicker.setWrapSelectorWheel(false);

        findViewById(R.id.number_picker_ok_btn).setOnClickListener(this);
        findViewById(R.id.number_picker_cancel_btn).setOnClickListener(this);

        // Back presses and outside touches do not dismiss it.
        setCancelable(false);
    }

    public void dismiss() {
        super.dismiss();
    }

    public void onClick(View view) {
        int id = view.getId();
        // The listener is optional and is told before the dialog dismisses.
        if(id==R.id.number_picker_cancel_btn) {
            if(null!=listener)listener.onClickCancelButton();
            dismiss();
        } else if(id==R.id.number_picker_ok_btn) {
            if(null!=listener)listener.onClickConfirmButton(yearPicker.getValue(), monthPicker.getValue());
            dismiss();
        }

    }

    public void show() {
        super.show();
    }
}
