/*
 * Returns the config value under about_app, read anew on every call.
 */
package ru.zenrenix.taxophone.provider.taxi_company_provider.data;

import ru.zenrenix.taxophone.provider.config.ConfigProvider;

public class AboutAppConfig
{
	public static String getAboutAppText()
	{
		return ConfigProvider.getInstance().getString("about_app");
	}
}
