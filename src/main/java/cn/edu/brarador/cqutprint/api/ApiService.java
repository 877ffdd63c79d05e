/*
 * Declares the client's HTTP endpoints as a Retrofit interface. Retrofit builds the
 * implementation, and each method turns its arguments into one request and returns an RxJava 1
 * Observable for the decoded reply. Paths without a leading slash resolve under the base URL.
 * Paths with a leading slash resolve from the host root, and methods marked with @Url take their
 * whole target from the caller. Request bodies arrive as ready-made OkHttp RequestBody objects, so
 * whoever builds them fixes the encoding and content type. Most replies are read into the BaseResp
 * envelope with a typed payload, and the interface itself keeps no state and enforces no call
 * order.
 */
package cn.edu.brarador.cqutprint.api;

import cn.edu.brarador.cqutprint.api.domain.AddToPrintListBean;
import cn.edu.brarador.cqutprint.api.domain.Address;
import cn.edu.brarador.cqutprint.api.domain.BaseResp;
import cn.edu.brarador.cqutprint.api.domain.BinduserInfo;
import cn.edu.brarador.cqutprint.api.domain.ClassifyInfo;
import cn.edu.brarador.cqutprint.api.domain.Coupon;
import cn.edu.brarador.cqutprint.api.domain.DeliveryType;
import cn.edu.brarador.cqutprint.api.domain.EditAddressResponse;
import cn.edu.brarador.cqutprint.api.domain.ErrorInfo;
import cn.edu.brarador.cqutprint.api.domain.FileItem2;
import cn.edu.brarador.cqutprint.api.domain.FilePrices;
import cn.edu.brarador.cqutprint.api.domain.HotWords;
import cn.edu.brarador.cqutprint.api.domain.Info;
import cn.edu.brarador.cqutprint.api.domain.IntegralOrder;
import cn.edu.brarador.cqutprint.api.domain.LoginBean;
import cn.edu.brarador.cqutprint.api.domain.MachineInfo;
import cn.edu.brarador.cqutprint.api.domain.MenuInfo;
import cn.edu.brarador.cqutprint.api.domain.Message;
import cn.edu.brarador.cqutprint.api.domain.NewPrintPriceBean;
import cn.edu.brarador.cqutprint.api.domain.NewhighHome;
import cn.edu.brarador.cqutprint.api.domain.NoticeList;
import cn.edu.brarador.cqutprint.api.domain.OrderItem;
import cn.edu.brarador.cqutprint.api.domain.OssInfo;
import cn.edu.brarador.cqutprint.api.domain.PointAccount;
import cn.edu.brarador.cqutprint.api.domain.PointRecord;
import cn.edu.brarador.cqutprint.api.domain.PreQueue;
import cn.edu.brarador.cqutprint.api.domain.PrintorList;
import cn.edu.brarador.cqutprint.api.domain.PrintorSupportBean;
import cn.edu.brarador.cqutprint.api.domain.Province;
import cn.edu.brarador.cqutprint.api.domain.RefundPaiedReason;
import cn.edu.brarador.cqutprint.api.domain.RefundReason;
import cn.edu.brarador.cqutprint.api.domain.RegistrationIdInfo;
import cn.edu.brarador.cqutprint.api.domain.ReportResponse;
import cn.edu.brarador.cqutprint.api.domain.ShareInfoResponse;
import cn.edu.brarador.cqutprint.api.domain.ShareResponse;
import cn.edu.brarador.cqutprint.api.domain.SignTimes;
import cn.edu.brarador.cqutprint.api.domain.Terminal;
import cn.edu.brarador.cqutprint.api.domain.Terms;
import cn.edu.brarador.cqutprint.api.domain.UpdateInfo;
import cn.edu.brarador.cqutprint.api.domain.UpdateUserInfoResponse;
import cn.edu.brarador.cqutprint.api.domain.activity.ActivityBgImage;
import cn.edu.brarador.cqutprint.api.domain.activity.ActivityLink;
import cn.edu.brarador.cqutprint.api.domain.activity.ActivityStatus;
import cn.edu.brarador.cqutprint.api.domain.activity.ActivityStatusResult;
import cn.edu.brarador.cqutprint.api.domain.activity.SchoolActivityDetail;
import cn.edu.brarador.cqutprint.api.domain.ads.AdsList;
import cn.edu.brarador.cqutprint.api.domain.coupon.ActivityJoinRes;
import cn.edu.brarador.cqutprint.api.domain.coupon.CouponFirstModel;
import cn.edu.brarador.cqutprint.api.domain.coupon.CouponRechargeModel;
import cn.edu.brarador.cqutprint.api.domain.ktdomain.BigGiftPackage;
import cn.edu.brarador.cqutprint.api.domain.ktdomain.Card;
import cn.edu.brarador.cqutprint.api.domain.ktdomain.CardBuyResponse;
import cn.edu.brarador.cqutprint.api.domain.ktdomain.CardHistory;
import cn.edu.brarador.cqutprint.api.domain.ktdomain.CardInfo;
import cn.edu.brarador.cqutprint.api.domain.ktdomain.ChangePhone;
import cn.edu.brarador.cqutprint.api.domain.ktdomain.CoinReceive;
import cn.edu.brarador.cqutprint.api.domain.ktdomain.DeleteResponse;
import cn.edu.brarador.cqutprint.api.domain.ktdomain.DifferenceResponse;
import cn.edu.brarador.cqutprint.api.domain.ktdomain.GetWord;
import cn.edu.brarador.cqutprint.api.domain.ktdomain.LinkShare;
import cn.edu.brarador.cqutprint.api.domain.ktdomain.LinkShareObtainR;
import cn.edu.brarador.cqutprint.api.domain.ktdomain.MenuItem;
import cn.edu.brarador.cqutprint.api.domain.ktdomain.OrderInfo321Code;
import cn.edu.brarador.cqutprint.api.domain.ktdomain.OrderSuccessShare;
import cn.edu.brarador.cqutprint.api.domain.ktdomain.PaperCheckHistory;
import cn.edu.brarador.cqutprint.api.domain.ktdomain.PaperCheckResult;
import cn.edu.brarador.cqutprint.api.domain.ktdomain.PaperDoc;
import cn.edu.brarador.cqutprint.api.domain.ktdomain.PaperOrderId;
import cn.edu.brarador.cqutprint.api.domain.ktdomain.PaperPackage;
import cn.edu.brarador.cqutprint.api.domain.ktdomain.PaperParseResponse;
import cn.edu.brarador.cqutprint.api.domain.ktdomain.PaperPayResult;
import cn.edu.brarador.cqutprint.api.domain.ktdomain.PaperPrice;
import cn.edu.brarador.cqutprint.api.domain.ktdomain.PaperShare;
import cn.edu.brarador.cqutprint.api.domain.ktdomain.PaperShareInfo;
import cn.edu.brarador.cqutprint.api.domain.ktdomain.PaperTag;
import cn.edu.brarador.cqutprint.api.domain.ktdomain.PaperTypes;
import cn.edu.brarador.cqutprint.api.domain.ktdomain.PaperUploadResponse;
import cn.edu.brarador.cqutprint.api.domain.ktdomain.PaperUserFlag;
import cn.edu.brarador.cqutprint.api.domain.ktdomain.PaperWordPayResponse;
import cn.edu.brarador.cqutprint.api.domain.ktdomain.PointPayResponse;
import cn.edu.brarador.cqutprint.api.domain.ktdomain.PoolRes;
import cn.edu.brarador.cqutprint.api.domain.ktdomain.PreMachineData;
import cn.edu.brarador.cqutprint.api.domain.ktdomain.PricesResponse;
import cn.edu.brarador.cqutprint.api.domain.ktdomain.PrintResult;
import cn.edu.brarador.cqutprint.api.domain.ktdomain.PrintShopStatus;
import cn.edu.brarador.cqutprint.api.domain.ktdomain.PrinterFunction;
import cn.edu.brarador.cqutprint.api.domain.ktdomain.PrintorFunction;
import cn.edu.brarador.cqutprint.api.domain.ktdomain.QueueResponse;
import cn.edu.brarador.cqutprint.api.domain.ktdomain.QueueStatus;
import cn.edu.brarador.cqutprint.api.domain.ktdomain.SchoolPrinterInfo;
import cn.edu.brarador.cqutprint.api.domain.ktdomain.ShopSchool;
import cn.edu.brarador.cqutprint.api.domain.ktdomain.SignInfo;
import cn.edu.brarador.cqutprint.api.domain.ktdomain.StepPrice;
import cn.edu.brarador.cqutprint.api.domain.ktdomain.Store;
import cn.edu.brarador.cqutprint.api.domain.ktdomain.StoreMachine;
import cn.edu.brarador.cqutprint.api.domain.ktdomain.TaskItem;
import cn.edu.brarador.cqutprint.api.domain.ktdomain.TimeZoneData;
import cn.edu.brarador.cqutprint.api.domain.ktdomain.WenKu;
import cn.edu.brarador.cqutprint.api.domain.ktdomain.newCoupon;
import cn.edu.brarador.cqutprint.api.domain.ktdomain.newScanOrderInfo;
import cn.edu.brarador.cqutprint.api.domain.ktdomain.paperDltPayStatus;
import cn.edu.brarador.cqutprint.api.domain.libraray.Article;
import cn.edu.brarador.cqutprint.api.domain.libraray.Libbean;
import cn.edu.brarador.cqutprint.api.domain.libraray.MyLibBean;
import cn.edu.brarador.cqutprint.api.domain.libraray.OrderListBean;
import cn.edu.brarador.cqutprint.api.domain.micro.MicroMachineInfo;
import cn.edu.brarador.cqutprint.api.domain.micro.MicroPrintDetailList;
import cn.edu.brarador.cqutprint.api.domain.micro.MicroPrintListInfo;
import cn.edu.brarador.cqutprint.api.domain.micro.MicroPrintorSupportBean;
import cn.edu.brarador.cqutprint.api.domain.micro.TaskStatusInfo;
import cn.edu.brarador.cqutprint.api.domain.oss.OSSbean;
import cn.edu.brarador.cqutprint.api.domain.pay.Money2Points;
import cn.edu.brarador.cqutprint.api.domain.pay.RMB2Points;
import cn.edu.brarador.cqutprint.api.domain.requestBean.OrderId;
import cn.edu.brarador.cqutprint.api.domain.requestBean.RefundOrder;
import cn.edu.brarador.cqutprint.api.domain.school.School;
import cn.edu.brarador.cqutprint.api.domain.smalldevice.SmallDeviceContactInfo;
import cn.edu.brarador.cqutprint.api.domain.smalldevice.SmallMachineInfo;
import cn.edu.brarador.cqutprint.api.domain.smalldevice.USBStickFiles;
import cn.edu.brarador.cqutprint.api.domain.smalldevice.UsbUploadRes;
import cn.edu.brarador.cqutprint.api.domain.user.UserInfo;
import cn.edu.brarador.cqutprint.viewmodels.OssBackResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

