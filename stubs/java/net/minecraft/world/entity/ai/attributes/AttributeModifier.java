// Stand-in for Minecraft's AttributeModifier: a named amount added to an attribute (not the real class).
package net.minecraft.world.entity.ai.attributes;

import java.util.UUID;

public class AttributeModifier {
    private final UUID id;
    private final String name;
    private final double amount;
    private final Operation operation;

    public AttributeModifier(UUID id, String name, double amount, Operation operation) {
        this.id = id;
        this.name = name;
        this.amount = amount;
        this.operation = operation;
    }

    public double m_22218_() { // getAmount
        return amount;
    }

    @Override
    public String toString() {
        return name + "[" + id + "] " + operation + " " + amount;
    }

    public enum Operation {
        ADDITION
    }
}
