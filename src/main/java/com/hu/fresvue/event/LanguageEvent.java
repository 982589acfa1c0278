/*
 * Keeps one shared list of handlers for language events; fireEvent hands each ActionEvent to all
 * of them in registration order, and InitTarget serves as a stateless event target.
 */
package com.hu.fresvue.event;

import java.util.concurrent.CopyOnWriteArrayList;

import javafx.event.ActionEvent;
import javafx.event.EventDispatchChain;
import javafx.event.EventHandler;
import javafx.event.EventTarget;

public class LanguageEvent {
    private final static LanguageEvent _instance = new LanguageEvent();
    private final CopyOnWriteArrayList<EventHandler<ActionEvent>> hander = new CopyOnWriteArrayList<>();
    public static LanguageEvent getInstance(){
        return _instance;
    }

    public void fireEvent(ActionEvent actionEvent) {
        hander.forEach(data -> data.handle(actionEvent));
    }

    /**
     * Each call appends, so a handler registered twice runs twice per event.
     */
    public void addListener(EventHandler<ActionEvent> value) {
        hander.add(value);
    }

    /**
     * 初始化
     */
    public static class InitTarget implements EventTarget {

        @Override
        public EventDispatchChain buildEventDispatchChain(EventDispatchChain eventDispatchChain) {
            return null;
        }
    }
}
