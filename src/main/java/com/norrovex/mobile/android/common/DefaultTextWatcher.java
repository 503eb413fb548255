package com.norrovex.mobile.android.common;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Hands every edit of a watched field on to the screen, which then refreshes its controls.
 */
public class DefaultTextWatcher implements TextWatcher {

    public interface Refreshable {
        void refreshStatus();
    }

    private final Refreshable fRefreshable;

    public DefaultTextWatcher(Refreshable refreshable) {
        fRefreshable = refreshable;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        fRefreshable.refreshStatus();
    }
}
