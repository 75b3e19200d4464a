/*
 * Activates the Metrica SDK from the app config, and stores the city and VTM that every event
 * carries, both through the MetricaSession singleton.
 */
package ru.zenrenix.taxophone.provider.analytics.metrica;

import android.app.Application;

import com.yandex.metrica.YandexMetrica;

import ru.zenrenix.taxophone.TaxophoneApplication;
import ru.zenrenix.taxophone.provider.analytics.metrica.session.MetricaSession;
import ru.zenrenix.taxophone.provider.settings.models.AppConfig;

public class MetricaSetup
{
	public static void setCityAndVtm(String cityName, String vtmCode)
	{
		MetricaSession.getInstance().setCityAndVtm(cityName, vtmCode);
	}

	public static void initMetrica(AppConfig config)
	{
		// reset drops the singleton, so the session that follows is disabled and has no params.
		// Any city and VTM set earlier are lost, so setCityAndVtm must be called again after this.
		MetricaSession.getInstance().reset();

		// A missing config, missing or disabled settings, or a null key leaves the session
		// disabled, so every event is dropped.
		if (config == null || config.getMetricaSettings() == null || !config.getMetricaSettings()
				.isEnabled() || config.getMetricaSettings()
				.getApiKey() == null)
		{
			return;
		}

		try
		{
			YandexMetrica.activate(TaxophoneApplication.getContext(), config.getMetricaSettings()
					.getApiKey());
		}
		catch (IllegalArgumentException ignored)
		{
			return;
		}

		// The app context must be an Application instance, or this cast throws ClassCastException.
		YandexMetrica.enableActivityAutoTracking((Application) TaxophoneApplication.getContext());

		MetricaSession.getInstance().setEnabled(true);
	}
}
