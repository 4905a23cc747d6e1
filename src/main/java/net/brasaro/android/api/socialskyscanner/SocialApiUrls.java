/*
 * Builds search-history and account URLs from an EnvironmentConfig and the device channel. setUp
 * creates the singleton only once, so later calls with other arguments are ignored, and
 * getInstance returns null before setUp has run. Host, base URL and channel are read again on each
 * call, so changes in the config show up in later URLs.
 */
package net.brasaro.android.api.socialskyscanner;

import unnamed.DeviceCapabilities;
import unnamed.EnvironmentConfig;
import unnamed.TitledItem;

public final class SocialApiUrls {

    private static SocialApiUrls instance;

    public static void setUp(EnvironmentConfig endpoints, DeviceCapabilities channels) {
        if (instance == null) {
            instance = new SocialApiUrls(endpoints, channels);
        }
    }

    public static SocialApiUrls getInstance() {
        return instance;
    }

    private final EnvironmentConfig endpoints;
    private final DeviceCapabilities channels;

    private SocialApiUrls(EnvironmentConfig endpoints, DeviceCapabilities channels) {
        this.endpoints = endpoints;
        this.channels = channels;
    }

    public final String getHost() {
        return endpoints.getHost();
    }

    public final String getSearchHistoryUrl() {
        return String.format("http://%s/userorchestration/usersearchhistory?channel=%s",
                endpoints.getHost(), channels.getChannel());
    }

    public final String getSearchHistoryImportUrl() {
        return String.format("http://%s/userorchestration/usersearchhistory/import?channel=%s",
                endpoints.getHost(), channels.getChannel());
    }

    public final String getSearchHistoryItemUrl() {
        // Ends in a slash and, unlike the other URLs, carries no channel parameter.
        return String.format("http://%s/userorchestration/usersearchhistory/item/", endpoints.getHost());
    }

    public final String getAuthenticationUrl() {
        return String.format("%s/account/authentication?channel=%s", endpoints.getAccountBaseUrl(),
                channels.getChannel());
    }

    public final String getRegistrationUrl() {
        return String.format("%s/account/registration?channel=%s", endpoints.getAccountBaseUrl(),
                channels.getChannel());    }

    public final String getResendConfirmationUrl() {
        return String.format("%s/account/registration/resendconfirmation?channel=%s", endpoints.getAccountBaseUrl(),
                channels.getChannel());
    }

    public final String getAccountUrl(TitledItem locale) {
        return formatUrl(locale, "%s/%s/%s?channel=%s");
    }

    public final String getForgetPasswordUrl(TitledItem locale) {
        return formatUrl(locale, "%s/%s/%s/forgetpassword?channel=%s");
    }

    private String formatUrl(TitledItem locale, String template) {
        // Arguments fill the template in this order: base, subtitle, title, channel. With
        // DefaultLocaleProvider on en_GB, the account URL becomes "base/UK/en-gb?channel=c".
        return String.format(template, endpoints.getAccountBaseUrl(), locale.getSubtitle(), locale.getTitle(), channels.getChannel());
    }

}
