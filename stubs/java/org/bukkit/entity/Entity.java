package org.bukkit.entity;

import java.util.List;

/** Stand-in for Bukkit's Entity: the members called here. */
public interface Entity {
    List<Entity> getNearbyEntities(double x, double y, double z);
}
