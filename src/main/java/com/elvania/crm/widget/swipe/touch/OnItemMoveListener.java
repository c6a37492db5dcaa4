package com.elvania.crm.widget.swipe.touch;

public interface OnItemMoveListener {
}
