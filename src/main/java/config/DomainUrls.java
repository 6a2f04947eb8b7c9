package config;

import com.velberia.email.statistics.URLMap;

/**
 * The web pages of the WPS service that the settings pages show, on the service host that
 * URLMap names (a setting, this machine by default).
 */
public class DomainUrls {

    /** The user-experience programme's page (ServiceWebViewFragment). */
    public static String getServiceUrl() {
        return URLMap.getOnlineUrlHost() + "feed/service";
    }
}
