/*
 * Declares the Retrofit endpoints the SDK calls on its game backend, covering missions and mission
 * actions, log upload, purchase verification, push-token and rating-prompt reports, in-app promo
 * configs and message lists. Each method returns an unexecuted Call, so nothing is sent until the
 * caller runs execute or enqueue on it. Every method except getDeviceUuid takes a header map that
 * Retrofit adds to that one request, so the caller must supply per-request headers on each call.
 */
package com.talrolix.sdk.net;

import com.talrolix.sdk.account.request.RateAskedRequest;
import com.talrolix.sdk.talrolix.acemsg.data.AceMsgData;
import com.talrolix.sdk.talrolix.acemsg.data.CubeMsgResponseData;
import com.talrolix.sdk.talrolix.mission.data.AddMissionLikeFollowData;
import com.talrolix.sdk.talrolix.mission.data.AddMissionReferralData;
import com.talrolix.sdk.talrolix.mission.data.AddShareData;
import com.talrolix.sdk.talrolix.mission.data.DownloadMissionInAppPromoData;
import com.talrolix.sdk.talrolix.mission.data.MissionData;
import com.talrolix.sdk.talrolix.mission.data.MissionDetailData;
import com.talrolix.sdk.talrolix.mission.data.MissionUpdateBonusConfigsData;
import com.talrolix.sdk.talrolix.mission.data.RateData;
import com.talrolix.sdk.talrolix.mission.data.UpdateMissionLikeFollowData;
import com.talrolix.sdk.talrolix.mission.data.UpdateVersionData;
import com.talrolix.sdk.talrolix.mission.data.VerifyAppInfoData;
import com.talrolix.sdk.talrolix.mission.rquest.AddMissionLikeFollowRequest;
import com.talrolix.sdk.talrolix.mission.rquest.AddMissionReferralRequest;
import com.talrolix.sdk.talrolix.mission.rquest.AddShareRequest;
import com.talrolix.sdk.talrolix.mission.rquest.DownloadMissionInAppPromoRequest;
import com.talrolix.sdk.talrolix.mission.rquest.RateRequest;
import com.talrolix.sdk.talrolix.mission.rquest.UpdateMissionLikeFollowRequest;
import com.talrolix.sdk.talrolix.mission.rquest.UpdateVersionRequest;
import com.talrolix.sdk.talrolix.mission.rquest.VerifyAppInfoRequest;
import com.talrolix.sdk.data.ChannelProductIdResponse;
import com.talrolix.sdk.data.CheckGuestResponse;
import com.talrolix.sdk.data.RegsiterPushTokenRequest;
import com.talrolix.sdk.data.UUIDResultData;
import com.talrolix.sdk.google.billing.bean.CrzyPayOrder;
import com.talrolix.sdk.google.billing.bean.CrzyPayOrderRequest;
import com.talrolix.sdk.huawei.bean.HWPayOrderRequest;

