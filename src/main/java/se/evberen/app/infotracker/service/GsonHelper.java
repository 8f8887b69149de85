/*
 * Builds a single Gson lazily and shares it through static helpers. Each call to getGson, toObject
 * or toJson goes through Initialize, which builds the Gson only the first time. Joda values are
 * written with each adapter's pattern but read with Joda's own ISO parse. SparseArrays go through
 * a tree adapter that turns int keys into JSON member names.
 */
package se.evberen.app.infotracker.service;

import android.util.SparseArray;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;
import org.joda.time.ReadablePartial;
import org.joda.time.format.DateTimeFormat;

/**
 * The one Gson of the app, for the REST answers and for what SettingsHandler and DocumentReadAcks
 * store. Joda dates travel as "yyyy-MM-dd", times as "HH:mm:ss" and date-times as
 * "yyyy-MM-dd'T'HH:mm:ss"; a SparseArray as an object keyed by its int keys.
 */
public class GsonHelper {
    private static Gson gson;

    public static void Initialize() {
        // Every call after the first returns here, so the adapters are registered only once.
        if (gson != null) {
            return;
        }
        gson = new GsonBuilder()
                .registerTypeAdapter(LocalDate.class, new JodaAdapter<LocalDate>("yyyy-MM-dd") {
                    @Override
                    LocalDate parse(String s) {
                        return LocalDate.parse(s);
                    }
                }.nullSafe())
                .registerTypeAdapter(LocalTime.class, new JodaAdapter<LocalTime>("HH:mm:ss") {
                    @Override
                    LocalTime parse(String s) {
                        return LocalTime.parse(s);
                    }
                }.nullSafe())
                .registerTypeAdapter(LocalDateTime.class, new JodaAdapter<LocalDateTime>("yyyy-MM-dd'T'HH:mm:ss") {
                    @Override
                    LocalDateTime parse(String s) {
                        return LocalDateTime.parse(s);
                    }
                }.nullSafe())
                .registerTypeHierarchyAdapter(SparseArray.class, new SparseArrayAdapter())
                .create();
    }

    public static Gson getGson() {
        Initialize();
        return gson;
    }

    /**
     * Gives null for null or empty text.
     */
    public static <T> T toObject(String json, Class<T> cls) {
        return getGson().fromJson(json, cls);
    }

    public static String toJson(Object object) {
        return getGson().toJson(object);
    }

    private abstract static class JodaAdapter<T extends ReadablePartial> extends TypeAdapter<T> {
        private final String pattern;

        JodaAdapter(String pattern) {
            this.pattern = pattern;
        }

        /**
         * Reading uses this ISO parse, not the pattern, so the write format and the read format
         * are set in two separate places.
         */
        abstract T parse(String s);

        @Override
        public void write(JsonWriter out, T value) throws IOException {
            // For example, a LocalTime of 8:32 is written as "08:32:00".
            out.value(DateTimeFormat.forPattern(pattern).print(value));
        }

        @Override
        public T read(JsonReader in) throws IOException {
            return parse(in.nextString());
        }
    }

    private static class SparseArrayAdapter implements JsonSerializer<SparseArray<?>>, JsonDeserializer<SparseArray<?>> {
        @Override
        public JsonElement serialize(SparseArray<?> src, Type typeOfSrc, JsonSerializationContext context) {
            JsonObject object = new JsonObject();
            for (int i = 0; i < src.size(); i++) {
                // Keys become decimal strings, in keyAt order, which is ascending; a SparseArray
                // holding keys 3 and 10 writes {"3": ..., "10": ...}.
                object.add(Integer.toString(src.keyAt(i)), context.serialize(src.valueAt(i)));
            }
            return object;
        }

        @Override
        public SparseArray<?> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            // Needs a parameterized type, such as one taken from a TypeToken; a raw SparseArray
            // class is not a ParameterizedType, and the cast throws.
            Type valueType = ((ParameterizedType) typeOfT).getActualTypeArguments()[0];
            SparseArray<Object> array = new SparseArray<>();
            for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject().entrySet()) {
                // A member name that is not an integer makes parseInt throw NumberFormatException.
                array.put(Integer.parseInt(entry.getKey()), context.deserialize(entry.getValue(), valueType));
            }
            return array;
        }
    }
}
