/*
 * Checks four unrelated pieces of this package with hand-built inputs: vertical placement by a
 * ConstraintWidget's vertical run, DependencyGraph's topological sort and cycle report, how
 * handleCoroutineException routes a failure through a context's handler or the thread's uncaught
 * handler, and how ContextualEntity finds and drops its owner. Contexts are anonymous
 * ComponentContext classes that answer from a map or a fixed key, so each case controls which
 * elements exist.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class OrphansTest {

    /**
     * Ties the child's top and bottom to the parent's with margin 8, which is the frame for the
     * layout cases below.
     */
    static ConstraintWidget child(ConstraintWidget parent, int height) {
        ConstraintWidget child = new ConstraintWidget("child");
        child.parent = parent;
        child.height = height;
        child.mTop.connect(parent.mTop, 8);
        child.mBottom.connect(parent.mBottom, 8);
        return child;
    }

    /**
     * Applies the child's run, resolves the parent's start at 0 and end at 500, then copies the
     * run's values to the widget that getY reads.
     */
    static void layOut(ConstraintWidget parent, ConstraintWidget child) {
        child.verticalRun.apply();
        parent.verticalRun.start.resolve(0);
        parent.verticalRun.end.resolve(500);
        child.verticalRun.applyToWidget();
    }

    @Test
    public void verticalRunPlacesWidgetBetweenParentAnchorsByBiasOrStretched() {
        ConstraintWidget parent = new ConstraintWidget("parent");
        ConstraintWidget centered = child(parent, 100);
        layOut(parent, centered);
        // The space between the margins is 8..492, 484 high; the default half bias puts the top at
        // 8 + (484 − 100) / 2 = 200 and the end at 300.
        assertEquals(200, centered.getY());
        assertEquals(300, centered.verticalRun.end.value);

        parent = new ConstraintWidget("parent");
        ConstraintWidget biased = child(parent, 100);
        biased.verticalBiasPercent = 0.25f;
        layOut(parent, biased);
        // Bias 0.25 gives 8 + 0.25 × 384 = 104.
        assertEquals(104, biased.getY());

        parent = new ConstraintWidget("parent");
        ConstraintWidget stretched = child(parent, 0);
        stretched.verticalDimensionBehaviour = ConstraintWidget.DimensionBehaviour.MATCH_CONSTRAINT;
        layOut(parent, stretched);
        // MATCH_CONSTRAINT with height 0 fills the space between the margins: top 8, height 500 −
        // 16 = 484.
        assertEquals(8, stretched.getY());
        assertEquals(484, stretched.verticalRun.dimension.value);

        parent = new ConstraintWidget("parent");
        ConstraintWidget half = child(parent, 0);
        half.verticalDimensionBehaviour = ConstraintWidget.DimensionBehaviour.MATCH_CONSTRAINT;
        half.mMatchConstraintDefaultHeight = 2;
        half.mMatchConstraintPercentHeight = 0.5f;
        half.verticalRun.apply();
        parent.verticalRun.start.resolve(0);
        parent.verticalRun.end.resolve(600);
        // The parent's dimension is resolved too; the asserts match a height of half of it, 300,
        // centred in 8..592 as 8 + (584 − 300) / 2 = 150.
        parent.verticalRun.dimension.resolve(600);
        half.verticalRun.applyToWidget();
        assertEquals(150, half.getY());
        assertEquals(450, half.verticalRun.end.value);

        parent = new ConstraintWidget("parent");
        ConstraintWidget text = new ConstraintWidget("text");
        text.parent = parent;
        text.height = 50;
        text.baselineDistance = 20;
        text.mTop.connect(parent.mTop, 10);
        layOut(parent, text);
        assertEquals(10, text.getY());
        assertEquals(60, text.verticalRun.end.value);
        // Only the top is tied, so the widget sits at margin 10 and ends at 60; the center node is
        // the top plus the baseline distance, 10 + 20 = 30.
        assertEquals(30, text.verticalRun.centerNode.value);
    }

    static ComponentDescriptor<Object> component(String name, Class<?> provides, Class<?>... needs) {
        List<DependencyDescriptor> dependencies = new ArrayList<>();
        for (Class<?> need : needs) dependencies.add(new DependencyDescriptor(need, true, false));
        List<Class<? super Object>> types = new ArrayList<>();
        // The unchecked cast lets the provided class fit List<Class<? super Object>>; after
        // erasure it changes nothing at run time.
        @SuppressWarnings("unchecked") Class<? super Object> type = (Class<? super Object>) provides;
        types.add(type);
        return new ComponentDescriptor<>(name, types, true, dependencies);
    }

    @Test
    public void dependencyGraphSortsAndReportsCycles() {
        List<ComponentDescriptor<?>> acyclic = List.of(component("a", String.class, Integer.class), component("b", Integer.class));
        DependencyGraph.sortTopologically(acyclic);

        ComponentDescriptor<Object> a = component("a", String.class, Integer.class);
        ComponentDescriptor<Object> b = component("b", Integer.class, String.class);
        try {
            // a and b need each other's types; c needs String but nothing needs Long, so c is
            // outside the cycle, which must name only a and b.
            DependencyGraph.sortTopologically(List.of(a, b, component("c", Long.class, String.class)));
            fail();
        } catch (CyclicDependencyException e) {
            assertEquals(2, e.getComponentsInCycle().size());
            assertTrue(e.getComponentsInCycle().containsAll(List.of(a, b)));
        }
    }

    @Test
    public void coroutineHandlerFromContextIsUsedAndItsFailureMerged() {
        List<Throwable> handled = new ArrayList<>();
        List<Throwable> uncaught = new ArrayList<>();
        Thread.UncaughtExceptionHandler old = Thread.currentThread().getUncaughtExceptionHandler();
        // Records uncaught failures on this thread; the finally block restores the old handler so
        // later tests are unaffected.
        Thread.currentThread().setUncaughtExceptionHandler((t, e) -> uncaught.add(e));
        try {
            Map<ComponentContext.Key<?>, Object> elements = new HashMap<>();
            @SuppressWarnings("unchecked")
            ComponentContext context = new ComponentContext() {
                @Override public <E> E get(Key<E> key) { return (E) elements.get(key); }
            };
            RuntimeException problem = new RuntimeException("boom");
            // The map has no handler, so get returns null and the failure goes to the uncaught
            // handler.
            CoroutineExceptionKt.handleCoroutineException(context, problem);
            assertEquals(List.of(problem), uncaught);

            elements.put(CoroutineExceptionHandler.KEY, (CoroutineExceptionHandler) (c, e) -> handled.add(e));
            CoroutineExceptionKt.handleCoroutineException(context, problem);
            assertEquals(List.of(problem), handled);

            IllegalStateException failure = new IllegalStateException("handler broke");
            elements.put(CoroutineExceptionHandler.KEY, (CoroutineExceptionHandler) (c, e) -> { throw failure; });
            // A handler that throws makes a new throwable go to the uncaught handler, with the
            // handler's failure as its cause and the original as a suppressed exception; it sits
            // at index 1 because the handled call added nothing there.
            CoroutineExceptionKt.handleCoroutineException(context, problem);
            Throwable merged = uncaught.get(1);
            assertSame(failure, merged.getCause());
            assertSame(problem, merged.getSuppressed()[0]);
        } finally {
            Thread.currentThread().setUncaughtExceptionHandler(old);
        }
    }

    @Test
    public void entityOwnerComesFromRegistryAndIsUnregisteredOnDetach() {
        // Every reference resolves to this one lambda, so assertSame can tell the registry's
        // answer apart.
        ComponentRef<Object> wrapper = () -> null;
        List<ComponentRef<?>> unregistered = new ArrayList<>();
        ContextRegistry registry = new ContextRegistry() {
            @SuppressWarnings("unchecked")
            @Override public <T> ComponentRef<T> resolve(ComponentRef<T> component) { return (ComponentRef<T>) wrapper; }
            @Override public void unregister(ComponentRef<?> owner) { unregistered.add(owner); }
        };
        ContextualEntity entity = new ContextualEntity() { };
        entity.context = new ComponentContext() {
            @SuppressWarnings("unchecked")
            @Override public <E> E get(Key<E> key) { return key == ContextRegistry.KEY ? (E) registry : null; }
        };
        assertSame(wrapper, entity.getOwner());
        entity.detach();
        assertEquals(List.of(wrapper), unregistered);
        assertSame(EmptyValue.INSTANCE, entity.getOwner());

        ContextualEntity alone = new ContextualEntity() { };
        alone.context = new ComponentContext() {
            @Override public <E> E get(Key<E> key) { return null; }
        };
        // With no registry in the context, the entity is its own owner.
        assertSame(alone, alone.getOwner());
    }
}
