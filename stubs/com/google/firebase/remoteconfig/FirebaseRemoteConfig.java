// Stand-in for Firebase Remote Config (com.google.firebase:firebase-config): the fetch completes and
// each key is answered from the properties file that the system property "chroma.remoteConfig"
// names; with no file every key is empty.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public class FirebaseRemoteConfig {

    private final Properties values = new Properties();

    public static FirebaseRemoteConfig getInstance() {
        return new FirebaseRemoteConfig();
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        return new Task<>(null, null);
    }

    public Task<Boolean> fetchAndActivate() {
        values.clear();
        String file = System.getProperty("chroma.remoteConfig");
        if (file == null) {
            return new Task<>(false, null);
        }
        try (InputStreamReader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            values.load(reader);
            return new Task<>(true, null);
        } catch (IOException e) {
            return new Task<>(null, e);
        }
    }

    public String getString(String key) {
        return values.getProperty(key, "");
    }
}
