// Stand-in for AwesomeDialog's AwesomeInfoDialog: a small working dialog with a positive and a
// negative button whose closures run when clicked.
package com.awesomedialog.blennersilva.awesomedialoglibrary;

import android.app.Dialog;
import android.content.Context;
import android.widget.LinearLayout;

import com.awesomedialog.blennersilva.awesomedialoglibrary.interfaces.Closure;

public class AwesomeInfoDialog extends AwesomeDialogBuilder {
    private String positiveText;
    private int positiveBackgroundColorRes;
    private int positiveTextColorRes;
    private Closure positiveClick;
    private String negativeText;
    private int negativeBackgroundColorRes;
    private int negativeTextColorRes;
    private Closure negativeClick;

    public AwesomeInfoDialog(Context context) {
        super(context);
    }

    public AwesomeInfoDialog setPositiveButtonText(String text) {
        this.positiveText = text;
        return this;
    }

    public AwesomeInfoDialog setPositiveButtonbackgroundColor(int colorRes) {
        this.positiveBackgroundColorRes = colorRes;
        return this;
    }

    public AwesomeInfoDialog setPositiveButtonTextColor(int colorRes) {
        this.positiveTextColorRes = colorRes;
        return this;
    }

    public AwesomeInfoDialog setPositiveButtonClick(Closure closure) {
        this.positiveClick = closure;
        return this;
    }

    public AwesomeInfoDialog setNegativeButtonText(String text) {
        this.negativeText = text;
        return this;
    }

    public AwesomeInfoDialog setNegativeButtonbackgroundColor(int colorRes) {
        this.negativeBackgroundColorRes = colorRes;
        return this;
    }

    public AwesomeInfoDialog setNegativeButtonTextColor(int colorRes) {
        this.negativeTextColorRes = colorRes;
        return this;
    }

    public AwesomeInfoDialog setNegativeButtonClick(Closure closure) {
        this.negativeClick = closure;
        return this;
    }

    @Override
    protected void addButtons(LinearLayout row, Dialog dialog) {
        if (negativeText != null) {
            addButton(row, dialog, negativeText, negativeBackgroundColorRes, negativeTextColorRes, negativeClick);
        }
        if (positiveText != null) {
            addButton(row, dialog, positiveText, positiveBackgroundColorRes, positiveTextColorRes, positiveClick);
        }
    }
}
