/*
 * Parses a response body into one value with a Gson adapter. It reads characters through a Gson
 * JsonReader and rejects any content left after that value.
 */
package app.json.convert;

import java.io.IOException;
import java.io.Reader;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import okhttp3.ResponseBody;

import retrofit2.Converter;

public final class JsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {
    public final Gson gson;
    public final TypeAdapter<T> adapter;

    @Override
    public T convert(ResponseBody value) throws IOException {
        // The body caches its reader and picks the charset that the content type names, else UTF-8.
        Reader reader = value.charStream();

        JsonReader jsonReader = gson.newJsonReader(reader);

        try {
            T result = adapter.read(jsonReader);
            // Anything after the first complete value, such as a second top-level object, fails
            // the conversion instead of being ignored.
            if (jsonReader.peek() != JsonToken.END_DOCUMENT) {
                throw new JsonIOException("JSON document was not fully consumed.");
            }
            return result;
        } finally {
            value.close();
        }
    }

    public JsonResponseBodyConverter(Gson gson, TypeAdapter<T> adapter) {

        this.gson = gson;
        this.adapter = adapter;
    }

}
