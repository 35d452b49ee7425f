/*
 * Turns a "pst" JSON object into an AdsCampaignPositions by reading its "p" and "c" arrays into
 * two AdsPositions. Each array gives x, y, w and h as strings in that order.
 */
package com.fennelor.sync2ad;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Reads "pst":{"p":[x,y,w,h],"c":[x,y,w,h]}, each value a string such as "0" or "100%".
 */
public class AdsCampaignPositionsDeserializer implements JsonDeserializer<AdsCampaignPositions> {

    @Override
    public AdsCampaignPositions deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JsonObject obj = json.getAsJsonObject();
        AdsCampaignPositions positions = new AdsCampaignPositions();
        positions.p = toPositions(obj.getAsJsonArray("p"));
        positions.c = toPositions(obj.getAsJsonArray("c"));
        return positions;
    }

    private AdsPositions toPositions(JsonArray a) {
        // The first four entries are read as strings, so each array needs at least four of them
        // and any further entries are ignored; a missing "p" or "c" array fails the whole read.
        return new AdsPositions(a.get(0).getAsString(), a.get(1).getAsString(), a.get(2).getAsString(), a.get(3).getAsString());
    }
}
