// Stand-in for Minecraft's FoodData: a player's food level, 0-20 (not the real class).
package net.minecraft.world.food;

public class FoodData {
    private int foodLevel = 20;

    public int m_38702_() { // getFoodLevel
        return foodLevel;
    }

    public void setFoodLevel(int foodLevel) {
        this.foodLevel = foodLevel;
    }
}
