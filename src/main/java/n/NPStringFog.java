package n;

/**
 * Decoder of the string literals that the obfuscator stored as XOR-ed bytes.
 * The trailing arguments only select an overload.
 */
public class NPStringFog {

    public static String decode(byte[] data, String key, boolean flag) {
        return decode(data, key);
    }

    public static String decode(byte[] data, String key, boolean flag, boolean other) {
        return decode(data, key);
    }

    public static String decode(byte[] data, String key, double selector) {
        return decode(data, key);
    }

    private static String decode(byte[] data, String key) {
        char[] chars = new char[data.length];
        for (int i = 0; i < data.length; i++) {
            chars[i] = (char) (data[i] ^ key.charAt(i % key.length()));
        }
        return new String(chars);
    }
}
