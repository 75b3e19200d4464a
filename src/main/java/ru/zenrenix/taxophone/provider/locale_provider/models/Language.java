/*
 * Persists a selectable UI language as an ActiveAndroid row holding a unique display name, a
 * locale code, a type marker and a selected flag. The two-argument constructor derives the name
 * from the code, except that type_system entries get a localized "system language" label instead.
 */
package ru.zenrenix.taxophone.provider.locale_provider.models;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.util.Locale;

import ru.zenrenix.taxophone.R;
import ru.zenrenix.taxophone.TaxophoneApplication;

@Table(name = "Language")
public class Language extends Model {

    /**
     * Declared unique with REPLACE on conflict, so saving a second Language with the same name
     * overwrites the existing row instead of failing.
     */
    @Column(name = "Name", onUniqueConflict = Column.ConflictAction.REPLACE, unique = true)
    private String name = "";

    @Column(name = "Code")
    private String code = "";

    @Column(name = "Type")
    private String type = "type_usual";

    @Column(name = "IsSelected")
    private boolean selected = false;

    public Language() {
        super();
    }

    public Language(String code, String type) {
        this.name = computeDisplayName(code, type);
        this.code = code;
        this.type = type;
    }

    public static String getSystemLanguageName() {
        return TaxophoneApplication.getInstance().getApplicationContext().getString(R.string.provider_locale_system_lang);
    }

    /**
     * The name is the locale's display name written in that locale's own language, e.g. code "ru"
     * gives "русский". For type_system the Locale is still built but its name is discarded.
     */
    private String computeDisplayName(String code, String type) {
        Locale locale = new Locale(code);
        String name = locale.getDisplayName(locale);

        if (type.equals("type_system")) {
            name = getSystemLanguageName();
        }

        return name;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Requires a non-empty name. Only the first character is uppercased, so "русский" becomes
     * "Русский".
     */
    public String getCapitalizedName() {
        return name.substring(0, 1).toUpperCase() + name.substring(1);
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public String getType() {
        return type;
    }

    public boolean isSelected() {
        return selected;
    }
}