import rx.Observable;

public interface ApiService {

    /**
     * Retrofit passes a RequestBody through without any converter, so the JSON or form encoding
     * and its media type are whatever the caller built. login2 and oneClickLogin read the same
     * LoginBean payload but post to a URL the caller supplies.
     */
    @POST("user/login")
    Observable<BaseResp<LoginBean>> login(@Body RequestBody body);
    /**
     * Sends the numeric school_id and reads a list of MachineInfo. getMachineInfoByName hits the
     * same machine/info path with machine_name instead and reads a list of SmallMachineInfo, so
     * one path is decoded into two shapes depending on which method is called.
     */
    @GET("machine/info")
    Observable<BaseResp<List<MachineInfo>>> getMachineInfo(@Query("school_id") int schoolID);

    /**
     * A null front_channel_name is dropped from the query string rather than sent as an empty
     * value, while the int school_id is always present.
     */
    @GET("common/menu")
    Observable<BaseResp<List<MenuInfo>>> getMenuInfo(@Query("school_id") int schoolID,@Query("front_channel_name")String front_channel_name);

    /**
     * Query values are appended in parameter order. For example, (1, 1, 10) builds
     * library/recommend?types=1&pagenumber=1&pagesize=10.
     */
    @GET("library/recommend")
    Observable<BaseResp<Libbean>> getHotRecommend(@Query("types") int BC,@Query("pagenumber") int pagenumber,@Query("pagesize") int pagesize);

    /**
     * Declared exactly like getHotRecommend, so the same arguments produce the same request. For
     * example, (2, 1, 20) gives library/recommend?types=2&pagenumber=1&pagesize=20.
     */
    @GET("library/recommend")
    Observable<BaseResp<Libbean>> getHotAticle(@Query("types") int BC,@Query("pagenumber") int pagenumber,@Query("pagesize") int pagesize);

    /**
     * Posts the caller's body to library/collection and reads the payload as Info.
     */
    @POST("library/collection")
    Observable<BaseResp<Info>> like(@Body RequestBody body);

    /**
     * The single int is sent under the key type, so a value such as 0 still appears as type=0.
     */
    @GET("library/category")
    Observable<BaseResp<List<ClassifyInfo>>> getClassifyList(@Query("type") int type);

    /**
     * All five values are primitives, so every key is always sent. For example, (0, 3, 1, 20, 1)
     * gives activity_id=0&category_code=3&pagenumber=1&pagesize=20&order=1.
     */
    @GET("library/categoryfiles")
    Observable<BaseResp<Libbean>> getFileList(@Query("activity_id") int aid,@Query("category_code") int category_code,@Query("pagenumber") int pagenumber,@Query("pagesize") int pagesize,@Query("order") int order);

    /**
     * Shares the user/library path with getLibrary but as a POST. The reply is declared
     * BaseResp<Void>, so no payload type is read beyond the envelope.
     */
    @POST("user/library")
     Observable<BaseResp<Void>> fileOperation(@Body RequestBody body);
    /**
     * The Java parameter status goes out under the key status_code, followed by the two paging
     * keys.
     */
    @GET("user/library")
    Observable<BaseResp<MyLibBean>> getLibrary(@Query("status_code") int status,@Query("pagenumber") int pagenumber,@Query("pagesize") int pagesize);

    /**
     * Sends user_id as a query value next to file_id and type. The payload is read as Article, the
     * same element type that getToPrintList returns.
     */
    @GET("library/preview")
    Observable<BaseResp<Article>> preview(@Query("file_id") int file_id,@Query("user_id") int user_id,@Query("type") int type);

    /**
     * The machine name is the only query value. A null name removes the key entirely and leaves a
     * bare orders/paid/order/v2 request.
     */
    @GET("orders/paid/order/v2")
    Observable<BaseResp<MicroPrintListInfo>> getMicroPrintList(@Query("machine_name") String machineName);

