// Stand-in for the MaskNumberEditText widget library, which is not served: a decimal number field.
package me.dkzwm.widget.fet;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/** An edit text that takes a decimal number; usable in layouts. Its text is plain digits. */
public class MaskNumberEditText extends AppCompatEditText {

    public MaskNumberEditText(Context context) {
        this(context, null);
    }

    public MaskNumberEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // No formatting is applied as digits are typed, unlike the library's widget.
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
    }
}
