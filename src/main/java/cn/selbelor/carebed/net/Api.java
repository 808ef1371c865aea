/*
 * Collects the server endpoint URLs as public static strings, each formed once at class
 * initialization by appending a fixed path to ROOT_URL, which is the base IP plus "/app". The base
 * comes from the JVM system property carebed.ip and falls back to a built-in default when that
 * property is unset. Java runs these static initializers in textual order, so IP has to stay above
 * ROOT_URL and ROOT_URL above every endpoint. The fields are not final, and assigning a new IP or
 * ROOT_URL at run time leaves the already built endpoint strings unchanged. The class only builds
 * strings and sends no requests.
 */
package cn.selbelor.carebed.net;

public class Api {
    /**
     * System.getProperty returns the default only when the key is absent, and it is read once,
     * when Api is first initialized, so setting carebed.ip later changes nothing. The value is
     * used as given: a base ending in a slash, say B/, yields ROOT_URL B//app.
     */
    public static String IP = System.getProperty("carebed.ip", "https://app.bedservice.example");  //正式

    /**
     * Every endpoint is this string plus its path: with base B, ROOT_URL is B/app and getHtml
     * below becomes B/app/common/getHtml.
     */
    public static String ROOT_URL = IP + "/app";

    /**
     * Paths carry no query string and no trailing slash; request parameters are left to whatever
     * code uses the URL.
     */
    public static String getHtml = ROOT_URL + "/common/getHtml";
    /**
     * 提交登录信息
     */
    public static String login = ROOT_URL + "/login/token";

    /**
     * With base B this is B/app/user/userInit, the only endpoint in the /user/ segment.
     */
    public static String userInit = ROOT_URL + "/user/userInit";

    /**
     * 扫描二维码
     */
    public static String scanQRcode = ROOT_URL + "/bus/scanQRcode";

    /**
     * Sits under /bus/user, so with base B it resolves to B/app/bus/user/identityUser.
     */
    public static String identityUser = ROOT_URL + "/bus/user/identityUser";

    /**
     * 绑定类型
     */
    public static String setleaseType = ROOT_URL + "/bus/user/setleaseType";

    /**
     * 提交注册信息
     */
    public static String register = ROOT_URL + "/login/register";
    /**
     * 忘记密码
     */
    public static String resetPwdBySmsCode = ROOT_URL + "/common/resetPwdBySmsCode";
    /**
     * 获取验证码
     */
    public static String getSmsCode = ROOT_URL + "/common/getSmsCode";


    /**
     * 首页数据
     */
    public static String index = ROOT_URL + "/index";
    /**
     * 获取医院列表
     */
    public static String hospitalAreaList = ROOT_URL + "/bus/work/hospitalAreaList";
    /**
     * 所有城市列表
     */
    public static String getallArea = ROOT_URL + "/common/area/getallArea";
    /**
     * 扫描床位二维码
     */
    public static String scanRoute = ROOT_URL + "/bus/getdeviceDetail";

    /**
     * 查询发票抬头
     */
    public static String getInvoiceTitle = ROOT_URL + "/order/getInvoiceTitle";

    /**
     * 通过字典类型查询字典数据
     */
    public static String getdictByType = ROOT_URL + "/common/getdictByType";

    /**
     * 我的消息
     */
    public static String messageList = ROOT_URL + "/bus/user/messageList";
    /**
     * 开发票订单
     */
    public static String orderListInvoice = ROOT_URL + "/order/orderListInvoice";
    /**
     * 发票记录
     */
    public static String invoiceList = ROOT_URL + "/order/invoiceList";
    /**
     * 开发票
     */
    public static String orderInvoice = ROOT_URL + "/order/orderInvoice";
    /**
     * 我的优惠券
     */
    public static String couponList = ROOT_URL + "/order/couponList";
    /**
     * 微信托收
     */
    public static String moneyPay = ROOT_URL + "/order/moneyPay";
    /**
     * 查询订单列表
     */
    public static String orderList = ROOT_URL + "/order/orderList";
    /**
     * 操作说明
     */
    public static String getHelpList = ROOT_URL + "/common/getHelpList";

