package com.obdebex.vo.cost;

public class CpostListVo {
    public String approver;

    public String listorder;

    public String name;

    public String cc;

    public String ccname;

    /**
     * Each value is wrapped in single quotes, and a null field prints as null.
     */
    @Override
    public String toString() {
        return "CpostListVo{" +
                "approver='" + approver + '\'' +
                ", listorder='" + listorder + '\'' +
                ", name='" + name + '\'' +
                ", cc='" + cc + '\'' +
                ", ccname='" + ccname + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {// equal when the approver or the cc matches
        // A null or foreign-typed argument falls through and is never equal.
        if (o instanceof CpostListVo) {
            CpostListVo list = (CpostListVo) o;
            // An unset approver or cc matches nothing, so entries that both lack one are not equal
            // through it.
            return this == o || (approver != null && approver.equals(list.approver))
                    || (cc != null && cc.equals(list.cc));
        }
        return false;
    }
}
