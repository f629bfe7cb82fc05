/*
 * Gson deserializer that reads the element as a string and maps it through
 * SubscriptionLevel.fromKey, so whatever that lookup gives for an unknown key is what the parsed
 * field receives.
 */
package com.galrelor.domain.deserializer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.galrelor.domain.dataModels.SubscriptionLevel;

import java.lang.reflect.Type;

public class SubscriptionLevelDeserializer implements JsonDeserializer<SubscriptionLevel> {

    @Override
    public SubscriptionLevel deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        String key = json.getAsString();
        return SubscriptionLevel.fromKey(key);
    }
}
