/*
 * Holds one complaint in four final fields (id, sender name, target name, reason), set once by the
 * constructor without checks, so any null passed in comes back from its getter.
 */
package ru.caltanex.fastreports;

import java.util.UUID;

// Жалоба одного игрока на другого
public class Report {
    private final UUID id;
    private final String sender;
    private final String target;
    private final String reason;

    public Report(UUID id, String sender, String target, String reason) {
        this.id = id;
        this.sender = sender;
        this.target = target;
        this.reason = reason;
    }

    public UUID getId() { return id; }
    public String getSender() { return sender; }
    public String getTarget() { return target; }
    public String getReason() { return reason; }
}
