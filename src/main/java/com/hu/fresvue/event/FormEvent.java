/*
 * Holds one shared list of ActionEvent handlers for form events and calls each of them in turn
 * when fireEvent runs. Callers register with addListener and can drop every handler with clear.
 * The nested target classes hold no state and serve only as event targets. The list is
 * copy-on-write, so handlers can be added or cleared while an event is being delivered.
 */
package com.hu.fresvue.event;

import java.util.concurrent.CopyOnWriteArrayList;

import javafx.event.ActionEvent;
import javafx.event.EventDispatchChain;
import javafx.event.EventHandler;
import javafx.event.EventTarget;

/**
 * 表单事件
 * **/
public class FormEvent {
    /**
     * Created when the class loads; getInstance always returns this one object.
     */
    private final static FormEvent _instance = new FormEvent();
    private final CopyOnWriteArrayList<EventHandler<ActionEvent>> hander = new CopyOnWriteArrayList<>();

    public static FormEvent getInstance() {
        return _instance;
    }

    public void clear() {
        hander.clear();
    }

    /**
     * Iterates a snapshot of the list, so a handler added during delivery waits for the next
     * event. An exception from one handler stops the rest and reaches the caller.
     */
    public void fireEvent(ActionEvent actionEvent) {
        hander.forEach(data -> data.handle(actionEvent));
    }

    /**
     * The contains check uses equals, so the same handler object is kept once, but a separately
     * created handler is added even if it behaves the same.
     */
    public void addListener(EventHandler<ActionEvent> value) {
        if (!hander.contains(value)) {
            hander.add(value);
        }
    }

    /**
     * 跳转
     */
    public static class JumpTarget implements EventTarget {

        /**
         * Returns null instead of a dispatch chain; fireEvent above never asks for one, because it
         * hands the event straight to each handler.
         */
        @Override
        public EventDispatchChain buildEventDispatchChain(EventDispatchChain eventDispatchChain) {
            return null;
        }
    }

    /**
     * 设备连接或者断开的事件处理
     */
    public static class DeviceTarget implements EventTarget {

        @Override
        public EventDispatchChain buildEventDispatchChain(EventDispatchChain eventDispatchChain) {
            return null;
        }
    }

    /**
     * 设备连接的事件处理
     */
    public static class ConnectTarget implements EventTarget {

        @Override
        public EventDispatchChain buildEventDispatchChain(EventDispatchChain eventDispatchChain) {
            return null;
        }
    }

    /**
     * 设备断开的事件处理
     */
    public static class DisconnectTarget implements EventTarget {

        @Override
        public EventDispatchChain buildEventDispatchChain(EventDispatchChain eventDispatchChain) {
            return null;
        }
    }

    /**
     * 数据
     */
    public static class DataTarget implements EventTarget {

        @Override
        public EventDispatchChain buildEventDispatchChain(EventDispatchChain eventDispatchChain) {
            return null;
        }
    }

    /**
     * 改变
     */
    public static class ChangeTarget implements EventTarget {

        @Override
        public EventDispatchChain buildEventDispatchChain(EventDispatchChain eventDispatchChain) {
            return null;
        }
    }

    /**
     * 关闭
     */
    public static class CloseTarget implements EventTarget {

        @Override
        public EventDispatchChain buildEventDispatchChain(EventDispatchChain eventDispatchChain) {
            return null;
        }
    }

    /**
     * 滤网修改
     */
    public static class FilterTarget implements EventTarget {

        @Override
        public EventDispatchChain buildEventDispatchChain(EventDispatchChain eventDispatchChain) {
            return null;
        }
    }

    /**
     * 配置修改
     */
    public static class SettingsChangedTarget implements EventTarget {

        @Override
        public EventDispatchChain buildEventDispatchChain(EventDispatchChain eventDispatchChain) {
            return null;
        }
    }

}
