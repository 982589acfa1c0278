/*
 * Keeps one shared list of handlers for history events and passes each ActionEvent to all of them
 * in registration order. The nested target classes hold no state and serve only as targets for the
 * fired events.
 */
package com.hu.fresvue.event;

import java.util.concurrent.CopyOnWriteArrayList;

import javafx.event.ActionEvent;
import javafx.event.EventDispatchChain;
import javafx.event.EventHandler;
import javafx.event.EventTarget;

/**
 * 历史事件
 **/
public class HistoryEvent {
    private final static HistoryEvent _instance = new HistoryEvent();
    private final CopyOnWriteArrayList<EventHandler<ActionEvent>> hander = new CopyOnWriteArrayList<>();
    public static HistoryEvent getInstance(){
        return _instance;
    }

    /**
     * Walks a snapshot of the copy-on-write list, so a handler registered during delivery is first
     * called on the next event. A throwing handler stops the ones after it.
     */
    public void fireEvent(ActionEvent actionEvent) {
        hander.forEach(data -> data.handle(actionEvent));
    }

    /**
     * Unlike FormEvent, there is no duplicate check: adding the same handler twice makes it run
     * twice for every event.
     */
    public void addListener(EventHandler<ActionEvent> value) {
        hander.add(value);
    }
    /**
     * 查询
     */
    public static class SearchTarget implements EventTarget {

        /**
         * Returns null because fireEvent calls handlers directly and never builds a dispatch
         * chain.
         */
        @Override
        public EventDispatchChain buildEventDispatchChain(EventDispatchChain eventDispatchChain) {
            return null;
        }
    }
    /**
     * 选择
     */
    public static class SelectTarget implements EventTarget {

        @Override
        public EventDispatchChain buildEventDispatchChain(EventDispatchChain eventDispatchChain) {
            return null;
        }
    }
    /**
     * 详情
     */
    public static class DetailTarget implements EventTarget {

        @Override
        public EventDispatchChain buildEventDispatchChain(EventDispatchChain eventDispatchChain) {
            return null;
        }
    }
    /**
     * 计数
     */
    public static class CountTarget implements EventTarget {

        @Override
        public EventDispatchChain buildEventDispatchChain(EventDispatchChain eventDispatchChain) {
            return null;
        }
    }
    /**
     * 返回
     */
    public static class BackTarget implements EventTarget {

        @Override
        public EventDispatchChain buildEventDispatchChain(EventDispatchChain eventDispatchChain) {
            return null;
        }
    }
    /**
     * 双击
     */
    public static class DoubleTarget implements EventTarget {

        @Override
        public EventDispatchChain buildEventDispatchChain(EventDispatchChain eventDispatchChain) {
            return null;
        }
    }

}
