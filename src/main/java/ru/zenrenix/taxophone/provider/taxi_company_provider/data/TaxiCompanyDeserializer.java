/*
 * Reads a stored taxi company from JSON shaped as {"timestamp": number, "data": object}, the shape
 * TaxiCompanySerializer writes. It builds a TaxiCompanyItem from the two parts.
 */
package ru.zenrenix.taxophone.provider.taxi_company_provider.data;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Modifier;
import java.lang.reflect.Type;

import ru.zenrenix.taxophone.provider.taxi_company_provider.models.TaxiCompany;
import ru.zenrenix.taxophone.provider.taxi_company_provider.models.TaxiCompanyItem;

public class TaxiCompanyDeserializer implements JsonDeserializer<TaxiCompanyItem>
{
    @Override
    public TaxiCompanyItem deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException
    {
        JsonObject jsonObject = json.getAsJsonObject();

        // A missing timestamp or data key makes get return null, and the chained call then throws
        // NullPointerException.
        Long timestamp = jsonObject.get("timestamp").getAsLong();

        JsonObject data = jsonObject.get("data").getAsJsonObject();

        // A separate Gson parses data, so adapters registered on the outer Gson are not applied to
        // TaxiCompany. This Gson also skips final fields, along with transient and static ones.
        TaxiCompany company = new GsonBuilder().excludeFieldsWithModifiers(Modifier.FINAL,
                Modifier.TRANSIENT,
                Modifier.STATIC)
                .create()
                .fromJson(data, TaxiCompany.class);


        return new TaxiCompanyItem(timestamp, company);
    }
}
