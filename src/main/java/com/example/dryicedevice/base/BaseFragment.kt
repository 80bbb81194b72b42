/*
 * Base for fragments: onCreateView inflates the layout from getLayoutRes into mView, then calls
 * InitModule, InitView with that view, and InitData before returning it. mActivity is set in
 * onAttach and cleared in both onDestroy and onDetach, and mView is cleared in onDestroyView, so
 * either can be null outside those windows. mHandle posts work to the main thread.
 */
package com.example.dryicedevice.base

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zalvorix.logutils.LogUtil

abstract class BaseFragment : Fragment() {

    var mView: View? = null
        protected set
    /**
     * Saved state from onCreate; null on a first creation.
     */
    protected var mBundle: Bundle? = null
    var mActivity: Activity? = null
        protected set
    val mHandle = Handler(Looper.getMainLooper())

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        this.mActivity = activity
    }

    override fun onDestroy() {
        super.onDestroy()
        this.mActivity = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.mBundle = savedInstanceState
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        LogUtil.d(TAG, String.format("current create view fragment:%s", javaClass))
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        this.mView = inflater.inflate(this.getLayoutRes(), container, false)
        this.init()
        return mView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        LogUtil.d(TAG, String.format("fragment destroy view:%s", javaClass))
        this.mView = null
    }

    override fun onDetach() {
        super.onDetach()
        this.mActivity = null
    }

    abstract fun getLayoutRes(): Int

    private fun init() {
        this.InitModule()
        // InitView is called only when inflation produced a view.
        if (this.mView != null)
            this.InitView(this.mView!!)
        this.InitData()
    }

    protected open fun InitModule() {}
    protected open fun InitView(view: View) {}
    protected open fun InitData() {}

    companion object {
        private var TAG = "BaseFragment"
    }
}
