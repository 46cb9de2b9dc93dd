/*
 * Lists scanned BLE devices by name and MAC address.
 */
package com.fentatec.animal.ui.adapter

import android.content.Context
import androidx.annotation.LayoutRes
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.clj.fastble.data.BleDevice
import com.fentatec.animal.R

/**
 * Patches found by the scan: name and MAC
 */
class ScanDeviceAdapter(context: Context, @LayoutRes layoutResId: Int) :
    BaseQuickAdapter<BleDevice, BaseViewHolder>(layoutResId) {

    override fun convert(holder: BaseViewHolder, item: BleDevice) {
        // A device that advertises no name has a null name, which is shown as an empty string.
        holder.setText(R.id.tv_device_name, item.name ?: "")
        holder.setText(R.id.tv_device_mac, item.mac ?: "")
    }
}
