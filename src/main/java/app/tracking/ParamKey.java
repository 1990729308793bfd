package app.tracking;

/**
 * A tracking parameter; its toString() is the parameter's name, the key ParamMap stores it under.
 */
public interface ParamKey {
}
