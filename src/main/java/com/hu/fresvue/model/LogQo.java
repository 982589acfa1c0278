package com.hu.fresvue.model;

import java.util.List;

/**
 * 日志查询条件. A null or blank field, a null operate, or an empty types list means no filter.
 */
public class LogQo {
    private String startDate;
    private String endDate;
    private String keyword;
    private Integer operate;       //操作
    private List<Integer> types;   //日志类型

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

    public Integer getOperate() {
        return operate;
    }

    /**
     * Code 0 is the "all types" entry (LogOperateEnum.EVENT0), so it clears the filter.
     */
    public void setOperate(Integer operate) {
        this.operate = (operate != null && operate == 0) ? null : operate;
    }

    public List<Integer> getTypes() {
        return types;
    }

    public void setTypes(List<Integer> types) {
        this.types = types;
    }
}
