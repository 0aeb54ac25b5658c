/*
 * Keeps an in-memory registry that maps event-type strings to ordered listener lists and delivers
 * messages to them. Each registration gets a generated key. Three maps tie key to type, key to
 * listener and type to listeners, and addEvent and removeEvent keep them in step. One-shot
 * listeners are tracked in oneKeys and unregistered right after their first delivery. Messages
 * sent with cache=true while a type has no list are held for the next listener registered for that
 * type.
 */
package com.obsalio.message;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 基础类型
 */
public class BaseEventUtils {
    /**
     * Counter behind the keys key_1, key_2 and so on; it never resets, not even in clearEvents.
     */
    private int number = 1;
    /** 通过监听器的key找到对应的事件 */
    private HashMap<String, String> eventKeyListener;
    /** 通过监听器的key找到对应的监听器接口 */
    private HashMap<String, MessageListener<?>> namesListener;
    /** 事件找到对应的监听器 */
    private HashMap<String, ArrayList<MessageListener<?>>> eventsListener;
    /**
     * Maps a listener to its key for one-shot registrations. It holds one key per listener
     * instance, so adding the same instance twice as one-shot keeps only the later key.
     */
    private HashMap<MessageListener<?>, String> oneKeys;
    /**
     * Maps a type to the messages queued before any listener list existed for it.
     */
    private HashMap<String, ArrayList<Object>> eventKeyCallback;

    public BaseEventUtils() {
        eventKeyListener = new HashMap<String, String>();
        namesListener = new HashMap<String, MessageListener<?>>();
        eventsListener = new HashMap<String, ArrayList<MessageListener<?>>>();
        oneKeys = new HashMap<MessageListener<?>, String>();
        eventKeyCallback = new HashMap<String, ArrayList<Object>>();
    }

    /**
     * 添加一个一次性事件
     */
    public String addOneEvent(String type, MessageListener<?> listener) {
        return addEvent(true, -1, type, listener);
    }

    public String addEvent(String type, MessageListener<?> listener) {
        return addEvent(-1, type, listener);
    }

    public String addEvent(int index, String type, MessageListener<?> listener) {
        return addEvent(false, index, type, listener);
    }

    private String addEvent(boolean once, int index, String type,
                            MessageListener<?> listener) {
        String key = "key_" + number;
        number++;
        // Drops any earlier registration with the same key, which can only exist once number wraps
        // past Integer.MAX_VALUE.
        removeEvent(key);
        namesListener.put(key, listener);
        eventKeyListener.put(key, type);
        if (!eventsListener.containsKey(type)) {
            eventsListener.put(type, new ArrayList<MessageListener<?>>());
        }
        // Any index other than -1 inserts at that position in notification order; an index above
        // the list size makes ArrayList throw. For example, with [A, B], index 0 gives [C, A, B].
        if (index != -1) {
            eventsListener.get(type).add(index, listener);
        } else {
            eventsListener.get(type).add(listener);
        }
        if (once) {
            oneKeys.put(listener, key);
        }

        // 下发注册前缓存的消息
        if (eventKeyCallback.containsKey(type)) {
            ArrayList<Object> caches = eventKeyCallback.get(type);
            int length = caches.size();
            // A one-shot listener gets only the newest cached message and is then unregistered, so
            // the returned key no longer finds it. For example, cache [a, b, c] gives c to a
            // one-shot listener but a, b, c in order to a normal one.
            if (once) {
                if (length > 0) {
                    ((MessageListener<Object>) listener).onSendMessage(caches
                            .get(length - 1));
                }
                removeEvent(oneKeys.get(listener));
                oneKeys.remove(listener);
            } else {
                for (int i = 0; i < length; i++) {
                    ((MessageListener<Object>) listener).onSendMessage(caches
                            .get(i));
                }
            }
            // The cache goes only to this first new listener.
            caches.clear();
            eventKeyCallback.remove(type);
        }
        return key;
    }

    /**
     * 通过key移除指定事件
     */
    public void removeEvent(String key) {
        // oneKeys is left alone here, so callers remove that entry themselves. The type's list
        // stays in eventsListener even when it is emptied.
        if (namesListener.containsKey(key)) {
            try {
                eventsListener.get(eventKeyListener.get(key)).remove(
                        namesListener.get(key));
                eventKeyListener.remove(key);
                namesListener.remove(key);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public boolean containsKey(String name) {
        if (namesListener.containsKey(name)) {
            return true;
        }
        return false;
    }

    /**
     * 清除所有事件
     */
    public void clearEvents() {
        // oneKeys, the message cache and number all survive a clear.
        eventKeyListener.clear();
        namesListener.clear();
        eventsListener.clear();
    }

    /**
     * 通知下发信息
     */
    public void notifyMessage(String type, Object msg) {
        notifyMessage(false, type, msg);
    }

    /**
     * 通知下发信息，无监听器且cache为true时缓存消息
     */
    @SuppressWarnings("unchecked")
    public void notifyMessage(boolean cache, String type, Object msg) {
        if (eventsListener.containsKey(type)) {
            // Iterates over a copy so listeners may add or remove events during dispatch. A
            // listener removed by an earlier one still gets this message.
            Object[] objs = eventsListener.get(type).toArray();
            MessageListener<Object> msgListener;
            for (int i = 0; i < objs.length; i++) {
                msgListener = (MessageListener<Object>) objs[i];
                msgListener.onSendMessage(msg);
                if (oneKeys.containsKey(msgListener)) {
                    removeEvent(oneKeys.get(msgListener));
                    oneKeys.remove(msgListener);
                }
            }
        } else if (cache) {
            // Caching happens only for a type that has no list: one never registered, or one
            // dropped by clearEvents. A type whose listeners were all removed keeps an empty list,
            // so its messages are dropped.
            if (!eventKeyCallback.containsKey(type)) {
                eventKeyCallback.put(type, new ArrayList<Object>());
            }
            eventKeyCallback.get(type).add(msg);
        }
    }
}
