/*
 * Holds three independent text lines (title, subtitle and details), each null until its setter is
 * called, with no formatting or checks.
 */
package ru.zenrenix.taxophone.provider.address;

public class AddressLines {

    private String title;
    private String subtitle;
    private String details;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }
}
