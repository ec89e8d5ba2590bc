/*
 * The top level of an event request: the ids that tie the event to a device, user and member, the
 * campaignType that picks the event, and the nested objects that a given event fills.
 */
package app.messaging.model;

import com.zalvitra.message.models.Goods;

import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;

import sdk.internal.core.model.CategoryInfo;
import sdk.internal.core.model.MemberInfo;

/**
 * The body of every event request. Gson leaves out the null fields.
 */
@AllArgsConstructor
public class EventPayload {
    public String deviceId;
    public String appType;
    public String uuid;
    public String userId;
    public String campaignType;
    public String memberId;
    public String keyword;
    public String orderNm;
    public DeviceInfo deviceInfo;
    public MemberInfo memberInfo;
    public List<Goods> goodsList;
    public CategoryInfo categoryInfo;
    public Map<String, Object> customData;
}
