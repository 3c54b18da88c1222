/*
 * Envelope whose infos is the User with its token and doctor profile.
 */
package com.altadex.popularization.api.models.user;

import com.altadex.popularization.api.models.response.BaseResponse;

public class UserResponse extends BaseResponse<User> {
}
