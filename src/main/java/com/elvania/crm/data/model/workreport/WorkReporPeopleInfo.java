/*
 * Holds a list of employees together with a single name string; both can be replaced through
 * setters, and the fixed version id keeps serialized forms compatible while it is unchanged.
 */
package com.elvania.crm.data.model.workreport;

import com.elvania.crm.data.model.Employee;
import java.io.Serializable;
import java.util.List;

public class WorkReporPeopleInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<Employee> employeeList;
    private String empName;

    public List<Employee> getEmployeeList() {
        return employeeList;
    }

    public void setEmployeeList(List<Employee> employeeList) {
        this.employeeList = employeeList;
    }

    public String getEmpName() {
        return empName;
    }

    public void setEmpName(String empName) {
        this.empName = empName;
    }
}
