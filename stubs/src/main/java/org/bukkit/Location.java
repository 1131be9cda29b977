package org.bukkit;

/**
 * Stand-in for Bukkit's Location: a place in the world, which the stand-in has none of.
 */
public class Location {
}
