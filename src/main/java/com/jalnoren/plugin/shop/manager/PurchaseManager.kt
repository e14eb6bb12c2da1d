/*
 * Drives an in-app purchase. startPurchase builds a PayMethod from the goods data into the shared
 * selectedPayMethod, records an analytics event and calls startPay. startPay hands that method and
 * a PayResultObserver to the platform's PayPlugin, or to PayFallbackManager when the platform is
 * not one. The observer moves results to the UI thread: success records the owned modules and
 * notifies the stored listener, while failure shows a confirm dialog whose sure button re-runs
 * startPay and whose other dismissals report failure. queryPurchaseState and getOwnedModuleMap
 * read the owned purchase list on their own, and a new startPurchase replaces the listener and
 * method used by any pending result.
 */
package com.jalnoren.plugin.shop.manager

import android.annotation.SuppressLint
import android.app.Activity
import android.text.TextUtils
import com.jalnoren.app.App
import com.jalnoren.helper.BBPayHelper
import com.jalnoren.managers.PurchaseDataManager
import com.jalnoren.managers.paymethod.PayMethod
import com.jalnoren.managers.verify.ParentVerifier
import com.jalnoren.plugin.shop.R
import com.jalnoren.plugin.shop.dialog.PayConfirmDialog
import com.jalnoren.plugins.interfaces.PayPlugin
import com.jalnoren.plugins.pao.PayFallbackManager
import com.jalnoren.utils.LogHelper
import com.jalnoren.utils.NetUtil
import com.jalnoren.utils.ThreadUtil
import com.jalnoren.utils.ToastUtil
import com.jalnoren.widgets.LoadingDialog
import com.ralbetec.jalnoren.base.AppContextProvider
import com.ralbetec.jalnoren.base.proxy.JsonUtil
import com.ralbetec.jalnoren.base.proxy.LogUtil
import com.ralbetec.jalnoren.eshop.analyse.EshopAioManager
import com.ralbetec.jalnoren.eshop.analyse.SharjahEventManager
import com.ralbetec.jalnoren.eshop.bean.EshopAnalyse
import com.ralbetec.jalnoren.eshop.bean.EshopPayDataBean
import com.ralbetec.jalnoren.eshop.data.factory.AccountDataFactory
import jonathanfinerty.once.Once
import rx.Observer

/**
 * des：负责应用内购买流程：发起支付、处理支付结果，
 * 支付失败时弹窗提示，可重新发起支付
 *
 *
 */
object PurchaseManager {

    private const val TAG = "PurchaseManager"

    /**
     * Set by startPurchase and resolvePayMethod, and read by startPay on every attempt, retries
     * included, and by getModuleIds after success; startPay does nothing while it is null.
     */
    private var selectedPayMethod: PayMethod? = null

    /**
     * Replaced on each startPurchase and may be null, in which case results only update
     * PurchaseDataManager.
     */
    private var purchaseListener: PurchaseListener? = null

    /**
     * dismissLoading resets this to null, so the next showLoading builds a fresh dialog from the
     * App context.
     */
    @SuppressLint("StaticFieldLeak")
    private var loadingDialog: LoadingDialog? = null

    interface PurchaseListener {
        fun onSuccess()
        fun onFailure(message: String)
    }


    /**
     * Failure handler passed to the observer as (code, message); when the activity is null or
     * finishing it shows no dialog and reports no failure.
     */
    private class PayErrorDialogAction(private val activity: Activity?) : (Int, String?) -> Unit {
        override fun invoke(code: Int, message: String?) {
            if (activity != null && !activity.isFinishing) {
                val dialog = PayConfirmDialog(activity, "", 1)
                // back starts true so that any dismissal other than the sure button, such as the
                // back key, reports failure; the sure button clears it before dismiss so the retry
                // is not also reported as a failure.
                var back = true
                dialog.setOnSureClickListener {
                    back = false
                    dialog.dismiss()
                    // Retries with the same selectedPayMethod, building a new observer and, on a
                    // further failure, a new dialog.
                    startPay()
                }
                dialog.setOnDismissListener {
                    if (back) {
                        notifyFailure("code $code message $message")
                    }
                }
                dialog.show()
            }
        }
    }