    /**
     * Combines the string machine_name with int order_id and type on the v2 function-info path and
     * reads a MicroPrintorSupportBean.
     */
    @GET("machine/functioninfo/order/v2")
    Observable<BaseResp<MicroPrintorSupportBean>> getMicroSupportPrint(@Query("machine_name") String machineName,@Query("order_id") int order_id,@Query("type") int type);

    /**
     * The path value is percent-encoded before substitution, so a randomNum containing a slash
     * becomes %2F inside one segment. The payload class is written fully qualified because the
     * imported retrofit2.http.Url annotation already owns the simple name Url.
     */
    @GET("public/{randomNum}")
    Observable<BaseResp<cn.edu.brarador.cqutprint.api.domain.Url>> getUrl(@Path("randomNum") String randomNum,@Query("front_channel_name")String front_channel_name);

    /**
     * Posts to common/binduser and reads the payload as BinduserInfo.
     */
    @POST("common/binduser")
    Observable<BaseResp<BinduserInfo>> extractor(@Body RequestBody body);

    /**
     * Both values travel as GET query strings, data first and then id. The reply declares no
     * payload.
     */
    @GET("authorization/u")
    Observable<BaseResp<Void>> scanLogin(@Query("data") String data,@Query("id") String id);

    /**
     * The channel name is the only input. If it is null, the request is a bare GET on version.
     */
    @GET("version")
    Observable<BaseResp<UpdateInfo>> getVersionInfo(@Query("front_channel_name")String front_channel_name);

    /**
     * Takes no arguments. The reply's payload is a CouponRechargeModel rather than a list of
     * Coupon.
     */
    @GET("recharge/coupons")
    Observable<BaseResp<CouponRechargeModel>> getCouponList();

    /**
     * Also takes no arguments. It reads a CouponFirstModel from the recharge/success/coupons path.
     */
    @GET("recharge/success/coupons")
    Observable<BaseResp<CouponFirstModel>> getRechargeSuccessCouponList();

    /**
     * Takes no arguments and reads an ActivityBgImage.
     */
    @GET("activity/promotion")
    Observable<BaseResp<ActivityBgImage>> getActivityImageBg();
    /**
     * Sends school_id on the bare promotion path and reads a list of SchoolActivityDetail.
     */
    @GET("promotion")
    Observable<BaseResp<List<SchoolActivityDetail>>> getActivityDetailBySchoolID(@Query("school_id") int schoolID);

    /**
     * The leading slash makes Retrofit resolve from the host root, discarding any path in the base
     * URL. With a base ending in /v1/, activity/status maps to /v1/activity/status, but this call
     * maps to /activity/join.
     */
    @POST("/activity/join")
    Observable<BaseResp<ActivityJoinRes>> getActivityJoin(@Body RequestBody body);

    /**
     * Both app_id and order_number are strings, and a null value drops its key.
     */
    @GET("activity/shareurl")
    Observable<BaseResp<ActivityLink>> getActivityShareUrl(@Query("app_id") String app_id,@Query("order_number") String order_number);

    /**
     * The int type is always sent, and the payload is read as ActivityStatus.
     */
    @GET("activity/status")
    Observable<BaseResp<ActivityStatus>> getActivityStatus(@Query("type") int type);

    /**
     * Builds the same user/jpush GET as bindUserRegistrationID. Each reads a String payload.
     */
    @GET("user/jpush")
    Observable<BaseResp<String>> registrationSave(@Query("registration_id") String registrationId);
    /**
     * A null registration id drops the only query key, leaving a bare user/jpush request.
     */
    @GET("user/jpush")
    Observable<BaseResp<String>> bindUserRegistrationID(@Query("registration_id") String registrationId);

    /**
     * order_id is a long, so ids beyond the int range pass through unchanged. For example,
     * 3000000000 is sent as order_id=3000000000.
     */
    @GET("activity/order-paid/share/url")
    Observable<BaseResp<OrderSuccessShare>> orderSuccessShare(@Query("order_id") long order_id,
                                                              @Query("front_channel_name") String front_channel_name);

    /**
     * This is one of three getCoupons overloads, which Retrofit tells apart by Java signature
     * rather than by name. pay_money is a float turned into text with String.valueOf, so 12.5f
     * becomes pay_money=12.5. The two list-named values are sent exactly as the given strings.
     */
    @GET("user/coupons/status")
    Observable<BaseResp<List<Coupon>>> getCoupons(@Query("school_id") int schoolId,
                                                    @Query("front_channel_name") String front_channel_name,
                                                  @Query("print_service_type_code_list") String print_service_type_code_list,
                                                  @Query("pay_money") float pay_money,
                                                  @Query("status_ids") String status_ids);

    /**
     * Takes no arguments and reads a list of Address from orders/deliveryaddress.
     */
    @GET("orders/deliveryaddress")
    Observable<BaseResp<List<Address>>> getAddress();

    /**
     * POST on the same path as getAddress. It reads an EditAddressResponse rather than the address
     * list.
     */
    @POST("orders/deliveryaddress")
    Observable<BaseResp<EditAddressResponse>> editAddress(@Body RequestBody body);

    /**
     * Declared as a raw BaseResp, so the payload has no declared type. refundOrderDtl issues a GET
     * on this same path and reads a RefundOrder.
     */
    @POST("order/printed/error/order")
    Observable<BaseResp> postPaiedRefundReasonsInfo(@Body RequestBody body);
    /**
     * Posts to the del sub-path and declares no payload.
     */
    @POST("order/printed/error/order/del")
    Observable<BaseResp<Void>> deleteErrorRefund(@Body RequestBody body);

    /**
     * Takes no arguments and reads a list of RefundPaiedReason.
     */
    @GET("refund/refund_work_order")
    Observable<BaseResp<List<RefundPaiedReason>>> getPaiedRefundReasonsInfo();

    /**
     * order_id is a string here, while most other order ids in this interface are long. The text
     * is sent as given, without any numeric check.
     */
    @GET("order/printed/error/order")
    Observable<BaseResp<RefundOrder>>refundOrderDtl(@Query("data") String data,@Query("order_id") String order_id);

    /**
     * Returns QueueResponse directly instead of a BaseResp, so the whole reply body is decoded as
     * that type. addQueueNew posts to the orders/terminal/scan path with the same response type.
     */
    @POST("shop/scan-order/queue")
    Observable<QueueResponse> addQueue(@Body RequestBody body);
    /**
     * Uses the orders/terminal/scan/order prefix, which differenceQueueNew, queueStatusNew and
     * printResultNew also use.
     */
    @POST("orders/terminal/scan/order/queue")
    Observable<QueueResponse> addQueueNew(@Body RequestBody body);

    /**
     * Reads a DifferenceResponse inside BaseResp. This differs from addQueue, which takes no
     * envelope.
     */
    @POST("shop/scan-order/price-difference")
    Observable<BaseResp<DifferenceResponse>> differenceQueue(@Body RequestBody body);
    /**
     * Same body and response types as differenceQueue, sent under the newer path.
     */
    @POST("orders/terminal/scan/order/price-difference")
    Observable<BaseResp<DifferenceResponse>> differenceQueueNew(@Body RequestBody body);

