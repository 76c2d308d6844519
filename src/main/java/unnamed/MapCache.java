package unnamed;

import android.support.annotation.RestrictTo;

import java.util.HashMap;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class MapCache<K, V> extends CacheBase<K, V> {
    private HashMap<K, CacheBase.Entry<K,V>> entries = new HashMap<>();

    /**
     * Counts a key as present even when it maps to null.
     */
    public boolean hasKey(K key) {
        return this.entries.containsKey(key);
    }
}
