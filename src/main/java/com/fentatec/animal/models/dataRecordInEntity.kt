package com.fentatec.animal.models

//诊疗记录建档参数
class dataRecordInEntity {

    //宠物名字
    var name: String? = null
    //年龄
    var age: Int = 0
    //品种
    var breeds: String? = null
    //宠物本地建档的Id
    var patientId: String? = null
    //主人姓
    var petOwnerFirstname: String? = null
    //主人名
    var petOwnerLastname: String? = null
    //电话号码
    var phone: String? = null
    //所属科室
    var department: String? = null
    //主治医生
    var primaryPhysician: String? = null
    //床位号
    var bedNo: String? = null
    //体重
    var weight: String? = null
    //性别
    var gender: String? = null
    //导联数
    var leadsNumber: Int = 0
    //工频
    var powerFrequency: Int = 50
    //用药史
    var medication: String? = null
    //现病史
    var historyOfPresentIllness: String? = null
    //采集模式
    var recordMode: Int = 5
    //佩戴时长
    var wearDuration: Int = 0
    //设备Sn
    var deviceSn: String? = null
    //宠物所属种族：默认犬类
    var species: Int = 100

}
