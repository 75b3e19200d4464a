/*
 * Reshapes the data object of a taxi company reply into the wrapper form that stored companies
 * use. It then lets TaxiCompanyDeserializer build the item, so stored and freshly fetched
 * companies go through one parser.
 */
package ru.zenrenix.taxophone.data.mappers;

import com.google.gson.JsonObject;

import ru.zenrenix.taxophone.provider.taxi_company_provider.data.TaxiCompanyDeserializer;
import ru.zenrenix.taxophone.provider.taxi_company_provider.models.TaxiCompanyItem;

/**
 * Turns the server's taxi company answer into the stored item, keyed by the company id.
 */
public class CompanyMapper {
    public TaxiCompanyItem mapTaxiCompany(JsonObject responseBody) {
        // The reply must carry a data object that holds company_id.
        JsonObject data = responseBody.getAsJsonObject("data");

        // The same shape the storage uses: {"timestamp": id, "data": company}
        JsonObject item = new JsonObject();
        item.add("timestamp", data.get("company_id"));
        item.add("data", data);

        return new TaxiCompanyDeserializer().deserialize(item, TaxiCompanyItem.class, null);
    }
}
