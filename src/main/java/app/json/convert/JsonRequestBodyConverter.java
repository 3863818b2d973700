package app.json.convert;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;

import n.b.d.b0;
import n.b.d.k_2;

import r.d0;
import r.f0;
import r.x;

import s.e;
import s.f;
import s.i;

import t.j;

public final class JsonRequestBodyConverter<T> implements j<T, f0> {
    /**
     * Sent with every body. The declared charset matches the UTF_8 encoder the writer uses.
     */
    public static final x MEDIA_TYPE = x.a("application/json; charset=UTF-8");
    public static final Charset UTF_8 = Charset.forName("UTF-8");
    public final k_2 gson;
    public final b0<T> adapter;

    @Override
    public f0 a(T value) throws IOException {
        f buffer = new f();
        OutputStreamWriter writer = new OutputStreamWriter(new e(buffer), UTF_8);
        n.b.d.g0.c jsonWriter = gson.e(writer);
        adapter.b(jsonWriter, value);

        // The writers are closed before the buffer is read so that any characters they still hold
        // reach it. Reading first could lose the end of the document.
        jsonWriter.close();

        x mediaType = MEDIA_TYPE;
        i content = buffer.Z();
        return new d0(mediaType, content);
    }

    public JsonRequestBodyConverter(k_2 gson, b0<T> adapter) {

        this.gson = gson;
        this.adapter = adapter;
    }

}
