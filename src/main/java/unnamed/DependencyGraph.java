/*
 * Builds a dependency graph of component descriptors and checks it for cycles. buildGraph groups
 * providers under a key made of provided type and exclusivity, then links each required dependency
 * to the providers under the matching key. sortTopologically repeatedly removes nodes that nothing
 * depends on, which releases their providers. It throws CyclicDependencyException when fewer nodes
 * were removed than there are components.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DependencyGraph {
    public static void sortTopologically(List<ComponentDescriptor<?>> components) {
        Set<Node> start = buildGraph(components);
        Set<Node> root = selectRootNodes(start);
        // In an acyclic graph every node is eventually removed, so a lower count means some nodes
        // are still held by their dependents.
        int processed = 0;
        while (!root.isEmpty()) {
            // Takes an arbitrary root, since HashSet iteration order is unspecified.
            Iterator<Node> iterator = root.iterator();
            Node node = iterator.next();
            iterator.remove();
            ++processed;
            // Consumers are removed before the providers they depend on; once a provider's last
            // dependent is gone, the provider becomes a root itself.
            for (Node successor : node.getDependencies()) {
                successor.removeDependent(node);
                if (successor.hasNoDependents()) {
                    root.add(successor);
                }
            }
        }
        if (processed != components.size()) {
            List<ComponentDescriptor<?>> cycle = new ArrayList<>();
            // Dependencies are never removed, so this keeps nodes that are still held by
            // dependents and also depend on other nodes.
            for (Node node : start) {
                if (!node.hasNoDependents() && !node.hasNoDependencies()) {
                    cycle.add(node.getComponent());
                }
            }
            throw new CyclicDependencyException(cycle);
        }
    }
    public static Set<Node> selectRootNodes(Set<Node> nodes) {
        Set<Node> result = new HashSet<>();
        for (Node node : nodes) {
            if (node.hasNoDependents()) {
                result.add(node);
            }
        }
        return result;
    }
    public static Set<Node> buildGraph(List<ComponentDescriptor<?>> components) {
        // Maps each key to its providers; a component with several provided types sits in several
        // of these sets.
        Map<NodeKey, Set<Node>> cache = new HashMap<>(components.size());
        for (ComponentDescriptor<?> contributor : components) {
            Node node = new Node(contributor);
            for (Class<?> type : contributor.getProvidedTypes()) {
                // Non-exclusive providers share a key with allowsMultiple true and exclusive ones
                // use false. A second exclusive provider of a type therefore fails below, while an
                // exclusive and a non-exclusive provider of the same type coexist.
                NodeKey key = !contributor.isExclusive() ? new NodeKey(type, true) : new NodeKey(type, false);
                final Set<Node> providers;
                if (!cache.containsKey(key)) {
                    providers = new HashSet<>();
                    cache.put(key, providers);
                } else {
                    providers = cache.get(key);
                }
                if (!providers.isEmpty() && !key.allowsMultiple) {
                    throw new IllegalArgumentException(String.format("Multiple components provide %s.", type));
                }
                providers.add(node);
            }
        }
        // A node listed under several keys is visited more than once here; the sets make the
        // repeated links harmless.
        for (Set<Node> nodes : cache.values()) {
            for (Node node : nodes) {
                ComponentDescriptor<?> contributor = node.getComponent();
                for (DependencyDescriptor dependency : contributor.getDependencies()) {
                    // Optional dependencies, and types no component provides, add no edges, so
                    // they never cause a cycle or an error.
                    if (!dependency.isRequired()) {
                        continue;
                    }
                    // A dependency that allows multiple providers matches only non-exclusive ones,
                    // and a single dependency matches only exclusive ones.
                    Set<Node> predecessors = cache.get(new NodeKey(dependency.getType(),
                        dependency.allowsMultiple()));
                    if (predecessors == null) {
                        continue;
                    }
                    for (Node predecessor : predecessors) {
                        node.addDependency(predecessor);
                        predecessor.addDependent(node);
                    }
                }
            }
        }
        // Node keeps identity equality, so merging the sets yields each node once.
        Set<Node> result = new HashSet<>();
        for (Set<Node> nodes : cache.values()) {
            result.addAll(nodes);
        }
        return result;
    }
    public static class NodeKey {
        public final Class<?> type;
        public final boolean allowsMultiple;
        public NodeKey(Class<?> type, boolean allowsMultiple) {
            this.type = type;
            this.allowsMultiple = allowsMultiple;
        }
        @Override
        public boolean equals(Object obj) {
            return obj instanceof NodeKey &&
                ((NodeKey) obj).type.equals(type) &&
                ((NodeKey) obj).allowsMultiple == allowsMultiple;
        }
        @Override
        public int hashCode() {
            // Combines both fields, so keys that are equal by equals hash alike.
            return ((type.hashCode() ^ 0xF4243) * 1000003) ^ Boolean.valueOf(allowsMultiple).hashCode();
        }
    }
    public static class Node {
        public final ComponentDescriptor<?> component;
        public final Set<Node> dependencies;
        public final Set<Node> dependents;
        public Node(ComponentDescriptor<?> component) {
            this.dependencies = new HashSet<>();
            this.dependents = new HashSet<>();
            this.component = component;
        }
        public void addDependency(Node dependency) {
            dependencies.add(dependency);
        }
        public void addDependent(Node dependent) {
            dependents.add(dependent);
        }
        public ComponentDescriptor<?> getComponent() {
            return component;
        }
        public Set<Node> getDependencies() {
            return dependencies;
        }
        public boolean hasNoDependencies() {
            return dependencies.isEmpty();
        }
        public boolean hasNoDependents() {
            return dependents.isEmpty();
        }
        public void removeDependent(Node dependent) {
            dependents.remove(dependent);
        }
    }
}
