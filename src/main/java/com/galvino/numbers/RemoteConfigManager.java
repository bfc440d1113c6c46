/*
 * Fetches three boolean switches from Firebase Remote Config into public static fields that other
 * code reads directly. init seeds the defaults from those fields' current values, sets the fetch
 * interval, then fetches and activates. The completion callback overwrites the fields only on
 * success; until it runs, or after a failure, they keep their earlier values.
 */
package com.galvino.numbers;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.HashMap;
import java.util.Map;

public class RemoteConfigManager {

    public static boolean under13;
    public static boolean bannerEnabled;
    public static boolean reviewEnabled = true;
    /**
     * Created eagerly when the class loads, so getInstance never returns null, but init must run
     * before any fetch happens.
     */
    private static RemoteConfigManager instance = new RemoteConfigManager();
    private FirebaseRemoteConfig remoteConfig;
    private Map<String, Object> settings;

    public static RemoteConfigManager getInstance() {
        return instance;
    }

    public void init(MainActivity activity) {
        SafeLog.log("RemoteConfig", "init");
        settings = new HashMap<>();
        settings.put("under_13", under13);
        settings.put("review", reviewEnabled);
        settings.put("banner", bannerEnabled);
        remoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings.Builder builder = new FirebaseRemoteConfigSettings.Builder();
        // A fetch within 3600 seconds of the last successful one is served from the cached values.
        long cacheTime = 3600;
        builder.setMinimumFetchIntervalInSeconds(cacheTime);
        FirebaseRemoteConfigSettings config = builder.build();
        remoteConfig.setConfigSettingsAsync(config);
        // Defaults are read from the static fields at this moment, so reviewEnabled's initial true
        // and any values set before init act as fallbacks.
        remoteConfig.setDefaultsAsync(settings);
        remoteConfig.fetchAndActivate()
                .addOnCompleteListener(activity, new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(Task<Boolean> task) {
                        String message;
                        if (task.isSuccessful()) {
                            boolean updated = task.getResult();
                            under13 = remoteConfig.getBoolean("under_13");
                            reviewEnabled = remoteConfig.getBoolean("review");
                            bannerEnabled = remoteConfig.getBoolean("banner");
                            message = "fetched : UNDER_13 "+under13+ " rev "+reviewEnabled+ " banner "+bannerEnabled;
                        } else {
                            message = "Fetch failed";
                        }
                        SafeLog.log("RemoteConfig", message);
                    }
                });
    }
}
