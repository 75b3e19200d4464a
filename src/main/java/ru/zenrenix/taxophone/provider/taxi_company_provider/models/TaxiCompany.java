/*
 * Persists one taxi company as a row of the "TaxiCompany" table and fills its fields from JSON
 * keys through Gson. Getters expose the stored strings, and the icon address is built from a
 * stored path prefix. Every field starts as an empty string.
 */
package ru.zenrenix.taxophone.provider.taxi_company_provider.models;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.SerializedName;

@Table(name = "TaxiCompany")
public class TaxiCompany extends Model {
    /**
     * Name is unique with REPLACE on conflict, so saving a company whose name already exists
     * overwrites that row instead of failing.
     */
    @Column(name = "Name", unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    @SerializedName("name")
    private String name = "";
    @Column(name = "Phone")
    @SerializedName("phone")
    private String phone = "";
    @Column(name = "Url")
    @SerializedName("url")
    private String url = "";
    @Column(name = "Email")
    @SerializedName("email")
    private String email = "";
    @Column(name = "Description")
    @SerializedName("descr")
    private String description = "";
    @Column(name = "IconPath")
    @SerializedName("icons_path")
    private String iconPath = "";

    public String getPhone() {
        return phone;
    }

    public String getUrl() {
        return url;
    }

    public String getEmail() {
        return email;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Appends the fixed file name to iconPath, so the path must end with its separator. For
     * example, "icons/" gives "icons/192x192.png", and an empty path gives just "192x192.png".
     */
    public String getIconUrl() {
        return iconPath + "192x192.png";
    }
}
