package com.fentatec.animal.models

/**
 * Fields keep these defaults until set. timeSpan, gain and speed are held as strings, unlike
 * sampleRate.
 */
class petFlowInEntity {
    //记录Id
    var recordId = 0
    //检查语言
    var language = 0
    //录制时间
    var recordTime: String? = null
    //采样率 默认值125
    var sampleRate = 125
    //时间跨度
    var timeSpan = "10"
    //增益
    var gain = "1"
    //走速
    var speed = "25"
    //文件大小 默认是0
    var fileSize = 0.0
    //文件名
    var fileOssName: String? = null
}
