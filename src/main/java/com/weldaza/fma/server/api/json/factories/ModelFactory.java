package com.weldaza.fma.server.api.json.factories;

import org.json.JSONObject;

/**
 * Builds a model object from its JSON.
 */
public interface ModelFactory<T> {

    T create(JSONObject jsonObject);
}
