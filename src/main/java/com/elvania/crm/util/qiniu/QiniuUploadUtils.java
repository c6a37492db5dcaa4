package com.elvania.crm.util.qiniu; public class QiniuUploadUtils { }
