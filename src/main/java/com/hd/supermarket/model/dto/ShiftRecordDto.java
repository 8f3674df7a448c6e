/*
 * Extends the shift record entity with the employee's display name, carried alongside the record's
 * own fields.
 */
package com.hd.supermarket.model.dto;

import com.hd.supermarket.model.ShiftRecordEntity;

public class ShiftRecordDto extends ShiftRecordEntity {

    private String employeeName;

    public void setEmployeeName(final String employeeName) {
        this.employeeName = employeeName;
    }

    public String getEmployeeName() {
        return employeeName;
    }
}
