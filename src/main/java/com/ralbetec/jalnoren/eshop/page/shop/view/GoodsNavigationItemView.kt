/*
 * Renders one shop navigation tile: a goods image, a bottom price label and a top badge chosen
 * from the goods' computed state. setData is the entry point; it looks up pay data, writes its
 * prices into the GoodsData, asks the callback for a state, then binds the image, labels and click
 * listener. While attached, the view listens on RxBus for refresh actions and reruns
 * refreshPayInfo on the UI thread, so the prices, state and badges follow later pay data changes.
 * Show, click and click-feedback events are reported through SharjahEventManager with a shared set
 * of parameters.
 */
package com.ralbetec.jalnoren.eshop.page.shop.view

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.core.content.ContextCompat

import com.ralbetec.jalnoren.base.AppContextProvider
import com.ralbetec.jalnoren.base.proxy.JsonUtil
import com.ralbetec.jalnoren.eshop.R
import com.ralbetec.jalnoren.eshop.ShopCallback
import com.ralbetec.jalnoren.eshop.ShopManager
import com.ralbetec.jalnoren.eshop.analyse.SharjahEventManager
import com.ralbetec.jalnoren.eshop.bean.EshopConfigBean
import com.ralbetec.jalnoren.eshop.bean.EshopPayDataBean
import com.ralbetec.jalnoren.eshop.bean.EshopSharjahBean
import com.ralbetec.jalnoren.eshop.bean.ProductDetailBean
import com.ralbetec.jalnoren.eshop.bean.config.NavigationConfigBean
import com.ralbetec.jalnoren.eshop.bean.home.GoodsData
import com.ralbetec.jalnoren.eshop.data.factory.AccountDataFactory
import com.ralbetec.jalnoren.eshop.data.factory.PayDataFactory
import com.ralbetec.jalnoren.eshop.freetry.FreeTryManager
import com.ralbetec.jalnoren.eshop.manager.ConfigManager
import com.ralbetec.jalnoren.eshop.manager.GoodsImageLoader
import com.ralbetec.jalnoren.eshop.manager.ProductDetailManager
import com.ralbetec.jalnoren.eshop.page.shop.adapter.GoodsActionHandler
import com.ralbetec.jalnoren.eshop.page.shop.bean.Action
import com.ralbetec.jalnoren.eshop.utils.EshopLogUtil
import com.ralbetec.jalnoren.eshop.utils.ImgUtil
import com.ralbetec.jalnoren.utils.HandlerUtil
import com.ralbetec.jalnoren.utils.RxBus
import com.superdo.magina.autolayout.widget.AutoRelativeLayout
import com.superdo.magina.autolayout.widget.AutoTextView

import rx.Observer
import rx.Subscription
import rx.schedulers.Schedulers

/**
 * The views are lazy and read on first use, after init has inflated the layout into this view.
 */
open class GoodsNavigationItemView : BaseGoodsItemView {

    /**
     * Looked up per module and goods in setData; requestProductInfo does nothing while it is null.
     */
    private var productDetail: ProductDetailBean? = null
    /**
     * Latest pay record for the bound goods, re-read on every setData and refreshPayInfo; null
     * means no record was found.
     */
    private var payData: EshopPayDataBean? = null
    /**
     * Result of computeState; updateTopLabel, bindDiscountLabel, the click handler and the
     * feedback report all branch on it, so it must be set before they run.
     */
    private var state: Int = 0

    /**
     * Values compared against the configured bottom tag alignment in setBottomTagAlign.
     */
    val alignLeft = "left"
    val alignRight = "right"
    val center = "center"

    private val logTag = "GoodsNavigationItemView"

    /**
     * Resolved on first use; a null callback makes both reloadPayInfo checks false, so labels are
     * refreshed locally.
     */
    private val shopCallback: ShopCallback? by lazy { ShopManager.getCallback() }

    /**
     * Created with default contents and never replaced, so every tag image, colour and alignment
     * getter reads from this one instance.
     */
    val navigationBean: NavigationConfigBean.ConfigBean by lazy { NavigationConfigBean.ConfigBean() }

