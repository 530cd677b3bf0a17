package app.support;

/**
 * Holds a module name and its download flag; the no-arg constructor leaves name null.
 */
public final class ModuleState {
    public boolean downloading;
    public String name;

    public ModuleState() {
    }

    public ModuleState(String name) {
        this.name = name;
        downloading = false;
    }
}
