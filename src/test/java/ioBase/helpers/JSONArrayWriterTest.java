/*
 * Checks that JSONArrayWriter.accumulateArray stores an array, an iterable or an int array under a
 * key of one shared JSONObject, by comparing that object's final string form.
 */
package ioBase.helpers;

import ioBase.JSONOutSerializable;

import java.util.Arrays;

import net.sf.json.JSONObject;

import org.junit.Test;

import static org.junit.Assert.*;

public class JSONArrayWriterTest {
    @Test
    public void eachOverloadAccumulatesAnArray() {
        // Each lambda puts one distinct field, so the output shows which element was written and
        // where.
        final JSONOutSerializable first = json -> json.put("n", 1);
        final JSONOutSerializable second = json -> json.put("m", 2);
        final JSONObject json = new JSONObject();
        JSONArrayWriter.accumulateArray(json, "array", new JSONOutSerializable[] {first, second});
        JSONArrayWriter.accumulateArray(json, "iterable", Arrays.asList(second));
        JSONArrayWriter.accumulateArray(json, "ints", new int[] {1, 2});
        JSONArrayWriter.accumulateArray(json, "ints", new int[] {3});
        // The second call under "ints" keeps the first array and adds the new one to it.
        assertEquals("{\"array\":[{\"n\":1},{\"m\":2}],\"iterable\":[{\"m\":2}],\"ints\":[1,2,[3]]}", json.toString());
    }
}
