/*
 * Wraps a list of ReportData records in one holder object.
 */
package com.example.dryicedevice.data

import com.example.dryicedevice.jsondata.ReportData

class ReportDataList(val list : ArrayList<ReportData>)
