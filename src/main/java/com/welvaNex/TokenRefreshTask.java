/*
 * Runnable that calls fetchToken on a TokenStore, so it can run off-thread.
 */
package com.welvaNex;

class TokenRefreshTask
implements Runnable {
    final TokenStore store;

    TokenRefreshTask(TokenStore tokenStore) {
        this.store = tokenStore;
    }

    @Override
    public void run() {
        this.store.fetchToken();
    }
}
