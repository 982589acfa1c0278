/*
 * A mutable holder for the history search filters, which LogQo extends with the log's operation
 * and type filters. The dates stay strings and are not parsed here.
 */
package com.hu.fresvue.model;

/**
 * 历史数据查询条件. A null or blank field means no filter.
 */
public class DataQo {
    private String startDate;
    private String endDate;
    private String keyword;

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
}
