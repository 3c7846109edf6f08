// Stand-in for the IM SDK's auth service.
package com.netease.nimlib.sdk.auth;

public interface AuthService {
    void login(LoginInfo info);

    void logout();
}
