/*
 * Wraps a list of SerializableCookie so the whole list serializes as one object.
 */
package com.example.dryicedevice.net.cookie

import java.io.Serializable

class SerializableList(val mutableList: List<SerializableCookie>) : Serializable
