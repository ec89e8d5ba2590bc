/*
 * Holds the device, app, consent, location and screen values that go into an EventPayload as its
 * deviceInfo object. The Boolean and Double fields are boxed, so one left unset stays null and
 * drops out of the body.
 */
package app.messaging.model;

import java.util.List;

import lombok.AllArgsConstructor;

/**
 * The device part of an event request: each event fills only its own slots.
 */
@AllArgsConstructor
public class DeviceInfo {
    public String deviceModel;
    public String agreeType;
    public String pushToken;
    public String advertisingId;
    public String appName;
    public String appVersion;
    public String platformVersion;
    public String osVersion;
    public String localClassName;
    public String className;
    public String screenName;
    /**
     * Being an int, it can't be null, so it goes into every serialized body, as 0 when not set.
     */
    public int apiLevel;
    public Boolean agreedPush;
    public Boolean agreedPushAdvertising;
    public Boolean agreedPushNight;
    public Boolean pushOpened;
    public Boolean sessionTerminated;
    public Double latitude;
    public Double longitude;
    public List<MessageButton> campaigns;
    public List<Object> screenTouchData;
}
