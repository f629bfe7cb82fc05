/*
 * Keeps one process-wide Gson built from the registered deserializers, and offers static fromJson
 * and toJson helpers over it. fromJson returns null on malformed JSON instead of throwing. Gson is
 * built lazily and then cached, so register adapters before the first getGsonInstance call, or
 * call build again afterwards. registerTypeAdapter and build always work on the singleton's map
 * and Gson, whichever SafeGson instance they are called on.
 */
package com.galrelor.dexus.util.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonSyntaxException;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

public class SafeGson {
    private static SafeGson singleton = null;

    private Gson gsonInstance;
    /**
     * Keyed by type, so registering the same type twice keeps only the later adapter.
     */
    public Map<Type, JsonDeserializer<?>> deserializerMap = new HashMap<>();

    public Gson getGsonInstance() {
        if (gsonInstance == null) {
            build();
        }
        return gsonInstance;
    }

    /**
     * Makes a fresh Gson from every entry currently in the singleton's map and replaces the cached
     * one. Adapters added after a build are ignored until build runs again.
     */
    public SafeGson build() {
        GsonBuilder builder = new GsonBuilder();
        for (Type type : getSingleton().deserializerMap.keySet()) {
            builder.registerTypeAdapter(type, getSingleton().deserializerMap.get(type));
        }
        getSingleton().gsonInstance = builder.create();

        return getSingleton();
    }

    public SafeGson registerTypeAdapter(Type type, JsonDeserializer<?> adapter) {
        getSingleton().deserializerMap.put(type, adapter);
        return getSingleton();
    }

    public static <T> T fromJson (String json, Class<T> inClass)
    {
        T returnItem = null;

        try {
            Gson gson = SafeGson.getSingleton().getGsonInstance();
            // The instanceof test is true for any non-null gson, so parsing goes through the New
            // Relic GsonInstrumentation wrapper.
            returnItem = (gson instanceof Gson ? GsonInstrumentation.fromJson(gson, json, inClass) : gson.fromJson(json, inClass));
        } catch(JsonSyntaxException e) {
            Timber.e("Failed to parse %1$s JSON: %2$s", inClass == null ? "null" : inClass.getName(), json);
        }

        return returnItem;
    }

    public static <T> T fromJson(String json, Type inType)
    {
        T returnItem = null;
        try {
            Gson gson = SafeGson.getSingleton().getGsonInstance();
            // Takes a Type rather than a Class, so generic targets such as parameterized lists can
            // be parsed. Failures are handled the same way as in the Class overload.
            returnItem = (gson instanceof Gson ? GsonInstrumentation.fromJson(gson, json, (Type) (inType)) : gson.fromJson(json, inType));
        } catch(JsonSyntaxException e) {
            Timber.e("Failed to parse %1$s JSON: %2$s", inType == null ? "null" : inType.toString(), json);
        }
        return returnItem;
    }

    public static String toJson(Object object)
    {
        Gson gson = SafeGson.getSingleton().getGsonInstance();
        // Serialization catches nothing, so any exception Gson throws goes to the caller.
        return gson instanceof Gson ? GsonInstrumentation.toJson(gson, object) : gson.toJson(object);
    }


    /**
     * Created on first use and then reused by every static helper.
     */
    public static SafeGson getSingleton() {
        if (singleton == null) {
            singleton = new SafeGson();
        }
        return singleton;
    }

    /**
     * Returns a new, separate object each time. Its registerTypeAdapter and build calls still
     * change the singleton.
     */
    public static SafeGson getInstance() {
        return new SafeGson();
    }
}