    /**
     * The Java parameter id is sent as school_id.
     */
    @GET("orders/bigorderdelivery")
    Observable<BaseResp<List<DeliveryType>>> getDeliveryType(@Query("school_id") int id);

    /**
     * The query key is the upper-case MD5, sent with the filename. The reply is a FileItem2, the
     * same type that quickUpload returns.
     */
    @GET("files")
    Observable<BaseResp<FileItem2>> checkMD5(@Query("MD5") String md5, @Query("filename") String filename);

    /**
     * The whole string fills a single path segment and is percent-encoded. A slash or space inside
     * it becomes %2F or %20 instead of a new segment, so any separator between hash and name must
     * already be in the string.
     */
    @POST("files/{md5AndFileName}")
    Observable<BaseResp<FileItem2>> quickUpload(@Path("md5AndFileName") String md5AndFileName, @Body RequestBody body);

    /**
     * Posts to the same v3 pricing path as countMoneyNew. Only the declared payload differs:
     * FilePrices here and PricesResponse there.
     */
    @POST("wallet/pay/filetotalprice/v3")
    Observable<BaseResp<FilePrices>> countMoney(@Body RequestBody body);

    /**
     * Sends the same request as countMoney but decodes the payload into PricesResponse.
     */
    @POST("wallet/pay/filetotalprice/v3")
    Observable<BaseResp<PricesResponse>> countMoneyNew(@Body RequestBody body);

    /**
     * Inserts into the to-print list and reads an AddToPrintListBean.
     */
    @POST("toprintorder/insert")
    Observable<BaseResp<AddToPrintListBean>> toprintorder(@Body RequestBody body);
    /**
     * Updates the to-print list and declares no payload.
     */
    @POST("toprintorder/update")
    Observable<BaseResp<Void>> updateToprintList(@Body RequestBody body);
    /**
     * Reads an OrderId, the same payload type that recharge returns for its points order.
     */
    @POST("orders/online/order/v3")
    Observable<BaseResp<OrderId>> addOrder(@Body RequestBody body);

    /**
     * Reads the to-print list as a list of Article.
     */
    @GET("toprintorder")
    Observable<BaseResp<List<Article>>> getToPrintList();

    /**
     * Deletion is a POST to the del sub-path and returns a DeleteResponse.
     */
    @POST("toprintorder/del")
    Observable<BaseResp<DeleteResponse>> deleteToPrintList(@Body RequestBody body);

    /**
     * POST to common/sms with a body. getCode issues a GET on the same path with query values
     * instead.
     */
    @POST("common/sms")
    Observable<BaseResp> postCode(@Body RequestBody body);

    /**
     * Posts to wallet/pay and reads an IntegralOrder.
     */
    @POST("wallet/pay")
    Observable<BaseResp<IntegralOrder>> integralPay(@Body RequestBody body);

    /**
     * Paging values come first and the channel last. A null channel drops its key.
     */
    @GET("province")
    Observable<BaseResp<List<Province>>> getProvince(@Query("pagenumber") int pagenumber, @Query("pagesize") int pagesize,
                                                     @Query("front_channel_name") String front_channel_name);

    /**
     * The Java parameter id is sent as province_id ahead of the paging keys.
     */
    @GET("province/school")
    Observable<BaseResp<List<School>>> getSchoolByProvinceID(@Query("province_id") int id, @Query("pagenumber") int pagenumber,
                                                             @Query("pagesize") int pagesize,
                                                             @Query("front_channel_name") String front_channel_name);

    /**
     * The keyword is percent-encoded, so spaces and non-ASCII characters are sent as escapes.
     */
    @GET("school/search")
    Observable<BaseResp<List<School>>> searchSchool(@Query("keyword") String keyword, @Query("pagenumber") int pagenumber,
                                                    @Query("pagesize") int pagesize,
                                                    @Query("front_channel_name") String front_channel_name);

    /**
     * Takes no arguments and reads every School that the endpoint returns in one list.
     */
    @GET("school")
    Observable<BaseResp<List<School>>> getSchoolList();

    /**
     * Identical parameter list to getCode, differing only by the v2 path. The Java parameter
     * sms_type goes out under the key type.
     */
    @GET("common/sms/v2")
    Observable<BaseResp> getCodeV2(@Query("cellphone") String phone,
                                 @Query("order_number")String order_number,
                                 @Query("type") String sms_type);

    /**
     * Sends cellphone, order_number and type. The reply is a raw BaseResp with no typed payload.
     */
    @GET("common/sms")
    Observable<BaseResp> getCode(@Query("cellphone") String phone,
                                 @Query("order_number")String order_number,
                                 @Query("type") String sms_type);

    /**
     * Both the GET here and the POST in sign read a SignTimes payload.
     */
    @GET("user/signin")
    Observable<BaseResp<SignTimes>> showSignDay(@Query("front_channel_name") String front_channel_name);

    /**
     * POST on user/signin with the caller's body.
     */
    @POST("user/signin")
    Observable<BaseResp<SignTimes>> sign(@Body RequestBody body);

    /**
     * The reply is a raw BaseResp, so no payload type is declared.
     */
    @POST("user/register")
    Observable<BaseResp> register(@Body RequestBody body);

    /**
     * Posts to user/info/retrievepassword and reads a raw BaseResp.
     */
    @POST("user/info/retrievepassword")
    Observable<BaseResp> changePwd(@Body RequestBody body);

    /**
     * Reads a String payload.
     */
    @POST("user/info/updatepassword")
    Observable<BaseResp<String>> updatepassword(@Body RequestBody body);

    /**
     * Reads a String payload, as updatepassword does.
     */
    @POST("user/info/phone")
    Observable<BaseResp<String>> changePhone(@Body RequestBody body);

    /**
     * Paging values precede the keyword in the query string, and the keyword is percent-encoded.
     */
    @GET("library/search")
    Observable<BaseResp<Libbean>> search(@Query("pagenumber") int pagenumber,
                                         @Query("pagesize") int pagesize,
                                         @Query("keyword") String keyword);

    /**
     * school_id follows the paging values, and all three are always sent.
     */
    @GET("library/printrelated")
    Observable<BaseResp<Libbean>> getRelativeArticle(@Query("pagenumber") int pagenumber,
                                                     @Query("pagesize") int pagesize,
                                                     @Query("school_id") int school_id);

    /**
     * Takes no arguments and reads a list of HotWords.
     */
    @GET("library/hotwords")
    Observable<BaseResp<List<HotWords>>> getHotWords();

    /**
     * Builds the same user/orders/v5 request as orderList. This method declares the payload as a
     * list of OrderItem, while orderList declares OrderListBean.
     */
    @GET("user/orders/v5")
    Observable<BaseResp<List<OrderItem>>> errorOrderList(@Query("type") String type, @Query("pagenumber") int pagenumber, @Query("pagesize") int pagesize, @Query("status") int status);


    /**
     * type is a string, so a null drops it, while the three ints are always present.
     */
    @GET("user/orders/v5")
    Observable<BaseResp<OrderListBean>> orderList(@Query("type") String type,
                                                              @Query("pagenumber") int pagenumber,
                                                              @Query("pagesize") int pagesize,
                                                              @Query("status") int status);

    /**
     * Order deletion is a POST to the bare orders path and declares no payload.
     */
    @POST("orders")
    Observable<BaseResp<Void>> delOrder(@Body RequestBody body);

