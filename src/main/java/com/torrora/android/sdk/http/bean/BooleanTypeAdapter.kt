package com.torrora.android.sdk.http.bean

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

/**
 * Reads true/false, a number (non-zero is true) or a string ("true" or a non-zero number).
 */
class BooleanTypeAdapter : TypeAdapter<Boolean>() {
    override fun write(out: JsonWriter, value: Boolean?) {
        out.value(value)
    }

    override fun read(`in`: JsonReader): Boolean {
        return when (`in`.peek()) {
            JsonToken.BOOLEAN -> `in`.nextBoolean()
            JsonToken.NUMBER -> `in`.nextDouble() != 0.0
            JsonToken.STRING -> `in`.nextString().let { it.equals("true", true) || (it.toDoubleOrNull() ?: 0.0) != 0.0 }
            else -> { `in`.skipValue(); false }
        }
    }
}
