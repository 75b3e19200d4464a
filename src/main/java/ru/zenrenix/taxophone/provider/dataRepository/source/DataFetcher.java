/*
 * Loads the selected company's order data, blocking, through the same crew-group call
 * CrewGroupManager uses, but maps the whole data object onto DataState. Every failure ends in
 * null, so callers cannot tell the cases apart.
 */
package ru.zenrenix.taxophone.provider.dataRepository.source;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import ru.zenrenix.taxophone.api.zenrenix.ApiClient;
import ru.zenrenix.taxophone.provider.auth.AuthManager;
import ru.zenrenix.taxophone.provider.city.CityProvider;
import ru.zenrenix.taxophone.provider.dataRepository.models.DataState;
import ru.zenrenix.taxophone.provider.logging.ErrorReporter;
import ru.zenrenix.taxophone.provider.order.api.OrderApi;
import ru.zenrenix.taxophone.provider.settings.models.CompanyCriteria;

/**
 * Loads the selected company's order data from the server, blocking.
 */
public class DataFetcher {
    /** Null when no company is selected or the load fails. */
    public static DataState fetch() {
        CompanyCriteria company = CityProvider.getInstance().getSelectedCompany();
        if (company == null) return null;

        JsonObject data = OrderApi.dataOf(ApiClient.getInstance()
                .getCrewGroups(AuthManager.getInstance().getSessionToken(), company.getCompanyId()));
        if (data == null) return null;

        try {
            // A parse failure of either kind is reported and turned into null, like the other
            // failures.
            return new Gson().fromJson(data, DataState.class);
        } catch (JsonParseException | IllegalStateException e) {
            ErrorReporter.getInstance().reportError(e);
            return null;
        }
    }
}
