/*
 * Record of one past login. The uid, auth token and open type are required, while the name, login
 * time and third-party account fields may be null.
 */
package com.torrora.android.sdk.innerbean

data class HistoryLoginInfo(val  uid:String,
                            val userName:String?="",
                            val authToken:String,
                            val openType:String,
                            val loginTime:Long?=0L,
                            val thirdUid:String?,
                            val thirdAccessToken:String?,
                            val thirdUserName:String?
)
