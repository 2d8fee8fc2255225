/*
 * Carries a login result in five mutable fields, with value equality over all of them and a JSON
 * form for toString.
 */
package com.account.presenter

import com.google.gson.Gson

class LoginInfo(@JvmField var code: Int,
                @JvmField var openType: String,
                @JvmField var sessionId: String?,
                @JvmField var maxRetries: Int,
                @JvmField var payload: String?)
{
     /**
      * In this short form, sessionId and payload start as "" rather than null, and maxRetries
      * starts as 0.
      */
     constructor(code: Int, openType: String) : this(code, openType, "", 0, "")

     override fun equals(other: Any?): Boolean {
          if (this === other) return true
          if (other !is LoginInfo) return false

          if (code != other.code) return false
          if (openType != other.openType) return false
          if (sessionId != other.sessionId) return false
          if (maxRetries != other.maxRetries) return false
          if (payload != other.payload) return false

          return true
     }

     /**
      * Combines the same five fields as equals with the multiplier 31, counting null as 0.
      * Changing any field after the object is stored in a hash set changes its hash.
      */
     override fun hashCode(): Int {
          var result = code
          result = 31 * result + openType.hashCode()
          result = 31 * result + (sessionId?.hashCode() ?: 0)
          result = 31 * result + maxRetries
          result = 31 * result + (payload?.hashCode() ?: 0)
          return result
     }

     override fun toString(): String {
          // Gson writes each field as a JSON property and, by default, leaves out null ones.
          return Gson().toJson(this)
     }

    companion object
}
