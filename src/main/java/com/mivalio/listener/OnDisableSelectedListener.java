/*
 * Receives DialogWithListAndRadioButton's OK: true when its first option was chosen.
 */
package com.mivalio.listener;

public interface OnDisableSelectedListener {

    void apiAddExceptions(boolean isDisable);
}