    /**
     * 余额继续支付
     */
    public static String banlancePay = ROOT_URL + "/order/banlancePay";

    /**
     * 获取订单金额
     */
    public static String getOrderAmount = ROOT_URL + "/order/getOrderAmount";

    /**
     * 订单详情
     */
    public static String getOrderdetail = ROOT_URL + "/order/getOrderdetail";

    /**
     * 获取订单设备
     */
    public static String getOrderDerviceStatus = ROOT_URL + "/orderNew/getOrderDerviceStatus";

    /**
     * 获取余额信息
     */
    public static String reachageInfo = ROOT_URL + "/bus/user/reachagedetail";

    /**
     * For a base B this resolves to B/app/bus/user/deposits; the field name and the last path
     * segment match.
     */
    public static String deposits = ROOT_URL + "/bus/user/deposits";

    /**
     * 获取充值配置
     */
    public static String getRechargeconfig = ROOT_URL + "/bus/user/getRechargeconfig";

    /**
     * Sits directly under /bus rather than /bus/user, giving B/app/bus/addblance for a base B.
     */
    public static String addblance = ROOT_URL + "/bus/addblance";

    /**
     * 订单支付
     */
    public static String orderPay = ROOT_URL + "/order/orderPay";

    /**
     * 更换手机号获取本人的手机号
     */
    public static String getMobile = ROOT_URL + "/common/getMobile";

    /**
     * 建议反馈
     */
    public static String addProposal = ROOT_URL + "/bus/user/addProposal";

    /**
     * 故障申报
     */
    public static String addFault = ROOT_URL + "/bus/addFault";


    /**
     * 退款申请
     */
    public static String addOrderRefund = ROOT_URL + "/order/addOrderRefund";


    /**
     * 读取数据库参数配置类的字段值
     */
    public static String getPar = ROOT_URL + "/commonServer/getPar";
    /**
     * 验证当前用户是否绑定手机号
     */
    public static String verifyMobileBind = ROOT_URL + "/commonServer/verifyMobileBind";
    /**
     * 验证手机号
     */
    public static String verifyMobile = ROOT_URL + "/commonServer/verifyMobile";
    /**
     * 绑定手机号
     */
    public static String bindMobile = ROOT_URL + "/front/user/bindMobile";
    /**
     * 换绑手机号
     */
    public static String changeMobile = ROOT_URL + "/front/user/changeMobile";
    /**
     * url：/file/upload
     * 类型：POST
     * type（选填）：上传的文件类型，默认值为“image”，可选值为“image”（图片）、“video”（视频）、“auth”（免登录模块的文件），上传视频文件时需要传递type=video
     * file（必填）：请求参数名称为file，上传的文件。当前支持的文件格式类型有“jpg、jpeg、png、gif”
     */
    public static String upload = ROOT_URL + "/file/upload";
    /**
     * 登录成功之后更新信息或者完善信息调用此路口
     */
    public static String updateInfo = ROOT_URL + "/bus/user/updateInfo";

    /**
     * 登录验证
     */
    public static String faceLogin = ROOT_URL + "/userApi/faceLogin/login/token";


    /**
     * 用户登录类型接口
     */
    public static String getUserType = ROOT_URL + "/commonServer/getUserType";


    /**
     * 首页标签信息
     */
    public static String getTag = ROOT_URL + "/commonServer/getTag";


    /**
     * 用户支付方式查询列表
     */
    public static String payconfig = ROOT_URL + "/payconfig/page";


    /**
     * 更新用户个人信息
     */
    public static String updateMine = ROOT_URL + "/front/user/updateMine";

    /**
     * 初始化个人信息
     */
    public static String update = ROOT_URL + "/front/user/update";


    /**
     * 修改昵称
     */
    public static String upNickName = ROOT_URL + "/commonServer/upNickName";

    /**
     * 修改头像
     */
    public static String upAvatar = ROOT_URL + "/commonServer/upAvatar";

    /**
     * 获取VIP的接口
     */
    public static String rongGetUserInfo = ROOT_URL + "/commonServer/rongGetUserInfo";

    /**
     * 版本更新
     */
    public static String get_version = ROOT_URL + "/common/getVersion";

