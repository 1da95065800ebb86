// Stand-in for AwesomeDialog's AwesomeSuccessDialog: a small working dialog with one positive
// button whose closure runs when clicked.
package com.awesomedialog.blennersilva.awesomedialoglibrary;

import android.app.Dialog;
import android.content.Context;
import android.widget.LinearLayout;

import com.awesomedialog.blennersilva.awesomedialoglibrary.interfaces.Closure;

public class AwesomeSuccessDialog extends AwesomeDialogBuilder {
    private String positiveText;
    private int positiveBackgroundColorRes;
    private int positiveTextColorRes;
    private Closure positiveClick;

    public AwesomeSuccessDialog(Context context) {
        super(context);
    }

    public AwesomeSuccessDialog setPositiveButtonText(String text) {
        this.positiveText = text;
        return this;
    }

    public AwesomeSuccessDialog setPositiveButtonbackgroundColor(int colorRes) {
        this.positiveBackgroundColorRes = colorRes;
        return this;
    }

    public AwesomeSuccessDialog setPositiveButtonTextColor(int colorRes) {
        this.positiveTextColorRes = colorRes;
        return this;
    }

    public AwesomeSuccessDialog setPositiveButtonClick(Closure closure) {
        this.positiveClick = closure;
        return this;
    }

    @Override
    protected void addButtons(LinearLayout row, Dialog dialog) {
        if (positiveText != null) {
            addButton(row, dialog, positiveText, positiveBackgroundColorRes, positiveTextColorRes, positiveClick);
        }
    }
}
