package app.net.gson;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;

import d.d.d.j_2;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Converter;

public final class GsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {

    public final Gson gson;
    public final TypeAdapter<T> adapter;

    public GsonResponseBodyConverter(Gson gson, TypeAdapter<T> adapter) {
        this.gson = gson;
        this.adapter = adapter;
    }

    @Override
    public T convert(ResponseBody value) throws IOException {
        d.d.d.w.a jsonReader = gson.j(value.charStream());
        try {
            T result = adapter.b(jsonReader);

            // Content after the first JSON value is rejected rather than silently ignored.
            if (jsonReader.H0() != d.d.d.w.b_2.END_DOCUMENT) {
                throw new j_2("JSON document was not fully consumed.");
            }
            return result;
        } finally {
            // The body is closed whether parsing succeeds or throws.
            value.close();
        }
    }
}
