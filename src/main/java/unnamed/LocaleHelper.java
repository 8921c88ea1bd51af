package unnamed;

public final class LocaleHelper
{
    public static final LocaleHelper instance;
    public static String localeSuffix;
    public static String localeName;
    public static String languageCode;
    
    static {
        instance = new LocaleHelper();
    }
    
    private LocaleHelper() {
    }
    
    /**
     * Reads microedition.locale once and caches the suffix, for example "_fr" for "fr-CA". When
     * the property is null, this returns null and reads it again on the next call.
     */
    public final String getLocaleSuffix() {
        if (LocaleHelper.localeSuffix == null) {
            LocaleHelper.localeName = System.getProperty("microedition.locale");
            if (LocaleHelper.localeName != null) {
                LocaleHelper.languageCode = mapLanguage(LocaleHelper.localeName);
                LocaleHelper.localeSuffix = new StringBuffer().append("_").append(LocaleHelper.languageCode).toString();
                // localeName keeps the full locale with '_', for example "fr_CA".
                LocaleHelper.localeName = LocaleHelper.localeName.replace('-', '_');
            }
        }
        return LocaleHelper.localeSuffix;
    }
    
    private static String mapLanguage(final String locale) {
        String language;
        if (locale == null || locale.length() == 0) {
            language = "en";
        }
        else if (locale.equals("en") || locale.equals("en-US")) {
            language = "en";
        }
        else if (locale.equals("fr") || locale.equals("fr-CA")) {
            language = "fr";
        }
        else if (locale.equals("de")) {
            language = "de";
        }
        else if (locale.equals("es-US") || locale.equals("es-ES") || locale.equals("es")) {
            language = "es";
        }
        else if (locale.equals("it")) {
            language = "it";
        }
        else {
            language = "en";
        }
        return language;
    }
}
