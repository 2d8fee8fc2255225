/*
 * Data for one account binding, read from JSON by Gson. Every parameter has a default, so missing
 * keys keep these values.
 */
package com.torrora.android.sdk.innerbean

import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import com.torrora.android.sdk.http.bean.BooleanTypeAdapter

data class BindItem(

    @JsonAdapter(BooleanTypeAdapter::class)
    val isBind:Boolean=false,
    @SerializedName("otherAccountName")
    val otherAccountName:String="",
    @SerializedName("bid")
    val bid:Int=0,
    @SerializedName("buid")
    val buid:String=""

){
    /**
     * The format is key:value pairs joined by commas, for example
     * "isBind:false,otherAccountName:,bid:0,buid:".
     */
    override fun toString(): String {
        return "isBind:$isBind,otherAccountName:$otherAccountName,bid:$bid,buid:$buid"
    }
}
