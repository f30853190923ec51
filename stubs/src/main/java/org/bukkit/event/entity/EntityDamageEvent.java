// Stand-in for the Bukkit API: an entity is hit; the damage left in the event is dealt.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Event;

public class EntityDamageEvent extends Event {
    private final Entity entity;
    private double damage;

    public EntityDamageEvent(Entity entity, double damage) {
        this.entity = entity;
        this.damage = damage;
    }

    public Entity getEntity() { return entity; }

    /** The stand-in has no armour, so all the damage is dealt. */
    public double getFinalDamage() { return damage; }

    public void setDamage(double damage) { this.damage = damage; }
}
