/*
 * Response whose infos payload is an untyped Object; code and message come from BaseResponse.
 */
package com.altadex.popularization.api.models.login;

import com.altadex.popularization.api.models.response.BaseResponse;

public class CodeResponse extends BaseResponse<Object> {
}
