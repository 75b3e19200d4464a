/*
 * Chooses TopBarView's colour: SECONDARY_ACCENT gives the accent colour and PRIMARY the primary
 * one.
 */
package ru.zenrenix.taxophone.view.view.types;

public enum BarBackgroundType {
    PRIMARY, SECONDARY_ACCENT
}
