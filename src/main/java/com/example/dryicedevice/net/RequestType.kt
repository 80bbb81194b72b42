package com.example.dryicedevice.net

/**
 * Each value is passed as the request tag in HttpModel to label the call.
 */
enum class RequestType{
    LOGIN,//登录
    CHECK_REPORT_LIST,//拉取检查报告列表
    REPORT_CHILD_LIST,//检查报告子项列表
    QUERY_ACCOUNT_DEVICE,//查询账号绑定的设备
    UPLOAD_FILE,//上传文件
    ADD_REPORT,//添加报告
    FIND_REPORT,//查询报告
    UPDATE_REPORT_PATH,//更新报告路径
    UPDATE_CHECK_PATH,//更新检查单路径
    GET_CAR_LIST,//拉取车辆列表
    GET_CAR_SYS,//获取车辆的系统
    GET_CAR_MODEL,//获取车辆型号
    CHANGE_PWD,//修改密码
    FIND_CHECK,//查询检查
    GET_USER_INFO,//获取用户信息
    EDIT_USER_INFO,//编辑用户信息
    GET_DEPT_LIST,//获取部门列表
}
