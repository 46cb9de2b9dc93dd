/*
 * Loads one page of up to 100 pets when the screen is created and shows one text row per pet. The
 * repository callback is moved to the UI thread before it touches pets or the list. A tap hands
 * over the pet at the tapped row, so rows and pets must stay in the same order.
 */
package com.fentatec.animal.ui.activity

import android.view.View
import android.widget.ArrayAdapter
import android.widget.ListView
import com.fentatec.animal.R
import com.fentatec.animal.data.PetInfoRepository
import com.fentatec.animal.models.PetListItem
import com.fentatec.animal.ui.base.BaseActivity
import com.fentatec.animal.utils.JsonUtils

/**
 * The pets saved on the server: a tap hands the pet to PetInfoActivity (setSelectedPet) and returns RESULT_OK
 */
class PetListActivity : BaseActivity() {

    private lateinit var listView: ListView
    private val pets = mutableListOf<PetListItem>()

    override fun getLayoutId(): Int = R.layout.activity_pet_list

    override fun initView() {
        returnIcon.visibility = View.VISIBLE
        headerLayout.visibility = View.VISIBLE
        titleView.text = getString(R.string.pet_list)
        listView = findViewById(R.id.lv_pets)
    }

    override fun initListener() {
        returnIcon.setOnClickListener { finish() }
        listView.setOnItemClickListener { _, _, position, _ ->
            PetInfoActivity.setSelectedPet(pets[position])
            setResult(RESULT_OK)
            finish()
        }
    }

    override fun initData() {
        PetInfoRepository.getPetList(JsonUtils.toJson(mapOf("pageNum" to 1, "length" to 100))) { success, result ->
            runOnUiThread {
                // A failed call or null data leaves pets empty, which brings up the no_pet toast
                // and an empty list.
                pets.clear()
                if (success) result?.data?.let { pets.addAll(it) }
                if (pets.isEmpty()) showToast(getString(R.string.no_pet))
                // Null fields print as empty text, so a pet with only a name still gets a row.
                listView.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, pets.map {
                    "${it.name ?: ""}  ${it.breeds ?: ""}  ${it.petOwnerFirstname ?: ""} ${it.petOwnerLastname ?: ""}  ${it.phone ?: ""}"
                })
            }
        }
    }
}
