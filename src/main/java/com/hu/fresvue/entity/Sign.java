package com.hu.fresvue.entity;

/**
 * 签名, one row of the sign table. The owning userId is passed to SignDao separately.
 */
public class Sign {
    private int id;
    private String name;

    public Sign(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    /**
     * Only the id can change after construction. The name stays fixed.
     */
    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }
}
