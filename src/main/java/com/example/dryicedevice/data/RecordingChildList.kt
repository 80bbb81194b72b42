/*
 * Wraps a list of RecordingChildData records in one holder object.
 */
package com.example.dryicedevice.data

import com.example.dryicedevice.jsondata.RecordingChildData

class RecordingChildList(val list: ArrayList<RecordingChildData>)
