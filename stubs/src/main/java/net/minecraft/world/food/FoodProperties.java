// Stand-in for Minecraft's FoodProperties (1.20.1, SRG names): nutrition, saturation and meat flag of a food.
package net.minecraft.world.food;

public class FoodProperties {
    private final int nutrition;
    private final float saturationModifier;
    private final boolean meat;

    FoodProperties(int nutrition, float saturationModifier, boolean meat) {
        this.nutrition = nutrition;
        this.saturationModifier = saturationModifier;
        this.meat = meat;
    }

    /** getNutrition */
    public int m_38744_() { return nutrition; }

    /** getSaturationModifier */
    public float m_38745_() { return saturationModifier; }

    /** isMeat */
    public boolean m_38746_() { return meat; }

    public static class Builder {
        private int nutrition;
        private float saturationModifier;
        private boolean meat;

        public Builder nutrition(int nutrition) { this.nutrition = nutrition; return this; }
        public Builder saturationMod(float saturation) { this.saturationModifier = saturation; return this; }
        public Builder meat() { this.meat = true; return this; }
        /**
         * Ignored here, unlike vanilla, which marks the food as edible even when hunger is full.
         */
        public Builder alwaysEat() { return this; }

        public FoodProperties build() {
            return new FoodProperties(nutrition, saturationModifier, meat);
        }
    }
}
