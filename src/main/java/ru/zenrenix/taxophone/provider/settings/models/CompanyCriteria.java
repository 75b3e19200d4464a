/*
 * Holds one taxi company the client can choose, read by Gson from the server's list. The selected
 * flag is kept only in memory for the choosing screen.
 */
package ru.zenrenix.taxophone.provider.settings.models;

import com.google.gson.annotations.SerializedName;

/**
 * A taxi company (VTM) a client can choose; its id and code also key the cached company data.
 */
public class CompanyCriteria {
    @SerializedName("company_id")
    private long companyId;
    @SerializedName("name")
    private String name;
    @SerializedName("code")
    private String code;
    @SerializedName("logo_url")
    private String logoUrl;
    @SerializedName("news_key")
    private String newsKey;

    /**
     * Transient, so Gson never reads or writes it; every company from JSON starts unselected.
     */
    private transient boolean selected;

    public long getCompanyId() {
        return companyId;
    }

    public String getName() {
        return name;
    }

    /** The company's code, under which the server hands out and the app stores its data. */
    public String getCompanyName() {
        return code;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getNewsKey() {
        return newsKey;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
