package com.hu.fresvue.util.pdf;

/**
 * 报警项, one alarm-limit row of the report: label such as "High: >30.0°C", samples over the
 * limit, first trigger time ("" if none), trigger groups, alarm delay in minutes, and trigger 0
 * single / 1 cumulative.
 */
public class LimitItem {
    private String label;
    private int num;
    private String time;
    private int group;
    private int delay;
    private int trigger;

    /**
     * Argument order is label, num, time, group, delay, trigger. The last five arguments except
     * time are all int, so swapped arguments still compile.
     */
    public LimitItem(String label, int num, String time, int group, int delay, int trigger) {
        this.label = label;
        this.num = num;
        this.time = time;
        this.group = group;
        this.delay = delay;
        this.trigger = trigger;
    }

    public String getLable() {
        return label;
    }

    public int getNum() {
        return num;
    }

    public String getTime() {
        return time;
    }

    public int getGroup() {
        return group;
    }

    public int getDelay() {
        return delay;
    }

    public int getTrigger() {
        return trigger;
    }
}
