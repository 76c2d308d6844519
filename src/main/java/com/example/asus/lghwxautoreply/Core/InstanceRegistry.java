/*
 * Keeps one shared map from tag to auto-reply instance, read and written only through synchronized
 * static methods.
 */
package com.example.asus.lghwxautoreply.Core;

import java.util.HashMap;

/*
 *  管理每个二维码实例用到的数据，数据都根据传入的标记区分
 */
public class InstanceRegistry {

    private static HashMap<String, WxAutoReplyInstance> instances = new HashMap<>(1);

    public static synchronized WxAutoReplyInstance register(WxAutoReplyInstance instance) {
        String tag = instance.getTag();
        // Registering a second instance under the same tag replaces the first one and returns it;
        // a new tag returns null.
        return instances.put(tag, instance);
    }

    public static synchronized WxAutoReplyInstance find(String tag) {
        return instances.get(tag);
    }

}
