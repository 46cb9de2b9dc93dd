package com.fentatec.animal.models.ble

/**
 * The owner's contact written with SET_CONTACT 0x38 is read back as CONTACT 0x37: one record
 */
typealias PetOwner = PContact
