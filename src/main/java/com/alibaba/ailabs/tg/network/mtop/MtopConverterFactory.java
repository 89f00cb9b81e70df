package com.alibaba.ailabs.tg.network.mtop;

import com.alibaba.ailabs.tg.network.Converter;
import com.alibaba.fastjson.JSON;

import java.lang.reflect.Type;

import mtopsdk.mtop.domain.BaseOutDo;

/**
 * The default answer converter: a Call<T> gets the answer itself when T is its class, the
 * answer's data when T is the data's class, else the data read again as T.
 */
public class MtopConverterFactory implements Converter.Factory {

    @Override
    public Converter<BaseOutDo, ?> responseConverter(final Type type) {
        return new Converter<BaseOutDo, Object>() {
            @Override
            public Object convert(BaseOutDo value) {
                Class<?> raw = Utils.getRawType(type);
                if (raw.isInstance(value)) {
                    return value;
                }
                Object data = value.getData();
                if (data == null || raw.isInstance(data)) {
                    return data;
                }
                return JSON.parseObject(JSON.toJSONString(data), type);
            }
        };
    }
}
