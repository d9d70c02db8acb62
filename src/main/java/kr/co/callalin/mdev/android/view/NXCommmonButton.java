package kr.co.callalin.mdev.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The SDK's common button, styled by its layout.
 */
public class NXCommmonButton extends Button {

    public NXCommmonButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
