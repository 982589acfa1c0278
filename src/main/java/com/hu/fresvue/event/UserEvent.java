/*
 * Keeps one shared list of handlers for user management events and passes each ActionEvent to all
 * of them in registration order. The five nested classes hold no state and serve only as targets
 * for those events.
 */
package com.hu.fresvue.event;

import java.util.concurrent.CopyOnWriteArrayList;

import javafx.event.ActionEvent;
import javafx.event.EventDispatchChain;
import javafx.event.EventHandler;
import javafx.event.EventTarget;

/**
 * 用户事件
 */
public class UserEvent {
    private final static UserEvent _instance = new UserEvent();
    private final CopyOnWriteArrayList<EventHandler<ActionEvent>> hander = new CopyOnWriteArrayList<>();

    public static UserEvent getInstance(){
        return _instance;
    }


    /**
     * Iterates a snapshot of the copy-on-write list, so registrations made while handlers run take
     * effect from the next call. An exception from one handler stops delivery to the rest.
     */
    public void fireEvent(ActionEvent actionEvent) {
        hander.forEach(data -> data.handle(actionEvent));
    }

    /**
     * There is no duplicate check, so each call adds one more invocation per event.
     */
    public void addListener(EventHandler<ActionEvent> value) {
        hander.add(value);
    }

    /**
     * 主页
     */
    public static class IndexTarget implements EventTarget {

        /**
         * Returns null; fireEvent never builds a dispatch chain.
         */
        @Override
        public EventDispatchChain buildEventDispatchChain(EventDispatchChain eventDispatchChain) {
            return null;
        }
    }

    /**
     * 列表
     */
    public static class ListTarget implements EventTarget {

        @Override
        public EventDispatchChain buildEventDispatchChain(EventDispatchChain eventDispatchChain) {
            return null;
        }
    }

    /**
     * 刷新
     */
    public static  class FreshTarget implements EventTarget {

        @Override
        public EventDispatchChain buildEventDispatchChain(EventDispatchChain eventDispatchChain) {
            return null;
        }
    }

    /**
     * 登录
     */
    public static class LoginTarget implements EventTarget {

        @Override
        public EventDispatchChain buildEventDispatchChain(EventDispatchChain eventDispatchChain) {
            return null;
        }
    }

    /**
     * 角色
     */
    public static class RoleTarget implements EventTarget {

        @Override
        public EventDispatchChain buildEventDispatchChain(EventDispatchChain eventDispatchChain) {
            return null;
        }
    }
}
