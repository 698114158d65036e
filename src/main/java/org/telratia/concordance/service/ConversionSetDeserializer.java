/*
 * Turns a concordance JSON object into a ConversionSet. The "version", "status" and
 * "effective-as-of" keys are copied as strings. Every other key whose value is a JSON object
 * becomes a named conversion table, built by parseMap. parseMap and parseArray call each other
 * recursively, so nested objects become Maps, arrays become Lists, and every primitive becomes its
 * string form.
 */
package org.telratia.concordance.service;

import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.telratia.concordance.model.ConversionSet;

import timber.log.Timber;

/**
 * Deserializer for concordance data.
 */
public class ConversionSetDeserializer implements JsonDeserializer<ConversionSet> {

    private static final String LOG_TAG = "ConvSetDeserializer";

    /**
     * Top-level keys read as scalar header fields; any other top-level key is treated as a
     * conversion table.
     */
    public static final String VERSION = "version";
    public static final String STATUS = "status";
    public static final String EFFECTIVE_DATE = "effective-as-of";

    @Override
    public ConversionSet deserialize(JsonElement element, Type type, JsonDeserializationContext context)
            throws JsonParseException {
        JsonObject obj = element.getAsJsonObject();
        Set<Map.Entry<String, JsonElement>> elements = obj.entrySet();
        Iterator<Map.Entry<String, JsonElement>> iter = elements.iterator();

        ConversionSet data = new ConversionSet();

        while (iter.hasNext()) {
            Map.Entry<String, JsonElement> nextField = iter.next();
            // Keys come in the JSON object's own order, so header fields and conversion tables can
            // appear in any order.
            switch (nextField.getKey()) {
                case VERSION:
                    data.setVersion(nextField.getValue().getAsString());
                    break;
                case STATUS:
                    data.setStatus(nextField.getValue().getAsString());
                    break;
                case EFFECTIVE_DATE:
                    data.setEffectiveDate(nextField.getValue().getAsString());
                    break;
                default:
                    JsonElement value = nextField.getValue();
                    // Primitives, arrays or nulls under unrecognised keys are logged and skipped,
                    // so they do not abort the whole parse.
                    if (value instanceof JsonObject) {
                        Map<String, Object> map = parseMap((JsonObject) value);
                        data.addConversion(nextField.getKey(), map);
                    } else {
                        // The warning goes to both the Android log and Timber.
                        Log.w(LOG_TAG, "Unknown element named: "+nextField.getKey()+" encountered while parsing concordance data");
                        Timber.e("Unknown element named: "+nextField.getKey()+" encountered while parsing concordance data");
                    }
            }
        }

        return data;
    }

    /**
     * Parses the raw map.
     * @param obj JSON object
     * @return a map
     */
    private Map<String, Object> parseMap(JsonObject obj) {
        // Result keys are the object's keys; values are String, List or nested Map.
        Map<String, Object> itemsMap = new HashMap<String, Object>();
        Set<Map.Entry<String, JsonElement>> elements = obj.entrySet();
        Iterator<Map.Entry<String, JsonElement>> iter = elements.iterator();

        while (iter.hasNext()) {
            Map.Entry<String, JsonElement> nextField = iter.next();
            String key = nextField.getKey();
            JsonElement element = nextField.getValue();

            if (element.isJsonPrimitive()) {
                // Numbers and booleans are stored as text, so 1600 becomes "1600" and true becomes
                // "true".
                itemsMap.put(key, element.getAsString());
            } else if (element.isJsonArray()) {
                itemsMap.put(key, parseArray((JsonArray) element));
            } else {
                itemsMap.put(key, parseMap((JsonObject) element));
            }
        }

        return itemsMap;
    }

    /**
     * Parses the raw array.
     * @param array JSON array.
     * @return a list
     */
    private List<Object> parseArray(JsonArray array) {
        // Mirrors parseMap for arrays and keeps element order, so ["400","1600"] becomes a
        // two-element List of Strings.
        List<Object> list = new ArrayList<Object>();
        Iterator<JsonElement> iter = array.iterator();

        while (iter.hasNext()) {
            JsonElement element = iter.next();
            if (element.isJsonPrimitive()) {
                list.add(element.getAsString());
            } else if (element.isJsonArray()) {
                list.add(parseArray((JsonArray) element));
            } else {
                list.add(parseMap((JsonObject) element));
            }
        }

        return list;
    }
}
