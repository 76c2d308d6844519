/*
 * Copies a HashMap's values into a new ArrayList, in the map's iteration order.
 */
package com.example.lghdialog.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CollectionUtils {


    public static <K, V> List<V> valuesToList(HashMap<K, V> hashMap) {
        return new ArrayList<>(hashMap.values());
    }

}