    private class PaySuccessAction(private val activity: Activity?) : () -> Unit {
        override fun invoke() {
            // The purchaseType from onNext is not passed through here, so success is recorded with
            // an empty type.
            notifySuccess("")
        }
    }


    /**
     * des：支付结果观察者，处理支付成功和失败的回调
     *
     *
     */
    private class PayResultObserver(
        private val onSuccess: () -> Unit,
        private val onFailure: (Int, String) -> Unit
    ) : Observer<String> {
        override fun onCompleted() {
        }

        /**
         * Both onNext and onError share the key "ShopCenter.PayResult", so they also suppress each
         * other: a success followed by an error within the window delivers only the success.
         */
        override fun onError(e: Throwable) {
            // 500 毫秒内只处理一次支付结果
            if (Once.beenDone(500L, "ShopCenter.PayResult")) {
                return
            }
            Once.markDone("ShopCenter.PayResult")
            LogUtil.d(TAG, "支付异常 code: ${e.message ?: ""} message: ${e.cause?.message ?: "None"}")
            ThreadUtil.runOnUiThread(Runnable {
                // The error's message carries the numeric code and its cause carries the text; a
                // missing or non-numeric message falls back to 1, e.g. "abc" gives 1 and "-3"
                // gives -3.
                var codeInt = try {
                    e.message?.toInt() ?: 1
                } catch (exception: Exception) {
                    1
                }
                val msg = e.cause?.message ?: "支付异常 原因未知"
                onFailure.invoke(codeInt, msg)
            })
        }

        override fun onNext(purchaseType: String) {
            // 500 毫秒内只处理一次支付结果
            if (Once.beenDone(500L, "ShopCenter.PayResult")) {
                return
            }
            Once.markDone("ShopCenter.PayResult")
            LogUtil.d(TAG, "支付成功 purchaseType: $purchaseType")
            ThreadUtil.runOnUiThread(Runnable {
                // Runs before onSuccess and uses the module IDs of whatever selectedPayMethod
                // holds at this moment.
                addOwnedModules()
                onSuccess.invoke()
            })
        }
    }

    /**
     * 根据moduleId查找支付方式
     *
     *
     * @param moduleId 模块ID
     * @param success 成功回调
     * @param failure 失败回调
     */
    private fun resolvePayMethod(moduleId: String, success: () -> Unit, failure: () -> Unit) {
        // A blank ID fails without changing selectedPayMethod.
        if (moduleId.isBlank()) {
            failure.invoke()
            return
        }
        // 优先按模块 ID 获取支付方式
        val payMethod = PurchaseDataManager.getPayMethod(moduleId) ?: PayMethod.fromModuleId(moduleId)
        // Stored even when null, which clears an earlier method so that a later startPay does
        // nothing.
        selectedPayMethod = payMethod
        if (payMethod != null) {
            success.invoke()
        } else {
            failure.invoke()
        }
    }

    /**
     * 开始支付流程，根据支付方式选择对应的支付渠道
     *
     *
     */
    private fun startPay() {
        // Without a network only the toast appears: no observer runs and the listener is never
        // notified.
        if (!NetUtil.isNetWorkOrOffLineH5()) {
            showRetryNetToastAsync()
            return
        }
        // May be null, in which case a failure shows no retry dialog.
        val activity = App.getInstance().currentActivity
        val successAction = PaySuccessAction(activity)
        val errorAction = PayErrorDialogAction(activity)
        val observer = PayResultObserver(successAction, errorAction)
        val payMethod = selectedPayMethod ?: return
        val platform = PurchaseDataManager.getPayPlatform()
        // 支付平台实现了 PayPlugin 时直接调用，否则交给 PayFallbackManager
        if (platform is PayPlugin) {
            // The plugin flag is set on the method before it is handed to the platform.
            payMethod.setPluginPay(true)
            platform.pay(payMethod, observer)
        } else {
            PayFallbackManager.pay(payMethod, observer)
        }
    }


    /**
     * 显示支付成功Toast
     *
     *
     */
    private fun showSuccessToast() {
        ToastUtil.showToast(App.getInstance().getContext().resources.getString(R.string.eshop_purchase_success))
    }

