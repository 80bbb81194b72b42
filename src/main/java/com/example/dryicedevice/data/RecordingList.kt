/*
 * Wraps a list of CheckRecordingData records in one holder object.
 */
package com.example.dryicedevice.data

import com.example.dryicedevice.jsondata.CheckRecordingData

class RecordingList(val list : ArrayList<CheckRecordingData>)
