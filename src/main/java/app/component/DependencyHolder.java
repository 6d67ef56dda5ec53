package app.component;

import java.util.Collections;
import java.util.Set;

/**
 * Dependencies that trigger a component besides its registered ones; empty() holds none.
 */
public final class DependencyHolder {
    private final Set<Dependency> dependencies;

    private DependencyHolder(Set<Dependency> dependencies) {
        this.dependencies = dependencies;
    }

    public static DependencyHolder empty() {
        // Collections.emptySet is immutable, so adding to the returned set throws.
        return new DependencyHolder(Collections.emptySet());
    }

    /**
     * Returns the held set itself, not a copy.
     */
    public Set<Dependency> getDependencies() {
        return dependencies;
    }
}
