/*
 * Lists four background image resource paths in one shared array, read by index.
 */
package unnamed;

public final class ImagePaths {
   public static String[] imagePaths = new String[]{"/images/bgsClocks.png", "/images/bgsWeather.png", "/images/bgsMap.png", "/images/bgsCurrency.png"};
}
