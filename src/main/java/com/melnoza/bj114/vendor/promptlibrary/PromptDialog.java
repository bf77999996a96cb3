package com.melnoza.bj114.vendor.promptlibrary;

import android.app.Dialog;

/**
 * Wraps the prompt dialog a screen may show. The screen asks it first on back: a showing prompt is
 * closed and keeps the screen open.
 */
public class PromptDialog {

    private final Dialog dialog;

    public PromptDialog(Dialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Returns true when the screen may go back. A showing prompt is dismissed instead, and false is
     * returned.
     */
    public boolean onBackPressed() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            return false;
        }
        return true;
    }
}