    /**
     * 认证
     */
    public static String certification = ROOT_URL + "/userApi/certification";

    /**
     * 意见建议
     */
    public static String addSuggest = ROOT_URL + "/waiterApi/addSuggest";

    /**
     * 我的消息
     */
    public static String myNews = ROOT_URL + "/userApi/myNews";

    /**
     * 消息详情
     */
    public static String newDetail = ROOT_URL + "/waiterApi/newDetail";

    /**
     * 我的信息
     */
    public static String userInfo = ROOT_URL + "/userApi/userInfo";

    /**
     * 我的评论
     */
    public static String myComment = ROOT_URL + "/userApi/myComment";

    /**
     * 首页信息
     */
    public static String homePageHead = ROOT_URL + "/userApi/homePageHead";


    /**
     * 精品推荐
     */
    public static String homePageRecom = ROOT_URL + "/userApi/homePageRecom";


    /**
     * 精品店和评论量筛选接口
     */
    public static String mapSerch = ROOT_URL + "/userApi/mapSerch";

    /**
     * 热门搜索
     */
    public static String hotSearch = ROOT_URL + "/userApi/hotSearch";

    /**
     * 名字搜索
     */
    public static String sendSearch = ROOT_URL + "/userApi/sendSearch";

    /**
     * 获取商品列表的品牌
     */
    public static String getBrandList = ROOT_URL + "/userApi/brand";

    /**
     * 获取商品列表
     */
    public static String shopServers = ROOT_URL + "/userApi/shopServers";

    /**
     * 获取商店详细信息
     */
    public static String shopDetail = ROOT_URL + "/userApi/shopDetail";

    /**
     * 品牌搜索接口
     */
    public static String brandSearch = ROOT_URL + "/userApi/brandSearch";

    /**
     * 店名搜索接口
     */
    public static String shopSearch = ROOT_URL + "/userApi/shopSearch";

    /**
     * 根据城市首字母获取站点列表
     */
    public static String getAreaBylocateAddress = ROOT_URL + "/userApi/getAreaBylocateAddress";

    /**
     * 首页搜索标签
     */
    public static String hotTag = ROOT_URL + "/userApi/hotTag";

    /**
     * 精品管家详情
     */
    public static String waiterDetail = ROOT_URL + "/userApi/waiterDetail";


    /**
     * 个人信息
     */
    public static String selfInfo = ROOT_URL + "/userApi/selfInfo";

    /**
     * 添加收藏和取消收藏
     */
    public static String addCollect = ROOT_URL + "/userApi/addCollect";

    /**
     * 取消收藏
     */
    public static String delCollect = ROOT_URL + "/userApi/delCollect";


    /**
     * 我的信息收藏
     */
    public static String collect = ROOT_URL + "/userApi/collect";


    /**
     * 获取管家的服务列表
     */
    public static String waiterServer = ROOT_URL + "/userApi/waiterServer";


    /**
     * 获取管家的评论的接口
     */
    public static String waiterComment = ROOT_URL + "/userApi/waiterComment";


    /*
     * 获取管家详细介绍接口
     */
    public static String waiterShows = ROOT_URL + "/userApi/waiterShows";


    /*
     * 获取商品详情接口
     */
    public static String proDetail = ROOT_URL + "/userApi/proDetail";

    /*
     * 删除订单
     */
    public static String delOrder = ROOT_URL + "/userApi/delOrder";


    /**
     * Like its neighbours it lives under /userApi, so with base B it is B/app/userApi/collectShow.
     */
    public static String collectShow = ROOT_URL + "/userApi/collectShow";

    /**
     * Resolves to B/app/userApi/proAllComment for a base B.
     */
    public static String proAllComment = ROOT_URL + "/userApi/proAllComment";

    /**
     * 交易记录
     */
    public static String tranRecord = ROOT_URL + "/userApi/tranRecord";


    /**
     * 获取我的收藏
     */
    public static String myCollect = ROOT_URL + "/userApi/myCollect";

    /**
     * 获取我的收藏
     */
    public static String collectPro = ROOT_URL + "/userApi/collectPro";

