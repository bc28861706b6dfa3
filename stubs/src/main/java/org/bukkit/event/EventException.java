// Stand-in for the Bukkit API, which no registry serves here.
package org.bukkit.event;

public class EventException extends Exception {
    public EventException(Throwable cause) {
        super(cause);
    }
}
