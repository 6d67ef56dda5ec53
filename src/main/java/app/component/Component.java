package app.component;

/**
 * A component that publishes a name built from the library versions it was given.
 */
public interface Component {
    /**
     * Each implementation decides the name's format from the versions it holds.
     */
    String getName();
}
