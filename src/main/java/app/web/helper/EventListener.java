/*
 * Receives an event by id and type with any extra arguments.
 */
package app.web.helper;

public interface EventListener {
    public void handleEvent(Integer eventID, int eventType, Object... p);
}