    /**
     * The channel is sent first, then pagenumber and pagesize.
     */
    @GET("notifications")
    Observable<BaseResp<NoticeList>> myMessage(@Query("front_channel_name")String  front_channel_name,@Query("pagenumber") int pagenumber, @Query("pagesize") int pagesize);

    /**
     * Declares Observable<String> without BaseResp, so no envelope is unwrapped for the caller.
     */
    @POST("notifications")
    Observable<String> delMessage(@Body RequestBody body);

    /**
     * Only the channel is sent, and the reply is a list of RefundReason.
     */
    @GET("refund")
    Observable<BaseResp<List<RefundReason>>> getRefundReason(@Query("front_channel_name") String front_channel_name);

    /**
     * POST on the same refund path, reading a Message payload.
     */
    @POST("refund")
    Observable<BaseResp<Message>> refund(@Body RequestBody body);

    /**
     * Also reads a Message payload.
     */
    @POST("library/report")
    Observable<BaseResp<Message>> report(@Body RequestBody body);

    /**
     * Takes no arguments and reads an OSSbean.
     */
    @GET("common/osssts")
    Observable<BaseResp<OSSbean>> getOssAuth();

    @POST
    Observable<BaseResp<OssBackResponse>> ossBack(@Url String url, @Body RequestBody body);

    /**
     * Reads the reply as a list of ShareResponse.
     */
    @POST("library/sharefile")
    Observable<BaseResp<List<ShareResponse>>> shareFile(@Body RequestBody body);

    /**
     * The leading slash resolves from the host root, bypassing any path in the base URL.
     */
    @GET("/library/selected")
    Observable<BaseResp<List<WenKu>>> getWenKuRecommend();

    /**
     * Reads a ShareInfoResponse payload.
     */
    @POST("share/file")
    Observable<BaseResp<ShareInfoResponse>> postShareEveryone(@Body RequestBody body);

    @POST
    Observable<BaseResp> deleteShareEveryone(@Url()  String url,@Body RequestBody body);

    //----------------------mosaic--------------------
    @POST("/crop/mosaic")
    Observable<BaseResp<OssInfo>> getMosaicPic(@Body RequestBody body);

    /**
     * Each map entry becomes key=value in the map's iteration order. Retrofit rejects a null key
     * or value with an IllegalArgumentException when the request is built. The leading slash
     * resolves from the host root.
     */
    @GET("/school/location/v2")
    Observable<BaseResp<List<Store>>> getNearbyStore(@QueryMap Map<String,String> maps);

    /**
     * Same map form as getNearbyStore, but without the leading slash, so it stays under the base
     * path.
     */
    @GET("school/search/v3")
    Observable<BaseResp<List<Store>>> searchStore(@QueryMap Map<String,String> maps);

    /**
     * Leading slash again. A single Store is read rather than a list.
     */
    @GET("/school/info/v2")
    Observable<BaseResp<Store>> getStoreInfo(@QueryMap Map<String,String> maps);

    /**
     * school_id is a string here, while getTerminal and getMachineInfo take an int.
     */
    @GET("school/machine/v2")
    Observable<BaseResp<StoreMachine>> getStoreMachines(@Query("school_id") String storeID);

    /**
     * Reads a PreMachineData from the pre_order function path.
     */
    @POST("school/functioninfo/pre_order")
    Observable<BaseResp<PreMachineData>> getPreMachineInfo(@Body RequestBody body);

    /**
     * The Java parameter pageIndex is sent under the key total_page. All three values are strings,
     * so a null drops its key.
     */
    @GET("appointment/timeframe")
    Observable<BaseResp<TimeZoneData>> getPreTimeZone(@Query("machine_id") String machineID,
                                                      @Query("appointment_day") String appointDay,
                                                      @Query("total_page") String pageIndex);

    /**
     * Takes no arguments and reads a PreQueue.
     */
    @GET("user/toprintcount")
    Observable<BaseResp<PreQueue>> getPrintCount();

    /**
     * The reply is a raw BaseResp.
     */
    @POST("appointment/rebook")
    Observable<BaseResp> rePreOrder(@Body RequestBody body);

    /**
     * The Java parameter ID is sent as newhigh_home_id.
     */
    @GET("newhigh_home/info")
    Observable<BaseResp<NewhighHome>> getNewhighHomeInfo(@Query("newhigh_home_id") String ID);

    /**
     * The leading slash resolves from the host root. setNewhighRules posts to the same path.
     */
    @GET("/user/terms")
    Observable<BaseResp<Terms>> getNewhighRules();

    /**
     * POST to /user/terms, reading a String payload.
     */
    @POST("/user/terms")
    Observable<BaseResp<String>> setNewhighRules(@Body RequestBody body);

    //----------------------积分钱包------------------
    @GET("wallet/totalpoints")
    Observable<BaseResp<PointAccount>> getIntegration();

    /**
     * price and school_id are ints, so both are always sent, while a null channel is omitted.
     */
    @GET("wallet/singlepoint")
    Observable<BaseResp<Money2Points>> countPoints(@Query("price") int price,
                                                   @Query("school_id") int school_id,
                                                    @Query("front_channel_name") String front_channel_name);

    /**
     * charge_price is a string, unlike the int price in countPoints, and is sent as given.
     */
    @GET("wallet/rmbtopoint")
    Observable<BaseResp<RMB2Points>> getRMBtoPoint(@Query("school_id") int school_id,
                                                   @Query("charge_price") String charge_price,
                                                   @Query("front_channel_name") String front_channel_name);

    /**
     * GET whose whole target comes from the caller's URL.
     */
    @GET
    Observable<BaseResp<UserInfo>> getPersonInfo(@Url String url);
    
    /**
     * POST to the caller's URL, reading an UpdateUserInfoResponse.
     */
    @POST
    Observable<BaseResp<UpdateUserInfoResponse>> updatePersonalInfo(@Url String url,  @Body RequestBody body);

    /**
     * Reads an OrderId, the same type that addOrder returns.
     */
    @POST("orders/pointsorder")
    Observable<BaseResp<OrderId>> recharge(@Body RequestBody body);

    /**
     * pagesize is declared before pagenumber. Swapped positional arguments therefore request a
     * different page without any error, for example (1, 20) asks for pages of one item.
     */
    @GET("wallet/pointrecords")
    Observable<BaseResp<PointRecord>> getPointRecord(@Query("pagesize") int pagesize,
                                                     @Query("pagenumber") int pagenumber);

    /**
     * Reads a PointPayResponse.
     */
    @POST("wallet/pay/scanpay/fishcoin")
    Observable<BaseResp<PointPayResponse>> points2Pay(@Body RequestBody body);

    // 打印商家信息
    @GET("school/machine")
    Observable<BaseResp<List<Terminal>>> getTerminal(@Query("school_id") int id);

    /**
     * Declares ArrayList instead of List. The Java parameter isOnline goes out as is_online.
     */
    @GET("school/price/new")
    Observable<BaseResp<ArrayList<NewPrintPriceBean>>> getPrintPriceList(@Query("school_id") int school_id, @Query("is_online") int isOnline);

    /**
     * Four int query values, all always present, in declaration order.
     */
    @GET("school/printservice/function/v2")
    Observable<BaseResp<PrintorFunction>> getPrinterfunction(@Query("school_id") int school_id,
                                                             @Query("print_service_id") int print_service_id,
                                                             @Query("print_service_type_code") int print_service_type_code,
                                                             @Query("file_type") int file_type);
    /**
     * Sends two ints and reads a PrinterFunction, which is distinct from the PrintorFunction that
     * getPrinterfunction returns.
     */
    @GET("school/function/v2")
    Observable<BaseResp<PrinterFunction>> getPrinterfunctionAll(@Query("school_id") int school_id,
                                                             @Query("print_service_type_code") int print_service_type_code);

