/*
 * Only one display style exists, SUGGESTED.
 */
package ru.zenrenix.taxophone.view.view.models;

/**
 * How an AddressView shows its address.
 */
public enum AddressDisplayingType {
    SUGGESTED
}
