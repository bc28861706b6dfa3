// Stand-in for the Bukkit API, which no registry serves here.
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);

    boolean isOp();

    String getName();
}