    /**
     * The Java parameter id is sent as school_id.
     */
    @GET("common/terminal")
    Observable<BaseResp<PrintorList>> getPrintorBySchoolID(@Query("school_id") int id);

    //打印特殊业务
    @GET("machine/functioninfo/v2")
    Observable<BaseResp<PrintorSupportBean>> getSpecialSupport(@Query("school_id") int school_id,@Query("printer_function_name") String function);


    /**
     * school_id is a string here. The reply is a list of MenuItem.
     */
    @GET("common/menu/v2")
    Observable<BaseResp<List<MenuItem>>> userPermission(@Query("school_id") String id, @Query("front_channel_name") String  front_channel_name);
    //-----------------------金币------------------------------
    @GET("monetizing/home/fishcoin/v2")
    Observable<BaseResp<CoinReceive>> getCoinReceive(@Query("school_id") String id, @Query("front_channel_name") String  front_channel_name,
                                                     @Query("task_id") String taskID);
    /**
     * POST on the same path as getCoinReceive, reading a TaskItem.
     */
    @POST("monetizing/home/fishcoin/v2")
    Observable<BaseResp<TaskItem>> postCoinReceive(@Body RequestBody body);

    /**
     * Reads a BigGiftPackage, the same type that freshGiftPackage returns.
     */
    @GET("monetizing/app/gift/v2")
    Observable<BaseResp<BigGiftPackage>> bigGiftPackage(@Query("school_id") String id,
                                                        @Query("event") String event,
                                                        @Query("front_channel_name") String  front_channel_name);

    /**
     * Sends school_id and the channel and reads a BigGiftPackage.
     */
    @GET("new/user/activity")
    Observable<BaseResp<BigGiftPackage>> freshGiftPackage(@Query("school_id") String id,
                                                     @Query("front_channel_name") String  front_channel_name);

    /**
     * Only the channel is sent.
     */
    @GET("ads")
    Observable<BaseResp<AdsList>> getAds(@Query("front_channel_name") String front_channel_name);


    /**
     * All three values are strings and task_type comes last.
     */
    @GET("monetizing/task/v2")
    Observable<BaseResp<List<TaskItem>>> getTaskList(@Query("school_id") String school_id, @Query("front_channel_name") String front_channel_name, @Query("task_type") String task_type);

    /**
     * POST to the caller's URL, reading a TaskItem.
     */
    @POST
    Observable<BaseResp<TaskItem>> getTaskReward(@Url String url, @Body RequestBody body);

    /**
     * Reads a TaskItem.
     */
    @POST("monetizing/video/obtain/v2")
    Observable<BaseResp<TaskItem>> continueTask(@Body RequestBody body);

    /**
     * Reads a String payload.
     */
    @POST("monetizing/task/accept/v2")
    Observable<BaseResp<String>> acceptTask(@Body RequestBody body);

    /**
     * Reads a TaskItem.
     */
    @POST("monetizing/fishcoin/obtain/v2")
    Observable<BaseResp<TaskItem>> obtainTask(@Body RequestBody body);

    @POST
    Observable<BaseResp<Void>> finishTask(@Url String url);

    //水池相关
    @GET("monetizing/aquatic/product/v2")
    Observable<BaseResp<PoolRes>> getPoolYuzi();

    /**
     * The payload is declared as an Integer.
     */
    @POST("monetizing/aquatic/product/obtain/v2")
    Observable<BaseResp<Integer>> actionPoolYuzi(@Body RequestBody body);

    //----------------------------------------打印取件码-----------------------------------
    @GET("orders/scanpay/order/info")
    Observable<BaseResp<OrderInfo321Code>> orderInfo(@Query("data") String data);

    //根据ORDERID 获取ISsuccess的状态！
    @GET("wallet/pay/order/paystatus")
    Observable<BaseResp<OrderItem>> orderPayStatus(@Query("order_id") long order_id,
                                                    @Query("front_channel_name")String front_channel_name);


    /**
     * Takes the same long order_id and channel as orderPayStatus and also reads an OrderItem.
     */
    @GET("orders/info")
    Observable<BaseResp<OrderItem>> getOrderInfoByID(@Query("order_id") long order_id,
                                                   @Query("front_channel_name")String front_channel_name);

    /**
     * Sends the long order_id together with an int pay_method_code.
     */
    @GET("wallet/pay/order/third/paystatus")
    Observable<BaseResp<OrderItem>> orderThirdPayStatus(@Query("order_id") long order_id,
                                                     @Query("pay_method_code")int pay_method_code);

    /**
     * Returns Observable<String> with no BaseResp. getCardSign and paperSign take the same three
     * values on their own paths.
     */
    @GET("wallet/pay/sign/v2")
    Observable<String> getSignV2(@Query("order_id") long order_id, @Query("pay_method_code") int pay_method_code,
                               @Query("front_channel_name") String front_channel_name);

    /**
     * Sends the same order, pay-method and channel values as getSignV2 under printcard.
     */
    @GET("printcard/order/pay/sign")
    Observable<String> getCardSign(@Query("order_id") long order_id, @Query("pay_method_code") int pay_method_code,
                                 @Query("front_channel_name") String front_channel_name);

    /**
     * url_key is a string, and the reply is a LinkShare.
     */
    @GET("activity/order-paid/share/url/status")
    Observable<BaseResp<LinkShare>> linkShare(@Query("url_key") String url_key);

    /**
     * Reads a LinkShareObtainR.
     */
    @POST("activity/order-paid/share/url/obtain")
    Observable<BaseResp<LinkShareObtainR>> linkShareCoupon(@Body RequestBody body);

    /**
     * app_id and school_id are both strings here.
     */
    @GET("activity/wish/status")
    Observable<BaseResp<ActivityStatusResult>> getWishStatus(@Query("app_id") String app_id,@Query("school_id") String school_id);

    /**
     * The reply is a raw BaseResp.
     */
    @POST("user/wish")
    Observable<BaseResp> postWish(@Body RequestBody body);

    //-------------新的coupon接口-----------------
    @GET("user/coupons/status/v2")
    Observable<BaseResp<newCoupon>> getNewCoupons(@Query("school_id") int school_id,
                                                  @Query("front_channel_name") String front_channel_name,
                                           @Query("print_service_type_code_list") String print_service_type_code_list,
                                           @Query("pay_money") float pay_money,
                                           @Query("status_ids") String status_ids,
                                                  @Query("page_index") int index,
                                                  @Query("page_size") int size
        );

    /**
     * This overload sends only status_ids and paging, so school, channel, service list and
     * pay_money are left out of the query entirely rather than sent empty.
     */
    @GET("user/coupons/status/v2")
    Observable<BaseResp<newCoupon>> getNewCoupons(@Query("status_ids") String status_ids,
                                                  @Query("page_index") int index,
                                                  @Query("page_size") int size);

//-----------------纸质文件检测------------------
    @GET("wallet/pay/papercheckorder/paystatus")
    Observable<BaseResp<paperDltPayStatus>> PaperDtlPayStatus(@Query("order_id") long order_id,
                                                              @Query("front_channel_name") String front_channel_name);

