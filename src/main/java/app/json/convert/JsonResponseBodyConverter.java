package app.json.convert;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import n.b.d.b0;
import n.b.d.k_2;
import n.b.d.r_2;

import r.i0;
import r.x;

import s.h;

import t.j;

public final class JsonResponseBodyConverter<T> implements j<i0, T> {
    public final k_2 gson;
    public final b0<T> adapter;

    @Override
    public T a(i0 value) throws IOException {
        k_2 gson = this.gson;

        // The reader is cached on the body. Only the first conversion builds one; later calls
        // reuse it.
        Reader reader = value.e_2;
        if (reader == null) {
            h source = value.l();
            x contentType = value.f();
            // UTF-8 is used unless the content type names a charset. An unknown or malformed name
            // throws IllegalArgumentException, which is swallowed, so UTF-8 stays.
            Charset charset = StandardCharsets.UTF_8;
            if (contentType != null) {
                try {
                    String charsetName = contentType.c;
                    if (charsetName != null) {
                        charset = Charset.forName(charsetName);
                    }
                } catch (IllegalArgumentException ignored) {
                }
            }
            reader = new i0.a(source, charset);
            value.e_2 = reader;
        }

        n.b.d.g0.a jsonReader = new n.b.d.g0.a(reader);
        jsonReader.f = gson.j;

        try {
            T result = adapter.a(jsonReader);
            // Anything after the first JSON value is rejected instead of silently dropped.
            if (jsonReader.j0() != n.b.d.g0.b.END_DOCUMENT) {
                throw new r_2("JSON document was not fully consumed.");
            }
            return result;
        } finally {
            // The body is closed on success and on every failure.
            value.close();
        }
    }

    public JsonResponseBodyConverter(k_2 gson, b0<T> adapter) {

        this.gson = gson;
        this.adapter = adapter;
    }

}
