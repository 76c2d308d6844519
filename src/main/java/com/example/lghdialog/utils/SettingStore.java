/*
 * Saves a list as one JSON string through a shared Jackson ObjectMapper, and records the class
 * name of its first element under the tag plus "_type". loadList reads both back and has
 * JsonBuilder rebuild the list as that class. A list must hold a single element class, because
 * only the first element's class is recorded.
 */
package com.example.lghdialog.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;

/**
 * Keeps lists under a tag in the app's SharedPreferences as JSON, so they are there again after
 * the app restarts. The element class is stored next to the list to read it back.
 */
public class SettingStore {

    private static final String FILE_NAME = "lgh_setting_store";

    private static final String TYPE_SUFFIX = "_type";

    private static final ObjectMapper mapper = new ObjectMapper();

    public static <T> void saveList(Context context, ArrayList<T> list, String tag) {
        try {
            // An empty list records a null type, so loadList returns an empty list for it, the
            // same as for a tag never saved.
            String type = list.isEmpty() ? null : list.get(0).getClass().getName();
            // Both keys go out in one synchronous commit, so they change together. Any exception,
            // from Jackson or from the write, is only logged, and the old values stay in place.
            context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit()
                    .putString(tag, mapper.writeValueAsString(list))
                    .putString(tag + TYPE_SUFFIX, type)
                    .commit();
        } catch (Exception e) {
            LogUtils.printWithTag("SettingStore", "saveList " + tag + " failed " + e.toString());
        }
    }

    /**
     * @return the list saved under tag; an empty list when none was saved
     */
    @SuppressWarnings("unchecked")
    public static <T> ArrayList<T> loadList(Context context, String tag) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        String json = sp.getString(tag, null);
        String type = sp.getString(tag + TYPE_SUFFIX, null);
        // Either key missing counts as nothing saved.
        if (json == null || type == null) {
            return new ArrayList<>();
        }
        try {
            // JsonBuilder.parseList builds an ArrayList of the stored element class.
            return (ArrayList<T>) new JsonBuilder<T>().parseList(Class.forName(type), json);
        } catch (ClassNotFoundException e) {
            // A stored class name that no longer resolves yields an empty list, so the saved data
            // is ignored rather than read.
            LogUtils.printWithTag("SettingStore", "loadList " + tag + " failed " + e.toString());
            return new ArrayList<>();
        }
    }
}
