/*
 * Gives displayable items one naming contract. An implementer must override at least one of
 * getTitle, getDisplayName and getAddress, since each default only calls the next one round a
 * circle.
 */
package ru.zenrenix.taxophone.common;

/**
 * Something with a text that names it. Implementers name that text in one of three ways; each
 * default hands over to the next, so overriding any one of them serves all three.
 */
public interface Described {
    default String getTitle() {
        return getDisplayName();
    }

    default String getDisplayName() {
        return getAddress();
    }

    default String getAddress() {
        return getTitle();
    }

    /** Whether a geocoder recognised the place down to a house or a named point. */
    default boolean isRecognized() {
        return true;
    }
}
