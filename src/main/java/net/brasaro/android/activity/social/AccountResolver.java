/*
 * Picks the Facebook credentials to act on from a credential store, preferring the verified ones.
 */
package net.brasaro.android.activity.social;

import net.brasaro.android.api.socialskyscanner.CredentialStore;
import net.brasaro.android.api.socialskyscanner.Credentials;

public final class AccountResolver {

    private final CredentialStore accountStore;
    public AccountResolver(CredentialStore store){
        this.accountStore = store;
    }

    public Credentials resolveAccount(){
        Credentials credentials = this.accountStore.getFacebookCredentials();
        // Falls back to the unverified credentials only when no verified ones exist; if both are
        // null, null is returned.
        if (credentials == null) {
            credentials = this.accountStore.getUnverifiedFacebookCredentials();
        }
        return credentials;
    }
}
