/*
 * Holds the endpoint URLs, each built by appending an action query, usually with v=json, to one
 * base address that can be overridden through the tsdk.base.url system property.
 */
package com.brabevio.sdk.oversea.core.http;

public class ApiUrls {
    //server
    public static String baseUrl = System.getProperty("tsdk.base.url", "https://www.sdk-platform.example");
    /**
     * All fields are computed once when the class initializes, so the system property must be set
     * before first use, and assigning baseUrl afterwards changes neither apiUrl nor any URL built
     * from it.
     */
    public static String apiUrl = baseUrl + "/index.php?c=Mobile_Appbase";



    /**
     * Each action URL appends &a=<action>&v=json to apiUrl, giving
     * baseUrl/index.php?c=Mobile_Appbase&a=<action>&v=json.
     */
    public static String initialSwitchUrl = apiUrl + "&a=addInitialSwitch&v=json";
    public static String loginUrl = apiUrl + "&a=doLoginServer&v=json";
    public static String registerUrl = apiUrl+"&a=doRegister&v=json";
    public static String onekeyLoginUrl = apiUrl+"&a=OnekeyLoginServer&v=json";
    public static String losePwdChangeUrl = apiUrl+"&a=losePwdDoChange&v=json";
    public static String selectInfoUrl = apiUrl + "&a=doSelectInfo&v=json";
    public static String setInfoUrl = apiUrl + "&a=doSetInfo&v=json";
    public static String actBangUrl = apiUrl + "&a=doActBang&v=json";
    public static String checkTokenUrl = apiUrl + "&a=checkToken&v=json";
    public static String facebookBackUrl = apiUrl + "&a=FacebookBack&v=json";
    public static String addApiOrderUrl = apiUrl + "&a=addApiOrder&v=json";
    public static String orderStatusUrl = apiUrl + "&a=getOrderStatus&v=json";
    public static String emailStateUrl = apiUrl + "&a=EmailState&v=json";
    public static String bindEmailCodeUrl = apiUrl + "&a=BingDingEmailCode&v=json";
    public static String clearBindEmailCodeUrl = apiUrl + "&a=AppclearBindEmailCode&v=json";
    public static String googleAppUrl = apiUrl + "&a=googleApp&v=json";
    public static String onestoreAppUrl = apiUrl + "&a=onestoreApp&v=json";
    public static String vivoAppUrl = apiUrl + "&a=vivoApp&v=json";
    /**
     * Unlike its neighbours, this URL carries no v=json parameter.
     */
    public static String noticeUrl = apiUrl +"&a=notice";
    public static String noticeListUrl = apiUrl +"&a=noticeList&v=json";
    public static String bindEmailYzmUrl = apiUrl +"&a=BingDingEmail_YZM&v=json";
    public static String clearBindEmailYzmUrl = apiUrl +"&a=AppclearBindEmail_YZM&v=json";
    public static String oppoAppUrl = apiUrl +"&a=oppoApp&v=json";
    public static String outImgUrl = apiUrl +"&a=getOutImg&v=json";
    public static String googleBackUrl = apiUrl + "&a=GoogleBack&v=json";
    public static String gameCommodityUrl = apiUrl + "&a=game_commodity&v=json";
    public static String uploadUserImgUrl = apiUrl + "&a=uploaduserimg&v=json";
    public static String getUserImgUrl = apiUrl + "&a=getuserimg&v=json";
    /**
     * The gift endpoints use the Mobile_Appgift controller, so they start from baseUrl rather than
     * apiUrl.
     */
    public static String getBackageUrl = baseUrl+"/index.php?c=Mobile_Appgift&a=getbackage&v=json";
    public static String getCodeUrl = baseUrl+"/index.php?c=Mobile_Appgift&a=getcode&v=json";
    public static String losePwdEmailYzmUrl = apiUrl+"&a=AppLosePwdEmail_YZM&v=json";
    public static String resetPwdUrl = apiUrl+"&a=AppResetPwd&v=json";

}
