package sun.misc;

import java.util.Base64;

/**
 * Stand-in for the JDK 8 class sun.misc.BASE64Encoder, which JDK 9 and later no longer ship.
 * Only the member that StringUtil calls; the encoding is done by java.util.Base64.
 */
public class BASE64Encoder {

    public String encode(byte[] bytes) {
        return Base64.getEncoder().encodeToString(bytes);
    }
}
