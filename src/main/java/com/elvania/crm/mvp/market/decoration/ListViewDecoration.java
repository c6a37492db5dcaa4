package com.elvania.crm.mvp.market.decoration;

import androidx.recyclerview.widget.RecyclerView;

public class ListViewDecoration extends RecyclerView.ItemDecoration {
}
