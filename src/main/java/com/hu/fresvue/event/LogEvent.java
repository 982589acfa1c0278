/*
 * Keeps one shared list of handlers for log events and delivers each ActionEvent to all of them in
 * registration order. The nested classes are stateless targets for search, export and print
 * events.
 */
package com.hu.fresvue.event;

import java.util.concurrent.CopyOnWriteArrayList;

import javafx.event.ActionEvent;
import javafx.event.EventDispatchChain;
import javafx.event.EventHandler;
import javafx.event.EventTarget;

/**
 *
 * 日志事件
 * **/
public class LogEvent {
    private final static LogEvent _instance = new LogEvent();
    private final CopyOnWriteArrayList<EventHandler<ActionEvent>> hander = new CopyOnWriteArrayList<>();

    public static LogEvent getInstance() {
        return _instance;
    }

    /**
     * Delivery works on a snapshot of the list; an exception in one handler skips the handlers
     * after it.
     */
    public void fireEvent(ActionEvent actionEvent) {
        hander.forEach(data -> data.handle(actionEvent));
    }

    /**
     * There is no duplicate check, so a repeated registration doubles the calls.
     */
    public void addListener(EventHandler<ActionEvent> value) {
        hander.add(value);
    }

    /**
     * 查询
     */
    public static class SearchTarget implements EventTarget {

        /**
         * Returns null; fireEvent bypasses any dispatch chain.
         */
        @Override
        public EventDispatchChain buildEventDispatchChain(EventDispatchChain eventDispatchChain) {
            return null;
        }
    }
    /**
     * 导出
     */
    public static class ExportTarget implements EventTarget {
        @Override
        public EventDispatchChain buildEventDispatchChain(EventDispatchChain eventDispatchChain) {
            return null;
        }
    }
    /**
     * 打印
     */
    public static class PrintTarget implements EventTarget {
        @Override
        public EventDispatchChain buildEventDispatchChain(EventDispatchChain eventDispatchChain) {
            return null;
        }
    }

}
