/*
 * Writes a TaxiCompanyItem as an object with its id under timestamp and the company under data,
 * the shape TaxiCompanyDeserializer reads back.
 */
package ru.zenrenix.taxophone.provider.taxi_company_provider.data;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

import ru.zenrenix.taxophone.provider.taxi_company_provider.models.TaxiCompanyItem;

public class TaxiCompanySerializer implements JsonSerializer<TaxiCompanyItem>
{
    @Override
    public JsonElement serialize(TaxiCompanyItem src, Type typeOfSrc, JsonSerializationContext context)
    {
        JsonObject json = new JsonObject();

        json.addProperty("timestamp", src.getId());

        // Serializing through the context applies the outer Gson's settings to the company. The
        // reader parses with its own Gson instead.
        JsonElement jsonTaxiCompany = context.serialize(src.getTaxiCompany());
        json.add("data", jsonTaxiCompany);

        return json;
    }
}
