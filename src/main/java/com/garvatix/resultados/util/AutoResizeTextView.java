package com.garvatix.resultados.util;

import android.content.Context;

import me.grantland.widget.AutofitTextView;

/**
 * TextView created in code whose text shrinks to fit its width (the recipients of the e-mail form).
 */
public class AutoResizeTextView extends AutofitTextView {

    public AutoResizeTextView(Context context) {
        super(context);
    }
}
