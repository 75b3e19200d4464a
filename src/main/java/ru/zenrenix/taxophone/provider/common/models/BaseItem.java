/*
 * Base for Gson models that carry a transient Validity marker. The marker starts as INVALID and
 * changes only through setValidity.
 */
package ru.zenrenix.taxophone.provider.common.models;

/**
 * A loaded item that knows where its data came from.
 */
public class BaseItem {
    public enum Validity {
        INVALID, NETWORK_VALID
    }

    private transient Validity validity = Validity.INVALID;

    public void setValidity(Validity validity) {
        this.validity = validity;
    }
}
