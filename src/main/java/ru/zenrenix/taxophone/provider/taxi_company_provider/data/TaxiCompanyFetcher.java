/*
 * Requests a taxi company by name from the API and maps a successful reply to a TaxiCompanyItem,
 * or returns null on failure.
 */
package ru.zenrenix.taxophone.provider.taxi_company_provider.data;

import com.google.gson.JsonObject;

import retrofit2.Response;

import ru.zenrenix.taxophone.api.zenrenix.ApiClient;
import ru.zenrenix.taxophone.data.mappers.CompanyMapper;
import ru.zenrenix.taxophone.provider.taxi_company_provider.models.TaxiCompanyItem;

public class TaxiCompanyFetcher
{
	public static TaxiCompanyItem fetchCompany(String name)
	{
		return requestCompany(name);
	}

	private static TaxiCompanyItem requestCompany(String companyName)
	{
		Response<JsonObject> apiResponse = ApiClient.getInstance()
				.getTaxiCompany(companyName);
		// Returns null for a null response, a non-2xx status, or a body whose code is not 0; only
		// code 0 is mapped. A body without a code key throws instead.
		if (apiResponse != null && apiResponse.isSuccessful())
		{
			JsonObject jsonObject = apiResponse.body();

			int code = jsonObject.get("code")
					.getAsInt();

			if (code == 0)
			{
				return new CompanyMapper().mapTaxiCompany(jsonObject);
			}
			else
			{
				return null;
			}
		}
		else
		{
			return null;
		}
	}
}
