/*
 * Holds the device locale in static fields, filled on the first getLocaleSuffix call that finds
 * the microedition.locale property. The suffix is an underscore plus one of five language codes.
 * localeName keeps the full locale, with '-' turned into '_'.
 */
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
    
    public final String getLocaleSuffix() {
        if (LocaleHelper.localeSuffix == null) {
            LocaleHelper.localeName = System.getProperty("microedition.locale");
            // If the property is null, all fields stay null and the next call reads the property
            // again.
            if (LocaleHelper.localeName != null) {
                LocaleHelper.languageCode = mapLanguage(LocaleHelper.localeName);
                LocaleHelper.localeSuffix = new StringBuffer().append("_").append(LocaleHelper.languageCode).toString();
                LocaleHelper.localeName = LocaleHelper.localeName.replace('-', '_');
            }
        }
        return LocaleHelper.localeSuffix;
    }
    
    /**
     * Only exact values match, and anything else falls back to "en". For example, "fr-CA" gives
     * "fr" and the suffix "_fr", while "de-DE" gives "en".
     */
    private static String mapLanguage(final String s) {
        Object o2;
        final Object o = (o2 = null);
        if (s == null || s.length() == 0) {
            o2 = "en";
        }
        else if (s.equals("en") || s.equals("en-US")) {
            o2 = "en";
        }
        else if (s.equals("fr") || s.equals("fr-CA")) {
            o2 = "fr";
        }
        else if (s.equals("de")) {
            o2 = "de";
        }
        else if (s.equals("es-US") || s.equals("es-ES") || s.equals("es")) {
            o2 = "es";
        }
        else if (s.equals("it")) {
            o2 = "it";
        }
        else {
            o2 = "en";
        }
        return (String)o2;
    }
}
