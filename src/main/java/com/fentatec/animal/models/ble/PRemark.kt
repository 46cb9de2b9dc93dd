package com.fentatec.animal.models.ble

/**
 * Remark text (SET_REMARK 0x48 / REMARK 0x47): the same record as the medication
 */
class PRemark : PMedicine()
