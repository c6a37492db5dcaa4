package com.elvania.crm.widget.swipe;

public class SwipeMenuItem {
}
