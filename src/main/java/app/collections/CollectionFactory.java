/*
 * Builds small read-only maps and sets from fixed arguments or arrays. Each builder fills a
 * backing collection chosen by size in newMap or newSet, then returns it wrapped in an
 * unmodifiable view. Zero or one element instead gives a shared empty or singleton collection.
 * Backing collections are array-based up to a size threshold and hash-based above it.
 */
package app.collections;

import androidx.collection.ArrayMap;
import androidx.collection.ArraySet;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public abstract class CollectionFactory {

    public static Map mapOf(Object key1, Object value1,
                                    Object key2, Object value2,
                                    Object key3, Object value3) {
        // Three puts fit the ArrayMap capacity; a repeated key keeps only its last value, so the
        // map may hold fewer than three entries.
        Map<Object,Object> map = newMap(3, false);
        map.put(key1, value1);
        map.put(key2, value2);
        map.put(key3, value3);
        return Collections.unmodifiableMap(map);
    }

    public static Map mapOfArrays(Object[] keys, Object[] values) {
        int alen = keys.length;
        int blen = values.length;
        // Keys and values are paired by index, so unequal lengths are rejected before anything is
        // built; for example 3 keys and 2 values throws with "3 != 2".
        if (alen != blen) {
            throw new IllegalArgumentException(
                    "Key and values array lengths not equal: " + alen + " != " + blen);
        }
        switch (alen) {
            case 0:
                return Collections.EMPTY_MAP;
            case 1:
                return Collections.singletonMap(keys[0], values[0]);
            default:
                Map<Object,Object> map = newMap(alen, false);
                for (int i = 0; i < keys.length; i++) {
                    map.put(keys[i], values[i]);
                }
                return Collections.unmodifiableMap(map);
        }
    }

    public static Set setOf(Object element1,
                                    Object element2, Object element3) {

        // Duplicate elements collapse, so setOf(a, a, b) yields a two-element set.
        Set<Object> set = newSet(3, false);
        set.add(element1);
        set.add(element2);
        set.add(element3);
        return Collections.unmodifiableSet(set);
    }

    public static Set setOfAll(Object... elements) {
        switch (elements.length) {
            case 0:
                return Collections.EMPTY_SET;
            case 1:
                return Collections.singleton(elements[0]);
            case 2: {
                Set<Object> set = newSet(2, false);
                set.add(elements[0]);
                set.add(elements[1]);
                return Collections.unmodifiableSet(set);
            }
            case 3:
                return setOf(elements[0], elements[1], elements[2]);
            case 4: {
                Set<Object> set = newSet(4, false);
                set.add(elements[0]);
                set.add(elements[1]);
                set.add(elements[2]);
                set.add(elements[3]);
                return Collections.unmodifiableSet(set);
            }
            default:
                // Five or more elements go through newSet with the exact count, and
                // Collections.addAll adds them in array order.
                Set<Object> set = newSet(elements.length, false);
                Collections.addAll(set, elements);
                return Collections.unmodifiableSet(set);

        }
    }

    // Up to 256 entries use an ArrayMap, larger maps a HashMap.
    private static Map newMap(int numElements, boolean needsEfficientModification) {
        final Map result;
        if (numElements <= 256) {
            result = new ArrayMap(numElements);
        } else {
            // With load factor 1.0 the table's resize threshold equals its capacity, so
            // numElements entries fit without rehashing.
            result = new HashMap(numElements, 1.0f);
        }
        return result;
    }
    private static Set newSet(int numElements, boolean needsEfficientModification) {
        final Set result;
        // The flag lowers the array-set limit: 200 elements give an ArraySet when it is false, but
        // a HashSet with load factor 0.75 when it is true.
        if (numElements <= (needsEfficientModification ? 128 : 256)) {
            result = new ArraySet(numElements);
        } else {
            result = new HashSet(numElements, needsEfficientModification ? 0.75f : 1.0f);
        }
        return result;
    }


}
