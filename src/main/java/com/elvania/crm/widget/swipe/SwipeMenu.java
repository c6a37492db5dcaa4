package com.elvania.crm.widget.swipe;

public class SwipeMenu {
}
