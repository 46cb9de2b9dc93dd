package com.fentatec.animal.device

import android.widget.ListView
import com.fentatec.animal.AppHost
import com.fentatec.animal.loginToHome
import com.fentatec.animal.ui.activity.PetInfoActivity
import com.fentatec.animal.ui.activity.PetListActivity
import com.fentatec.animal.ui.activity.ScanDeviceActivity
import com.google.gson.JsonParser
import server.AppServer
import simulator.EcgPatch

/** Logged in, the scan screen for [mode] finds [patch] and the vet taps it. */
fun scanAndTap(patch: EcgPatch, mode: String): AppHost = loginToHome().apply {
    ScanDeviceActivity.start(app, mode)
    until(ScanDeviceActivity::class.java)
    // The permission explanation is confirmed and the permissions granted; the list has to show
    // the patch's name before it can be tapped.
    click("positiveBtn").grant().until(what = patch.name) { texts().contains(patch.name) }
    tap(patch.name)
}

/** On the pet form the vet picks [pet] (PetListItem JSON, given to the server's pet list) and saves. */
fun AppHost.pickPetAndSave(server: AppServer, pet: String): AppHost {
    // Added before the list screen opens, so its request already gets this pet back.
    server.pets += JsonParser.parseString(pet).asJsonObject
    until(PetInfoActivity::class.java)
    click("iv_header_right").until(PetListActivity::class.java)
    val pets = view<ListView>("lv_pets")
    // The list loads asynchronously; clicking row 0 of an empty list would pick nothing.
    until(what = "the pets") { pets.count > 0 }
    pets.performItemClick(pets, 0, 0)
    until(PetInfoActivity::class.java)
    return click("tv_save")
}
