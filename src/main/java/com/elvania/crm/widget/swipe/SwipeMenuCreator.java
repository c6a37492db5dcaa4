package com.elvania.crm.widget.swipe;

public interface SwipeMenuCreator {
}
