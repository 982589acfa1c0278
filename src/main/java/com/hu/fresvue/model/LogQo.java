package com.hu.fresvue.model;

import java.util.List;

/**
 * 日志查询条件: the dates and keyword of DataQo, and the log's operation and types. A null or blank
 * field, a null operate, or an empty types list means no filter.
 */
public class LogQo extends DataQo {
    private Integer operate;       //操作
    /**
     * A null or empty list means all types. The setter stores the list as given, without copying
     * it.
     */
    private List<Integer> types;   //日志类型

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
