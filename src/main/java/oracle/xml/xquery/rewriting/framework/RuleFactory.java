package oracle.xml.xquery.rewriting.framework;

import java.util.HashMap;
import java.util.Map;

/**
 * Creates rules from their class names (each rule class has a public no-argument constructor)
 * and rule iterators running one rule. Instances of cachable rules are shared.
 */
public final class RuleFactory {

    /**
     * Access is guarded by synchronizing on the map itself, since a HashMap does not allow
     * unsynchronized concurrent use.
     */
    private static final Map<String, Rule> s_cache = new HashMap<String, Rule>();

    private RuleFactory() {
    }

    /**
     * @throws IllegalArgumentException naming the class, when it cannot be loaded or
     *         instantiated as a Rule
     */
    public static Rule createRule(String className) {
        // The lock is not held while instantiating, so two callers may build the same rule; the
        // second check below makes both return one instance.
        synchronized (s_cache) {
            Rule rule = s_cache.get(className);
            if (rule != null) {
                return rule;
            }
        }
        Rule rule;
        try {
            // Loads and initializes the class with RuleFactory's class loader; exceptions thrown
            // by the constructor itself are not wrapped here.
            rule = (Rule) Class.forName(className, true, RuleFactory.class.getClassLoader()).newInstance();
        } catch (ClassNotFoundException e) {
            throw illegal(className, e);
        } catch (InstantiationException e) {
            throw illegal(className, e);
        } catch (IllegalAccessException e) {
            throw illegal(className, e);
        } catch (ClassCastException e) {
            // The class loaded and instantiated, but does not implement Rule.
            throw illegal(className, e);
        }
        // A rule that is not cachable is never stored, so each call gets a fresh instance.
        if (rule.isCachable()) {
            synchronized (s_cache) {
                Rule cached = s_cache.get(className);
                if (cached != null) {
                    return cached;
                }
                s_cache.put(className, rule);
            }
        }
        return rule;
    }

    /**
     * An iterator that runs the named rule alone.
     */
    public static RuleIterator createSingletonRuleIterator(String className) {
        return new SingletonRuleIterator(createRule(className));
    }

    private static IllegalArgumentException illegal(String className, Exception cause) {
        // The message is the class name; the cause says why it failed.
        IllegalArgumentException e = new IllegalArgumentException(className);
        e.initCause(cause);
        return e;
    }
}