import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface IMissionService {
	@GET("/gameflaskapi/api/v1/mission/missions?category=3")
	Call<MissionData> getMissionList(@Query("pageIndex") int pageIndex,@Query("pageSize") int pageSize,
			@Query("languageType") int languageType, @Query("gameId") int gameId,
			@Query("gameChannelId") int gameChannelId,
			@Query("currentVersion") String currentVersion,
			@Query("missionInAppPromoConfigIdList") Integer[] missionInAppPromoConfigIdList,
			@HeaderMap Map<String, String> headers);

	@GET("/gameflaskapi/api/v1/mission")
	Call<MissionDetailData> getmissionDetail(@Query("missionId") int missionId,
			@Query("languageType") int languageType,
			@HeaderMap Map<String, String> headers);

	/**
	 * The fixed headers declare JSON, but the body is passed through as a prebuilt RequestBody
	 * with no converter involved, so the caller must already have encoded the log as JSON.
	 */
	@Headers({"Content-Type: application/json", "Accept: application/json"})
	@POST("/gameflaskapi/api/v1/AppLog/ReportLog")
	Call<ResponseBody> reportLog(@Body RequestBody reportData,
					   @HeaderMap Map<String, String> headers);

	/**
	 * Same contract as reportLog, on a separate front-end log endpoint.
	 */
	@Headers({"Content-Type: application/json", "Accept: application/json"})
	@POST("/gameflaskapi/api/v1/AppLog/ReportFrontEndLog")
	Call<ResponseBody> reportFrontEndLog(@Body RequestBody reportData,
					   @HeaderMap Map<String, String> headers);

	/**
	 * Request objects like this one are encoded by the converter the Retrofit instance was built
	 * with, and no Content-Type is fixed here, so that converter also decides the content type.
	 */
	@POST("/gameflaskapi/api/v1/missionUpdateBonus/updateVersion")
	Call<UpdateVersionData> updateVersion(@Body UpdateVersionRequest updateVersion,
										@HeaderMap Map<String, String> headers);

	@POST("/gameflaskapi/api/v1/missionRating")
	Call<RateData> addRate(@Body RateRequest rate,
			@HeaderMap Map<String, String> headers);

	@POST("/gameflaskapi/api/v1/missionLikeFollow")
	Call<AddMissionLikeFollowData> addMissionLikeFollow(
			@Body AddMissionLikeFollowRequest rate,
			@HeaderMap Map<String, String> headers);

	@POST("/gameflaskapi/api/v1/mission/receivedReward")
	Call<UpdateMissionLikeFollowData> receivedReward(
			@Body UpdateMissionLikeFollowRequest rate,
			@HeaderMap Map<String, String> headers);

	@POST("/gameflaskapi/api/v1/missionReferral")
	Call<AddMissionReferralData> addMissionReferral(
			@Body AddMissionReferralRequest rate,
			@HeaderMap Map<String, String> headers);

	@POST("/gameflaskapi/api/v1/missionShare")
	Call<AddShareData> addShare(
			@Body AddShareRequest rate,
			@HeaderMap Map<String, String> headers);

	@POST("/gameflaskapi/api/v1/tool/verifyAppInfo")
	Call<VerifyAppInfoData> verifyAppInfo(@Body VerifyAppInfoRequest verifyAppInfo,
										  @HeaderMap Map<String, String> headers);
	
	@GET("/gameflaskapi/api/v1/payment/channelProductId")
	Call<ChannelProductIdResponse> channelProductId(@Query("gameId") int gameId,
	@Query("gameChannelId")int gameChannelId,
	@HeaderMap Map<String, String> headers);

	@GET("/gameflaskapi/api/v1/account/management")
	Call<CheckGuestResponse> checkGuest(@HeaderMap Map<String, String> headers);

	/**
	 * Takes no header map, so only the fixed deviceType=1 query and whatever the underlying client
	 * adds go out; it is the one endpoint needing no caller-supplied headers.
	 */
	@GET("/gameflaskapi/api/v1/Tool/GetDeviceUuid?deviceType=1")
	Call<UUIDResultData> getDeviceUuid();

	/**
	 * Both purchase-verification calls decode into the same CrzyPayOrder type even though their
	 * request bodies differ.
	 */
	@POST("/gameflaskapi/api/v1/payment/VerifyGooglePlayIAP")
	Call<CrzyPayOrder> verifyGooglePlayIAP(@Body CrzyPayOrderRequest crzyPayOrder, @HeaderMap Map<String, String> headers);

	@POST("/gameflaskapi/api/v1/payment/verifyHuaWeiIap")
	Call<CrzyPayOrder> verifyHuaWeiIap(@Body HWPayOrderRequest crzyPayOrder,@HeaderMap Map<String, String> headers);

	/**
	 * The response is typed as an org.json JSONObject rather than a data class, as is
	 * registerPushTokenId's.
	 */
	@POST("/gameflaskapi/api/v1/Account/RateAsked")
	Call<JSONObject> rateAsked(@Body RateAskedRequest rateAskRequest, @HeaderMap Map<String, String> headers);

	@POST("/gameflaskapi/api/v1/Account/ReportFirebaseToken")
	Call<JSONObject> registerPushTokenId(@Body RegsiterPushTokenRequest registerPushToken, @HeaderMap Map<String, String> headers);

	@GET("/gameflaskapi/api/v1/MissionInAppPromo/inAppPromoConfigs")
	Call<MissionUpdateBonusConfigsData> missionInAppPromoConfigs(@Query("gameId") int gameId,
			@Query("gameChannelId") int gameChannelId, @Query("languageType") int languageType,
			@HeaderMap Map<String, String> headers);

	@POST("/gameflaskapi/api/v1/MissionInAppPromo/downloadInAppPromo")
	Call<DownloadMissionInAppPromoData> downloadMissionInAppPromo(@Body DownloadMissionInAppPromoRequest downloadMissionInAppPromoRequest,
			@HeaderMap Map<String, String> headers);

	/**
	 * Filters by the query name gameChannel, unlike the gameChannelId used by the mission and
	 * payment endpoints, and sends no language.
	 */
	@GET("/gameflaskapi/api/v1/EventMessage/ListEventMessage")
	Call<AceMsgData> listEventMessage(@Query("gameChannel") int gameChannel,
			@HeaderMap Map<String, String> headers);

	/**
	 * Same gameChannel filter as listEventMessage, plus languageType.
	 */
	@GET("/gameflaskapi/api/v1/gameMessage/gameMessageList")
	Call<CubeMsgResponseData> gameMessageList(@Query("gameChannel") int gameChannel,
			@Query("languageType") int languageType,
			@HeaderMap Map<String, String> headers);
}
