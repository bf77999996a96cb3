/*
 * Enumerates two callback kinds, reload and reload patient, as constants.
 */
package com.melnoza.bj114.callback;

public enum CallbackType {
    RELOAD,
    RELOAD_PATIENT
}
