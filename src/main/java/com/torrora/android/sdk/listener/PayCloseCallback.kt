package com.torrora.android.sdk.listener

/** Handed to PayManager.setPayCloseCallback; no member is called. */
interface PayCloseCallback
