// Stand-in for AWS Amplify v1 (core-kotlin is not served, core needs unserved AndroidX): the parsed
// configuration file.
package com.amplifyframework.core;

import android.content.Context;

import com.amplifyframework.AmplifyException;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public final class AmplifyConfiguration {
    private final JSONObject json;

    private AmplifyConfiguration(JSONObject json) {
        this.json = json;
    }

    public static AmplifyConfiguration fromConfigFile(Context context, int configFileResourceId) throws AmplifyException {
        try (InputStream in = context.getResources().openRawResource(configFileResourceId)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return new AmplifyConfiguration(new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8)));
        } catch (IOException | JSONException | RuntimeException e) {
            throw new AmplifyException("Failed to read or parse the Amplify configuration file.", e,
                    "Check that the raw resource holds valid Amplify configuration JSON.");
        }
    }

    /** The section a plugin is configured from: category -> "plugins" -> plugin key, or null. */
    JSONObject forPlugin(String category, String pluginKey) {
        JSONObject section = json.optJSONObject(category);
        JSONObject plugins = section == null ? null : section.optJSONObject("plugins");
        return plugins == null ? null : plugins.optJSONObject(pluginKey);
    }
}
