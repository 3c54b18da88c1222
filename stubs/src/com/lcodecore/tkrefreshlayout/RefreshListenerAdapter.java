// Stands in for RefreshListenerAdapter of the TwinklingRefreshLayout library (not served by any
// registry here): the callbacks AnswerCountActivity and AuditActivity override.
package com.lcodecore.tkrefreshlayout;

public abstract class RefreshListenerAdapter {
    public void onRefresh(TwinklingRefreshLayout refreshLayout) {
    }

    public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
    }
}
