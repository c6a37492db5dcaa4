package com.elvania.crm.widget; public class RoundCircleImageView { }
