package app.json.convert;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import n.b.d.b0;
import n.b.d.k_2;

import r.f0;
import r.i0;

import t.e0;
import t.j;

/**
 * Both converter kinds share the gson given at construction. The adapter is looked up again for
 * the requested type on every call; nothing is cached here.
 */
public final class JsonConverterFactory extends j.a {
    public final k_2 gson;

    @Override
    public j<?, f0> a(
            Type type,
            Annotation[] parameterAnnotations,
            Annotation[] methodAnnotations,
            e0 retrofit) {
        b0<Object> adapter = gson.c(new n.b.d.f0.a<>(type));
        return new JsonRequestBodyConverter<>(gson, adapter);
    }

    @Override
    public j<i0, ?> b(
            Type type,
            Annotation[] annotations,
            e0 retrofit) {
        b0<Object> adapter = gson.c(new n.b.d.f0.a<>(type));
        return new JsonResponseBodyConverter<>(gson, adapter);
    }

    public JsonConverterFactory(k_2 gson) {
        this.gson = gson;
    }

}
