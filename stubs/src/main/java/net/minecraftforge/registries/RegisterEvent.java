// Stand-in for Forge's RegisterEvent (47.x): posted once on the mod bus by the loader; DeferredRegisters fill on it.
package net.minecraftforge.registries;

import net.minecraftforge.eventbus.api.Event;

public class RegisterEvent extends Event {
    public RegisterEvent() {
    }
}
