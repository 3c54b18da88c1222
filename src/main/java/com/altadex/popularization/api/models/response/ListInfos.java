/*
 * Holds a list of items and a separate total count; nothing here keeps total equal to the list's
 * size.
 */
package com.altadex.popularization.api.models.response;

import java.util.List;

public class ListInfos<T> {
    private List<T> list;
    private int total;

    public List<T> getList() {
        return list;
    }

    public void setList(List<T> list) {
        this.list = list;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
