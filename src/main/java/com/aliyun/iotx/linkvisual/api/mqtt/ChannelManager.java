package com.aliyun.iotx.linkvisual.api.mqtt;

import com.aliyun.alink.linksdk.channel.mobile.api.IMobileDownstreamListener;
import com.aliyun.alink.linksdk.channel.mobile.api.MobileChannel;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands the camera pages the cloud's pushes about devices (property and status changes) from the app's mobile
 * channel, on the main thread. A listener hears the method without the channel's "/app/down" prefix
 * ("/thing/properties", "/thing/status") and the message's JSON text.
 */
public class ChannelManager {

    public static final String DOWN_PREFIX = "/app/down";
    public static final String TOPIC_PROPERTIES = DOWN_PREFIX + "/thing/properties";
    public static final String TOPIC_STATUS = DOWN_PREFIX + "/thing/status";

    public interface IMobileMsgListener {
        void onCommand(String method, String message);
    }

    public final List<IMobileMsgListener> listeners = new CopyOnWriteArrayList<>();

    public final IMobileDownstreamListener downstreamListener = new IMobileDownstreamListener() {
        @Override
        public void onCommand(String topic, String data) {
            String method = topic.startsWith(DOWN_PREFIX) ? topic.substring(DOWN_PREFIX.length()) : topic;
            for (IMobileMsgListener listener : listeners) {
                listener.onCommand(method, data);
            }
        }

        @Override
        public boolean shouldHandle(String topic) {
            return TOPIC_PROPERTIES.equals(topic) || TOPIC_STATUS.equals(topic);
        }
    };

    private ChannelManager() {
    }

    public static ChannelManager getInstance() {
        return Holder.instance;
    }

    /** The first listener subscribes the device topics and starts hearing the channel. */
    public synchronized void registerListener(IMobileMsgListener listener) {
        if (listener == null || listeners.contains(listener)) {
            return;
        }
        if (listeners.isEmpty()) {
            MobileChannel.getInstance().subscrbie(TOPIC_PROPERTIES, null);
            MobileChannel.getInstance().subscrbie(TOPIC_STATUS, null);
            MobileChannel.getInstance().registerDownstreamListener(true, downstreamListener);
        }
        listeners.add(listener);
    }

    /** The last listener gone, the channel is no longer heard. */
    public synchronized void unRegisterListener(IMobileMsgListener listener) {
        if (listeners.remove(listener) && listeners.isEmpty()) {
            MobileChannel.getInstance().unRegisterDownstreamListener(downstreamListener);
        }
    }

    public static class Holder {
        public static final ChannelManager instance = new ChannelManager();
    }
}
