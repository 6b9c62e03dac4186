/*
 * Turns a collection into a JSON array and attaches it to a JSON object under a key. Serializable
 * elements are each written into their own fresh JSONObject, while ints are added to the array
 * directly.
 */
package ioBase.helpers;

import ioBase.JSONOutSerializable;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.jetbrains.annotations.NotNull;

public class JSONArrayWriter {
    public static <T extends JSONOutSerializable> void accumulateArray(@NotNull JSONObject jsonObject, @NotNull String key, @NotNull T[] collection) {
        JSONArray array = new JSONArray();
        for (JSONOutSerializable element : collection) {
            JSONObject elementJson = new JSONObject();
            element.writeJson(elementJson);
            array.add(elementJson);
        }
        // Uses accumulate rather than put, so a value already stored under the key is not simply
        // replaced.
        jsonObject.accumulate(key, array);
    }

    /**
     * Java generics are invariant, so this overload matches only an Iterable declared with exactly
     * JSONOutSerializable elements, not with a subtype.
     */
    public static void accumulateArray(@NotNull JSONObject jsonObject, @NotNull String key, @NotNull Iterable<JSONOutSerializable> collection) {
        JSONArray array = new JSONArray();
        for (JSONOutSerializable element : collection) {
            JSONObject elementJson = new JSONObject();
            element.writeJson(elementJson);
            array.add(elementJson);
        }
        jsonObject.accumulate(key, array);
    }

    public static void accumulateArray(@NotNull JSONObject jsonObject, @NotNull String key, @NotNull int[] collection) {
        JSONArray array = new JSONArray();
        for (int element : collection) {
            array.add(element);
        }
        jsonObject.accumulate(key, array);
    }
}
