package org.bukkit.command;

/** Stand-in for Bukkit's CommandSender: the members called here. */
public interface CommandSender {
    void sendMessage(String message);
}
