/*
 * Holds the process-wide analytics session: an enabled flag and a city/VTM map. Events go out only
 * when both are present.
 */
package ru.zenrenix.taxophone.provider.analytics.metrica.session;

import java.util.HashMap;
import java.util.Map;

public class MetricaSession
{
    private static MetricaSession instance;

    private boolean enabled;
    private Map<String, Object> params;

    public static MetricaSession getInstance()
    {
        if (instance == null)
        {
            synchronized (MetricaSession.class)
            {
                if (instance == null)
                {
                    instance = new MetricaSession();
                }
            }
        }

        return instance;
    }

    public void setCityAndVtm(String cityName, String vtmCode)
    {
        // Assigns a new map instead of editing the old one, so a map already returned by getParams
        // keeps its old values.
        params = new HashMap<>();
        params.put("city", cityName);
        params.put("VTM", vtmCode);
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    public boolean isActive()
    {
        return enabled && params != null;
    }

    public Map<String, Object> getParams()
    {
        return params;
    }

    public void reset()
    {
        // Clears only the static reference. This object keeps its fields, and any holder of it
        // still sees the old state while getInstance builds a new, disabled session.
        instance = null;
    }
}
