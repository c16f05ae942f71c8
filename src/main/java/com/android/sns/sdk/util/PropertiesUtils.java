/*
 * Reads key-value properties files bundled under /assets and caches them in a soft-referenced map
 * that is reloaded when needed. getPropertiesOrCreate shares one instance per file name.
 * getConfigProperty returns a separate fixed instance for the cfg file, which is not the one
 * stored in the name cache. getProperty loads lazily on first use, or again after the garbage
 * collector has cleared the map.
 */
package com.android.sns.sdk.util;

import android.util.ArrayMap;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.SoftReference;
import java.util.Properties;

public final class PropertiesUtils {
    private final String TAG = "PropertyUtil";

    private final String fileName;

    /**
     * The collector may clear this map under memory pressure; getProperty then reloads it from the
     * file.
     */
    private SoftReference<ArrayMap<String, String>> propertiesCache;

    public static final String CONFIG_PROPERTIES_NAME = "cfg";
    public static final String COMPANY_PROPERTIES_NAME = "cmp";

    public static final String PROPERTIES_KEY_SKIP_PERM = "skip";
    public static final String PROPERTIES_KEY_DEBUG = "debug";
    public static final String PROPERTIES_KEY_DEFAULT = "def";
    public static final String PROPERTIES_KEY_OVERSEAS = "overseas";

    private PropertiesUtils(String fileName){
        super();
        this.fileName = fileName;
    }

    public static PropertiesUtils getConfigProperty() {
        return PropertiesHolder.configProperties;
    }

    /**
     * Returns the stored instance for the name, or creates, stores and returns a new one.
     * getPropertiesOrCreate("cfg") therefore gives a different object from getConfigProperty().
     */
    public static PropertiesUtils getPropertiesOrCreate(String fileName){
        if(PropertiesHolder.cache != null && PropertiesHolder.cache.get(fileName) != null){
            return PropertiesHolder.cache.get(fileName);
        }else{
            PropertiesUtils utils = new PropertiesUtils(fileName);
            PropertiesHolder.cache.put(fileName, utils);
            return utils;
        }
    }

    public void loadFromAssets() {
        loadFromAssets(fileName);
    }

    private void loadFromAssets(String realFileName){
        if(StringUtil.isNotEmptyString(realFileName)){
            // Looked up as a classpath resource through this class's loader, under the /assets/
            // prefix.
            InputStream fileStream = this.getClass().getResourceAsStream("/assets/" + realFileName);
            Properties properties = new Properties();
            try {
                // A file absent from assets loads nothing, so its keys read as null.
                if (fileStream != null) {
                    properties.load(new BufferedReader(new InputStreamReader(fileStream)));
                }
                // A new map is made only when none is held, so a reload merges into the existing
                // map: keys are added or overwritten, never removed.
                if(propertiesCache == null || propertiesCache.get() == null){
                    propertiesCache = new SoftReference<>(new ArrayMap<>());
                }
                for (Object key : properties.keySet()) {
                    // Checked on each pass because the soft reference can be cleared partway
                    // through the loop.
                    if(propertiesCache.get() != null) {
                        propertiesCache.get().put(key.toString(), properties.getProperty(key.toString(), ""));
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (fileStream != null) {
                        fileStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public String getProperty(String key){
        if(propertiesCache == null || propertiesCache.get() == null){
            loadFromAssets();
        }
        // A key absent from the file returns null.
        return propertiesCache.get().get(key);
    }

    private static class PropertiesHolder{
        /**
         * Holder fields are created when PropertiesHolder is first used.
         */
        private static volatile PropertiesUtils configProperties = new PropertiesUtils(CONFIG_PROPERTIES_NAME);

        private static volatile ArrayMap<String, PropertiesUtils> cache = new ArrayMap<>();

    }
}
