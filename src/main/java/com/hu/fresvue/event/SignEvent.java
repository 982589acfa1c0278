/*
 * Keeps one shared copy-on-write list of handlers and hands each fired ActionEvent to all of them
 * in registration order. The four nested classes are stateless targets for those events.
 */
package com.hu.fresvue.event;

import java.util.concurrent.CopyOnWriteArrayList;

import javafx.event.ActionEvent;
import javafx.event.EventDispatchChain;
import javafx.event.EventHandler;
import javafx.event.EventTarget;

public class SignEvent {
    private final static SignEvent _instance = new SignEvent();
    private final CopyOnWriteArrayList<EventHandler<ActionEvent>> hander = new CopyOnWriteArrayList<>();

    public static SignEvent getInstance(){
        return _instance;
    }

    /**
     * Runs on a snapshot, so handlers added during delivery are first called on the next event. A
     * throwing handler keeps later ones from running.
     */
    public void fireEvent(ActionEvent actionEvent) {
        hander.forEach(data -> data.handle(actionEvent));
    }

    /**
     * Appends without checking, so a duplicate runs once for each registration.
     */
    public void addListener(EventHandler<ActionEvent> value) {
        hander.add(value);
    }

    /**
     * 主页
     */
    public static class IndexTarget implements EventTarget {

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
     * 记录
     */
    public static class RecordTarget implements EventTarget {
        public EventDispatchChain buildEventDispatchChain(EventDispatchChain eventDispatchChain) {
            return null;
        }
    }
}
