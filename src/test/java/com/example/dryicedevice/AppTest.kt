package com.example.dryicedevice

import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.BackendStandIn

/** Every test runs the app under Robolectric against the backend stand-in (ports as in the pom). */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    companion object {
        const val ACCOUNT = "admin"
        const val PASSWORD = "123456"
        lateinit var server: BackendStandIn

        @BeforeClass
        @JvmStatic
        fun startServer() {
            server = BackendStandIn.start(18082, 18387, 18500, ACCOUNT, PASSWORD)
        }
    }
}
