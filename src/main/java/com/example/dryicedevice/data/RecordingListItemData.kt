/*
 * Declares an empty class with no fields, parameters or methods.
 */
package com.example.dryicedevice.data

class RecordingListItemData
