/*
 * Envelope whose infos is a ListInfos, giving both the item list and its total.
 */
package com.altadex.popularization.api.models.response;

public class ListInfosResponse<T> extends BaseResponse<ListInfos<T>> {
}
