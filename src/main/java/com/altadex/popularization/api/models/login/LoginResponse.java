/*
 * Holder with a single private code string and no accessors.
 */
package com.altadex.popularization.api.models.login;

public class LoginResponse {
    private String code;
}
