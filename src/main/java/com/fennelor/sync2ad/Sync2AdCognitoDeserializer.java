/*
 * Gson adapter that builds the cognito settings section: poolId and region are each copied as a
 * string when present and left null when absent, so a partial section still parses.
 */
package com.fennelor.sync2ad;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Reads {"poolId":"...","region":"..."}.
 */
public class Sync2AdCognitoDeserializer implements JsonDeserializer<Sync2AdCognitoDatas> {

    @Override
    public Sync2AdCognitoDatas deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // getAsJsonObject throws IllegalStateException when the section is not a JSON object, for
        // example an array or a string.
        JsonObject obj = json.getAsJsonObject();
        Sync2AdCognitoDatas datas = new Sync2AdCognitoDatas();
        datas.mIdentityPoolId = obj.has("poolId") ? obj.get("poolId").getAsString() : null;
        datas.mRegion = obj.has("region") ? obj.get("region").getAsString() : null;
        return datas;
    }
}
