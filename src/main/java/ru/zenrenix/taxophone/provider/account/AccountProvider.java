/*
 * Reads the current city and the chosen company's news key straight from CityProvider on each call
 * and stores nothing itself, so a new choice made there shows up here at once.
 */
package ru.zenrenix.taxophone.provider.account;

import ru.zenrenix.taxophone.provider.city.CityProvider;
import ru.zenrenix.taxophone.provider.city.models.City;
import ru.zenrenix.taxophone.provider.settings.models.CompanyCriteria;

/**
 * The client's current city and company, as chosen in CityProvider.
 */
public class AccountProvider {
    private static AccountProvider instance;

    /**
     * Created lazily on the first call; the object holds no state.
     */
    public static AccountProvider getInstance() {
        if (instance == null) {
            synchronized (AccountProvider.class) {
                if (instance == null) {
                    instance = new AccountProvider();
                }
            }
        }

        return instance;
    }

    /** Null when no city is chosen. */
    public City getCurrentCity() {
        return CityProvider.getInstance().getSelectedCity();
    }

    /** The news key of the chosen company, null when none is chosen. */
    public String getNewsKey() {
        CompanyCriteria company = CityProvider.getInstance().getSelectedCompany();
        return company == null ? null : company.getNewsKey();
    }
}