    val goodsImg : ImageView by lazy<ImageView> {findViewById(R.id.ivList)}
    val labelBottom : AutoRelativeLayout by lazy<AutoRelativeLayout> {findViewById(R.id.rlLabel)}
    val labelBottomText : AutoTextView by lazy<AutoTextView> {findViewById(R.id.tvLabelText)}
    val topLabel : AutoRelativeLayout by lazy<AutoRelativeLayout> {findViewById(R.id.rlDiscount)}
    private val topLabelText : AutoTextView by lazy<AutoTextView> {findViewById(R.id.tvDiscount)}

    /**
     * Read when a report is built, so a value assigned after setData still reaches later click
     * reports.
     */
    var style : String = ""

    /**
     * One-shot flag: refreshChildModules runs at most once per view instance.
     */
    private var needRefresh = true

    /**
     * Non-null while subscribed; subscribeRefreshAction uses it to avoid a second subscription.
     */
    private var refreshSubscription: Subscription? = null

    var callback: GoodsActionHandler? = null

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr)

    /**
     * Stores the handler that computeState needs, so it must be set before setData.
     */
    constructor(context: Context, callback: GoodsActionHandler) : this(context) {
        this.callback = callback
    }


    init {
        View.inflate(context, R.layout.eshop_layout_goods_navigation_item, this)
    }

    /**
     * 设置下方标签样式
     */
    private fun updateBottomTag() {
        // A configured image replaces the label background; otherwise the built-in drawable is
        // used.
        val bottomTagImg = navigationBean.getBottomTagImg()
        if (!bottomTagImg.isNullOrEmpty()) {
            ImgUtil.initImage(context,labelBottom,bottomTagImg,true)
        } else {
            labelBottom.background = ContextCompat.getDrawable(context, R.drawable.eshop_navigaiton_item_dottom_bg)
        }

        // An empty colour becomes white. A string Color.parseColor rejects, such as "#12", throws
        // and also falls back to white.
        val tagTextColor = navigationBean.getBottomTagTxtColor().ifEmpty { "#FFFFFF" }
        try {
            labelBottomText.setTextColor(Color.parseColor(tagTextColor))
        } catch (e: Exception) {
            labelBottomText.setTextColor(Color.parseColor("#FFFFFF"))
        }

        // An empty alignment is treated as left, which leaves the layout rules untouched.
        val align = navigationBean.getBottomTagAlgin().ifEmpty { alignLeft }
        setBottomTagAlign(align)
    }

    /**
     * 商品信息更新后刷新下方价格标签和Top标识
     */
    override fun updateGoodsPrice(
        price: String,
        originPrice: String,
        goodsName: String,
        showOriginPrice: Boolean,
        priceTag: String
    ) {
        super.updateGoodsPrice(price, originPrice, goodsName, showOriginPrice, priceTag)
        // Joins tag and price with one space, e.g. priceTag "¥" and price "6" give "¥ 6".
        showBottomLabel(String.format("%s %s", priceTag, price))
        // Redraws the top badge with the new prices, using the state already stored.
        updateTopLabel(price, originPrice)
    }

    /**
     * 更新折扣标签
     */
    fun bindDiscountLabel(price : String, originalPrice: String) {
        // Only the discount state shows text on the top badge; other states leave the text as it
        // is.
        if (state == 9) {
            topLabelText.text = calculateDiscount(originalPrice,price)
            // If this colour is empty or unparsable, parseColor throws and the colour resource is
            // used.
            val tagTextColor =  navigationBean.getDiscountTagTextColor()
            try {
                topLabelText.setTextColor(Color.parseColor(tagTextColor))
            } catch (e: Exception) {
                topLabelText.setTextColor(ContextCompat.getColor(context, R.color.navigaiton_gift_top_tag_discount))
            }
            topLabelText.visibility = VISIBLE
        }
    }

    /**
     * 计算折扣信息
     */
    fun calculateDiscount(origin: String, present: String) : String {
        // Delegates the origin-versus-present arithmetic and formatting to ProductDetailBean.
        return ProductDetailBean.calculateDiscount(origin, present)
    }

    /**
     * 加载商品信息
     */
    open fun bindGoods(goodsData: GoodsData) {
        val picUrl = goodsData.getPicUrl()
        // Steps run in order: image, price label, bottom tag styling, then the top badge, which
        // reads the state set earlier in setData.
        GoodsImageLoader.load(goodsImg, picUrl)
        setBottomTag(goodsData)
        updateBottomTag()
        bindPrices(goodsData)
    }
    /**
     * 商品价格Top标识
     */
    open fun bindPrices(goodsData: GoodsData) {
        // Uses the prices on the goods detail, which setData may already have replaced with pay
        // data prices.
        val price = goodsData.getGoodsDetail().getPrice()
        val originPrice = goodsData.getGoodsDetail().getOriginPrice()
        updateTopLabel(price, originPrice)
    }

    /**
     * 跳转商品详情页
     */
    open fun bindImageClick(goodsData: GoodsData) {
        // The listener keeps this goodsData, and it reads state when the click happens, so a later
        // refresh changes the state passed on.
        goodsImg.setOnClickListener { view ->
            reportNavigationClick(goodsData,false)
            reportNavigationClickFeedback(goodsData,false, false)
            callback?.onGoodsClick(state,goodsData.getModuleId(), goodsData,view)
        }
    }

    open fun bindWithStyle(data : GoodsData, style: String) {
        // setData binds everything first; style is stored afterwards and is only read by the
        // reports.
        setData(data)
        this.style = style
    }

    fun refreshPayInfo() {
       // Does nothing until setData has bound an item.
       data?.let {itemData ->
           payData = PayDataFactory.getFactory().create().getPayDataByGoodsId(itemData.getGoodsDetail().getGoodsID())
           // With no pay record the method stops early, keeping the previous prices, state and
           // badges.
           if (payData == null) {
               EshopLogUtil.e("数据异常！")
               return
           }

           // Copies the fresh prices into the item so later reads of the goods detail match the
           // pay data.
           itemData.setOriginPrice(payData!!.getOriginPrice())
           itemData.setPrice(payData!!.getPrice())

           state = computeState(itemData)
           // Only international apps in state 3 with origin goods type 1 refresh their child
           // modules, and only once, guarded by needRefresh.
           if (ShopManager.isInternationalApp() && (state == 3)) {
               if (payData!!.getOriginGoodsType() == 1 && needRefresh) {
                   EshopLogUtil.d(logTag, "checkPayState needRefreshChildModule：goodsId is ${itemData.getGoodsId()} state is $state ")
                   needRefresh = false
                   refreshChildModules(payData!!.getModuleIdList())
               }
           }

           EshopLogUtil.d(logTag, "checkPayState upDataPrice：goodsId is ${itemData.getGoodsId()} state is $state")

           // When the callback wants pay info reloaded, product info is requested instead of
           // redrawing the labels here.
           if (shopCallback?.reloadPayInfo() == true) {
               requestProductInfo()
           } else {
               setBottomTag(itemData)
               updateTopLabel(payData!!.getPrice(), payData!!.getOriginPrice())
           }
       }
    }

    /**
     * 请求商品信息
     */
    fun requestProductInfo() {
        // Needs reloadPayInfo true, a product detail and a pay record with a non-null sku; any
        // missing piece makes this a no-op.
        if (shopCallback?.reloadPayInfo() == true) {
            if (productDetail == null) {
                return
            }

            payData?.let { itemPayData ->
                val sku = itemPayData.getSku()
                sku?.let {
                    requestProductDetail(productDetail!!, it)
                    EshopLogUtil.d(logTag, "请求谷歌或者华为后台商品信息：" + JsonUtil.toJson(payData))
                }
            }
        }
    }

    /**
     * 计算商品状态
     */
    fun computeState(data: GoodsData) : Int {
        // Passes the limit-free flag from pay data, or false when there is no pay record, together
        // with the record itself.
        return callback!!.getGoodsState(data.getVersion(), data.getMarkTag(),payData?.isLimitFree() ?: false, payData)
    }

    open fun updateTopLabel(price : String, originalPrice : String) {
        // States -1 and 0 hide both the badge and its text.
        if (state == -1
            || state == 0) {
            topLabel.visibility = GONE
            topLabelText.visibility = GONE
            return
        }

        // The trial state is shown only when a pay record exists and its free-try state is not -1;
        // otherwise the badge is hidden.
        if (state == 6) {
            val itemPayData = payData
            if (itemPayData == null) {
                topLabel.visibility = GONE
                return
            }
            val freeTryState = FreeTryManager.get().getFreeTryImp(itemPayData.getRxGoodsId()).state
            if (freeTryState == -1) {
                topLabel.visibility = GONE
                return
            }
        }

        // The discount badge sets a default drawable first, so something shows while the
        // configured image loads or if it is missing.
        if (state == 9) {
            bindDiscountLabel(price, originalPrice)
            topLabel.visibility = VISIBLE

            val url = navigationBean.getDiscountTagImg()
            topLabel.background = ContextCompat.getDrawable(context, R.drawable.eshop_navigation_discount_defult_icon)
            ImgUtil.initImage(context, topLabel, url, true)
            return
        }

        // Maps each state to its configured badge image; states 2 and 3 share the finish image,
        // and any other state gets an empty url.
        var url = when (state) {
            1 -> {
                navigationBean.getLimitFreeTagImg()
            }
            2 -> {
                navigationBean.getFinishTagImg()
            }
            3 -> {
                navigationBean.getFinishTagImg()
            }
            6 -> {
                navigationBean.getTrialTagImg()
            }
            7 -> {
                navigationBean.getNewTagImg()
            }
            8 -> {
                navigationBean.getHotTagImg()
            }
            else -> {
                ""
            }
        }

        // Every non-discount badge shows only an image, so any discount text left from an earlier
        // bind is hidden.
        topLabelText.visibility = GONE
        topLabel.visibility = VISIBLE
        // With no configured image, a built-in drawable matching the state is used.
        if (url.isNullOrEmpty()) {
            when(state) {
                1 -> {
                    topLabel.background = ContextCompat.getDrawable(context, R.drawable.eshop_navigation_free_defult_icon)
                }
                2 -> {
                    topLabel.background = ContextCompat.getDrawable(context, R.drawable.eshop_navigation_have_pay_defult_icon)
                }
                3 -> {
                    topLabel.background = ContextCompat.getDrawable(context, R.drawable.eshop_navigation_have_pay_defult_icon)
                }
                6 -> {
                    topLabel.background = ContextCompat.getDrawable(context, R.drawable.eshop_navigation_free_defult_icon)
                }
                7 -> {
                    topLabel.background = ContextCompat.getDrawable(context, R.drawable.eshop_navigation_new_defult_icon)
                }
                8 -> {
                    topLabel.background = ContextCompat.getDrawable(context, R.drawable.eshop_navigation_hot_defult_icon)
                }
            }
        } else {
            ImgUtil.initImage(context, topLabel, url, true)
        }
    }

    override fun setData(data: GoodsData) {
        // Order matters: pay data must be loaded before computeState reads it, and state must be
        // set before bindGoods draws the top badge.
        super.setData(data)
        payData = PayDataFactory.getFactory().create().getPayDataByGoodsId(data.getGoodsDetail().getGoodsID())
        if (payData != null) {
            data.setOriginPrice(payData!!.getOriginPrice())
            data.setPrice(payData!!.getPrice())
        }
        state = computeState(data)
        EshopLogUtil.d(logTag, "checkPayState setData：goodsId is ${data.getGoodsId()} state is $state")
        productDetail = ProductDetailManager.getProductDetail(data.getModuleId(), data.getGoodsId())
        bindGoods(data)
        bindImageClick(data)
        // Product info is requested only after productDetail and payData are in place.
        requestProductInfo()
    }

    open fun setBottomTag(data: GoodsData) {
        var price = data.getGoodsDetail().getPrice()
        // Non-international only, and only with a non-empty price. The string resource is the
        // default tag, replaced by the goods' own tag if present; e.g. tag "" and price "12" show
        // the resource text, a space, then "12".
        if (price.isNotEmpty() && !ShopManager.isInternationalApp()) { // 如果商品价格为空不设置标签
            var defaultPriceTag = AppContextProvider.getAppContext().getString(R.string.eshop_price_unit)

            if (!TextUtils.isEmpty(data.getGoodsDetail().getPriceTag())) {
                defaultPriceTag = data.getGoodsDetail().getPriceTag()
            }
            showBottomLabel("${defaultPriceTag} " + price)
        }
    }

    fun setBottomTagAlign(align : String) {
        // Assumes the label sits in a RelativeLayout; the cast throws otherwise.
        val layoutParams = labelBottom.layoutParams as RelativeLayout.LayoutParams
        when(align) {
            alignLeft -> {
                // Left returns early, leaving the layout's rules as they are.
                return
            }
            alignRight -> {
                // Right and center each drop ALIGN_PARENT_LEFT so it does not compete with the new
                // rule.
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.TRUE)
                layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_LEFT)
            }
            center -> {
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE)
                layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_LEFT)
            }
        }
        // Reassigning the params and requesting layout apply the changed rules.
        labelBottom.layoutParams = layoutParams
        labelBottom.requestLayout()
    }

    fun showBottomLabel(text : String) {
        labelBottomText.text = text
        labelBottom.visibility = VISIBLE
    }

    override fun onNavigationClick() {
        // The fixed label is sent as the button state of the show event.
        reportNavigationShow("跳转详情页")
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Each attach subscribes again and, when an item is bound, re-reads pay info on the UI
        // thread.
        subscribeRefreshAction()
        if (data != null) {
            HandlerUtil.runOnUiThread { refreshPayInfo() }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Drops the RxBus subscription so a detached view gets no refresh actions.
        unsubscribeRefresh()
    }

    fun unsubscribeRefresh() {
        refreshSubscription?.unsubscribe()
        refreshSubscription = null
    }

    fun reportNavigationShow(btnState : String) {
        val bean: EshopConfigBean? = ConfigManager.getInstance().getConfig()

        val sharjahConfig: EshopSharjahBean? = bean?.getSharjahConfig()
        // The section code can be null when no config or sharjah config exists; it is sent both as
        // the key and as a parameter.
        val sourceDes = sharjahConfig?.getSourceDes()

        val param: MutableMap<String?, String?> = HashMap()
        param["sectionCode"] = sourceDes
        param["style"] = style
        param["btnState"] = btnState

        // International apps add selectType only when the callback reports a subscription; other
        // apps always send the membership label.
        if (ShopManager.isInternationalApp()) {
            if (ShopManager.getCallback().haveSubscribe()) {
                param["selectType"] = "订阅"
            }
        } else {
            param["selectType"] = "会员"
        }

        // Goods id and name come from the bound item and are null before setData.
        val goodsData = getData()
        param["productId"] = goodsData?.getGoodsId()
        param["productName"] = goodsData?.getGoodsName()

        SharjahEventManager.get().recordNavigationShow(sourceDes, param)
    }

    fun reportNavigationClick(data: GoodsData, isGift : Boolean) {
        // For gifts the label follows the config's redeemed flag; non-gift clicks always send the
        // fixed detail-page label.
        var giftState = "未领取"

        if (isGift) {
            val bean = ConfigManager.getInstance().getConfig()
            if (bean?.getGiftConfig()?.getHasBeenRedeemed() == true) {
                giftState = "已领取"
            } else {
                giftState = "未领取"
            }
        } else {
            giftState = "跳转详情页"
        }

        val bean = ConfigManager.getInstance().getConfig()
        val sharjahConfig = bean?.getSharjahConfig()
        val sourceDes = sharjahConfig?.getSourceDes()

        val param: MutableMap<String?, String?> = HashMap()
        param["sectionCode"] = sourceDes
        param["style"] = style
        param["btnState"] = giftState
        
        if (ShopManager.isInternationalApp()) {
            if (ShopManager.getCallback().haveSubscribe()) {
                param["selectType"] = "订阅"
            }
        } else {
            param["selectType"] = "会员"
        }

        // Clicks always come from the image, so selectStyle is a fixed label.
        param["selectStyle"] = "图片"
        param["productId"]  = data.getGoodsId()
        param["productName"] = data.getGoodsName()
        SharjahEventManager.get().recordNavigationClick(sourceDes, param)
    }

    fun subscribeRefreshAction() {
        // Attaching again while still subscribed does not add a second subscriber.
        if (refreshSubscription != null) {
            return
        }

        refreshSubscription = RxBus.get().autoUnRegister(
            "HOME_REFRESH_ACTION",
            Action::class.java
        )
            .observeOn(Schedulers.io())
            .subscribe(object : Observer<Action> {

                override fun onError(e: Throwable) {

                }

                override fun onCompleted() {

                }

                override fun onNext(action: Action?) {
                    try {
                        // Before setData has found a pay record there is no goods id to match, so
                        // the action is dropped.
                        val pay = payData
                        if (pay == null) {
                            return
                        }

                        if ("KEY_REFRESH_ITEM" == action?.getKey()) {
                            val goodsId = action?.getGoodsId()
                            // 非全部刷新时只处理当前商品
                            if (TextUtils.equals(goodsId, "TAG_REFRESH_ALL_ITEM") || TextUtils.equals(goodsId, pay.getRxGoodsId())) {
                                if (data != null) {
                                    EshopLogUtil.d(logTag, "checkPayState getRxJava onNext：goodsId is ${action?.getGoodsId()} state is $state")
                                    EshopLogUtil.d(logTag, "checkPayState getRxJava onNext：purchaseList is ${AccountDataFactory.get().create().getPurchasedList()} ")
                                    HandlerUtil.runOnUiThread { refreshPayInfo() }
                                }
                            }
                        }
                    } catch (e: Exception) {
                        // Any exception inside the handler is logged instead of reaching the
                        // subscriber.
                        EshopLogUtil.logException(e)
                    }
                }
            })
    }

    fun reportNavigationClickFeedback(data : GoodsData, isGift: Boolean, isResume : Boolean) {
        // Same gift or detail label rules as reportNavigationClick; unlike it, no sectionCode
        // parameter is added.
        var giftState = "已领取"

        if (isGift) {
            val bean = ConfigManager.getInstance().getConfig()
            if (bean?.getGiftConfig()?.getHasBeenRedeemed() == true) {
                giftState = "已领取"
            } else {
                giftState = "未领取"
            }
        } else {
            giftState = "跳转详情页"
        }

        val bean = ConfigManager.getInstance().getConfig()
        val sharjahConfig = bean?.getSharjahConfig()
        val sourceDes = sharjahConfig?.getSourceDes()

        val param: MutableMap<String?, String?> = HashMap()
        param["style"] = style
        param["btnState"] = giftState
        if (ShopManager.isInternationalApp()) {
            if (ShopManager.getCallback().haveSubscribe()) {
                param["selectType"] = "订阅"
            }
        } else {
            param["selectType"] = "会员"
        }
        param["selectStyle"] = "图片"
        param["productId"]  = data.getGoodsId()
        param["productName"] = data.getGoodsName()
        // For gifts the action depends on isResume. Otherwise state 5 sends the version-mismatch
        // label and any other state sends the enter-detail label.
        if (isGift) {
            param["selectAction"] = if (!isResume) "跳转成功" else "已领取"
        } else {
            param["selectAction"] = if (state == 5) "商品版本不匹配" else "进入详情"
        }
        SharjahEventManager.get().recordNavigationClickFeedback(sourceDes, param)
    }
}
