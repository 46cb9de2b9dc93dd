package com.fentatec.animal.models

import org.litepal.crud.LitePalSupport

/**
 * A breed the user typed in (type 1 = dog, 2 = cat), kept in LitePal
 */
class PetBreeds(var type: Int = 0, var name: String = "") : LitePalSupport()