    /**
     * check_order_id is an int here, while PaperDtlPayStatus takes a long order id.
     */
    @GET("papercheck/share/info")
    Observable<BaseResp<PaperShare>> paperShare(@Query("check_order_id") int check_order_id);

    /**
     * Reads a PaperShareInfo.
     */
    @GET("papercheck/share/status-record")
    Observable<BaseResp<PaperShareInfo>> paperShareInfo(@Query("share_id") int share_id);

    /**
     * Reads a GetWord.
     */
    @GET("papercheck/share/get-word")
    Observable<BaseResp<GetWord>> paperGetWord(@Query("share_id") int share_id);

    /**
     * POST that carries both a query value and a body. The Java parameter userName is sent under
     * the key data.
     */
    @POST("papercheck/package/presented")
    Observable<BaseResp> paperWord(@Query("data") String userName, @Body RequestBody body);

    /**
     * POST with only a query value and no body, so Retrofit sends an empty body. paperTag and
     * paperUser issue GETs on the same papercheck/new-user path.
     */
    @POST("papercheck/new-user")
    Observable<BaseResp> obtainPaperTag(@Query("front_channel_name") String front_channel_name);//领取标志

    /**
     * Decodes the papercheck/new-user GET as PaperTag, while paperUser decodes the same request as
     * PaperUserFlag.
     */
    @GET("papercheck/new-user")
    Observable<BaseResp<PaperTag>> paperTag();

    /**
     * Takes no arguments and reads a list of PaperDoc.
     */
    @GET("papercheck/brand/info")
    Observable<BaseResp<List<PaperDoc>>> paperStore();

    /**
     * check_file_id is an int.
     */
    @GET("papercheck/price")
    Observable<BaseResp<PaperPrice>> paperPrice(@Query("check_file_id") int check_file_id);//检查费用

    /**
     * The Java parameter chek_order_id is sent as check_order_id.
     */
    @GET("papercheck/order/pay/result")
    Observable<BaseResp<PaperPayResult>> paperPayResult(@Query("check_order_id") int chek_order_id);

    /**
     * The method id is passed as a string.
     */
    @GET("papercheck/checktype")
    Observable<BaseResp<List<PaperTypes>>> paperTypes(@Query("paper_check_method_id") String paper_check_method_id);

    /**
     * Paging uses the keys page and page_size, not the pagenumber and pagesize keys used
     * elsewhere.
     */
    @GET("papercheck/package/alter-record")
    Observable<BaseResp<PaperCheckHistory>> paperHistory(@Query("vendor_en_name") String vendor_en_name,
                                                         @Query("page") int page,
                                                         @Query("page_size") int page_size
                                                         );

    /**
     * Reads a PaperParseResponse.
     */
    @GET("papercheck/parsing")
    Observable<BaseResp<PaperParseResponse>> paperResult(@Query("check_file_id") int check_file_id);

    /**
     * Returns a String without an envelope, like getSignV2.
     */
    @GET("papercheck/order/pay/sign")
    Observable<String> paperSign(@Query("order_id") long order_id, @Query("pay_method_code") int pay_method_code,
                                 @Query("front_channel_name") String front_channel_name);

    /**
     * The reply is a raw BaseResp.
     */
    @POST("papercheck/return-withhold")
    Observable<BaseResp> paperWordReturn(@Body RequestBody body);

    /**
     * The same GET as paperTag, read as PaperUserFlag.
     */
    @GET("papercheck/new-user")
    Observable<BaseResp<PaperUserFlag>> paperUser();

    /**
     * GET with the channel, reading a list of PaperPackage.
     */
    @GET("papercheck/discount-package")
    Observable<BaseResp<List<PaperPackage>>> paperPackages(@Query("front_channel_name") String front_channel_name);

    /**
     * POST on the same discount-package path, reading a PaperOrderId.
     */
    @POST("papercheck/discount-package")
    Observable<BaseResp<PaperOrderId>> paperOrder(@Body RequestBody body);

    /**
     * Reads a PaperWordPayResponse, the type that paperYuzi also returns.
     */
    @POST("papercheck/order/pay/discount-package")
    Observable<BaseResp<PaperWordPayResponse>> paperWordPay(@Body RequestBody body);

    /**
     * Reads a PaperWordPayResponse.
     */
    @POST("papercheck/order/pay/fishcoin")
    Observable<BaseResp<PaperWordPayResponse>> paperYuzi(@Body RequestBody body);

    /**
     * Reads a PaperOrderId, as paperOrder does.
     */
    @POST("papercheck/order")
    Observable<BaseResp<PaperOrderId>> paperOrderFile(@Body RequestBody body);

    /**
     * Reads a PaperUploadResponse.
     */
    @POST("papercheck/upload")
    Observable<BaseResp<PaperUploadResponse>> paperUpload(@Body RequestBody body);

    /**
     * The vendor name is sent as vendor_en_name.
     */
    @GET("papercheck/report")
    Observable<BaseResp<List<PaperCheckResult>>> paperListResult(@Query("vendor_en_name") String enName);//检测报告结果列表


    //----------------------二维码取件码---------------------------------------------------------

    @GET("shop/scan-order/machine/status")
    Observable<BaseResp<PrintShopStatus>> printShopStatus(@Query("school_info") String code);

    /**
     * The Java parameter code is sent as school_info.
     */
    @GET("shop/scan-order/code/school")
    Observable<BaseResp<ShopSchool>> shopSaveSchool(@Query("school_info") String code);

    /**
     * Reads a newScanOrderInfo.
     */
    @GET("orders/scan/mobile/v3")
    Observable<BaseResp<newScanOrderInfo>> printShopListNew(@Query("machine_name") String machineName);

    /**
     * The query order is pagenumber, pagesize, type, status. type is the only value that is
     * dropped when null.
     */
    @GET("shop/scan-order/order/list")
    Observable<BaseResp<OrderListBean>> printShopList(@Query("pagenumber") int pagenumber, @Query("pagesize") int pagesize, @Query("type") String type, @Query("status") int status);

    /**
     * Reads a QueueStatus under the shop/scan-order path.
     */
    @GET("shop/scan-order/order/print-status")
    Observable<BaseResp<QueueStatus>> queueStatus(@Query("order_number") String orderNumber);

    /**
     * The same QueueStatus type under the orders/terminal path.
     */
    @GET("orders/terminal/scan/order/print-status")
    Observable<BaseResp<QueueStatus>> queueStatusNew(@Query("order_number") String orderNumber);

    /**
     * Reads a PrintResult.
     */
    @GET("shop/scan-order/order/print-result")
    Observable<BaseResp<PrintResult>> printResult(@Query("order_number") String orderNumber);

    /**
     * The same PrintResult type under the orders/terminal path.
     */
    @GET("orders/terminal/scan/order/print-result")
    Observable<BaseResp<PrintResult>> printResultNew(@Query("order_number") String orderNumber);

    //打印卡购买
    @POST("printcard/buy/order")
    Observable<BaseResp<CardBuyResponse>> buyCard(@Body RequestBody body);

    //所有的打印卡
    @GET("printcard/buy")
    Observable<BaseResp<List<Card>>> cardGoods(@Query("school_id") int school_id,@Query("front_channel_name") String front_channel_name );

    //获取自己的所有的打印卡
    @GET("user/printcard")
    Observable<BaseResp<CardInfo>> cardInfo();

