/*
 * Forwards calls that arrive as JSON strings to a GravityEngineSDK instance, parsing each argument
 * with org.json and mapping known keys onto the matching SDK call. One static SDK instance is
 * shared by every object of this class. setupAndStart builds a GEConfig from JSON and stores the
 * started SDK there, and initialize and the other instance-based methods read it through
 * getCurrentInstance. Until setupAndStart has succeeded, those methods do nothing or return null,
 * while the static-only helpers work at any time. Parse and SDK exceptions are caught and printed,
 * so none of them reach the caller.
 */
package cn.belnoro.engine;

import android.content.Context;
import android.text.TextUtils;

import cn.belnoro.android.DistinctIdCallback;
import cn.belnoro.android.GEConfig;
import cn.belnoro.android.GravityEngineSDK;
import cn.belnoro.android.InitializeCallback;
import cn.belnoro.android.LogoutCallback;
import cn.belnoro.android.encrypt.GESecreteKey;
import cn.belnoro.android.utils.GELog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no per-object state, so any number of these objects can be created and they all act on the
 * same static SDK instance.
 */
public class GravityGameEngineAPI {
    private final static String TAG = "GravityGameEngineAPI";
    /**
     * Set only by setupAndStart and read through getCurrentInstance; it stays null until a setup
     * succeeds, and a later successful setup replaces it for every caller.
     */
    private static GravityEngineSDK instance;

