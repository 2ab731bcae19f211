// Stand-in for Minecraft's FoodProperties: how much hunger a food item restores (not the real class).
package net.minecraft.world.food;

public class FoodProperties {
    private final int nutrition;

    public FoodProperties(int nutrition) {
        this.nutrition = nutrition;
    }

    public int m_38744_() { // getNutrition
        return nutrition;
    }
}