    /**
     * Paging uses the keys page and pagecount, followed by user_card_id.
     */
    @GET("user/printcard/alteration")
    Observable<BaseResp<CardHistory>> cardHistory(@Query("page") int page,
                                               @Query("pagecount") int pagecount,
                                               @Query("user_card_id") int user_card_id );

    //统一支付接口
    @POST("wallet/printcard/pay")
    Observable<BaseResp> cardPay(@Body RequestBody body);

    /**
     * Reads a paperDltPayStatus, the same type that PaperDtlPayStatus returns.
     */
    @GET("wallet/pay/printcardorder/paystatus")
    Observable<BaseResp<paperDltPayStatus>> cardPayStatus(@Query("order_id") long order_id,
                                                          @Query("front_channel_name")String front_channel_name);

    //极光验证接口
    @POST
    Observable<RegistrationIdInfo> recordRegistrationId( @Url() String url, @Body  RequestBody body);

    @GET
    Observable<BaseResp<ChangePhone>> verifyNumber(@Url() String url, @Query("cellphone") String cellphone,
                                          @Query("front_channel_name") String front_channel_name);

    /**
     * POST to the caller's URL, with a raw BaseResp reply.
     */
    @POST
    Observable<BaseResp> exchangeNumber(@Url() String url, @Body RequestBody body);

    /**
     * Appends machine_name to the caller's URL.
     */
    @GET
    Observable<BaseResp<SmallDeviceContactInfo>> getSmallMachineContactInfo(@Url() String url,@Query("machine_name") String machineName);

    /**
     * The leading slash resolves from the host root, and school_id is a string.
     */
    @GET("/school/price/v3")
    Observable<BaseResp<List<StepPrice>>> getStepPrice(@Query("school_id") String school_id);

    /**
     * Reads FilePrices, the same type that countMoney returns.
     */
    @POST("wallet/pay/filestepprice")
    Observable<BaseResp<FilePrices>> getStepPrices(@Body RequestBody body);

    /**
     * Same path as getMachineInfo, but sent with machine_name.
     */
    @GET("machine/info")
    Observable<BaseResp<List<SmallMachineInfo>>> getMachineInfoByName(@Query("machine_name") String machine_name);

    /**
     * Reads a MicroMachineInfo.
     */
    @GET("small/terminal/info")
    Observable<BaseResp<MicroMachineInfo>> microScanPrint(@Query("machine_name") String machineName);

    /**
     * The Java parameter item_index is sent under the key file_id.
     */
    @GET("small/print/detail")
    Observable<BaseResp<MicroPrintDetailList>> getPrintListDetail(@Query("order_id") int order_id, @Query("file_id") int item_index);

    /**
     * GET on the path that microBindUser posts to.
     */
    @GET("small/bind/terminal")
    Observable<BaseResp> microBindBefore(@Query("machine_name") String machineName);

    /**
     * Reads a MicroMachineInfo.
     */
    @POST("small/bind/terminal")
    Observable<BaseResp<MicroMachineInfo>> microBindUser(@Body RequestBody body);

    /**
     * The reply is a raw BaseResp.
     */
    @POST("small/unbind/terminal")
    Observable<BaseResp> microUnbindUser(@Body RequestBody body);

    /**
     * Reads a list of ErrorInfo for one machine_id.
     */
    @GET("upload/terminal/errorinfo")
    Observable<BaseResp<List<ErrorInfo>>> getTerminalErrorInfo(@Query("machine_id") int machine_id);
    /**
     * POST on the same path, reading a ReportResponse.
     */
    @POST("upload/terminal/errorinfo")
    Observable<BaseResp<ReportResponse>> reportTerminalErrorInfo(@Body RequestBody body);

    /**
     * The Java parameter printer_id is sent as data.
     */
    @GET("orders/terminal/scan/school")
    Observable<BaseResp<SchoolPrinterInfo>> schoolPrinterType(@Query("data") String printer_id);

    //小型设备上传文件到云端U盘
    @POST("small/terminal/print/file")
    Observable<BaseResp<UsbUploadRes>> postUseFile(@Body RequestBody body);

    //在小型设备上显示文件个数
    @GET("small/terminal/all/file")
    Observable<BaseResp<USBStickFiles>> getUsbFileList(@Query("machine_name") String machineName);

    /**
     * Both values are strings, and a null drops its key.
     */
    @GET("small/terminal/upload/completion")
    Observable<BaseResp<UsbUploadRes>> getUsbCompletion(@Query("user_id") String user_id,
                                                        @Query("machine_name") String machineName);

    /**
     * Reads a TaskStatusInfo.
     */
    @POST("small/terminal/queue/v2")
    Observable<BaseResp<TaskStatusInfo>> putOrderIntoMicroPrintList(@Body RequestBody body);

    /**
     * The caller's URL decides the target.
     */
    @POST
    Observable<BaseResp<LoginBean>> login2( @Url()  String loginUrl,   @Body RequestBody body);

    /**
     * Reads LoginBean, like login and login2.
     */
    @POST
    Observable<BaseResp<LoginBean>> oneClickLogin(@Url() String url, @Body RequestBody body);

    /**
     * Each path value fills exactly one segment and is percent-encoded. ("a", "b", "c") builds
     * a/b/c, but "a/b" passed as one value becomes a%2Fb. sms_type is an int that is always sent,
     * next to the separate type string.
     */
    @GET("{dynamicUrl1}/{dynamicUrl2}/{dynamicUrl3}")
    Observable<BaseResp> getCodeByDynamicUrl(
            @Path("dynamicUrl1") String dynamicUrl1,
            @Path("dynamicUrl2") String dynamicUrl2,
            @Path("dynamicUrl3") String dynamicUrl3,
            @Query("type") String type,
            @Query("cellphone") String cellphone,
            @Query("code") String code,
            @Query("sms_type") int sms_type,
            @Query("front_channel_name") String front_channel_name
    );

    /**
     * This overload uses its own app/school/coupons path with four ints, all always sent.
     */
    @GET("app/school/coupons")
    Observable<BaseResp<List<Coupon>>> getCoupons(@Query("school_id") int school_id,
                                                  @Query("app_id") int app_id,
                                                  @Query("event_id") int event_id,
                                                  @Query("order_id") int order_id);
    /**
     * This overload sends only status_ids to user/coupons/status.
     */
    @GET("user/coupons/status")
    Observable<BaseResp<List<Coupon>>> getCoupons(@Query("status_ids") String status_ids);

    /**
     * GET to the caller's URL with no query values.
     */
    @GET
    Observable<BaseResp> unregisterUser(@Url() String url);

    /**
     * The token string is sent as the whole Cookie header value, so any name= prefix must already
     * be in it. A null token leaves the header off.
     */
    @GET
    Observable<BaseResp> getExtraFunctions(@Url() String url,@Header("Cookie") String token);

    /**
     * Reads a SignTimes.
     */
    @GET("signin/info/v2")
    Observable<BaseResp<SignTimes>> signActivityInfo(@Query("front_channel_name") String front_channel_name);

    /**
     * Reads a SignInfo.
     */
    @GET("user/signin/v2")
    Observable<BaseResp<SignInfo>> signInfo(@Query("front_channel_name") String front_channel_name);

    /**
     * The reply is a raw BaseResp.
     */
    @POST("newhigh_home/jf_pay")
    Observable<BaseResp> scorePayNewhigh(@Body RequestBody body);


}