    /**
     * 使用答览SDK进行一次Track发送.
     * @param args json格式，eventName 事件名称，properties 事件属性,time 事件时间，timeZone 事件时区
     */
    public void track(String args) {
        try {
            // Every instance-based method starts with this check, so a call made before
            // setupAndStart silently does nothing instead of failing.
            GravityEngineSDK instance = getCurrentInstance();
            if (instance == null) {
                return;
            }
            // Invalid JSON throws JSONException here, which the catch below prints; no event is
            // sent in that case.
            JSONObject jsonObject = new JSONObject(args);
            if (jsonObject.has("eventName")) {
                String eventName = jsonObject.optString("eventName");
                JSONObject properties = null;
                if (jsonObject.has("properties")) {
                    properties = jsonObject.optJSONObject("properties");
                }
                // A missing "time" and a "time" of 0 are treated alike: date stays null and the
                // event carries no explicit time.
                Date date = null;
                if (jsonObject.has("time")) {
                    long timestamp = jsonObject.optLong("time");
                    if (timestamp != 0) {
                        date = new Date(timestamp);
                    }
                }
                TimeZone timeZone = null;
                if (jsonObject.has("timeZone")) {
                    // TimeZone.getTimeZone falls back to GMT for an ID it does not recognise, so a
                    // misspelt zone does not throw.
                    timeZone = TimeZone.getTimeZone(jsonObject.optString("timeZone"));
                }

                // The time zone is only passed along with a date; if "time" is absent or 0, for
                // example {"eventName":"x","time":0,"timeZone":"UTC"}, the two-argument track runs
                // and the zone is dropped.
                if (date != null) {
                    instance.track(eventName, properties, date, timeZone);
                } else {
                    // properties may be null here when the key is missing or not a JSON object,
                    // because optJSONObject returns null in those cases.
                    instance.track(eventName, properties);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 开始计算发送事件的持续时长.
     * @param args eventName 事件名称
     */
    public void timeEvent(String args) {
        try {
            GravityEngineSDK instance = getCurrentInstance();
            if (instance == null) {
                return;
            }
            JSONObject jsonObject = new JSONObject(args);
            // Without an "eventName" key the call is a no-op rather than timing an unnamed event.
            if (jsonObject.has("eventName")) {
                instance.timeEvent(jsonObject.optString("eventName"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 注册公共属性
     * @param args properties 公共属性参数
     */
    public void setSuperProperties(String args) {
        try {
            GravityEngineSDK instance = getCurrentInstance();
            if (instance == null) {
                return;
            }
            JSONObject jsonObject = new JSONObject(args);
            if (jsonObject.has("properties")) {
                // A "properties" value that is not a JSON object reaches the SDK as null through
                // optJSONObject.
                instance.setSuperProperties(jsonObject.optJSONObject("properties"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除某个公共属性
     * @param args property 属性参数
     */
    public void unsetSuperProperty(String args) {
        try {
            GravityEngineSDK instance = getCurrentInstance();
            if (instance == null) {
                return;
            }
            JSONObject jsonObject = new JSONObject(args);
            // Removes one named property; to remove every super property use clearSuperProperties,
            // which ignores its argument.
            if (jsonObject.has("property")) {
                instance.unsetSuperProperty(jsonObject.optString("property"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除全部公共属性
     * @param args no use
     */
    public void clearSuperProperties(String args) {
        try {
            GravityEngineSDK instance = getCurrentInstance();
            if (instance == null) {
                return;
            }
            // The args string is never parsed here, so any value, even invalid JSON, is accepted.
            instance.clearSuperProperties();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取公共属性
     * @param args no use
     * @return 全部公共属性的 json 字符串
     */
    public String getSuperProperties(String args) {
        try {
            GravityEngineSDK instance = getCurrentInstance();
            // Returns the SDK's current super properties serialised with toString, or falls
            // through to null when setup has not run or the call throws.
            if (instance != null) {
                return instance.getSuperProperties().toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null is the shared "not available" result for both the not-started case and any caught
        // exception.
        return null;
    }

    /**
     * 获取预置属性
     * @param args no use
     * @return 预置属性的 json 字符串
     */
    public String getPresetProperties(String args) {
        try {
            GravityEngineSDK instance = getCurrentInstance();
            if (instance != null) {
                // Same pattern as getSuperProperties, but reads the preset property set instead.
                return instance.getCurrentPresetProperties().toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 需要特殊处理的，暂时给空
     * @param args no use
     * @return null
     */
    public String getDistinctId(String args) {
        try {
            GravityEngineSDK instance = getCurrentInstance();
            if (instance != null) {
                // The id is delivered asynchronously to this callback, which only logs it; nothing
                // from it reaches the return value.
                instance.getDistinctId(new DistinctIdCallback() {
                    @Override
                    public void onComplete(String distinctId, String source) {
                        GELog.d(TAG, "getDistinctId completed: " + distinctId + " source " + source);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Every path ends here, so callers of this method always receive null and must obtain the
        // distinct id some other way.
        return null;
    }

    /**
     * 登录，之后的事件会归属到 login ID 下
     * @param args loginId 用户的登录 ID
     */
    public void login(String args) {
        try {
            GravityEngineSDK instance = getCurrentInstance();
            if (instance == null) {
                return;
            }
            JSONObject jsonObject = new JSONObject(args);
            if (jsonObject.has("loginId")) {
                // Only the "loginId" key is read; a request without it leaves the current login
                // unchanged.
                instance.login(jsonObject.optString("loginId"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 注销登录
     * @param args no use
     */
    public void logout(String args) {
        try {
            GravityEngineSDK instance = getCurrentInstance();
            if (instance == null) {
                return;
            }
            // The SDK's logout takes a callback; an empty one is passed because nothing needs to
            // happen when it finishes.
            instance.logout(new LogoutCallback() {
                @Override
                public void onFinish() {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置自定义的访客 ID
     * @param args distinctId 用户的自定义用户 ID
     */
    public void identify(String args) {
        try {
            GravityEngineSDK instance = getCurrentInstance();
            if (instance == null) {
                return;
            }
            JSONObject jsonObject = new JSONObject(args);
            if (jsonObject.has("distinctId")) {
                // Sets the visitor id from "distinctId"; the key must be present or nothing is
                // changed.
                instance.identify(jsonObject.optString("distinctId"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 对于给定的 user 进行设置，若已存在，则会覆盖之前的值
     * @param args properties 用户的属性名称
     */
    public void userSet(String args) {
        try {
            GravityEngineSDK instance = getCurrentInstance();
            if (instance == null) {
                return;
            }
            JSONObject jsonObject = new JSONObject(args);
            if (jsonObject.has("properties")) {
                JSONObject properties = jsonObject.optJSONObject("properties");
                Date date = null;
                if (jsonObject.has("time")) {
                    // For user operations a null date is passed straight through rather than
                    // choosing a different overload, so 0 or an absent "time" both mean no
                    // explicit operation time.
                    long timestamp = jsonObject.optLong("time");
                    if (timestamp != 0) {
                        date = new Date(timestamp);
                    }
                }
                // Overwrites existing values; userSetOnce below differs only in the SDK call it
                // makes.
                instance.user_set(properties, date);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 对于给定的 user 属性进行设置，若已存在，则不会对该属性进行设置
     * @param args properties 用户的属性名称
     */
    public void userSetOnce(String args) {
        try {
            GravityEngineSDK instance = getCurrentInstance();
            if (instance == null) {
                return;
            }
            JSONObject jsonObject = new JSONObject(args);
            if (jsonObject.has("properties")) {
                JSONObject properties = jsonObject.optJSONObject("properties");
                Date date = null;
                if (jsonObject.has("time")) {
                    long timestamp = jsonObject.optLong("time");
                    if (timestamp != 0) {
                        date = new Date(timestamp);
                    }
                }
                // Same parsing as userSet, so the two methods accept identical JSON and differ
                // only in overwrite behaviour.
                instance.user_setOnce(properties, date);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 对指定用户的属性进行应用增加（累加）操作
     * @param args properties 用户的属性名称
     */
    public void userAdd(String args) {
        try {
            GravityEngineSDK instance = getCurrentInstance();
            if (instance == null) {
                return;
            }
            JSONObject jsonObject = new JSONObject(args);
            if (jsonObject.has("properties")) {
                JSONObject properties = jsonObject.optJSONObject("properties");
                Date date = null;
                if (jsonObject.has("time")) {
                    long timestamp = jsonObject.optLong("time");
                    if (timestamp != 0) {
                        date = new Date(timestamp);
                    }
                }
                // The values in properties are the amounts to add, for example
                // {"properties":{"coins":5}} adds 5 to coins.
                instance.user_increment(properties, date);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除用户
     * @param args time 操作时间
     */
    public void userDel(String args) {
        try {
            GravityEngineSDK instance = getCurrentInstance();
            if (instance == null) {
                return;
            }
            JSONObject jsonObject = new JSONObject(args);
            // No "properties" key is needed here; only the optional "time" is read, so "{}" is a
            // valid argument.
            Date date = null;
            if (jsonObject.has("time")) {
                long timestamp = jsonObject.optLong("time");
                if (timestamp != 0) {
                    date = new Date(timestamp);
                }
            }
            instance.user_delete(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除某些用户的属性
     * @param args properties 用户的属性名称
     */
    public void userUnset(String args) {
        try {
            GravityEngineSDK instance = getCurrentInstance();
            if (instance == null) {
                return;
            }
            JSONObject jsonObject = new JSONObject(args);
            if (jsonObject.has("properties")) {
                // Here "properties" must be a JSON array of names; an object or any other value
                // makes optJSONArray return null and the whole call is skipped.
                JSONArray jsonArray = jsonObject.optJSONArray("properties");
                if (jsonArray != null) {
                    // Names are copied out first so the array is read once per index before the
                    // object is built.
                    String[] keys = new String[jsonArray.length()];
                    for (int i = 0; i < jsonArray.length(); i++) {
                        keys[i] = jsonArray.getString(i);
                    }
                    // The SDK takes an object for unset, so each name becomes a key with 0 as a
                    // filler value; ["coins","level"] becomes {"coins":0,"level":0}, and a
                    // repeated name collapses into one key.
                    JSONObject properties = new JSONObject();
                    for (String key : keys) {
                        try {
                            // A failure on one key is caught inside the loop so the remaining keys
                            // are still added.
                            properties.put(key, 0);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    Date date = null;
                    if (jsonObject.has("time")) {
                        long timestamp = jsonObject.optLong("time");
                        if (timestamp != 0) {
                            date = new Date(timestamp);
                        }
                    }
                    // Only reached with a non-null array; an empty array still sends an empty
                    // properties object.
                    instance.user_unset(properties, date);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 向一个数组类型的属性中追加数据
     * @param args properties 用户的属性名称
     */
    public void userAppend(String args) {
        try {
            GravityEngineSDK instance = getCurrentInstance();
            if (instance == null) {
                return;
            }
            JSONObject jsonObject = new JSONObject(args);
            if (jsonObject.has("properties")) {
                JSONObject properties = jsonObject.optJSONObject("properties");
                Date date = null;
                if (jsonObject.has("time")) {
                    long timestamp = jsonObject.optLong("time");
                    if (timestamp != 0) {
                        date = new Date(timestamp);
                    }
                }
                // Values in properties are meant for array-typed properties, and the SDK appends
                // them as given.
                instance.user_append(properties, date);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 向一个数组类型的属性中添加不重复数据
     * @param args properties 用户的属性名称
     */
    public void userUniqAppend(String args) {
        try {
            GravityEngineSDK instance = getCurrentInstance();
            if (instance == null) {
                return;
            }
            JSONObject jsonObject = new JSONObject(args);
            if (jsonObject.has("properties")) {
                JSONObject properties = jsonObject.optJSONObject("properties");

                Date date = null;
                if (jsonObject.has("time")) {
                    long timestamp = jsonObject.optLong("time");
                    if (timestamp != 0) {
                        date = new Date(timestamp);
                    }
                }
                // Parsed exactly like userAppend; only the SDK call differs, adding values that
                // are not already present.
                instance.user_uniqAppend(properties, date);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 对指定用户的属性进行条件式最大值设置操作
     * @param args properties 用户的属性名称
     */
    public void userNumberMax(String args) {
        try {
            GravityEngineSDK instance = getCurrentInstance();
            if (instance == null) {
                return;
            }
            JSONObject jsonObject = new JSONObject(args);
            if (jsonObject.has("properties")) {
                JSONObject properties = jsonObject.optJSONObject("properties");
                Date date = null;
                if (jsonObject.has("time")) {
                    long timestamp = jsonObject.optLong("time");
                    if (timestamp != 0) {
                        date = new Date(timestamp);
                    }
                }
                // Keeps the larger of the stored and the supplied value for each property,
                // according to the SDK call used.
                instance.user_max(properties, date);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 对指定用户的属性进行条件式最小值设置操作
     * @param args properties 用户的属性名称
     */
    public void userNumberMin(String args) {
        try {
            GravityEngineSDK instance = getCurrentInstance();
            if (instance == null) {
                return;
            }
            JSONObject jsonObject = new JSONObject(args);
            if (jsonObject.has("properties")) {
                JSONObject properties = jsonObject.optJSONObject("properties");
                Date date = null;
                if (jsonObject.has("time")) {
                    long timestamp = jsonObject.optLong("time");
                    if (timestamp != 0) {
                        date = new Date(timestamp);
                    }
                }
                // Mirror of userNumberMax using the SDK's minimum operation.
                instance.user_min(properties, date);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置是否在打印 Log
     * @param isEnabled 传入 true,会打印 log，传入 false 则不打印 log
     */
    public void enableTrackLog(boolean isEnabled) {
        // Static SDK call with no instance check, so it works before setupAndStart.
        GravityEngineSDK.enableTrackLog(isEnabled);
    }

    /**
     * 手动触发发送事件
     * @param args no use
     */
    public void flush(String args) {
        try {
            GravityEngineSDK instance = getCurrentInstance();
            if (instance == null) {
                return;
            }
            // Sends any queued events now; the args value is ignored and never parsed.
            instance.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 开启自动采集功能.
     * @param args autoTrack 自动采集的类型
     * 参数：
     * appStart
     * appInstall
     * appCrash
     * appEnd
     */
    public void enableAutoTrack(String args) {
        try {
            GravityEngineSDK instance = getCurrentInstance();
            if (instance == null) {
                return;
            }
            JSONObject jsonObject = new JSONObject(args);
            if (jsonObject.has("autoTrack")) {
                JSONArray jsonArray = jsonObject.optJSONArray("autoTrack");
                if (jsonArray != null) {
                    // Names are matched exactly; any name that is not one of the four listed is
                    // skipped without error.
                    List<GravityEngineSDK.AutoTrackEventType> eventTypeList = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Each name maps to one AutoTrackEventType, so ["appStart","appEnd","foo"]
                        // yields [APP_START, APP_END].
                        if (TextUtils.equals(jsonArray.optString(i), "appStart")) {
                            eventTypeList.add(GravityEngineSDK.AutoTrackEventType.APP_START);
                        } else if (TextUtils.equals(jsonArray.optString(i), "appEnd")) {
                            eventTypeList.add(GravityEngineSDK.AutoTrackEventType.APP_END);
                        } else if (TextUtils.equals(jsonArray.optString(i), "appCrash")) {
                            eventTypeList.add(GravityEngineSDK.AutoTrackEventType.APP_CRASH);
                        } else if (TextUtils.equals(jsonArray.optString(i), "appInstall")) {
                            eventTypeList.add(GravityEngineSDK.AutoTrackEventType.APP_INSTALL);
                        }
                    }
                    // Called even when no name matched, in which case the SDK receives an empty
                    // list.
                    instance.enableAutoTrack(eventTypeList);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置自动采集事件属性.
     * @param args autoTrack 自动采集的类型,
     *   properties 自动采集事件属性
     * 参数：
     * appStart
     * appInstall
     * appCrash
     * appEnd
     */
    public void setAutoTrackProperties(String args) {
        try {
            GravityEngineSDK instance = getCurrentInstance();
            if (instance == null) {
                return;
            }
            JSONObject jsonObject = new JSONObject(args);
            if (jsonObject.has("autoTrack")) {
                JSONArray jsonArray = jsonObject.optJSONArray("autoTrack");

                // Read before the array check and may be null when "properties" is absent or not
                // an object; it is passed through unchanged.
                JSONObject properties = jsonObject.optJSONObject("properties");
                if (jsonArray != null) {
                    List<GravityEngineSDK.AutoTrackEventType> eventTypeList = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        if (TextUtils.equals(jsonArray.getString(i), "appStart")) {
                            eventTypeList.add(GravityEngineSDK.AutoTrackEventType.APP_START);
                        } else if (TextUtils.equals(jsonArray.getString(i), "appEnd")) {
                            eventTypeList.add(GravityEngineSDK.AutoTrackEventType.APP_END);
                        } else if (TextUtils.equals(jsonArray.getString(i), "appInstall")) {
                            eventTypeList.add(GravityEngineSDK.AutoTrackEventType.APP_INSTALL);
                        } else if (TextUtils.equals(jsonArray.getString(i), "appCrash")) {
                            eventTypeList.add(GravityEngineSDK.AutoTrackEventType.APP_CRASH);
                        }
                    }
                    // Unlike enableAutoTrack, an empty type list skips the SDK call, so properties
                    // are only set for at least one recognised type.
                    if (eventTypeList.size() > 0) {
                        instance.setAutoTrackProperties(eventTypeList, properties);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取设备 ID
     * @param args no use
     * @return 设备 ID，未初始化时为 null
     */
    public String getDeviceId(String args) {
        // Starts as null so the method returns null when setup has not run or the lookup throws.
        String deviceId = null;
        try {
            GravityEngineSDK instance = getCurrentInstance();
            if (instance != null) {
                deviceId = instance.getDeviceId();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deviceId;
    }

    /**
     * 设置自定义 lib 来源.
     */
    public void setCustomerLibInfo(String pluginName, String pluginVersion) {
        // Static call that needs no started instance, so it can be made before setupAndStart.
        GravityEngineSDK.setCustomerLibInfo(pluginName, pluginVersion);
    }

    /**
     * 设置采集状态.
     * @param args status 事件采集开关的状态,可能为以下的枚举值:
     * normal：打开
     * stop：关闭
     * saveOnly：仅缓存
     * pause：暂停
     */
    public void setTrackStatus(String args) {
        try {
            GravityEngineSDK instance = getCurrentInstance();
            if (instance == null) {
                return;
            }
            JSONObject jsonObject = new JSONObject(args);
            if (jsonObject.has("status")) {
                String status = jsonObject.optString("status");
                // Exact string comparison against four names; any other status, or a missing
                // "status" key, leaves the tracking state as it was.
                if (TextUtils.equals(status, "pause")) {
                    instance.setTrackStatus(GravityEngineSDK.GETrackStatus.PAUSE);
                } else if (TextUtils.equals(status, "stop")) {
                    instance.setTrackStatus(GravityEngineSDK.GETrackStatus.STOP);
                } else if (TextUtils.equals(status, "saveOnly")) {
                    instance.setTrackStatus(GravityEngineSDK.GETrackStatus.SAVE_ONLY);
                } else if (TextUtils.equals(status, "normal")) {
                    instance.setTrackStatus(GravityEngineSDK.GETrackStatus.NORMAL);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 使用时间戳校准本地时间.
     * @param timeStamp 当前时间戳
     */
    public void calibrateTime(long timeStamp) {
        // Static and independent of the stored instance, so calibration can be done before the SDK
        // is started.
        GravityEngineSDK.calibrateTime(timeStamp);
    }

    /**
     * 通过 NTP 服务进行校准本地时间.
     * @param ntpServer NTP 服务地址
     */
    public void calibrateTimeWithNtp(String ntpServer) {
        // Also static; the server string is passed to the SDK unchanged.
        GravityEngineSDK.calibrateTimeWithNtp(ntpServer);
    }

    /**
     * 设置 GE SDK Config 配置项并启动 SDK.
     * @param args
     * 参数：
     * accessToken
     * mode
     * timeZone
     * enableEncrypt
     * enableAndroidId
     * enableOAID
     * enableIMEI
     * enableMAC
     * isGDPRArea
     * isCoppaEnabled
     * isKidsAppEnabled
     * adPersonalizationEnabled
     * adUserDataEnabled
     * fbAppID
     * foregroundSessionThreshold
     * mClientIdPriorityOrder
     * secretKey
     */
    public void setupAndStart(Context context, String args) {
        GELog.d(TAG, "setupAndStart");
        try {
            // The whole setup shares one try block, so any exception before the final assignment
            // aborts it and leaves the stored instance as it was.
            JSONObject jsonObject = new JSONObject(args);
            String token = jsonObject.optString("accessToken");
            // An empty or missing access token stops setup here; the thrown exception is caught
            // below and only printed.
            if (TextUtils.isEmpty(token)) {
                throw new IllegalArgumentException("access token is empty!!");
            }
            // The config is obtained for this context and token, and each optional key below is
            // applied only when present.
            GEConfig config = GEConfig.getInstance(context, token);
            if (jsonObject.has("mode")) {
                int mode = jsonObject.optInt("mode");
                // "mode" is an index into ModeEnum.values(); an index past the last constant
                // throws and, through the shared catch, cancels the entire setup.
                config.setMode(GEConfig.ModeEnum.values()[mode]);
            }
            if (jsonObject.has("timeZone")) {
                // An unrecognised zone ID becomes GMT through TimeZone.getTimeZone rather than
                // failing.
                config.setDefaultTimeZone(TimeZone.getTimeZone(jsonObject.optString("timeZone")));
            }
            if (jsonObject.has("enableEncrypt")) {
                config.enableEncrypt(jsonObject.optBoolean("enableEncrypt"));
            }
            if (jsonObject.has("enableAndroidId")) {
                config.enableAndroidId(jsonObject.optBoolean("enableAndroidId"));
            }
            if (jsonObject.has("enableOAID")) {
                config.enableOAID(jsonObject.optBoolean("enableOAID"));
            }
            if (jsonObject.has("enableIMEI")) {
                config.enableIMEI(jsonObject.optBoolean("enableIMEI"));
            }
            if (jsonObject.has("enableMAC")) {
                config.enableMAC(jsonObject.optBoolean("enableMAC"));
            }
            if (jsonObject.has("isGDPRArea")) {
                config.isGDPRArea(jsonObject.optBoolean("isGDPRArea"));
            }
            if (jsonObject.has("isCoppaEnabled")) {
                config.setCoppaEnabled(jsonObject.optBoolean("isCoppaEnabled"));
            }
            if (jsonObject.has("isKidsAppEnabled")) {
                config.setKidsAppEnabled(jsonObject.optBoolean("isKidsAppEnabled"));
            }
            if (jsonObject.has("adPersonalizationEnabled")) {
                config.adPersonalizationEnabled(jsonObject.optBoolean("adPersonalizationEnabled"));
            }
            if (jsonObject.has("adUserDataEnabled")) {
                config.adUserDataEnabled(jsonObject.optBoolean("adUserDataEnabled"));
            }
            if (jsonObject.has("fbAppID")) {
                config.setFbAppID(jsonObject.optString("fbAppID"));
            }
            if (jsonObject.has("foregroundSessionThreshold")) {
                config.setForegroundSessionThreshold(jsonObject.optInt("foregroundSessionThreshold"));
            }
            if (jsonObject.has("mClientIdPriorityOrder")) {
                // The value is an array of ClientIdType indices, kept in the order given as the
                // priority order.
                JSONArray clientIdPriority = jsonObject.optJSONArray("mClientIdPriorityOrder");
                if (clientIdPriority != null) {
                    List<GEConfig.ClientIdType> clientIdTypes = new ArrayList<>();
                    for (int i = 0; i < clientIdPriority.length(); i++) {
                        int type = clientIdPriority.optInt(i);
                        // Indices at or past the number of ClientIdType constants are dropped, so
                        // [0, 99] keeps only the first constant when there are fewer than 100.
                        if (type < GEConfig.ClientIdType.values().length) {
                            clientIdTypes.add(GEConfig.ClientIdType.values()[type]);
                        }
                    }
                    config.setClientIdPriorityOrder(clientIdTypes);
                }
            }
            if (jsonObject.has("secretKey")) {
                // Only a JSON object is used; any other value leaves the config without a secret
                // key.
                JSONObject secretKeyObj = jsonObject.optJSONObject("secretKey");
                if (secretKeyObj != null) {
                    GESecreteKey secreteKey = new GESecreteKey();
                    // Missing fields fall back to the org.json opt defaults instead of throwing.
                    secreteKey.publicKey = secretKeyObj.optString("publicKey");
                    secreteKey.version = secretKeyObj.optInt("version");
                    secreteKey.symmetricEncryption = secretKeyObj.optString("symmetricEncryption");
                    secreteKey.asymmetricEncryption = secretKeyObj.optString("asymmetricEncryption");
                    config.setSecretKey(secreteKey);
                }
            }
            // Runs only after every config step succeeded; this is the only place the shared
            // static instance is written.
            GravityGameEngineAPI.instance = GravityEngineSDK.setupAndStart(config);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void initialize(String accessToken, String clientId, String userName, String channel, InitializeCallback callback, boolean needReturnAttribution) {
        // the access token itself is kept out of the log
        GELog.d(TAG,"accessToken "+(TextUtils.isEmpty(accessToken) ? "" : "***")+"clientId "+clientId+"userName "+userName+" channel "+channel+" needReturnAttribution "+needReturnAttribution);
        // This marker value is turned into an empty client id before it reaches the SDK.
        if ("default_placeholder".equals(clientId)) {
            clientId = "";
        }
        // Relies on setupAndStart having stored an instance first; unlike the JSON bridge methods
        // there is no null check or catch here.
        getCurrentInstance().initialize(accessToken, clientId, userName, channel, callback, needReturnAttribution);
    }

    /**
     * Returns the static instance, so every object of this class sees the same SDK, or null before
     * a successful setupAndStart.
     */
    public GravityEngineSDK getCurrentInstance() {
        return instance;
    }
}
