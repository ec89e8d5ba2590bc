package app.messaging.model;

import lombok.AllArgsConstructor;

/**
 * One push campaign, as kept in the pending list and sent with the push events.
 */
@AllArgsConstructor
public class MessageButton {
    public String campaignKey;
    public String campaignType;
    public String pushCount;
}
