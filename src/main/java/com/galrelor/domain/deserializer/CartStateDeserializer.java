/*
 * Gson deserializer that turns a JSON string into a CartState by exact enum-name match, so a
 * string that names no state yields null for the field.
 */
package com.galrelor.domain.deserializer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.galrelor.domain.pos.CartState;

import java.lang.reflect.Type;

public class CartStateDeserializer implements JsonDeserializer<CartState> {

    @Override
    public CartState deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        String key = json.getAsString();
        return CartState.fromKey(key);
    }
}
