/*
 * Wraps a list of DeviceData records in one holder object.
 */
package com.example.dryicedevice.data

import com.example.dryicedevice.jsondata.DeviceData

class DeviceList(val list: ArrayList<DeviceData>)
