/*
 * Exercises JsonConverterFactory over a default Gson in both directions. Request bodies must be
 * UTF-8 JSON with that content type. Response conversion must read one JSON value and close the
 * body, whether it succeeds or throws. The body helper wraps its buffer in a source that records
 * closing in the closed field.
 */
package app.json.convert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.belranix.vyrtrack.data.model.StatusResponse;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonIOException;

import org.junit.Test;

import java.io.IOException;
import java.lang.annotation.Annotation;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.ForwardingSource;
import okio.Okio;
import retrofit2.Converter;

public class JsonConverterFactoryTest {
    private final JsonConverterFactory factory = new JsonConverterFactory(new GsonBuilder().create());

    private boolean closed;

    private ResponseBody body(String json) {
        Buffer buffer = new Buffer().writeUtf8(json);
        // The declared length is the buffer's byte count, taken before anything reads from it.
        return ResponseBody.create(MediaType.get("application/json"), buffer.size(),
                Okio.buffer(new ForwardingSource(buffer) {
                    @Override
                    public void close() throws IOException {
                        closed = true;
                        super.close();
                    }
                }));
    }

    @SuppressWarnings("unchecked")
    private static Converter<ResponseBody, StatusResponse> responseConverter(JsonConverterFactory factory) {
        // The factory returns a wildcard converter type, hence the cast. No Retrofit instance is
        // passed.
        return (Converter<ResponseBody, StatusResponse>) factory.responseBodyConverter(StatusResponse.class, new Annotation[0], null);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void requestBodyIsUtf8Json() throws IOException {
        Converter<StatusResponse, RequestBody> converter = (Converter<StatusResponse, RequestBody>)
                factory.requestBodyConverter(StatusResponse.class, new Annotation[0], new Annotation[0], null);

        // The ñ makes the check cover multi-byte UTF-8, since any other charset would change the
        // written bytes.
        RequestBody body = converter.convert(new StatusResponse("OK", "Contraseña"));

        assertEquals("application/json; charset=UTF-8", body.contentType().toString());
        Buffer sink = new Buffer();
        body.writeTo(sink);
        assertEquals("{\"status\":\"OK\",\"msg\":\"Contraseña\"}", sink.readString(java.nio.charset.StandardCharsets.UTF_8));
    }

    @Test
    public void responseIsReadAndTheBodyClosed() throws IOException {
        StatusResponse response = responseConverter(factory).convert(body("{\"status\":\"OK\",\"msg\":\"listo\"}"));

        // This equality relies on StatusResponse comparing by field values.
        assertEquals(new StatusResponse("OK", "listo"), response);
        assertTrue(closed);
    }

    @Test
    public void dataAfterTheJsonValueIsRefusedAndTheBodyClosed() {
        // A strict reader stops at the second value; a lenient one reads it, and the check refuses it.
        assertThrows(IOException.class, () -> responseConverter(factory).convert(body("{\"status\":\"OK\",\"msg\":\"\"} {}")));
        assertTrue(closed);
        // Reset so the next assertion sees only the lenient case's close.
        closed = false;
        JsonConverterFactory lenient = new JsonConverterFactory(new GsonBuilder().setLenient().create());
        // JsonIOException is Gson's unchecked exception, not an IOException, so the two cases
        // expect different types.
        assertThrows(JsonIOException.class, () -> responseConverter(lenient).convert(body("{\"status\":\"OK\",\"msg\":\"\"} {}")));
        assertTrue(closed);
    }
}
