// Stand-in for the JSON library's serializer features that the app names: WriteMapNullValue writes null values,
// PrettyFormat indents, WriteNullNumberAsZero (on a @JSONField) writes a null number as 0.
package com.alibaba.fastjson.serializer;

public enum SerializerFeature {
    WriteMapNullValue,
    PrettyFormat,
    WriteNullNumberAsZero
}
