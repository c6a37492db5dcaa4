package com.elvania.crm.mvp.common;

import android.widget.BaseAdapter;

public class CommPopListAdapter {
}
