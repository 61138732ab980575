/*
 * Stand-in for Firebase Auth's FirebaseUser (Google sign-in service, not served here): the
 * signed-in account, with the Facebook identity it was signed in with.
 */
package com.google.firebase.auth;

import java.util.Collections;
import java.util.List;

public class FirebaseUser {
    private final String uid;
    private final String email;
    private final String displayName;
    private final List<UserInfo> providerData;

    FirebaseUser(String uid, String email, String displayName, final String facebookUid) {
        this.uid = uid;
        this.email = email;
        this.displayName = displayName;
        this.providerData = Collections.<UserInfo>singletonList(new UserInfo() {
            @Override
            public String getUid() {
                return facebookUid;
            }

            @Override
            public String getProviderId() {
                return FacebookAuthProvider.PROVIDER_ID;
            }
        });
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public List<? extends UserInfo> getProviderData() {
        return providerData;
    }
}
