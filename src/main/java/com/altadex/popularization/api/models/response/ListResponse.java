/*
 * Envelope whose infos is a bare list of T, with no total count.
 */
package com.altadex.popularization.api.models.response;

import java.util.List;

public class ListResponse<T> extends BaseResponse<List<T>> {
}
