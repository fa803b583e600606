package com.jalrorel.sdk.android;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Properties;

/**
 * The app's properties, read from a key=value file among the assets. Names the code hides as
 * bytes are not decoded here, so a read under such a name fails and the properties keep their
 * defaults.
 */
public final class Strings {

    private static final Properties properties = new Properties();
    private static boolean utfReadMode = true;

    public static void reset() {
        properties.clear();
    }

    public static void setUTFReadMode(boolean utf) {
        utfReadMode = utf;
    }

    public static String utfBytes2String(byte[] bytes, boolean hidden) {
        throw new UnsupportedOperationException("hidden names are not decoded");
    }

    /**
     * Loads name from the assets (or from in, when given) in the charset given, else UTF-8 or,
     * with UTF read mode off, ISO-8859-1; into the app's properties unless another target is given.
     */
    public static void readFile(String name, String charset, InputStream in, Properties into) throws IOException {
        if (in == null) in = HCApplication.getInstance().getAssets().open(name);
        if (charset == null) charset = utfReadMode ? "UTF-8" : "ISO-8859-1";
        Reader reader = new InputStreamReader(in, charset);
        try {
            (into != null ? into : properties).load(reader);
        } finally {
            reader.close();
        }
    }

    public static String getProperty(String key) {
        return properties.getProperty(key);
    }

    public static boolean getProperty(String key, boolean defaultValue) {
        String value = properties.getProperty(key);
        return value == null ? defaultValue : "true".equalsIgnoreCase(value.trim()) || "1".equals(value.trim());
    }
}
