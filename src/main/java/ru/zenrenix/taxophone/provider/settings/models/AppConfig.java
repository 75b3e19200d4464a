/*
 * Holds the analytics settings from the server configuration, read by Gson. metricaSettings is
 * null when the configuration has no "metrica" object; enabled defaults to false and apiKey to
 * null when absent.
 */
package ru.zenrenix.taxophone.provider.settings.models;

import com.google.gson.annotations.SerializedName;

/**
 * The part of the server configuration that the analytics set-up reads.
 */
public class AppConfig {
    @SerializedName("metrica")
    private MetricaSettings metricaSettings;

    public MetricaSettings getMetricaSettings() {
        return metricaSettings;
    }

    public static class MetricaSettings {
        @SerializedName("enabled")
        private boolean enabled;
        @SerializedName("api_key")
        private String apiKey;

        public boolean isEnabled() {
            return enabled;
        }

        public String getApiKey() {
            return apiKey;
        }
    }
}
