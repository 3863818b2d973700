/*
 * Serializes one value into a JSON request body. The Gson adapter writes through a UTF-8 writer
 * into an in-memory okio buffer, and the buffered bytes are then wrapped with a JSON media type.
 */
package app.json.convert;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonWriter;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.ByteString;

import retrofit2.Converter;

public final class JsonRequestBodyConverter<T> implements Converter<T, RequestBody> {
    /**
     * The charset named here matches the UTF_8 writer used in convert, so the receiver decodes the
     * bytes as they were written.
     */
    public static final MediaType MEDIA_TYPE = MediaType.get("application/json; charset=UTF-8");
    public static final Charset UTF_8 = Charset.forName("UTF-8");
    public final Gson gson;
    public final TypeAdapter<T> adapter;

    @Override
    public RequestBody convert(T value) throws IOException {
        Buffer buffer = new Buffer();
        OutputStreamWriter writer = new OutputStreamWriter(buffer.outputStream(), UTF_8);
        JsonWriter jsonWriter = gson.newJsonWriter(writer);
        adapter.write(jsonWriter, value);

        // Closing the JsonWriter also flushes the OutputStreamWriter; without this, characters
        // still held in the writer would never reach the buffer and the body would be cut short.
        jsonWriter.close();

        // Reading the whole buffer into a ByteString gives a body of fixed, known length.
        ByteString content = buffer.readByteString();
        return RequestBody.create(MEDIA_TYPE, content);
    }

    public JsonRequestBodyConverter(Gson gson, TypeAdapter<T> adapter) {

        this.gson = gson;
        this.adapter = adapter;
    }

}
