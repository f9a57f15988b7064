/*
 * Serializable holder of a department's name and code. The setters are protected, so only this
 * package and subclasses fill it, while other callers can only read it.
 */
package com.huawei.rcs.eab;

import java.io.Serializable;

/**
 * A department of the enterprise structure, as a structure search reports it
 * (PARAM_EAB_DEPT_LIST).
 */
public class EabDept implements Serializable {

    private static final long serialVersionUID = 1L;

    private String deptName;

    private String deptCode;

    protected void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public String getDeptName() {
        return deptName;
    }

    protected void setDeptCode(String deptCode) {
        this.deptCode = deptCode;
    }

    public String getDeptCode() {
        return deptCode;
    }
}
