/*
 * Login response type with no members beyond JsonDataBase.
 */
package com.example.dryicedevice.jsondata

import com.example.dryicedevice.base.JsonDataBase

class LoginData : JsonDataBase()
