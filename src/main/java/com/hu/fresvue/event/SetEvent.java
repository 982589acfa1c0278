/*
 * Keeps one shared list of handlers for settings events, delivers each ActionEvent to all of them
 * in order, and lets callers empty the list with clear. Its three nested classes serve as
 * stateless event targets.
 */
package com.hu.fresvue.event;

import java.util.concurrent.CopyOnWriteArrayList;

import javafx.event.ActionEvent;
import javafx.event.EventDispatchChain;
import javafx.event.EventHandler;
import javafx.event.EventTarget;

/**
 * 设置事件
 **/
public class SetEvent {
    private final static SetEvent _instance = new SetEvent();
    private final CopyOnWriteArrayList<EventHandler<ActionEvent>> hander = new CopyOnWriteArrayList<>();

    public static SetEvent getInstance() {
        return _instance;
    }

    /**
     * Removes every handler, including those registered by other screens, since all users of the
     * singleton share the list.
     */
    public void clear() {
        hander.clear();
    }

    public void fireEvent(ActionEvent actionEvent) {
        hander.forEach(data -> data.handle(actionEvent));
    }

    /**
     * The same handler object is added only once; calling again with it does nothing.
     */
    public void addListener(EventHandler<ActionEvent> value) {
        if (!hander.contains(value)) {
            hander.add(value);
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
     * 配置
     */
    public static class ConfigTarget implements EventTarget {

        @Override
        public EventDispatchChain buildEventDispatchChain(EventDispatchChain eventDispatchChain) {
            return null;
        }
    }

    /**
     * 成功
     */
    public static class SuccessTarget implements EventTarget {

        @Override
        public EventDispatchChain buildEventDispatchChain(EventDispatchChain eventDispatchChain) {
            return null;
        }
    }
}
