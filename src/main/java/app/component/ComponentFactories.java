package app.component;

import android.content.Context;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;

/**
 * A ComponentFactories class to store and manage component factories.
 */
public class ComponentFactories {
    /**
     * A NameProvider interface that provides a label for an object, known as a Name.
     *
     * @param <T> The type of the object being named.
     */
    public interface NameProvider<T> {
        String nameOf(T object);
    }

    /**
     * Create and return a dependency component, based on a group and a name.
     *
     * @param group Name of the group.
     * @param name  Name of the component to create.
     * @return The dependency component.
     */
    public static Component<?> createDependency(String group, String name) {
        // Registered as a set member, so it joins the other Dependency entries that NamedComponent
        // collects with getAll.
        return Component.intoSet(Dependency.create(group, name), Dependency.class);
    }

    /**
     * Creates a new component provider, given a name and a provider that names a Context object.
     *
     * @param name         The name that applies to the newly created component.
     * @param nameProvider The provider that will map to the newly created component.
     * @return The created Dependency Component
     */
    public static Component<?> createComponentProvider(String name, NameProvider<Context> nameProvider) {
        // The Dependency is built by the factory only when the container supplies a Context, which
        // is declared as required.
        return Component.intoSetBuilder(Dependency.class)
                .add(com.google.firebase.components.Dependency.required(Context.class))
                .factory(c -> createComponentInstance(name, nameProvider, c))
                .build();
    }

    /**
     * Creates a new component, given a name, a name provider for that specific component, and a provided component container.
     *
     * @param name                The name of the component to be created.
     * @param nameProvider        The provider for that component.
     * @param componentContainer  The container where that component exists.
     * @return The new Dependency component.
     */
    private static Dependency createComponentInstance(String name, NameProvider<Context> nameProvider, ComponentContainer componentContainer) {
        Context context = componentContainer.get(Context.class);
        // The name argument fills the group slot of Dependency.create. The provider's result,
        // derived from the Context, fills the name slot.
        return Dependency.create(name, nameProvider.nameOf(context));
    }
}