    /**
     * 取消收藏
     */
    public static String collectDelete = ROOT_URL + "/userApi/collectDelete";


    /**
     * 获取视频
     */
    public static String imageOrVideo = ROOT_URL + "/userApi/imageOrVideo";

    /**
     * 获取当前定位地址信息
     */
    public static String myAddress = ROOT_URL + "/userApi/myAddress";

    /**
     * 下单--初始化接口
     **/
    public static String orderInit = ROOT_URL + "/userApi/orderInit";

    /**
     * 根据服务id查询该服务的附加费的选择方式
     **/
    public static String expenses = ROOT_URL + "/userApi/expenses";

    /**
     * 提交订单前校验
     **/
    public static String checkDownOrder = ROOT_URL + "/userApi/checkDownOrder";

    /**
     * 提前保存原因
     **/
    public static String aheadCause = ROOT_URL + "/userApi/aheadCause2";

    /**
     * 订单提交
     **/
    public static String downOrder = ROOT_URL + "/userApi/downOrder";


    /**
     * 支付后修改状态
     **/
    public static String paySuccess = ROOT_URL + "/userApi/paySuccess";


    /**
     * app支付
     **/
    public static String appPay = ROOT_URL + "/pay/app";

    /**
     * 删除地址
     **/
    public static String deleteAddress = ROOT_URL + "/userApi/deleteAddress";

    /**
     * 添加地址
     **/
    public static String addAddress = ROOT_URL + "/userApi/addAddress";

    /**
     * 编辑地址
     **/
    public static String editAddress = ROOT_URL + "/userApi/editAddress";

    /**
     * 首页热销推荐接口
     **/
    public static String sales = ROOT_URL + "/userApi/sales";


    /**
     * 取消订单
     **/
    public static String cancelOrder = ROOT_URL + "/userApi/cancelOrder";


    /**
     * 获取订单的列表
     **/
    public static String myOrder = ROOT_URL + "/userApi/myOrder";

    /**
     * 获取订单倒计时信息
     **/
    public static String obliCount = ROOT_URL + "/userApi/obliCount";

    /**
     * 修改时间的接口
     **/
    public static String countDown = ROOT_URL + "/commonServer/countDown";


    /**
     * 获取订单详情
     **/
    public static String orderDetail = ROOT_URL + "/userApi/orderDetail";

    /**
     * 民警查询用户身份信息
     **/
    public static String police = ROOT_URL + "/userApi/police";

    /**
     * 订单开启服务,二次确认
     **/
    public static String startServer = ROOT_URL + "/userApi/startServer";

    /**
     * 订单退款
     **/
    public static String refund = ROOT_URL + "/userApi/refund";

    /**
     * 评论订单查询
     **/
    public static String userComment = ROOT_URL + "/userApi/userComment";

    /**
     * 用户订单评论上传
     **/
    public static String upComment = ROOT_URL + "/userApi/upComment";

    /**
     * 退款详情
     **/
    public static String refundDetail = ROOT_URL + "/userApi/refundDetail";

    /**
     * 民警信息
     **/
    public static String application = ROOT_URL + "/userApi/application";

    /**
     * 帮助中心
     **/
    public static String helpProblemList = ROOT_URL + "/waiterApi/helpProblemList";

    /**
     * 评论回复
     **/
    public static String commentReply = ROOT_URL + "/userApi/commentReply";

    /**
     * 下载链接
     **/
    public static String sharDownload = ROOT_URL + "/commonServer/sharDownload";

    /**
     * 二维码
     **/
    public static String friendQR = ROOT_URL + "/waiterApi/friendQR";

    /**
     * 分享二维码
     **/
    public static String myFriend = ROOT_URL + "/waiterApi/myFriend";

    /**
     * 获取省市的下级地区和医院
     **/
    public static String getAreaHospital = ROOT_URL + "/common/getAreaHospital";


    /*****************************************
     **                公用                            **
     ****************************************/
    /**
     * 订单退款接口
     **/
    public static String orderRollback = ROOT_URL + "/order/orderRollback";


    /**
     * 取消超时订单
     */
    public static String cancelOverTimeOrder = ROOT_URL + "/order/cancelOverTimeOrder";

}
