/*
 * A clickable span that does nothing on click and draws its text in the default link style, but
 * with the underline turned off after super sets it.
 */
package com.cydatec.utils;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

final class NoUnderlineSpan extends ClickableSpan {

    @Override
    public void onClick(View view) {
    }

    @Override
    public void updateDrawState(TextPaint textPaint) {
        super.updateDrawState(textPaint);
        textPaint.setUnderlineText(false);
    }
}
