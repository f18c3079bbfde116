/*
 * Encodes bytes as Base64 text with the standard alphabet and "=" padding. Three bytes at a time
 * are packed into one 24-bit value, which yields four 6-bit characters, and a space follows each
 * 60 characters.
 */
package ideal.oss;

/**
 * base64编码工具
 */
public class Base64Encoder {

    /**
     * <p>
     * base64字符集
     * </p>
     */
    private static final char CA[] = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

    /**
     * Empty input gives an empty string. For example, bytes 0x4D 0x61 0x6E form 0x4D616E, whose
     * 6-bit indices 19, 22, 5 and 46 give "TWFu".
     */
    public static String encode(byte[] data) {
        int len = data.length;
        StringBuffer ret = new StringBuffer(len * 3 / 2);
        int d;
        int end = len - 3;
        int i = 0;
        int n = 0;
        while (i <= end) {
            d = (((data[i] & 0xff) << 16) | ((data[i + 1] & 0xff) << 8)
                    | (data[i + 2] & 0xff));

            ret.append(CA[(d >> 18) & 0x3f]);
            ret.append(CA[(d >> 12) & 0x3f]);
            ret.append(CA[(d >> 6) & 0x3f]);
            ret.append(CA[d & 0x3f]);
            i += 3;

            // a space after every 15 groups of four characters
            if (n++ >= 14) {
                n = 0;
                ret.append(" ");
            }
        }
        // One or two leftover bytes are zero-padded to 24 bits. Only the characters those bytes
        // reach are emitted, and "=" stands in for each missing one.
        if (i == len - 2) {
            d = ((data[i] & 0xff) << 16) | ((data[i + 1] & 0xff) << 8);
            ret.append(CA[(d >> 18) & 0x3f]);
            ret.append(CA[(d >> 12) & 0x3f]);
            ret.append(CA[(d >> 6) & 0x3f]);
            ret.append("=");
        } else if (i == len - 1) {
            d = ((data[i] & 0xff) << 16);
            ret.append(CA[(d >> 18) & 0x3f]);
            ret.append(CA[(d >> 12) & 0x3f]);
            ret.append("==");
        }
        return ret.toString();
    }
}
