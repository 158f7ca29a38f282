package app.stringcache;

/**
 * Stand-in for the native string store, which can't be had here. No decoder is written: every call
 * hands the key back unchanged.
 */
public class NativeStringDecoder {
    public static String decodeString(String key) {
        return key;
    }
}
