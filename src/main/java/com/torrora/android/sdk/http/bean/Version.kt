package com.torrora.android.sdk.http.bean

/**
 * The init reply's version block. No caller reads its fields.
 */
class Version
