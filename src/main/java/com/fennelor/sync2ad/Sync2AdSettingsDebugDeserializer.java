/*
 * Gson adapter for the debug section: forceLog is true only when the key is present and reads as
 * true, so a missing key means false.
 */
package com.fennelor.sync2ad;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Reads {"forceLog":true|false}.
 */
public class Sync2AdSettingsDebugDeserializer implements JsonDeserializer<Sync2AdSettingsDebug> {

    @Override
    public Sync2AdSettingsDebug deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JsonObject obj = json.getAsJsonObject();
        Sync2AdSettingsDebug debug = new Sync2AdSettingsDebug();
        // The && skips the lookup when the key is absent; Gson's getAsBoolean also accepts the
        // string "true".
        debug.mForceLog = obj.has("forceLog") && obj.get("forceLog").getAsBoolean();
        return debug;
    }
}
