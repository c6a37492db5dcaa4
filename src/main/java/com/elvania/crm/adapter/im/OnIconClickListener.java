/*
 * Click handler that opens a chat with one employee by passing a single-element member list to
 * IMManager.createChat; when the employee is null the click does nothing.
 */
package com.elvania.crm.adapter.im;

import android.content.Context;
import android.view.View;

import com.netease.helper.IMManager;
import com.elvania.crm.data.model.Employee;

import java.util.ArrayList;
import java.util.List;

public class OnIconClickListener implements View.OnClickListener {
    private Context context;
    private Employee employee;

    public OnIconClickListener(Context context, Employee employee) {
        this.context = context;
        this.employee = employee;
    }

	@Override
	public void onClick(View v) {
		if (employee != null) {
			List<Employee> members = new ArrayList<>();
			members.add(employee);
			IMManager.createChat(context, members);
		}
	}

}