    /**
     * 延迟显示成功Toast
     *
     *
     */
    private fun showSuccessToastDelayed() {
        ThreadUtil.runOnUiThreadDelay(Runnable {
            showSuccessToast()
        }, 1)
    }

    /**
     * 显示重试网络Toast
     *
     *
     */
    private fun showRetryNetToast() {
        ToastUtil.showToast(App.getInstance().getContext().resources.getString(R.string.eshop_retry_net))
    }

    /**
     * 异步显示重试网络Toast
     *
     *
     */
    private fun showRetryNetToastAsync() {
        ThreadUtil.runOnUiThread(Runnable {
            showRetryNetToast()
        })
    }

    /**
     * 显示加载对话框
     *
     *
     */
    private fun showLoading() {
        if (loadingDialog == null) {
            // Built with the App context rather than the current activity.
            loadingDialog = LoadingDialog.LoadingDialogBuilder().build(App.getInstance().getContext())
        }
        loadingDialog?.setCanceledOnTouchOutside(false)
        loadingDialog?.show()
    }

    /**
     * 关闭加载对话框
     *
     *
     */
    private fun dismissLoading() {
        // Errors from dismiss are caught and printed so the field is still cleared afterwards.
        loadingDialog?.apply {
            try {
                if (isShowing()) {
                    dismiss()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        loadingDialog = null
    }

    /**
     * 通知购买失败
     *
     *
     * @param code 失败信息
     */
    private fun notifyFailure(code: String) {
        // The purchase status is cleared before the listener hears of the failure.
        PurchaseDataManager.clearPurchaseStatus()
        purchaseListener?.onFailure(code)
    }

    /**
     * 通知购买成功
     *
     *
     * @param purchaseType 购买类型
     */
    private fun notifySuccess(purchaseType: String) {
        // Success is recorded in PurchaseDataManager before the listener is told.
        PurchaseDataManager.setPurchaseSuccess(purchaseType)
        purchaseListener?.onSuccess()
    }

    /**
     * 获取当前选择的模块ID列表
     *
     *
     * @return 模块ID列表，如果获取失败返回null
     */
    private fun getModuleIds(): List<String>? = selectedPayMethod?.getModuleIds()

    /**
     * 添加已拥有的模块
     *
     *
     */
    private fun addOwnedModules() {
        try {
            // Writes nothing when there is no method or no module IDs; errors from the account
            // store are printed and do not stop the success callback that follows.
            getModuleIds()?.let { moduleIds ->
                AccountDataFactory.get().create().addModule(moduleIds)
            }
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
    }

    /**
     * 校验是否已购买
     *
     *
     * @return 0：无模块 1：受限 2：会员 3：已购买 4：未购买
     */
    fun queryPurchaseState(
        moduleIds: List<String>?,
        isToast: Boolean = false,
        isLimit: Boolean?
    ): Int {
        // A null or empty list returns 0 before the owned list is read.
        if (moduleIds.isNullOrEmpty()) {
            return 0
        }
        val ownList = PurchaseDataManager.getOwnPurchaseList().orEmpty()
        for (moduleId in moduleIds) {
            if (moduleId.isBlank()) continue
            // "remove_ads" returns 3 as soon as it is reached, without any ownership check.
            if (TextUtils.equals(moduleId, "remove_ads")) {
                return 3
            } else {
                for (ownInfo in ownList) {
                    ownInfo.moduleIDList?.let { list ->
                        if (list.isNotEmpty()) {
                            // Only records with purchaseType "none" and a non-empty module list
                            // count as owned. The first matching ID returns 3, so one owned module
                            // is enough: ["a","b"] with only "b" owned gives 3.
                            if (ownInfo.purchaseType == "none") {
                                for (existId in list) {
                                    if (TextUtils.equals(moduleId, existId)) {
                                        if (isToast) {
                                            showSuccessToastDelayed()
                                        }
                                        return 3
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when no ID matched. The limit is checked before membership, and a null
        // isLimit counts as not limited, e.g. isLimit null for a member gives 2.
        return when {
            isLimit == true -> 1
            BBPayHelper.isMembers() -> 2
            else -> 4
        }
    }

    /**
     * 验证家长
     *
     *
     * @param success 成功回调
     * @param failure 失败回调
     * @param isVerify 是否需要验证
     */
    private fun verifyThenPay(
        success: () -> Unit,
        failure: (String) -> Unit,
        isVerify: Boolean = false,
        analyse: EshopAnalyse
    ) {
        // The network is checked first, so no verification dialog appears while offline.
        if (!NetUtil.isNetWorkOrOffLineH5()) {
            failure.invoke("无网络")
            return
        }
        // isVerify defaults to false, in which case success runs at once with no analytics.
        if (isVerify) {
            ParentVerifier.create()
                .setTitleKind(1)
                .setRequestCode(10015)
                .setPlace("内购")
                .addSuccessListener {
                    // The caller's success runs before the feedback event is recorded; home-page
                    // events also go to EshopAioManager.
                    success.invoke()
                    if (analyse.isHomePage) {
                        SharjahEventManager.get().recordHomeItemClickFeedback(analyse.getActionEvent("家长验证成功"))
                        EshopAioManager.recordHomeItemClickFeedback(analyse.getAioKey(), "家长验证成功")
                    } else {
                        SharjahEventManager.get().recordDetailClickFeedback(analyse.getActionEvent("家长验证成功"))
                    }
                }.addFailListener {
                    failure.invoke("家长验证失败")
                    if (analyse.isHomePage) {
                        SharjahEventManager.get().recordHomeItemClickFeedback(analyse.getActionEvent("家长验证失败"))
                        EshopAioManager.recordHomeItemClickFeedback(analyse.getAioKey(), "家长验证失败")
                    } else {
                        SharjahEventManager.get().recordDetailClickFeedback(analyse.getActionEvent("家长验证失败"))
                    }
                }.show(AppContextProvider.getActivity())
        } else {
            success.invoke()
        }
    }

    /**
     * Returns false only for null payData; true means payment was started, not that it succeeded,
     * and startPay may still stop early when there is no network.
     */
    fun startPurchase(payData: EshopPayDataBean?, analyse: EshopAnalyse, listener: PurchaseListener? = null): Boolean {
        if (payData == null) return false
        purchaseListener = listener

        // The loading dialog is shown and dismissed synchronously around building the method and
        // recording analytics, so it is not visible while payment runs.
        showLoading()
        // 根据商品数据构造支付方式
        selectedPayMethod = PayMethod.create(
            payData.goodsName,
            "",
            payData.goodId,
            payData.price,
            payData.sku,
            1,
            payData.moduleIdList
        )
        if (analyse.isHomePage) {
            SharjahEventManager.get().recordHomeItemClickFeedback(analyse.getActionEvent("调起购买"))
            EshopAioManager.recordHomeItemClickFeedback(analyse.getAioKey(), "调起购买")
        } else {
            SharjahEventManager.get().recordDetailClickFeedback(analyse.getActionEvent("调起购买"))
        }
        dismissLoading()
        startPay()
        return true
    }


    /**
     * Maps each product title, looked up by sku through ProductTitleManager, to its module IDs for
     * owned records with purchaseType "none"; blank titles are skipped and a repeated title keeps
     * the later record's list.
     */
    fun getOwnedModuleMap(): Map<String, List<String>> {
        val moduleMap = mutableMapOf<String, List<String>>()
        val ownList = PurchaseDataManager.getOwnPurchaseList().orEmpty()
        // The raw owned list and the resulting map are both written to the debug log.
        LogHelper.d("Nemo", JsonUtil.toJson(ownList))
        for (ownInfo in ownList) {
            ownInfo.moduleIDList?.let { list ->
                if (list.isNotEmpty()) {
                    if (ownInfo.purchaseType == "none") {
                        val key = ProductTitleManager.getInstance().getTitle(ownInfo.sku)
                        if (key.isNotBlank()) {
                            val value = ownInfo.moduleIDList.orEmpty()
                            moduleMap[key] = value
                        }
                    }
                }
            }
        }
        LogHelper.d("Nemo", JsonUtil.toJson(moduleMap))
        return moduleMap
    }

}
