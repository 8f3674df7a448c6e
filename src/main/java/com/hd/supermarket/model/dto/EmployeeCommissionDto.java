/*
 * Adds only the employee's display name to the inherited commission record fields.
 */
package com.hd.supermarket.model.dto;

import com.hd.supermarket.model.EmployeeCommissionEntity;

import lombok.Getter;
import lombok.Setter;

/**
 * 员工提成记录连同员工名称
 */
@Getter
@Setter
public class EmployeeCommissionDto extends EmployeeCommissionEntity {
    private String employeeName;
}
