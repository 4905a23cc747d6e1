package unnamed;

import net.brasaro.android.AppSettings;

/**
 * Answers questions about the language the app is shown in.
 */
public final class LocaleManager {
    private static final LocaleManager instance = new LocaleManager();

    private LocaleManager() {
    }

    public static LocaleManager getInstance() {
        return instance;
    }

    /**
     * True for Chinese in either script ("zh", "zh-hans", "zh-hant").
     */
    public boolean isChineseLocale() {
        return AppSettings.getRefreshedInstance().getTitle().toLowerCase().startsWith("zh");
    }
}
