/*
 * A static table is filled from one properties resource when the class is first used, and each
 * getter returns one key from it. A key that is absent from the file gives null. A read failure
 * while loading is rethrown unchecked, so the class fails to initialise and later uses of it fail
 * too.
 */
package sellezo.com.sellezo.utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The app's addresses and accounts, read from native_library.properties shipped next to this
 * class.
 */
public class NativeLibrary {
    private static final Properties settings = new Properties();

    static {
        // The resource name is resolved relative to this class's package, and the stream is closed
        // once loading finishes.
        try (InputStream in = NativeLibrary.class.getResourceAsStream("native_library.properties")) {
            settings.load(in);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String getDevUrl() {
        return settings.getProperty("devUrl");
    }

    public static String getProUrl() {
        return settings.getProperty("proUrl");
    }

    public static String getStagingUrl() {
        return settings.getProperty("stagingUrl");
    }

    public static String getMapsUrl() {
        return settings.getProperty("mapsUrl");
    }

    public static String getStoreUrl() {
        return settings.getProperty("storeUrl");
    }

    public static String getUserName() {
        return settings.getProperty("userName");
    }

    public static String getUserPass() {
        return settings.getProperty("userPass");
    }

    public static String getLoginFirebase() {
        return settings.getProperty("loginFirebase");
    }

    public static String getPasswordFirebase() {
        return settings.getProperty("passwordFirebase");
    }
}
