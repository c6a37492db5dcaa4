package com.elvania.crm.widget.sortlist; public class SideBar { }
