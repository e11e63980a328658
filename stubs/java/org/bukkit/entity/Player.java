package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.World;
import org.bukkit.command.CommandSender;

/** Stand-in for Bukkit's Player: the members called here. */
public interface Player extends Entity, CommandSender {
    UUID getUniqueId();

    World getWorld();

    String getDisplayName();
}
