package com.elvania.crm.widget.wheelview; public class WheelView { }
