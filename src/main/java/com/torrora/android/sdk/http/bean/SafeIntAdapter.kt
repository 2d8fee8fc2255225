/*
 * Gson adapter that makes an Int from a JSON number or numeric string, truncating any fraction;
 * other tokens are consumed and read as 0.
 */
package com.torrora.android.sdk.http.bean

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

/**
 * Reads a number or a numeric string; anything else is 0.
 */
class SafeIntAdapter : TypeAdapter<Int>() {
    override fun write(out: JsonWriter, value: Int?) {
        out.value(value)
    }

    override fun read(`in`: JsonReader): Int {
        return when (`in`.peek()) {
            // 12.9 reads as 12 and -3.7 as -3, since toInt truncates toward zero.
            JsonToken.NUMBER -> `in`.nextDouble().toInt()
            JsonToken.STRING -> `in`.nextString().toDoubleOrNull()?.toInt() ?: 0
            else -> { `in`.skipValue(); 0 }
        }
    }
}
