/*
 * Turns a flat list of gyms into a three-level tree of SelectionItems, going from country to state
 * to studio, with each leaf tagged with its Gym. Gyms are first grouped into nested hash maps, and
 * buildItems then converts each map level into a list sorted by name.
 */
package com.weldaza.fma.views.widgets;

import com.weldaza.fma.model.Gym;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectionHierarchyBuilder {

    public static List<SelectionItem> buildSelectionHierarchy(List<Gym> gyms) {
        HashMap<String, Object> buildMap = new HashMap<String, Object>();
        addGyms(buildMap, gyms);
        return buildItems(buildMap);
    }

    @SuppressWarnings("unchecked")
    private static List<SelectionItem> buildItems(HashMap<String, Object> buildMap) {
        List<SelectionItem> items = new ArrayList<>();
        List<SelectionItem> subItems;
        SelectionItem item;
        Object value;

        for (Map.Entry<String, Object> entry : buildMap.entrySet()) {
            value = entry.getValue();

            if (value instanceof Map) {
                subItems = buildItems((HashMap<String, Object>)value);
                item = new SelectionItem(entry.getKey(), subItems, null);
            } else {
                item = new SelectionItem(entry.getKey(), null, value);
            }

            items.add(item);
        }

        if (items.size() > 1) {
            Collections.sort(items, SelectionItem.getNameComparator());
        }

        return items;
    }

    private static Map<String, Object> addGyms(Map<String, Object> buildMap, List<Gym> gyms) {
        for (Gym gym : gyms) {
            addGym(buildMap, gym);
        }

        return buildMap;
    }

    /**
     * Example: gyms (US, CA, A) and (US, NY, B) give US → {CA → {A}, NY → {B}}. A later gym with
     * the same country, state and studio replaces the earlier one.
     */
    private static void addGym(Map<String, Object> buildMap, Gym gym) {
        Map<String, Object> statesMap = getSubmap(buildMap, gym.getCountry());
        Map<String, Object> gymsMap = getSubmap(statesMap, gym.getState());

        gymsMap.put(gym.getStudio(), gym);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> getSubmap(Map<String, Object> map, String key) {
        Map<String, Object> subMap = (Map<String, Object>) map.get(key);

        if (subMap == null) {
            subMap = new HashMap<String, Object>();
            map.put(key, subMap);
        }

        return subMap;
    }
}
