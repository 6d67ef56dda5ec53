/*
 * Builds a component whose name joins a set of group/name dependencies gathered through the
 * component container. component() registers a factory that asks for every Dependency in the set,
 * and createComponent passes them along with an empty holder. The joined string is fixed at
 * construction, while getName appends whatever the holder reports at call time.
 */
package app.component;

import com.google.firebase.components.ComponentContainer;

import java.util.Iterator;
import java.util.Set;

/**
 * A NamedComponent class for software components.
 */
public class NamedComponent implements Component {
    private final String name;
    private final DependencyHolder dependencies;

    NamedComponent(Set<Dependency> dependencies, DependencyHolder triggerIds) {
        this.name = joinDependencies(dependencies);
        this.dependencies = triggerIds;
    }

    public static com.google.firebase.components.Component<Component> component() {
        return com.google.firebase.components.Component.builder(Component.class)
                .add(com.google.firebase.components.Dependency.setOf(Dependency.class))
                .factory(c -> NamedComponent.createComponent(c))
                .build();
    }

    private static Component createComponent(ComponentContainer c) {
        Set<Dependency> dependencies = c.setOf(Dependency.class);
        return new NamedComponent(dependencies, DependencyHolder.empty());
    }

    /**
     * Each entry becomes "group/name", separated by single spaces with no trailing space, in the
     * set's iteration order; for a/x and b/y the result is "a/x b/y", and an empty set gives "".
     */
    private static String joinDependencies(Set<Dependency> dependencies) {
        StringBuilder builder = new StringBuilder();
        for (Iterator<Dependency> i = dependencies.iterator(); i.hasNext(); ) {
            Dependency component = i.next();
            builder.append(component.getGroup());
            builder.append('/');
            builder.append(component.getName());
            if (i.hasNext()) {
                builder.append(' ');
            }
        }
        return builder.toString();
    }

    @Override
    public String getName() {
        Set<Dependency> triggeredBy = dependencies.getDependencies();
        return triggeredBy.isEmpty() ? name : name + " " + joinDependencies(triggeredBy);
    }
}
