package app.component;

import java.util.Objects;

/**
 * One library entry: its group (the library name) and its name (the version string).
 * Kept in sets, so two entries with the same group and name are equal.
 */
public final class Dependency {
    private final String group;
    private final String name;

    /**
     * Private, so instances come only from create.
     */
    private Dependency(String group, String name) {
        this.group = group;
        this.name = name;
    }

    public static Dependency create(String group, String name) {
        return new Dependency(group, name);
    }

    public String getGroup() {
        return group;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        // A null group or name equals another null through Objects.equals.
        return o instanceof Dependency && Objects.equals(group, ((Dependency) o).group) && Objects.equals(name, ((Dependency) o).name);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so set lookups agree with equality.
        return Objects.hash(group, name);
    }
}
