// Stand-in for the Facebook SDK's CallbackManager (the handle login and share callbacks register on).
package com.facebook;

public interface CallbackManager {
    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
            };
        }
    }
}
