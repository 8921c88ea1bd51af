package unnamed;

/**
 * Encodes query values for a URL: letters, digits and "-_.*" stay, a space becomes '+', every
 * other UTF-8 byte becomes %XX. A null value gives "".
 */
public final class UrlEncoder {

    private static final String HEX = "0123456789ABCDEF";

    private UrlEncoder() {
    }

    public static String encode(String value) {
        if (value == null) {
            return "";
        }
        byte[] bytes;
        try {
            bytes = value.getBytes("UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            bytes = value.getBytes();
        }
        StringBuffer out = new StringBuffer(bytes.length);
        for (int i = 0; i < bytes.length; i++) {
            int b = bytes[i] & 0xFF;
            if ((b >= 'a' && b <= 'z') || (b >= 'A' && b <= 'Z') || (b >= '0' && b <= '9')
                    || b == '-' || b == '_' || b == '.' || b == '*') {
                out.append((char) b);
            } else if (b == ' ') {
                out.append('+');
            } else {
                out.append('%').append(HEX.charAt(b >> 4)).append(HEX.charAt(b & 15));
            }
        }
        return out.toString();
    }
}
