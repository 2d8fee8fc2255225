package com.account.presenter

/** EventBus message HWLoginActivity subscribes to. */
class LoginEvent
