// Stand-in for Minecraft's Activity: a named group of brain behaviours (not the real class).
package net.minecraft.world.entity.schedule;

public class Activity {
    public static final Activity f_37978_ = new Activity("core"); // CORE
    public static final Activity f_37979_ = new Activity("idle"); // IDLE
    public static final Activity f_37980_ = new Activity("work"); // WORK
    public static final Activity f_37982_ = new Activity("rest"); // REST

    private final String name;

    public Activity(String name) {
        this.name = name;
    }

    public String m_37998_() { // getName
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
