/*
 * Converts an ArrayList<String> to and from a JSON string whose text is itself a JSON array, so
 * the list sits inside the outer document as a string value. Reading falls back to an empty list
 * for null tokens, for strings too short to hold items, and for any other token type.
 */
package com.torrora.android.sdk.innerbean

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

/**
 * The account history is stored as a JSON array encoded inside a string value.
 */
class HistoryAccountTypeAdapter : TypeAdapter<java.util.ArrayList<String>>() {
    override fun write(out: JsonWriter, list:  java.util.ArrayList<String>?) {
        if(list==null){
            // A null list is written as an empty string, which read later turns back into an empty
            // list.
            out.value("")
        }else{
            out.value(Gson().toJson(list))
        }

    }

    override fun read(`in`: JsonReader):  java.util.ArrayList<String> {
        return when(`in`.peek()){
            JsonToken.NULL->{
                ArrayList<String>()
            }
            JsonToken.STRING->{
                val json=`in`.nextString()
                // Strings of two characters or fewer, such as "[]" or "", skip parsing and give an
                // empty list.
                if(json.length>2) {
                    Gson().fromJson<java.util.ArrayList<String>>(json, object : TypeToken<java.util.ArrayList<String>>() {}.type)!!
                }else{
                    ArrayList<String>()
                }
            }
            else->{
                ArrayList<String>()
            }
        }
    }
}
